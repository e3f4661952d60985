/*
 * Lists the stops from a SearchStop list, marks the one closest to the user, and picks each row's
 * icon by whether buses are listed for that stop. findNearestStop measures every stop from myLoc
 * with the great-circle formula in CalculationByDistance and keeps the smallest. getView calls it
 * for every row, so each row rescans the whole list. Tapping a row serialises its BusStop with
 * Gson and opens Durak_Ekrani with the JSON as "NodeJson".
 */
package com.ralvanex.kayseri.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.ralvanex.kayseri.Durak_Ekrani;
import com.ralvanex.kayseri.R;
import com.ralvanex.kayseri.classes.BusStop;
import com.ralvanex.kayseri.classes.SearchStop;

import java.util.ArrayList;

/**
 * This class is our custom adapter for listview elements showing bus stops,
 * marking the one nearest to the user.
 * */
public class SearchStopAdapter extends ArrayAdapter {
    private Activity context;                   // the activity calling this class
    private ArrayList<SearchStop> searchStops;      // all the possible search stops
    /**
     * Reference point for all distances; findNearestStop reads its coordinates on every call, so
     * it must be non-null before the list is shown.
     */
    private LatLng myLoc;                       // the current location of the user

    ListView currentView;

    /**
     * Our constructor for this class
     * */
    public SearchStopAdapter(Activity context, ArrayList<SearchStop> searchStops, LatLng myLoc){
        super(context, R.layout.listview_busline_row, searchStops);
        this.context = context;
        this.searchStops = searchStops;
        this.myLoc = myLoc;
    }

    /**
     * This is the main method for loading each row in this custom listview.
     * It builds the row view for the given position.
     * */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater layoutInflater = context.getLayoutInflater();
        View rowView = layoutInflater.inflate(R.layout.listview_busstop_row, null, true);
        currentView = parent.findViewById(R.id.hat_ekrani_durak_listview);
        BusStop busStop = searchStops.get(position).getBusStop();

        // Recomputed per row from the whole list; it gives the same stop for every row as long as
        // the list and myLoc do not change.
        BusStop nearestBusStop = findNearestStop();
        SearchStop searchStop = searchStops.get(position);

        ImageView typeView = rowView.findViewById(R.id.list_busstop_imageview);
        typeView.setImageResource(R.drawable.durak);
        TextView name = rowView.findViewById(R.id.list_item_busstop_name);
        name.setText(busStop.getName());

        TextView bottomText = rowView.findViewById(R.id.list_busstop_bottom_text);
        ImageView yaklasinizView = rowView.findViewById(R.id.list_busstop_bottom_img);
        // Only the row matching the nearest stop's code shows the proximity text and icon; the
        // others use INVISIBLE rather than GONE, so every row keeps the same height.
        if(busStop.getCode() == nearestBusStop.getCode()){
            bottomText.setVisibility(View.VISIBLE);
            bottomText.setText(R.string.yakinsinz);
            yaklasinizView.setVisibility(View.VISIBLE);
        }else{
            bottomText.setVisibility(View.INVISIBLE);
            yaklasinizView.setVisibility(View.INVISIBLE);
        }

        // When buses are listed, the first one's icon type decides: "BUS_ICON" gives the blue bus
        // icon and any other value the tramway icon. With no buses, the plain stop drawable set
        // earlier stays.
        if(!searchStop.getBuses().isEmpty()) {
            if(searchStop.getBuses().get(0).getIconType().equals("BUS_ICON"))
                typeView.setImageResource(R.drawable.ic_icon_coming_bus_blue);
            else
                typeView.setImageResource(R.drawable.ic_icon_coming_tramway);
        }
        ConstraintLayout constraintLayout = rowView.findViewById(R.id.list_item_busstop_relativelayout);
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gson gson = new Gson();
                String jsonStr = gson.toJson(busStop);
                Intent intent = new Intent(context, Durak_Ekrani.class);
                intent.putExtra("NodeJson", jsonStr);
                context.startActivity(intent);
            }
        });

        // return the current row.
        return rowView;
    }

    /**
     * Haversine distance in kilometres on a sphere of radius 6371 km. For example, two points one
     * degree of latitude apart on the same meridian give dLat ≈ 0.017453 rad, a ≈ 7.615e-5 and c ≈
     * 0.017453, for about 111.19 km.
     */
    public double CalculationByDistance(LatLng start, LatLng end) {
        int Radius = 6371;// radius of earth in Km
        double lat1 = start.latitude;
        double lat2 = end.latitude;
        double lon1 = start.longitude;
        double lon2 = end.longitude;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        return Radius * c;
    }

    public BusStop findNearestStop(){
        BusStop nearestStop = new BusStop();
        LatLng stopLoc;
        double distance;
        double minDistance = 0;
        // The first stop sets the minimum, so the zero start value is never compared. An empty
        // list returns the new BusStop() above, and the strict < keeps the earlier stop on ties.
        boolean firstFinished = false;

        for(SearchStop searchStop: searchStops){
            BusStop busStop = searchStop.getBusStop();
            stopLoc = new LatLng(busStop.getLatitude(), busStop.getLongitude());
            distance = CalculationByDistance( myLoc, stopLoc);

            // our initial min distance
            if(!firstFinished){
                minDistance = distance;
                firstFinished = true;
                nearestStop = busStop;
            }
            // a new min distance is found
            else if(distance < minDistance){
                minDistance = distance;
                nearestStop = busStop;
            }
        }
        return nearestStop;
    }
}

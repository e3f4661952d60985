/*
 * Builds one list row per favourite from a list that mixes BusStop and BusLine objects. getView
 * picks the icon and the bold-code label from the object's exact class and type string, and
 * stripes odd rows. Its click handler serialises the same object to JSON with Gson and opens
 * Durak_Ekrani for a stop or Hat_Ekrani for a line, passing the JSON as the "NodeJson" extra. The
 * held activity supplies both the inflater and startActivity.
 */
package com.ralvanex.kayseri.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.ralvanex.kayseri.Durak_Ekrani;
import com.ralvanex.kayseri.Hat_Ekrani;
import com.ralvanex.kayseri.R;
import com.ralvanex.kayseri.classes.BusLine;
import com.ralvanex.kayseri.classes.BusStop;

import java.util.ArrayList;

/**
 * This class is our custom adapter for listview elements showing the favorite
 * bus stops and bus lines as simple rows.
 */
public class FavoritesAdapter extends ArrayAdapter {
    /**
     * Activity used to inflate rows and to launch the detail screens on click.
     */
    private Activity context;
    private ArrayList<Object> nodes;
    private boolean stop_flag = true;
    private ArrayList<BusStop> busStops;
    private ArrayList<BusLine> busLines;

    /**
     * Our constructor for this class
     */
    public FavoritesAdapter(Activity context, ArrayList<Object> nodes){
        // The same list is handed to ArrayAdapter, so the row count follows nodes and every
        // position given to getView indexes it.
        super(context, R.layout.listview_favstops_row, nodes);
        this.context = context;
        this.nodes = nodes;
        this.stop_flag = true;
    }

    /**
     * This is the main method for loading each row in this custom listview.
     * It builds the row view for the given position.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater layoutInflater = context.getLayoutInflater();
        // A new row is inflated on every call and the recycled view argument is not reused, so
        // nothing from an earlier row carries over.
        View rowView = layoutInflater.inflate(R.layout.listview_favstops_row, null, true);
        ImageView typeView = rowView.findViewById(R.id.list_favstop_imageview);
        TextView nameView = rowView.findViewById(R.id.list_item_favstop_name);

        Object object = nodes.get(position);

        // Only an object whose class is exactly BusStop takes this branch; everything else is cast
        // to BusLine below, so the list must hold only these two types.
        if(object.getClass() == BusStop.class){
            BusStop node = (BusStop) object;
            nameView.setText(Html.fromHtml("<b>" + node.getCode() + "</b> " + node.getName()));
            // the type is "Tramvay"
            if (node.getType().equals("Tramvay")) {
                typeView.setImageResource(R.drawable.ic_icon_tram_stop);
                // Tram stops replace the bold-code label with the plain name; a stop type other
                // than the two checked keeps the code label and the layout's default icon.
                nameView.setText(node.getName());
            // the type is "busStop"
            } else if (node.getType().equals("busStop")){
                typeView.setImageResource(R.drawable.ic_icon_station);
            }
        }else{
            BusLine node = (BusLine) object;
            nameView.setText(Html.fromHtml("<b>" + node.getCode() + "</b> " + node.getName()));
            if (node.getType().equals("TRAMVAY")) {
                typeView.setImageResource(R.drawable.ic_icon_tram_car_red);
            } else if (node.getType().equals("bus")) {
                typeView.setImageResource(R.drawable.ic_icon_bus);
            }
        }

        ConstraintLayout constraintLayout = rowView.findViewById(R.id.list_item_favstop_relativelayout);
        // Odd positions (1, 3, 5, …) get the light blue background and even ones keep the layout's
        // own, giving alternating stripes.
        if(position % 2 == 1){
            constraintLayout.setBackgroundColor(Color.parseColor("#DEECF9"));
        }
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                Gson gson = new Gson();
                String jsonStr;
                // the row clicked is a bus stop
                if(object.getClass() == BusStop.class) {
                    BusStop busStop = (BusStop) object;
                    jsonStr = gson.toJson(busStop);
                    intent = new Intent(context, Durak_Ekrani.class);
                // the row clicked is a bus line
                }else{
                    BusLine busLine = (BusLine) object;
                    jsonStr = gson.toJson(busLine);
                    intent = new Intent(context, Hat_Ekrani.class);
                }
                intent.putExtra("NodeJson", jsonStr);
                context.startActivity(intent);
            }
        });

        // return the current row.
        return rowView;
    }
}

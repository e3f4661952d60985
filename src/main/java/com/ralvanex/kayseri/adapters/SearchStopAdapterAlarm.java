package com.ralvanex.kayseri.adapters;

import android.app.Activity;
import android.content.Intent;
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
import com.ralvanex.kayseri.R;
import com.ralvanex.kayseri.classes.BusStop;
import com.ralvanex.kayseri.classes.SearchStop;

import java.util.ArrayList;

/**
 * This class is our custom adapter for listview elements showing bus stops
 * to choose from when setting an alarm.
 * */
public class SearchStopAdapterAlarm extends ArrayAdapter {
    private Activity context;               // the activity calling this class
    private String direction;               // the direction string for this stop
    private ArrayList<SearchStop> searchStops; // the search stops nodes

    /**
     * Our constructor for this class
     * */
    public SearchStopAdapterAlarm(Activity context, ArrayList<SearchStop> searchStops, String direction){
        // The layout passed to the superclass is the same one inflated in getView.
        super(context, R.layout.listview_busstopalarm_row, searchStops);
        this.context = context;
        this.searchStops = searchStops;
        this.direction = direction;
    }
    /**
     * This is the main method for loading each row in this custom listview.
     * It builds the row view for the given position.
     * */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater layoutInflater = context.getLayoutInflater();
        View rowView = layoutInflater.inflate(R.layout.listview_busstopalarm_row, null, true);
        // busStop is captured by the click listener, so each row returns its own stop.
        BusStop busStop = searchStops.get(position).getBusStop();
        SearchStop searchStop = searchStops.get(position);
        ImageView typeView = rowView.findViewById(R.id.list_busstop_imageview);
        TextView nameView = rowView.findViewById(R.id.list_item_busstop_name);
        nameView.setText(Html.fromHtml("<b>" + busStop.getCode() + "</b> " + busStop.getName()));
        // the type is "Tramvay"
        if (busStop.getType().equals("Tramvay")){
            typeView.setImageResource(R.drawable.ic_icon_tram_stop);
            // Tram stops show only the name, without the bold code. The name still passes through
            // Html.fromHtml, so any markup in it is interpreted.
            nameView.setText(Html.fromHtml(busStop.getName()));
        // the type is "busStop"
        }else if (busStop.getType().equals("busStop")){
            typeView.setImageResource(R.drawable.ic_icon_station);
        }

        TextView directionTextView = rowView.findViewById(R.id.list_busstop_bottom_text);
        String directionStr = "";
        if(direction.equals("DEPARTURE"))
            directionStr="";
        else
            directionStr="";
        // The bottom line shows the stop's direction description.
        directionStr += busStop.getDirectionDescription();
        directionTextView.setText(directionStr);

        ConstraintLayout constraintLayout = rowView.findViewById(R.id.list_item_busstop_relativelayout);
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gson gson = new Gson();
                String jsonStr = gson.toJson(busStop);
                // Durak_Ekrani only names the component here; nothing is started. The intent goes
                // back to the caller as the result.
                Intent intent = new Intent(context, Durak_Ekrani.class);
                intent.putExtra("NodeJson", jsonStr);
                // The result has to be set before finish(), otherwise the caller does not receive
                // the chosen stop.
                context.setResult(Activity.RESULT_OK, intent);
                context.finish();
            }
        });

        // return the current row.
        return rowView;
    }
}

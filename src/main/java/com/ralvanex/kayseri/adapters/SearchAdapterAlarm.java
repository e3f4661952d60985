package com.ralvanex.kayseri.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.ralvanex.kayseri.Alarm_Kur;
import com.ralvanex.kayseri.R;
import com.ralvanex.kayseri.classes.BusLine;
import com.ralvanex.kayseri.classes.BusStop;
import com.ralvanex.kayseri.classes.SearchNode;

import java.util.ArrayList;

/**
 * This class is our custom adapter for listview elements showing search results
 * to choose from when setting an alarm.
 * */
public class SearchAdapterAlarm extends ArrayAdapter {
    private Activity context;                       // the activity using this adapter
    /**
     * "HAT" shows only bus lines and "DURAK" only bus stops. With any other value, every row is
     * drawn as an empty row.
     */
    private String state;                           // the state of this adapter (HAT or DURAK)
    private ArrayList<SearchNode> searchNodes;         // the nodes to be displayed (filtered or not, depending on the state)

    /**
     * Our constructor for this class
     * */
    public SearchAdapterAlarm(Activity context, ArrayList<SearchNode> searchNodes, String state){
        // The list itself is not filtered. Entries that don't match state still take a position
        // and are drawn as an empty row at the end of getView.
        super(context, R.layout.listview_busline_row, searchNodes);

        this.context = context;
        this.searchNodes = searchNodes;
        this.state = state;
    }

    /**
     * This is the main method for loading each row in this custom listview.
     * It builds the row view for the given position.
     * */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater layoutInflater = context.getLayoutInflater();
        // The full row is always built, even when it is replaced at the end by an empty row
        // because its type doesn't match state.
        View rowView = layoutInflater.inflate(R.layout.listview_busline_row, null, true);
        ImageView typeView = rowView.findViewById(R.id.list_busline_imageview);
        String type =  searchNodes.get(position).getType();
        String name = "";

        TextView nameView = rowView.findViewById(R.id.list_item_busline_name);
        // the type is a bus stop
        if(searchNodes.get(position).getType().equals("BusStop")) {
            BusStop busStop = searchNodes.get(position).getBusStop();
            // Plain text here, with no bold code as in the other adapters.
            name = busStop.getCode() + " " + busStop.getName();
        // the type is a bus line
        }else if(searchNodes.get(position).getType().equals("BusLine")){
            BusLine busLine = searchNodes.get(position).getBusLine();
            name = busLine.getCode() + " " + busLine.getName();
            // Stop rows get no icon here and keep the layout's default image.
            if(busLine.getType().equals("TRAMVAY")) {
                typeView.setImageResource(R.drawable.ic_icon_tram_car_red);
            }else if(busLine.getType().equals("bus")){
                typeView.setImageResource(R.drawable.ic_icon_bus);
            }
        }
        ConstraintLayout constraintLayout = rowView.findViewById(R.id.list_item_busline_relativelayout);
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gson gson = new Gson();
                // Nothing is started with this intent. It carries the choice back to the activity
                // that opened this list for a result, with "From" set to "DURAK" or "HAT".
                Intent intent = new Intent(context, Alarm_Kur.class);
                String jsonStr = "";
                // click listener for a bus stop
                if(searchNodes.get(position).getType().equals("BusStop")) {
                    BusStop node = searchNodes.get(position).getBusStop();
                    intent.putExtra("From", "DURAK");
                    jsonStr = gson.toJson(node);
                // click listener for a bus line
                }else if(searchNodes.get(position).getType().equals("BusLine")) {
                    intent.putExtra("From", "HAT");
                    BusLine node = searchNodes.get(position).getBusLine();
                    jsonStr = gson.toJson(node);
                }

                // put the type and the json str to our intent
                intent.putExtra("Type", searchNodes.get(position).getType());
                intent.putExtra("NodeJson", jsonStr);
                // The result has to be set before finish(), otherwise the caller does not receive
                // this intent.
                context.setResult(Activity.RESULT_OK, intent);
                context.finish();
            }
        });
        // set the name text of this row
        nameView.setText(name);

        // return the current row if it matches the state, otherwise an empty row.
        if(state.equals("HAT") && searchNodes.get(position).getType().equals("BusLine"))
            return rowView;
        else if(state.equals("DURAK") && searchNodes.get(position).getType().equals("BusStop"))
            return rowView;
        else
            return layoutInflater.inflate(R.layout.empty_row, parent, false);
    }
}

package com.ralvanex.kayseri.adapters;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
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
import com.ralvanex.kayseri.classes.SearchNode;

import java.util.ArrayList;

/**
 * This class is our custom adapter for listview elements showing search results
 * (bus stops and bus lines).
 * */
public class SearchAdapter extends ArrayAdapter {

    private Activity context;               // The activity calling this class
    private ArrayList<SearchNode> searchNodes; // the list of nodes

    /**
     * Our constructor for this class
     */
    public SearchAdapter(Activity context, ArrayList<SearchNode> searchNodes){
        super(context, R.layout.listview_busline_row, searchNodes);
        this.context = context;
        this.searchNodes = searchNodes;
    }

    /**
     * This is the main method for loading each row in this custom listview.
     * It builds the row view for the given position.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater layoutInflater = context.getLayoutInflater();
        View rowView = layoutInflater.inflate(R.layout.listview_busline_row, null, true);
        ImageView typeView = rowView.findViewById(R.id.list_busline_imageview);
        // The node type is expected to be "BusStop" or "BusLine". With any other value, name stays
        // null, so the row shows no text and keeps the default icon.
        String type =  searchNodes.get(position).getType();

        Spanned name = null;
        TextView nameView = rowView.findViewById(R.id.list_item_busline_name);
        // the type is a bus stop
        if(searchNodes.get(position).getType().equals("BusStop")) {
            BusStop node = searchNodes.get(position).getBusStop();
            name = Html.fromHtml("<b>" + node.getCode() + "</b> " + node.getName());
            // The tram check uses getType and wins over the icon type. Other stops are chosen by
            // getIconType: "BUSSTOP_ICON" or "MiniTerminal". Anything else keeps the layout's
            // default image.
            if (node.getType().equals("Tramvay")) {
                // Tram stops show only the name, without the bold code.
                name = Html.fromHtml(node.getName());
                typeView.setImageResource(R.drawable.ic_icon_tram_stop);
            } else if(node.getIconType().equals("BUSSTOP_ICON")) {
                typeView.setImageResource(R.drawable.ic_icon_station);
            } else if (node.getIconType().equals("MiniTerminal")){
                typeView.setImageResource(R.drawable.ic_mini_terminal);
            }
        }
        // the type is a bus line
        else if(searchNodes.get(position).getType().equals("BusLine")){
            BusLine node = searchNodes.get(position).getBusLine();
            name = Html.fromHtml("<b>" + node.getCode() + "</b> " + node.getName());
            // For lines the tram type is the uppercase "TRAMVAY", while stops use "Tramvay".
            if(node.getType().equals("TRAMVAY")) {
                typeView.setImageResource(R.drawable.ic_icon_tram_car_red);
            }else if(node.getIconType().equals("BUS_ICON")){
                typeView.setImageResource(R.drawable.ic_icon_bus);
            }else if (node.getIconType().equals("MiniTerminal")){
                typeView.setImageResource(R.drawable.ic_mini_terminal);
            }
        }
        ConstraintLayout constraintLayout = rowView.findViewById(R.id.list_item_busline_relativelayout);
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gson gson = new Gson();
                String jsonStr = "";
                Intent intent = null;
                // click listener for a bus stop
                if(searchNodes.get(position).getType().equals("BusStop")) {
                    BusStop node = searchNodes.get(position).getBusStop();
                    jsonStr = gson.toJson(node);
                    intent = new Intent(context, Durak_Ekrani.class);
                // click listener for a bus line
                }else if(searchNodes.get(position).getType().equals("BusLine")) {
                    BusLine node = searchNodes.get(position).getBusLine();
                    jsonStr = gson.toJson(node);
                    intent = new Intent(context, Hat_Ekrani.class);
                }

                // put the type and the json str to our intent
                intent.putExtra("Type", searchNodes.get(position).getType());
                // Stop and line targets both receive the node type under "Type" and the Gson JSON
                // under "NodeJson".
                intent.putExtra("NodeJson", jsonStr);
                context.startActivity(intent);
            }
        });
        // This sets a null Spanned when the node type matched neither branch.
        nameView.setText(name);

        // return the current row.
        return rowView;
    }

}

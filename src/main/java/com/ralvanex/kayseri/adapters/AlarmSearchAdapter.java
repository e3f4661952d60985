/*
 * Shows mixed search results as single-line rows of code and name, where each SearchNode is tagged
 * "BusStop" or "BusLine". Tapping a row serializes the underlying stop or line with Gson. A stop
 * opens Durak_Ekrani and a line opens Hat_Ekrani, with the tag passed as "Type" and the JSON as
 * "NodeJson".
 */
package com.ralvanex.kayseri.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralvanex.kayseri.Durak_Ekrani;
import com.ralvanex.kayseri.Hat_Ekrani;
import com.ralvanex.kayseri.R;
import com.ralvanex.kayseri.classes.BusLine;
import com.ralvanex.kayseri.classes.BusStop;
import com.ralvanex.kayseri.classes.SearchNode;

import java.util.ArrayList;

public class AlarmSearchAdapter extends ArrayAdapter {
    /**
     * This is also the superclass's list, so the row count follows its size.
     */
    private ArrayList<SearchNode> searchNodes;
    private Activity context;

    public AlarmSearchAdapter(Activity context, ArrayList<SearchNode> searchNodes) {
        super(context, R.layout.listview_busline_row, searchNodes);
        this.context = context;
        this.searchNodes = searchNodes;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        TextView name;
        ImageView imageView;
        View rowView = inflater.inflate(R.layout.listview_busline_row, null, true);

        imageView = rowView.findViewById(R.id.list_busline_imageview);
        String type = searchNodes.get(position).getType();
        name = rowView.findViewById(R.id.list_item_busline_name);
        String dName = "";
        // The label is built from whichever object matches the type tag. A node with any other tag
        // gets an empty label.
        if(searchNodes.get(position).getType().equals("BusStop")) {
            BusStop stop = searchNodes.get(position).getBusStop();
            dName = stop.getCode() + " " + stop.getName();
        }
        else if(searchNodes.get(position).getType().equals("BusLine")){
            BusLine line = searchNodes.get(position).getBusLine();
            dName = line.getCode() + " " +line.getName();
        }

        RelativeLayout k = rowView.findViewById(R.id.list_item_busline_relativelayout);
        // position is final so the listener can use it. The node is looked up again in searchNodes
        // when the row is tapped, not captured when the row is bound.
        k.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String nodeJson = "";
                Intent intent = null;
                Gson gson = new Gson();
                // The same type test as above chooses both the payload and the target screen, so a
                // stop's JSON goes to Durak_Ekrani and a line's JSON goes to Hat_Ekrani.
                if(searchNodes.get(position).getType().equals("BusStop")) {
                    nodeJson = gson.toJson(searchNodes.get(position).getBusStop());
                    intent = new Intent(context, Durak_Ekrani.class);
                }
                else if(searchNodes.get(position).getType().equals("BusLine")){
                    nodeJson = gson.toJson(searchNodes.get(position).getBusLine());
                    intent = new Intent(context, Hat_Ekrani.class);
                }


                intent.putExtra("Type", searchNodes.get(position).getType());
                intent.putExtra("NodeJson", nodeJson);
                context.startActivity(intent);
            }
        });

        name.setText(dName);
        return  rowView;
    }
}

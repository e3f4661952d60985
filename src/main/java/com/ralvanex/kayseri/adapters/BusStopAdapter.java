/*
 * Lists bus stops, labelling each row with the stop's code in bold followed by its name. Tapping a
 * row encodes that stop with Gson and opens Durak_Ekrani with it.
 */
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralvanex.kayseri.Durak_Ekrani;
import com.ralvanex.kayseri.R;
import com.ralvanex.kayseri.classes.BusStop;

import java.util.ArrayList;

public class BusStopAdapter extends ArrayAdapter {
    /**
     * This is the same list the superclass holds, so row count and positions match busStops.
     */
    private ArrayList<BusStop> busStops;
    private Activity context;

    public BusStopAdapter(Activity context, ArrayList<BusStop> busStops) {
        super(context, R.layout.listview_busline_row, busStops);
        this.context = context;
        this.busStops = busStops;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        TextView name;
        ImageView imageView;
        View rowView = inflater.inflate(R.layout.listview_busline_row, null, true);

        imageView = rowView.findViewById(R.id.list_busline_imageview);
        String type = busStops.get(position).getType();
        name = rowView.findViewById(R.id.list_item_busline_name);


        // The stop is captured as final, so the click listener opens the stop that was bound to
        // this row, not whatever is at that position later.
        final BusStop busStop = busStops.get(position);
        // Html.fromHtml turns the <b> tags into bold styling. For code 123 and name X, the label
        // is 123 in bold, then a space, then X.
        Spanned dName = Html.fromHtml("<b>"+ busStop.getCode()  +"</b> " + busStop.getName());


        RelativeLayout k = rowView.findViewById(R.id.list_item_busline_relativelayout);
        k.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gson gson = new Gson();
                String busStopS = gson.toJson(busStop);
                Intent intent = new Intent(context, Durak_Ekrani.class);
                // The stop is passed as JSON under "NodeJson", the key Durak_Ekrani reads.
                intent.putExtra("NodeJson", busStopS);
                context.startActivity(intent);
            }
        });

        name.setText(dName);
        return  rowView;
    }
}

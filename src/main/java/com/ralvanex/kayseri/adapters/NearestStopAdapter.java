/*
 * Builds one row per NearestStopNode, showing the wrapped bus stop's icon and name plus its
 * distance, rounded down to whole metres or kilometres. Rows alternate their background by
 * position. Tapping a row serialises the stop with Gson and opens Durak_Ekrani with it as the
 * "NodeJson" extra. Rows are inflated fresh on each getView call and read straight from the list
 * given to the constructor.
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
import com.ralvanex.kayseri.R;
import com.ralvanex.kayseri.classes.BusLine;
import com.ralvanex.kayseri.classes.BusStop;
import com.ralvanex.kayseri.classes.NearestStopNode;

import java.util.ArrayList;

/**
 * This class is our custom adapter for listview elements showing the nearest
 * bus stops together with their distance to the current location.
 * */

public class NearestStopAdapter extends ArrayAdapter {

    private Activity context;
    private ArrayList<NearestStopNode> nearestStopNodes;

    /**
     * Our constructor for this class
     */
    public NearestStopAdapter(Activity context, ArrayList<NearestStopNode> nearestStopNodes) {
        // The same list is given to ArrayAdapter, so the row count and the positions passed to
        // getView both follow nearestStopNodes.
        super(context, R.layout.listview_neareststops_row, nearestStopNodes);
        this.context = context;
        this.nearestStopNodes = nearestStopNodes;
    }

    /**
     * This is the main method for loading each row in this custom listview.
     * It builds the row view for the given position.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater layoutInflater = context.getLayoutInflater();
        View rowView = layoutInflater.inflate(R.layout.listview_neareststops_row, null, true);
        ImageView typeView = rowView.findViewById(R.id.list_neareststop_imageview);
        TextView nameView = rowView.findViewById(R.id.list_item_neareststop_name);
        TextView upperView = rowView.findViewById(R.id.list_neareststop_bottom_text);
        TextView lowerView = rowView.findViewById(R.id.list_neareststop_bottom_text2);
        TextView kView = rowView.findViewById(R.id.list_neareststop_kalan_text);

        NearestStopNode nearestStopNode = nearestStopNodes.get(position);
        // Declared final so the anonymous click listener below can capture the stop.
        final BusStop node = nearestStopNode.getBusStop();
        // construct the name text.
        nameView.setText(Html.fromHtml("<b>" + node.getCode() + "</b> " + node.getName()));
        // the type is "Tramvay"
        if (node.getType().equals("Tramvay")) {
            typeView.setImageResource(R.drawable.ic_icon_tram_stop);
            // Tram stops show only the plain name, overwriting the bold code label set just above.
            nameView.setText(node.getName());
        // the type is "busStop"
        } else if (node.getType().equals("busStop")){
            typeView.setImageResource(R.drawable.ic_icon_station);
        }

        String list = "";
        ArrayList<BusLine> busLines = nearestStopNode.getBusLines();
        for (BusLine node2 : busLines) {
            list += node2.getCode() + ", ";
        }
        // The lower text is cleared, and the direction text is filled in but set to GONE, so that
        // view takes no space in the row.
        lowerView.setText("");
        upperView.setText( node.getDirectionDescription() + "Y\u00f6n\u00fc");
        upperView.setVisibility(View.GONE);

        // getDistance() is multiplied by 1000 and floored to whole metres, e.g. 1.2345 gives 1234.
        // Above 1000 the kilometres are integer-divided, so 1234 shows as "1 km" and 2500 as "2
        // km", while exactly 1000 stays "1000 m".
        int metreKalan = (int) Math.floor(nearestStopNodes.get(position).getDistance() * 1000);
        if(metreKalan > 1000){
            kView.setText(Integer.toString(metreKalan / 1000) + " km");
        }else{
            kView.setText(Integer.toString(metreKalan) + " m");
        }

        ConstraintLayout constraintLayout = rowView.findViewById(R.id.list_item_neareststop_relativelayout);
        // Odd positions get the light blue background, striping the list.
        if(position % 2 == 1){
            constraintLayout.setBackgroundColor(Color.parseColor("#DEECF9"));
        }
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gson gson = new Gson();
                String jsonStr = gson.toJson(node);
                Intent intent = new Intent(context, Durak_Ekrani.class);
                intent.putExtra("NodeJson", jsonStr);
                context.startActivity(intent);
            }
        });

        return rowView;
    }
}

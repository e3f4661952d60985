/*
 * Renders each SmartStop as a list row with its line code and name, a door-number and plate label,
 * and a whole-number minute countdown, using an icon chosen by the line's type. Items are read by
 * position from the caller's list, and one BusStop is shared by every row. Tapping the row body
 * turns the line into JSON with Gson and opens Hat_Ekrani. The small in-row button opens
 * Duraktan_Gecis_Saatleri with the same JSON plus the shared stop's code.
 */
package com.ralvanex.kayseri.adapters;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.ralvanex.kayseri.Duraktan_Gecis_Saatleri;
import com.ralvanex.kayseri.Hat_Ekrani;
import com.ralvanex.kayseri.R;
import com.ralvanex.kayseri.classes.BusLine;
import com.ralvanex.kayseri.classes.BusStop;
import com.ralvanex.kayseri.classes.SmartStop;

import java.util.ArrayList;

/**
 * Extends the raw ArrayAdapter, so getView reads typed items from the smartStops field rather than
 * through getItem.
 */
public class SmartStopAdapter extends ArrayAdapter implements Filterable {

    private android.app.Activity context;

    private ArrayList<SmartStop> smartStops;
    /**
     * The same stop serves every row; its code is sent as "DurakID" when a row's button is tapped.
     */
    private BusStop busStop;


    public SmartStopAdapter(Activity context, ArrayList<SmartStop> smartStops, BusStop busStop) {
        super(context, R.layout.listview_smartstop_row, smartStops);
        this.context=context;
        this.smartStops = smartStops;
        this.busStop=busStop;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated on each call and the recycled view argument is ignored, so each
        // scroll builds fresh views and listeners.
        LayoutInflater inflater = context.getLayoutInflater();

        View rowView = inflater.inflate(R.layout.listview_smartstop_row, null, true);

        ImageView imageView = rowView.findViewById(R.id.list_smartstop_imageview);

        TextView nameText =  rowView.findViewById(R.id.list_item_smartstop_name);

        TextView bottomText = rowView.findViewById(R.id.list_smartstop_bottom_text);

        TextView remainingText = rowView.findViewById(R.id.list_smartstop_kalan_text);

        ImageButton button_Inrow = rowView.findViewById(R.id.button_Inrow);


        final SmartStop smartStop=smartStops.get(position);


        BusLine busLine=smartStop.getBusLine();




        // The match is exact and case-sensitive, and "TRAMVAY" and "bus" are the only handled
        // values; any other type keeps the layout's default icon and bottom text.
        if (busLine.getType().equals("TRAMVAY")){

            imageView.setImageResource(R.drawable.ic_icon_tram_car_red);
            // Tram rows hide the button, so the pass-times screen opens only from non-tram rows.
            button_Inrow.setVisibility(RelativeLayout.GONE);
            Log.e("s",smartStop.getPlaka());
            // Spaces are stripped and the plate is bracketed, so door "12" and plate "AB 34" show
            // as "[12] [AB34]".
            String plaka=smartStop.getPlaka().replace(" ","");
            bottomText.setText("[" + smartStop.getDoorNo() + "] "+ "[" + plaka+"]");
        }else if (busLine.getType().equals("bus")) {



            bottomText.setText("[" + smartStop.getDoorNo() + "] " + smartStop.getPlaka());
            imageView.setImageResource(R.drawable.ic_icon_bus);

        }
        nameText.setText(Html.fromHtml("<b>"+ busLine.getCode()+ "</b> "+busLine.getName()));
        // The cast truncates, so a time of 4.9 shows as "4 dk".
        remainingText.setText(Integer.toString((int) smartStop.getTimeToStop()) + " dk");


        ConstraintLayout relativeLayout = rowView.findViewById(R.id.list_item_smartstop_relativelayout);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                // The whole line object is serialized, and the target screen receives it under the
                // "NodeJson" key.
                String jsonString = gson.toJson(smartStop.getBusLine());
                Intent i = new Intent(context, Hat_Ekrani.class);
                i.putExtra("NodeJson", jsonString);
                context.startActivity(i);
            }
        });

        button_Inrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                String jsonString = gson.toJson(smartStop.getBusLine());
                Intent i = new Intent(context, Duraktan_Gecis_Saatleri.class);
                i.putExtra("NodeJson", jsonString);
                i.putExtra("DurakID",busStop.getCode());
                context.startActivity(i);
            }
        });

        return rowView;
    }
}

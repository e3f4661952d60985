/*
 * Renders each SmartStop as a compact row with the line code and name, a door-number and plate
 * label, and the time to stop as a zero-padded HH:MM clock. Items come from the constructor's list
 * and are read by position in getView. Tapping a row serializes its BusLine with Gson and opens
 * Hat_Ekrani with it under "NodeJson". Unlike SmartStopAdapter, it has no in-row button and holds
 * no bus stop.
 */
package com.ralvanex.kayseri.adapters;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.ralvanex.kayseri.Hat_Ekrani;
import com.ralvanex.kayseri.R;
import com.ralvanex.kayseri.classes.BusLine;
import com.ralvanex.kayseri.classes.SmartStop;

import java.util.ArrayList;

public class SmartStopPassesAdapter extends ArrayAdapter implements Filterable {

    private android.app.Activity context;

    private ArrayList<SmartStop> smartStops;


    public SmartStopPassesAdapter(Activity context, ArrayList<SmartStop> smartStops) {
        super(context, R.layout.listview_smartstop_row_inrow, smartStops);
        this.context=context;
        this.smartStops = smartStops;


    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();

        // Each call inflates a fresh row with no parent, ignoring the recycled view.
        View rowView = inflater.inflate(R.layout.listview_smartstop_row_inrow, null, true);

        TextView nameText = rowView.findViewById(R.id.list_item_smartstop__inrow_name);

        TextView bottomText = rowView.findViewById(R.id.list_smartstop_bottom_inrow_text);

        TextView remainingText = rowView.findViewById(R.id.list_smartstop_kalan_inrow_text);


        final SmartStop smartStop=smartStops.get(position);

        BusLine busLine=smartStop.getBusLine();

        nameText.setText(Html.fromHtml("<b>"+ busLine.getCode()+ "</b> "+busLine.getName()));
        bottomText.setText("["+smartStop.getDoorNo()+"] "+smartStop.getPlaka());
        // Splits the seconds into parts, e.g. 3725 gives hours 1 and minutes 2.
        int hours=(int) (smartStop.getTimeToStop()/3600.0);
        // Subtracting the whole hours first leaves only the leftover seconds: 3725 minus 3600 is
        // 125, and 125/60 truncates to 2.
        int minutes=(int) ((smartStop.getTimeToStop()-(hours*3600))/60);
        String hoursofString;

        // Hours and minutes are each padded to two digits, so 3725 shows as "01:02" and 45 shows
        // as "00:00". Hours of 100 or more print all their digits.
        if (hours<10) {
            hoursofString="0"+Integer.toString(hours);
        }else
        {
            hoursofString=Integer.toString(hours);
        }
        String minutesofString;
        if (minutes<10)
        {
            minutesofString="0"+Integer.toString(minutes);
        }else
        {
            minutesofString=Integer.toString(minutes);
        }

        remainingText.setText(hoursofString+":"+minutesofString);

        ConstraintLayout relativeLayout = rowView.findViewById(R.id.list_item_smartstop_inrow_relativelayout);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                String jsonString = gson.toJson(smartStop.getBusLine());
                Intent i = new Intent(context, Hat_Ekrani.class);
                i.putExtra("NodeJson", jsonString);
                context.startActivity(i);
            }
        });

        return rowView;
    }
}

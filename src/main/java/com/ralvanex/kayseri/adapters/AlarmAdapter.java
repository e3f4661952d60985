/*
 * Binds saved alarms to list rows. Each row shows the alarm's bus line and stop with bold codes,
 * its lead time and time window, and its days, plus an on/off switch. Toggling the switch changes
 * the AlarmNode inside the shared list and then rewrites the whole list as JSON under the "Alarms"
 * preference. Tapping the row opens Alarm_Kur with that one alarm as JSON.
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
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.ralvanex.kayseri.Alarm_Kur;
import com.ralvanex.kayseri.Global_Funs;
import com.ralvanex.kayseri.R;
import com.ralvanex.kayseri.classes.AlarmNode;
import com.ralvanex.kayseri.classes.BusLine;
import com.ralvanex.kayseri.classes.BusStop;

import java.util.ArrayList;

public class AlarmAdapter extends ArrayAdapter {
    /**
     * This is the same list handed to the ArrayAdapter superclass, so the switch handler
     * serializes every alarm, including the one it just changed.
     */
    private ArrayList<AlarmNode> alarmNodes;
    private Activity context;

    public AlarmAdapter(Activity context, ArrayList<AlarmNode> alarmNodes) {
        super(context, R.layout.listview_alarm_row, alarmNodes);
        this.context = context;
        this.alarmNodes = alarmNodes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        TextView busLineName, busStopName, hours, days;
        Switch SwitchAlarm;
        // A fresh row is inflated on every call instead of reusing convertView, so each listener
        // below is bound only to this row's alarm.
        View rowView = inflater.inflate(R.layout.listview_alarm_row, null, true);


        busLineName = rowView.findViewById(R.id.list_item_alarm_name);
        busStopName = rowView.findViewById(R.id.list_alarm_bottom_text);
        hours = rowView.findViewById(R.id.list_alarm_bottom_text2);
        days = rowView.findViewById(R.id.list_alarm_bottom_textGun);
        SwitchAlarm = rowView.findViewById(R.id.switchAlarmRow);

        final AlarmNode alarmNode = alarmNodes.get(position);
        final BusLine busLine = alarmNode.getBusLine();

        // The saved state is restored here, before the listener is attached further down, so
        // setting it does not trigger a preference write.
        SwitchAlarm.setChecked(alarmNode.getEnable());

        final BusStop selectedBusStop = alarmNode.getBusStop();

        Spanned busLineNames = Html.fromHtml("<b>"+ busLine.getCode()  +"</b> " + busLine.getName());
        busLineName.setText(busLineNames);
        busStopName.setText(Html.fromHtml("<b>"+ selectedBusStop.getCode()  +"</b> " + selectedBusStop.getName()));
        // getdkOnce is an index into the alarm_times string array. The text is that entry in
        // parentheses, then " dk önce", then the start and end times joined by " - ".
        hours.setText("(" + context.getResources().getStringArray(R.array.alarm_times)[alarmNode.getdkOnce()] + ") dk önce  " + alarmNode.getBaslangicZaman() + " - "  + alarmNode.getBitisZaman());

        boolean first = true;
        String tempDays = "";
        String[] dayNames = context.getResources().getStringArray(R.array.days);
        // getGun holds comma-separated indexes into the days array. For "1,3" the text becomes
        // dayNames[1] + ", " + dayNames[3].
        String alarmGunler = alarmNode.getGun();
        // Every part is parsed before any name is added. If any part is not an integer, the
        // exception is swallowed and the days text stays empty. This includes an empty string,
        // since splitting it yields one empty part.
        try{
            String[] alarmGunlerS = alarmGunler.split(",");
            int size = alarmGunlerS.length;

            int[] alarmGunlerInt = new int[size];
            for(int i  = 0; i < alarmGunlerS.length; i ++){
                alarmGunlerInt[i] = Integer.parseInt(alarmGunlerS[i]);
            }
            for (int g = 0; g < size; g ++){
                int dayIndex = alarmGunlerInt[g];
               if(first){
                   first = false;
                   tempDays = tempDays + dayNames[dayIndex];
               }else{
                   tempDays = tempDays + ", " + dayNames[dayIndex];
               }
            }
        }catch (java.lang.NumberFormatException e){

        }
        days.setText(tempDays);

        SwitchAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // alarmNode is the list element itself, so flipping it updates alarmNodes in
                // place. The whole list, not just this alarm, is then stored as JSON under
                // "Alarms".
                alarmNode.setEnable(isChecked);
                Gson gson = new Gson();
                String alarmsS = gson.toJson(alarmNodes);
                Global_Funs global_funs = new Global_Funs();
                global_funs.writePref("Alarms", alarmsS, context);
            }
        });

        ConstraintLayout k = rowView.findViewById(R.id.list_item_alarm_relativelayout);
        k.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gson gson = new Gson();
                // Only this alarm is passed to Alarm_Kur, as JSON under the "AlarmNodeJson" extra.
                String alarmNodeS = gson.toJson(alarmNode);
                Intent intent = new Intent(context, Alarm_Kur.class);
                intent.putExtra("AlarmNodeJson", alarmNodeS);
                context.startActivity(intent);
            }
        });


        return  rowView;
    }
}

/*
 * Fills a grid with one cell per LineSchedule, each cell a text view showing that schedule's time
 * string. Schedules are read by position from the list given to the constructor, and every call
 * inflates a new cell instead of reusing the recycled view.
 */
package com.ralvanex.kayseri.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvanex.kayseri.R;
import com.ralvanex.kayseri.classes.LineSchedule;

import java.util.ArrayList;

public class TimeTableGridviewAdapter extends ArrayAdapter {

    private android.app.Activity context;

    private ArrayList<LineSchedule> lineSchedules;


    public TimeTableGridviewAdapter(Activity context, ArrayList<LineSchedule> lineSchedules) {
        super(context, R.layout.gridview_smartstop_row, lineSchedules);
        this.context=context;
        this.lineSchedules = lineSchedules;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The item comes straight from the constructor's list, so that list must still hold the
        // position when the grid draws.
        final LineSchedule lineSchedule=lineSchedules.get(position);
        LayoutInflater inflater = context.getLayoutInflater();

        View rowView = inflater.inflate(R.layout.gridview_timetable_row, null, true);

        TextView nameText = rowView.findViewById(R.id.grid_item_timetable_name);

        nameText.setText(lineSchedule.getTime());

        return rowView;
    }
}

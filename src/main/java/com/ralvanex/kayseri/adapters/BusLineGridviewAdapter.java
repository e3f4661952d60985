/*
 * Fills a grid with one cell per bus line and shows only the line's code in each cell.
 */
package com.ralvanex.kayseri.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvanex.kayseri.R;
import com.ralvanex.kayseri.classes.BusLine;

import java.util.ArrayList;

public class BusLineGridviewAdapter extends ArrayAdapter {
    private ArrayList<BusLine> busLines;
    private Activity context;
    /**
     * getView never reads or changes this list. It starts empty for each adapter.
     */
    public ArrayList<BusLine> selectedbusLines = new ArrayList<>();

    public BusLineGridviewAdapter(Activity context, ArrayList<BusLine> busLines) {
        super(context, R.layout.gridview_smartstop_row, busLines);
        this.context = context;
        this.busLines = busLines;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        TextView name;
        View rowView = inflater.inflate(R.layout.gridview_smartstop_row, null, true);

        name = rowView.findViewById(R.id.grid_item_smartstop_name);
        final BusLine line = busLines.get(position);

        // A new cell is inflated on every call and is explicitly marked unselected, so cells never
        // carry selection over from an earlier bind.
        rowView.setSelected(false);

        name.setText(line.getCode());
        return  rowView;
    }
}

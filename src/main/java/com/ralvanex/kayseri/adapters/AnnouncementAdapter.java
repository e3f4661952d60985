/*
 * Lists announcements with a title, a body and a publish date. The Turkish title and body are used
 * when localCode is "tr", and the English ones otherwise. The date is formatted as dd-MM-yyyy.
 * Tapping a row tries to open the announcement's link with a view intent for that URI.
 */
package com.ralvanex.kayseri.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralvanex.kayseri.R;
import com.ralvanex.kayseri.classes.Announcement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AnnouncementAdapter extends ArrayAdapter {
    private ArrayList<Announcement> mobilDuyurular;
    private Activity context;
    /**
     * The constructor always overwrites this default. The comparison is case-sensitive, so any
     * value other than exactly "tr", "TR" included, selects the English fields.
     */
    private String localCode = "tr";
    public AnnouncementAdapter(Activity context, ArrayList<Announcement> mobilDuyurular, String localCode) {
        super(context, R.layout.listview_duyuru_row, mobilDuyurular);
        this.context = context;
        this.mobilDuyurular = mobilDuyurular;
        this.localCode = localCode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        TextView name,tarih,icerik;
        ImageView imageView;
        View rowView = inflater.inflate(R.layout.listview_duyuru_row, null, true);

        imageView = rowView.findViewById(R.id.list_duyuru_imageview);

        name = rowView.findViewById(R.id.list_item_duyuru_name);
        tarih = rowView.findViewById(R.id.list_item_duyuru_tarih);
        icerik = rowView.findViewById(R.id.list_item_duyuru_icerik);
        // The link is read once, when the row is bound. The click handler uses this captured value
        // and does not look it up again.
        String duyuruLink = mobilDuyurular.get(position).getDuyuruLink();

        if(localCode.equals("tr")){
            name.setText(mobilDuyurular.get(position).getbaslik_tr());
            icerik.setText(mobilDuyurular.get(position).getmobil_icerik_tr());
        } else {
            name.setText(mobilDuyurular.get(position).getbaslik_en());
            icerik.setText(mobilDuyurular.get(position).getmobil_icerik_en());
        }

        if(icerik.getText().equals("null")){
            icerik.setText(" ");
        }

        // The pattern gives a two-digit day and month and a four-digit year, joined by hyphens. A
        // new formatter is created for each row, so it stays local to this call.
        SimpleDateFormat dt = new SimpleDateFormat("dd-MM-yyyy");
        // If formatting throws for any reason, the date cell shows a single space and the rest of
        // the row is still built.
        try{
            String dateName = dt.format(mobilDuyurular.get(position).getmobilyayintarihiDate());
            tarih.setText(dateName);
        }catch (Exception e){
            tarih.setText(" ");
        }


        ConstraintLayout k = rowView.findViewById(R.id.list_item_duyuru_relativelayout);
        k.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows without a link, or with one that no app opens, do nothing when tapped.
                if(duyuruLink != null) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(duyuruLink));
                    try {
                        context.startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                    }
                }

            }
        });

        return  rowView;
    }
}

/*
 * Shows the list of mobile announcements. onCreate applies the stored language, colors the status
 * bar and requests the announcement array. The response callback parses Announcement items and
 * copies the list. It removes entries whose unpublish date lies before now, sorts the rest by date
 * through AnnouncementSorter and binds them together with the language code. Pressing back starts
 * Anasayfa instead of finishing this screen. localCode must be set before the request, since the
 * callback passes it to the adapter.
 */
package com.ralvanex.kayseri

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.android.volley.Request
import com.android.volley.Response
import com.ralvanex.kayseri.adapters.AnnouncementAdapter
import com.ralvanex.kayseri.classes.Announcement
import com.ralvanex.kayseri.classes.AnnouncementSorter

import java.util.ArrayList
import java.util.Calendar

class Duyurular : AppCompatActivity()
{

    lateinit var listViewDuyurular: ListView
    /**
     * The full parsed list; the loop iterates this one while removals go to the copy, so the list
     * being iterated never changes.
     */
    lateinit var mobilDuyurular: ArrayList<Announcement>
    lateinit var mobilDuyurularFiltered: ArrayList<Announcement>
    lateinit var localCode:String
    override fun onCreate(savedInstanceState: Bundle?)
    {
        // Runs before super.onCreate so the locale from the "lang" preference is applied to the
        // resources before the layout is inflated.
        Global_Funs().setAppLocale(resources,applicationContext)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.duyurular)
        var window: Window =getWindow()
        // "lang" is present here because setAppLocale, called just above, always writes it, so
        // readPref returns non-null.
        localCode=Global_Funs().readPref("lang",applicationContext)!!
        if (localCode == null)
        {
            localCode = "tr"
        }
        listViewDuyurular=findViewById<ListView>(R.id.listviewDuyurular)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.app_theme_dark)

        findViewById<Button>(R.id.bttn_back).setOnClickListener {
            onBackPressed()
        }
        getMobilDuyuru(server("https://www.city-transit.example/WebApi/MobilApi/GetMobilDuyuru"),applicationContext)
    }

    /**
     * Starts Anasayfa with a new intent instead of calling super, so back never finishes this
     * activity on its own.
     */
    override fun onBackPressed()
    {
        var intentAnasayfa = Intent(this, Anasayfa::class.java)
        startActivity(intentAnasayfa)
    }

    fun getMobilDuyuru(url:String,context: Context)
    {
        val queue = Globals.requestQueue(context)
        val req = com.android.volley.toolbox.JsonArrayRequest(
            Request.Method.GET,
            url,
            null,
            Response.Listener { response ->
                mobilDuyurular= Announcement.fromJson(response)
                // ArrayList.clone is shallow: both lists hold the same Announcement objects, so
                // remove on the copy finds each entry.
                mobilDuyurularFiltered= mobilDuyurular.clone() as ArrayList<Announcement>
                // drop announcements whose unpublish date has already passed
                for(mDuyuru in mobilDuyurular)
                {
                    // Entries with a null unpublish date are kept.
                    var day=mDuyuru.getyayindankaldirilmatarihiDate()
                    var currentTime=Calendar.getInstance().time
                    if (day != null)
                    {
                        // Example: an unpublish date of yesterday compares below now and gives a
                        // negative result, so it is removed; a date later today stays.
                        if(day.compareTo(currentTime)<0 )
                        {
                            Log.e("DUYURU",day.toString()+"----"+currentTime.toString())
                            mobilDuyurularFiltered.remove(mDuyuru)
                        }
                    }

                }

                // The adapter receives the filtered list in the order given by the sorter's
                // sortedeByDate.
                var dateSorter= AnnouncementSorter(mobilDuyurularFiltered)

                var adapter=AnnouncementAdapter(
                    this@Duyurular,
                    dateSorter?.sortedeByDate,
                    localCode
                )

                listViewDuyurular.setAdapter(adapter);

            },
            Response.ErrorListener { error ->

            }
        )

        queue?.add(req)
    }

}

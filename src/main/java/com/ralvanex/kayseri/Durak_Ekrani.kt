/*
 * Shows one stop, given as JSON in the "NodeJson" extra, with the vehicles approaching it and the
 * lines that serve it. onCreate decodes the stop and asks get_request for approaching vehicles
 * ("YAKLASAN"), then repeats that every 15 seconds through a Handler, and asks once for the stop's
 * lines ("GECEN"). Tapping lines in the grid toggles them in selectedBusLines, then filterPasses
 * narrows the list and duraktanGecisSaatleri decides whether to offer the passage-times link. The
 * star toggle keeps busStopFavs and the "StopFavourites" preference in step as a JSON array.
 */
package com.ralvanex.kayseri

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonArrayRequest
import com.google.gson.Gson
import com.ralvanex.kayseri.adapters.BusLineGridviewAdapter
import com.ralvanex.kayseri.adapters.SmartStopAdapter
import com.ralvanex.kayseri.classes.BusLine
import com.ralvanex.kayseri.classes.BusStop
import com.ralvanex.kayseri.classes.SmartStop

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

class Durak_Ekrani : AppCompatActivity() {
    lateinit var smartStops: ArrayList<SmartStop>
    lateinit var busStop: BusStop
    lateinit var busStopFavs: ArrayList<BusStop>
    lateinit var listViewSmartStop: ListView
    lateinit var gridViewSmartStop: GridView
    lateinit var passesWO: ConstraintLayout
    lateinit var buttonpassesWO: ImageButton
    lateinit var selectedBusLines: ArrayList<BusLine>
    /**
     * Starts empty and is replaced whole by each "GECEN" response; grid positions index into it
     * because the grid adapter is built from this same list.
     */
    var busLines: ArrayList<BusLine> = ArrayList()
    lateinit var refreshLayout: SwipeRefreshLayout
    /**
     * Assigned only in filterPasses; duraktanGecisSaatleri reads it, so filterPasses must have run
     * first.
     */
    lateinit var selectedSmartStops: ArrayList<SmartStop>
    lateinit var handler: Handler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.durak_ekrani)
        val window: Window = this.getWindow()

        // Clear FLAG_TRANSLUCENT_STATUS flag
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        // Add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to be able to call setStatusBarColor
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // Set the status bar color
        window.statusBarColor = ContextCompat.getColor(this, R.color.app_theme_dark)
        val jsonString = intent.getStringExtra("NodeJson")
        // The `!!` makes a null result from fromJson end the screen at start, so the extra must
        // hold a stop object.
        busStop = BusStop.fromJson(JSONObject(jsonString))!!

        // Tram stops show the name alone; other stops put the code first, e.g. code 1234 and name
        // "Meydan" give "1234 Meydan".
        if (busStop.type == "Tramvay") {
            findViewById<TextView>(R.id.textViewDurakEkraniTitle).text =
                busStop.name
        } else {
            findViewById<TextView>(R.id.textViewDurakEkraniTitle).text =
                busStop.code.toString() + " " + busStop.name
        }

        if (busStop.type == "Tramvay") {
            findViewById<TextView>(R.id.textViewDurakEkraniTitle).text = busStop.name
        }

        passesWO = findViewById(R.id.constraintLayoutDurakEkraniPassesWO)
        // Stays hidden until duraktanGecisSaatleri finds exactly one selected line with no
        // approaching vehicle.
        passesWO.setVisibility(View.GONE)
        buttonpassesWO = findViewById(R.id.button_Inrow2)
        // Any exception while reading or parsing the stored favourites leaves an empty list, so
        // the star toggle always has a list to edit.
        try {
            val busStopFavouritesJsonArray = JSONArray(Global_Funs().readPref("StopFavourites", this))
            busStopFavs = BusStop.fromJson(busStopFavouritesJsonArray)!!
        } catch (e:Exception) {
            busStopFavs = ArrayList<BusStop>()
        }

        listViewSmartStop = findViewById(R.id.durak_ekrani_durak_listview)
        gridViewSmartStop = findViewById(R.id.smartStopGridView)
        selectedBusLines = ArrayList<BusLine>()
        // Empty until the approaching vehicles arrive, so a line tapped before then filters none.
        smartStops = ArrayList<SmartStop>()
        // Selection is kept in selectedBusLines, and the grey tint marks it. contains and remove
        // depend on BusLine equality. filterPasses runs before duraktanGecisSaatleri because the
        // latter checks selectedSmartStops.
        gridViewSmartStop.setOnItemClickListener { adapterView, view, i, _ ->
            var busLine = busLines[i]
            if (selectedBusLines.contains(busLine)) {
                selectedBusLines.remove(busLine)
                view.setBackgroundTintList(null)
            } else {
                selectedBusLines.add(busLine)
                view.setBackgroundTintList(
                    ColorStateList.valueOf(Color.GRAY)
                )
            }

            filterPasses()
            duraktanGecisSaatleri()

        }

        // First approaching request. Because handler.post also runs the poll at once, two such
        // requests go out at start.
        var url = Kaktus_Request().get_smartstops_from_code(busStop.code)
        get_request(url, getApplicationContext(), "YAKLASAN")

        refreshLayout = findViewById(R.id.durak_ekrani_swipeRefreshLayout)

        // A pull asks again for the same stop code; the answer passes through the same "YAKLASAN"
        // branch.
        refreshLayout.setOnRefreshListener(
            SwipeRefreshLayout.OnRefreshListener {
                url = Kaktus_Request().get_smartstops_from_code(busStop.code)
                get_request(url, getApplicationContext(), "YAKLASAN")
                refreshLayout.setRefreshing(false)
            }
        )

        handler = Handler()
        // An exception in one round is swallowed, so the next round is still scheduled. The loop
        // runs until onDestroy removes the callbacks. The spinner set here is cleared by the
        // "YAKLASAN" response.
        val runnable = object : Runnable {
            override fun run() {

                try {
                    refreshLayout.setRefreshing(true)
                    url = Kaktus_Request().get_smartstops_from_code(busStop.code)
                    get_request(url, getApplicationContext(), "YAKLASAN")
                    Log.e("selectedBusLines",selectedBusLines.toString())
                }catch (e:Exception){}
                // Schedule the runnable to run again after 15 seconds
                handler.postDelayed(this, 15000)
            }
        }
        // Start the runnable
        handler.post(runnable)

        // Lines are fetched only this once; neither the pull nor the poll reloads the grid.
        url = Kaktus_Request().get_buslines_from_code(busStop.code)
        get_request(url, getApplicationContext(), "GECEN")

        findViewById<Button>(R.id.bttn_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        val toggleNotificationStar1 = findViewById<ToggleButton>(R.id.toggleButtonDurakEkrani)
        // Matching relies on BusStop equality between the passed stop and those parsed from
        // preferences.
        if (busStopFavs.contains(busStop)) {
            toggleNotificationStar1.isChecked = true
            toggleNotificationStar1.setBackgroundResource(android.R.drawable.btn_star_big_on)
        }
        // After each toggle the whole list is serialised with Gson and written back, so the stored
        // form must stay readable by BusStop.fromJson at the read above.
        toggleNotificationStar1.setOnClickListener { v ->
            if ((v as ToggleButton).isChecked()) {
                v.setBackgroundResource(android.R.drawable.btn_star_big_on)
                busStopFavs.add(busStop)
                Toast.makeText(
                    applicationContext,
                    "Favorilere eklendi.",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                v.setBackgroundResource(android.R.drawable.btn_star_big_off)
                Toast.makeText(
                    applicationContext,
                    "Favorilerden kaldırıldı.",
                    Toast.LENGTH_SHORT
                ).show()
                busStopFavs.remove(busStop)
            }
            val jsonList = Gson().toJson(busStopFavs)
            Global_Funs().writePref("StopFavourites", jsonList, this)
        }
    }

    /**
     * Each call uses the shared queue. The status decides which view gets the response:
     * "YAKLASAN" fills the approaching list and "GECEN" fills the bus line grid. Errors are
     * ignored, so after a failure the previously shown data stays on screen.
     */
    fun get_request(url:String, context: Context,status: String) {
        val queue = Globals.requestQueue(context)
        val request = JsonArrayRequest(Request.Method.GET, url, null, object : Response.Listener<JSONArray> {

            override fun onResponse(response: JSONArray?) {
                if (status=="YAKLASAN"){
                    refreshLayout.setRefreshing(false)
                    // The list is replaced, and filterPasses then reapplies the current line
                    // selection, so a poll does not drop the user's filter.
                    smartStops =  SmartStop.fromJson(response!!)!!
                    listViewSmartStop.setAdapter(SmartStopAdapter(this@Durak_Ekrani ,smartStops,busStop))
                    
                    filterPasses()

                } else if(status=="GECEN"){
                    // Later taps on the grid read this list by position.
                    busLines = BusLine.fromJson(response!!)!!
                    val adapter = BusLineGridviewAdapter(this@Durak_Ekrani,  busLines)
                    gridViewSmartStop.setAdapter(adapter) }
            }

        }, object : Response.ErrorListener {

            override fun onErrorResponse(error: VolleyError?) {

            }
        })

        queue.add(request)
    }
    /**
     * Rebuilds selectedSmartStops on every call. For example, approaching lines A, B, A with A
     * selected give two rows. With nothing selected the filtered list is empty and the full list
     * is shown instead.
     */
    fun filterPasses(){
        selectedSmartStops = ArrayList<SmartStop>()
        smartStops.forEach {
            if(selectedBusLines.contains(it.busLine))
                selectedSmartStops.add(it)
        }
        if(selectedBusLines.isEmpty()){
            listViewSmartStop.setAdapter(SmartStopAdapter(this ,smartStops,busStop))
        } else{
            listViewSmartStop.setAdapter(SmartStopAdapter(this ,selectedSmartStops,busStop))
        }
    }
    override fun onDestroy() {
        // Ends the 15-second poll with the screen.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Acts only for exactly one selected line at a non-tram stop. Two lines selected, or none,
     * just hide the panel. The panel shows when no approaching vehicle belongs to that line. Its
     * click and the button both open the passage times with the line as JSON and the stop code.
     * FLAG_ACTIVITY_NEW_TASK is needed because the start goes through applicationContext rather
     * than the activity.
     */
    fun duraktanGecisSaatleri(){
        if(selectedBusLines.size == 1 && busStop.type!="Tramvay"){
            val busLine = selectedBusLines[0]

            if(selectedSmartStops.isEmpty()){
                passesWO.setVisibility(View.VISIBLE)
            } else{
                passesWO.setVisibility(View.GONE)
            }
            val jsonString = Gson().toJson(busLine)
            val postPassesIntent = Intent(applicationContext, Duraktan_Gecis_Saatleri::class.java)
            postPassesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            postPassesIntent.putExtra("NodeJson", jsonString)
            postPassesIntent.putExtra("DurakID", busStop.code)
            passesWO.setOnClickListener {
                applicationContext.startActivity(postPassesIntent)
            }
            buttonpassesWO.setOnClickListener {
                applicationContext.startActivity(postPassesIntent)
            }
        } else{
            passesWO.setVisibility(View.GONE)
        }
    }
}

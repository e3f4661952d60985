/*
 * Shows one line's stops for the current direction. They are fetched by Volley from the line code
 * and direction and shown through SearchStopAdapter together with the phone's position. The line
 * arrives as JSON under "NodeJson" and is passed on under the same key to the timetable and map
 * screens; the map also gets the direction. The direction button flips between DEPARTURE and
 * ARRIVAL and fetches again. The star toggles the line in "LineFavourites", and the whole list is
 * written back on each change.
 */
package com.ralvanex.kayseri

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.ralvanex.kayseri.adapters.SearchStopAdapter
import com.ralvanex.kayseri.classes.BusLine
import com.ralvanex.kayseri.classes.SearchStop

import org.json.JSONArray
import org.json.JSONObject

/**
 * Line screen: the stops of one line in one direction with the vehicles heading to them, the stop
 * nearest to the phone marked. It opens the timetable and the line map, and keeps the line's
 * favourite star.
 */
class Hat_Ekrani : AppCompatActivity() {
    /**
     * Set once in onCreate from the extra and sent unchanged to both follow-up screens and the
     * favourites list.
     */
    lateinit var busLine: BusLine
    lateinit var busLineFavs: ArrayList<BusLine>
    lateinit var listViewStops: ListView
    /**
     * Fixed before the first request is sent, so every answer is shown against the same position.
     */
    lateinit var myLoc: LatLng
    /**
     * Only ever "DEPARTURE" or "ARRIVAL"; starting on DEPARTURE makes the first list the departure
     * stops.
     */
    var direction = "DEPARTURE"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hat_ekrani)
        val window: Window = this.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.app_theme_dark)

        // The !! throws a NullPointerException if BusLine.fromJson returns null for the extra.
        busLine = BusLine.fromJson(JSONObject(intent.getStringExtra("NodeJson")))!!
        findViewById<TextView>(R.id.textViewHatEkraniTitle).text = busLine.code + " " + busLine.name
        findViewById<Button>(R.id.bttn_back).setOnClickListener {
            onBackPressed()
        }
        listViewStops = findViewById(R.id.hat_ekrani_durak_listview)

        // The phone's last known position, else the city point that Harita falls back to.
        myLoc = LatLng(38.722621, 35.486973)
        // Permission is only checked here, never requested; without it the city point stays.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) {
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            if (location != null) myLoc = LatLng(location.latitude, location.longitude)
        }
        get_request(Kaktus_Request().get_busstops_from_code(busLine.code, direction), applicationContext)

        findViewById<Button>(R.id.buttonHatEkraniYon).setOnClickListener {
            // The flipped value is kept in the field, so the map button below opens the direction
            // now on screen.
            direction = if (direction == "DEPARTURE") "ARRIVAL" else "DEPARTURE"
            get_request(Kaktus_Request().get_busstops_from_code(busLine.code, direction), applicationContext)
        }
        findViewById<Button>(R.id.buttonHatEkraniSeferSaatleri).setOnClickListener {
            val intent = Intent(this, SeferSaatleri::class.java)
            // Sent under the same "NodeJson" key this screen reads its own line from.
            intent.putExtra("NodeJson", Gson().toJson(busLine))
            startActivity(intent)
        }
        findViewById<Button>(R.id.buttonHatEkraniHarita).setOnClickListener {
            val intent = Intent(this, Hat_Detayi::class.java)
            intent.putExtra("NodeJson", Gson().toJson(busLine))
            intent.putExtra("direction", direction)
            startActivity(intent)
        }

        try {
            // A missing or malformed stored list starts an empty one, which the first toggle then
            // writes back.
            busLineFavs = BusLine.fromJson(JSONArray(Global_Funs().readPref("LineFavourites", this)))
        } catch (e: Exception) {
            busLineFavs = ArrayList<BusLine>()
        }
        val toggleStar = findViewById<ToggleButton>(R.id.toggleButtonHatEkrani)
        // Matched against the stored copies with BusLine.equals.
        if (busLineFavs.contains(busLine)) {
            toggleStar.isChecked = true
            toggleStar.setBackgroundResource(android.R.drawable.btn_star_big_on)
        }
        toggleStar.setOnClickListener { v ->
            if ((v as ToggleButton).isChecked) {
                v.setBackgroundResource(android.R.drawable.btn_star_big_on)
                // The star starts checked when the line is already stored, so for a stored line
                // the first click removes rather than adds.
                busLineFavs.add(busLine)
                Toast.makeText(applicationContext, "Favorilere eklendi.", Toast.LENGTH_SHORT).show()
            } else {
                v.setBackgroundResource(android.R.drawable.btn_star_big_off)
                busLineFavs.remove(busLine)
                Toast.makeText(applicationContext, "Favorilerden kaldırıldı.", Toast.LENGTH_SHORT).show()
            }
            // The whole list is written again on every click; Anasayfa reads the same key in
            // onResume, so the home favourites update when it shows again.
            Global_Funs().writePref("LineFavourites", Gson().toJson(busLineFavs), this)
        }
    }

    /**
     * Each call uses the shared queue; the answer replaces the list. Errors are ignored.
     */
    fun get_request(url: String, context: Context) {
        val queue = Globals.requestQueue(context)
        val request = JsonArrayRequest(
            Request.Method.GET, url, null,
            Response.Listener<JSONArray> { response ->
                listViewStops.adapter = SearchStopAdapter(this@Hat_Ekrani, SearchStop.fromJson(response), myLoc)
            },
            Response.ErrorListener { }
        )
        queue.add(request)
    }
}

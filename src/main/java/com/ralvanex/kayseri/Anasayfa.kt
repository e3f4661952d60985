/*
 * Sets up the home screen, starts the background alarm checks and fills two lists. The favourites
 * list is rebuilt from the "StopFavourites" and "LineFavourites" preferences on each resume. The
 * nearest list comes from a Volley GET built from the last known position. That request is made
 * only once location permission is held, either at create time or when the permission answer
 * arrives. Both list views are lateinit and assigned in onCreate, before onResume or any answer
 * uses them.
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

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import com.ralvanex.kayseri.adapters.FavoritesAdapter
import com.ralvanex.kayseri.adapters.NearestStopAdapter
import com.ralvanex.kayseri.classes.BusLine
import com.ralvanex.kayseri.classes.BusStop
import com.ralvanex.kayseri.classes.NearestStopNode
import com.ralvanex.kayseri.ui.customs.CustomNavigationView

import java.util.concurrent.TimeUnit

import org.json.JSONArray

/**
 * Home screen: the favourite stops and lines, the stops nearest to the phone and a drawer menu to
 * every top screen. It also sets the background alarm checks going.
 */
class Anasayfa : AppCompatActivity() {
    lateinit var listViewFavorites: ListView
    lateinit var listViewNearest: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView, so the locale it sets is already in place
        // when the layout's strings are inflated.
        Global_Funs().setAppLocale(resources, applicationContext)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.anasayfa)
        val window: Window = this.window
        // The translucent flag must be cleared and the bar-background flag added, or the
        // statusBarColor set below has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.app_theme_dark)

        listViewFavorites = findViewById(R.id.anasayfa_favorites_listview)
        listViewNearest = findViewById(R.id.anasayfa_nearest_listview)

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        findViewById<Button>(R.id.bttn_menu).setOnClickListener {
            drawer.openDrawer(GravityCompat.START)
        }
        // Any item id not matched below opens Tutorial.
        findViewById<CustomNavigationView>(R.id.nav_view).setNavigationItemSelectedListener { item ->
            val screen = when (item.itemId) {
                R.id.menu_arama -> Hat_Durak_Arama::class.java
                R.id.menu_harita -> Harita::class.java
                R.id.menu_alarm -> Alarm::class.java
                R.id.menu_duyurular -> Duyurular::class.java
                R.id.menu_ayarlar -> Ayarlar::class.java
                R.id.menu_iletisim -> Iletisim::class.java
                R.id.menu_kayseri -> Kayseri_Hakkinda::class.java
                R.id.menu_ulasim -> Kayseri_Ulasim_Hakkinda::class.java
                else -> Tutorial::class.java
            }
            // The drawer is closed before the screen starts; returning true marks the item as
            // handled.
            drawer.closeDrawers()
            startActivity(Intent(this, screen))
            true
        }

        // The background alarm checks: the self-rescheduling job, the periodic worker and the
        // ongoing notification service.
        Util.scheduleJob(applicationContext)
        // KEEP leaves an already enqueued "AlarmWorker" untouched, so each visit to this screen
        // does not restart its 15-minute period, which is WorkManager's shortest allowed interval.
        WorkManager.getInstance(applicationContext).enqueueUniquePeriodicWork(
            "AlarmWorker", ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequest.Builder(AlarmWorker::class.java, 15, TimeUnit.MINUTES).build()
        )
        // AlarmServiceDen goes to the foreground only for the action "1001"; AlarmTest shows that
        // an intent without it stops the service.
        startService(Intent(this, AlarmServiceDen::class.java).setAction("1001"))

        if (hasLocationPermission()) {
            getNearestStops()
        } else {
            // Request code 1 is not checked when the answer comes back; onRequestPermissionsResult
            // just checks the permission again.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                1
            )
        }
    }

    /**
     * Favourites are read again each time the screen shows, so stars set on other screens appear.
     */
    override fun onResume() {
        super.onResume()
        // Holds BusStop and BusLine items together, stops first, which is why the element type is
        // Any.
        val favorites = ArrayList<Any>()
        // Each list is parsed in its own try, so a missing or malformed stop list still lets the
        // line favourites show, and the reverse; a failed parse adds nothing.
        try {
            favorites.addAll(BusStop.fromJson(JSONArray(Global_Funs().readPref("StopFavourites", this))))
        } catch (e: Exception) {
        }
        try {
            favorites.addAll(BusLine.fromJson(JSONArray(Global_Funs().readPref("LineFavourites", this))))
        } catch (e: Exception) {
        }
        listViewFavorites.adapter = FavoritesAdapter(this, favorites)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Either permission is enough; if both are denied nothing happens and the nearest list
        // stays empty.
        if (hasLocationPermission()) getNearestStops()
    }

    fun hasLocationPermission(): Boolean =
        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * Asks for the stops nearest to the last known position. Without a fix nothing is asked and the
     * list stays empty.
     */
    fun getNearestStops() {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // A cached GPS fix wins over the network provider's even if it is older; no new fix is
        // requested.
        val location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            ?: return
        // Doubles are appended as Kotlin prints them, so a fix at 38.5, 35.25 gives
        // "latitude=38.5&longitude=35.25", which is handed to Kaktus_Request to build the URL.
        val query = "latitude=" + location.latitude + "&longitude=" + location.longitude
        get_request(Kaktus_Request().get_nearest_stops_from_code(query), applicationContext)
    }

    fun get_request(url: String, context: Context) {
        val queue = Globals.requestQueue(context)
        val request = JsonArrayRequest(
            Request.Method.GET, url, null,
            Response.Listener<JSONArray> { response ->
                listViewNearest.adapter = NearestStopAdapter(this@Anasayfa, NearestStopNode.fromJson(response))
            },
            Response.ErrorListener { }
        )
        queue.add(request)
    }
}

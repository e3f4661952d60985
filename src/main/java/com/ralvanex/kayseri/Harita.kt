/*
 * Shows a map of stops and mobile fill points around the user, and loads markers for the visible
 * area whenever the camera settles close enough. onCreate builds the marker bitmaps and asks for
 * the map asynchronously. onMapReady stores the map, turns on the location layer and registers
 * this activity as the camera and info-window listener, so the camera callbacks never run before
 * mMap is set. After a camera move, onCameraIdle clears the map and, when zoomed in, sends two GET
 * requests whose replies add markers tagged with either a BusStop or the string "mobildolum".
 * Tapping a stop's info window opens Durak_Ekrani with that stop as JSON.
 */
package com.ralvanex.kayseri

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.UiSettings
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import com.ralvanex.kayseri.adapters.CustomInfoWindowForGoogleMap
import com.ralvanex.kayseri.classes.BusStop
import com.ralvanex.kayseri.classes.MobilDolum

import java.util.ArrayList

/**
 * Serves as its own map callback and as the listener for camera and info-window events; the flag
 * fields below carry state between these callbacks.
 */
class Harita : AppCompatActivity(), OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnCameraIdleListener,
    GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener {
    companion object {
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1
    }

    private lateinit var mMap: GoogleMap
    /**
     * Holds only the latest stops reply, replaced by each get_request response; it stays unset
     * until the first reply arrives.
     */
    lateinit var total_stops:ArrayList<BusStop>
    /**
     * Holds the latest mobile fill point reply from getMobilDolum, replaced the same way.
     */
    lateinit var mobilDolumNoktalari:ArrayList<MobilDolum>
    var prevZoom: Float = 0.toFloat()
    /**
     * Set by onCameraMove and cleared after a marker load, so an idle camera that has not moved
     * does not reload. It starts true so the first idle after the map appears can load.
     */
    var moveFlag:Boolean = true
    /**
     * Lets the first onCameraIdle record the starting zoom into prevZoom.
     */
    var initFlag:Boolean = true
    var dolumFlag:Boolean = true
    /**
     * Southwest and northeast corners used to decide whether the first location fix is inside the
     * city.
     */
    val kayseriBounds = LatLngBounds(LatLng(38.61667,35.328797),LatLng(38.823193,35.624398))
    /**
     * True until the camera has moved once for the user's location; later fixes only update myLoc.
     */
    var initmyLoc:Boolean =true
    lateinit var myLoc:LatLng

    /**
     * Marker icons are built once in onCreate, before any request can reply, so the response
     * handlers can use them.
     */
    lateinit var bMapBus:Bitmap
    lateinit var bMapTramvay:Bitmap
    lateinit var bMapBayi:Bitmap
    lateinit var bMapKiosk:Bitmap
    /**
     * Sets the status bar color, wires the back button to onBackPressed, requests the map and
     * builds all four marker bitmaps.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.harita)
        val window = window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.app_theme_dark)
        findViewById<Button>(R.id.bttn_back).setOnClickListener {
            onBackPressed()
        }
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        // The !! makes a missing drawable fail here at startup rather than when markers are drawn.
        bMapBus = getBitmapFromVectorDrawable(this,R.drawable.ic_otobus_harita)!!
        bMapTramvay = getBitmapFromVectorDrawable(this,R.drawable.ic_tramvay_harita)!!
        Picasso.get().load("https://www.city-transit.example/images/mobilfotolar/icon_kiosk.jpeg").placeholder(R.drawable.icon_kiosk)
        Picasso.get().load("https://www.city-transit.example/images/mobilfotolar/icon_bayi.jpeg").placeholder(R.drawable.icon_bayi)
        // Kiosk and dealer icons are scaled to 100 by 100 pixels, while the vehicle icons keep
        // their intrinsic size.
        bMapBayi = Bitmap.createScaledBitmap(getBitmapFromVectorDrawable(this,R.drawable.icon_bayi)!!,100,100,true)
        bMapKiosk = Bitmap.createScaledBitmap(getBitmapFromVectorDrawable(this,R.drawable.icon_kiosk)!!,100,100,true)

    }

    /**
     * A null map leaves mMap unset and registers no listeners.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        if (googleMap != null) {
            mMap = googleMap
            googleMap.setInfoWindowAdapter(CustomInfoWindowForGoogleMap(this))
            // Without a location permission the map is left without location and camera listeners.
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            // Reached only when at least one of the two location permissions checked above is
            // granted.
            mMap.isMyLocationEnabled = true
            googleMap.setOnCameraMoveStartedListener(this)
            googleMap.setOnCameraMoveListener(this)
            googleMap.setOnInfoWindowClickListener(this)
            googleMap.setOnCameraIdleListener(this)
            val settings: UiSettings = googleMap.getUiSettings()

            settings.isZoomControlsEnabled = false
            settings.isMyLocationButtonEnabled = true

            // Location callbacks keep updating myLoc, but the camera jumps only while initmyLoc is
            // true. The zoom of 15 is above the threshold of 14 in onCameraIdle, so the idle after
            // this animation loads markers.
            mMap.setOnMyLocationChangeListener(object :GoogleMap.OnMyLocationChangeListener{
                override fun onMyLocationChange(p0: Location)
                {
                    val lat = p0.latitude
                    val lng = p0.longitude
                    myLoc = LatLng(lat,lng)
                    if(initmyLoc){
                        // Outside the city the camera goes to a fixed point in the city instead
                        if(kayseriBounds.contains(myLoc)){
                            // The zero delay posts the animation to the main thread's queue
                            // instead of running it inside the location callback.
                            Handler().postDelayed(Runnable {
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLoc,15f))
                                initmyLoc = false
                            },0)
                        }else{
                            Handler().postDelayed(Runnable {
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(38.722621,35.486973),15f))
                                initmyLoc = false
                            },0)
                        }

                    }
                }

            })


        }


    }

    override fun onInfoWindowClick(marker: Marker?) {
        try{
            val flag = marker?.tag as String
            if(flag == "mobildolum"){
            }
        }catch (e:Exception){
            // Bus stop markers carry a BusStop tag, so the String cast above fails for them
            val node = marker?.tag as BusStop
            // Gson serializes the whole stop, and Durak_Ekrani receives it under the "NodeJson"
            // extra.
            val NodeJson = Gson().toJson(node)
            val intent = Intent(applicationContext, Durak_Ekrani::class.java)
            intent.putExtra("NodeJson",NodeJson)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from the
            // application context rather than from an activity, and throws without it.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            applicationContext.startActivity(intent)
        }


    }

    override fun onCameraMoveStarted(p0: Int) {


    }

    /**
     * Runs each time the camera settles. For example, the user pans and stops at zoom 15.3:
     * moveFlag is true, so the map is cleared, both requests go out and moveFlag becomes false,
     * and an idle with no move in between then does nothing. At zoom 13 the map is only cleared
     * and moveFlag stays true, so the next idle checks again.
     */
    override fun onCameraIdle() {
        if(initFlag){
            prevZoom = mMap.cameraPosition.zoom
            initFlag = false
        }
        if(moveFlag){
            val zoom = mMap.cameraPosition.zoom
            // Markers load only when zoom is above 14, for example 15 but not 14. The map is
            // cleared either way, so a load replaces the markers of the last one.
            if(mMap.cameraPosition.zoom > 14){
                mMap.clear()


                val request = Kaktus_Request()
                val requestUrl = request.get_busstops_from_border(mMap,this)
                get_request(requestUrl,this)
                var dolumRequest = Kaktus_Request().get_Mobil_Dolum_Noktalari()
                getMobilDolum(dolumRequest,this)


                moveFlag = false
            }else{
                mMap.clear()
            }
            prevZoom = zoom
        }
    }

    /**
     * Every camera move sets moveFlag, so the next idle loads again.
     */
    override fun onCameraMove() {
        moveFlag = true
    }
    /**
     * Draws the drawable at its intrinsic size into a new ARGB_8888 bitmap. A drawable with no
     * intrinsic size reports -1, and createBitmap then throws. The context and the drawable are
     * forced non-null with !!.
     */
    fun getBitmapFromVectorDrawable(context: Context?, drawableId: Int): Bitmap? {
        var drawable = ContextCompat.getDrawable(context!!, drawableId)

        // Before Lollipop the drawable is wrapped and mutated, so setting bounds here does not
        // change the shared cached instance.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable!!).mutate()
        }

        val bitmap = Bitmap.createBitmap(drawable!!.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight())
        drawable.draw(canvas)

        return bitmap
    }

    /**
     * Requests the stops as a JSON array and adds one marker per stop. If Globals.requestQueue
     * returns null, no request is sent.
     */
    fun get_request(url: String,context: Context){
        val queue = Globals.requestQueue(context)
        if (queue != null) {
            val jsonArrayRequest = JsonArrayRequest(
                Request.Method.GET, url, null, Response.Listener { response ->
                    var tempMarker:Marker
                    // Each response replaces total_stops. onCameraIdle clears the markers of
                    // earlier loads before it asks again.
                    total_stops = BusStop.fromJson(response)
                    for (stop in total_stops) {
                        val busstop_loc = LatLng(stop.latitude,stop.longitude)
                        var icon:BitmapDescriptor
                        // Any type other than "busStop" gets the tram icon.
                        if(stop.type == "busStop"){
                            icon = BitmapDescriptorFactory.fromBitmap(bMapBus)
                        }else{
                            icon = BitmapDescriptorFactory.fromBitmap(bMapTramvay)
                        }
                        var title = stop.code
                        // For example, a "Tramvay" stop shows an empty title with only its name as
                        // snippet, while a "busStop" shows its code. A stop of any other type gets
                        // the tram icon but keeps its code as title.
                        if(stop.type.equals("Tramvay")){
                            title = ""
                        }
                        tempMarker =  mMap.addMarker(
                            MarkerOptions()
                                .icon(icon)
                                .title(title)
                                .snippet(stop.name)
                                .position(busstop_loc)
                        )
                        // onInfoWindowClick casts this BusStop tag back to open the stop screen.
                        tempMarker.tag = stop

                    }

                }
                , Response.ErrorListener { })
            queue.add(jsonArrayRequest)
        }

    }

    /**
     * Requests the mobile fill points and adds a kiosk or dealer marker for each point whose
     * coordinates parse and fall inside the current view. If Globals.requestQueue returns null, no
     * request is sent.
     */
    fun getMobilDolum(url: String, context: Context){
        val queue_Mobil = Globals.requestQueue(context)
        if (queue_Mobil != null) {
            val jsonArrayRequest = JsonArrayRequest(
                Request.Method.GET, url, null, Response.Listener { response ->
                    var tempMarker:Marker
                    mobilDolumNoktalari = MobilDolum.fromJson(response)
                    for (point in mobilDolumNoktalari) {
                        var icon:BitmapDescriptor
                        try{
                            // Coordinates arrive as strings. One that does not parse throws into
                            // the catch below, which skips only that point.
                            val lat = point.lat.toDouble()
                            val lng = point.lng.toDouble()
                            var busstop_loc = LatLng(lat,lng)
                            // The visible region is read when the reply arrives, so if the camera
                            // moved after the request, the new view decides which points appear.
                            val visibleArea = mMap.projection.visibleRegion.latLngBounds
                            if(point.kiosk == true ){
                                icon= BitmapDescriptorFactory.fromBitmap(bMapKiosk)

                            }else{
                                icon = BitmapDescriptorFactory.fromBitmap(bMapBayi)

                            }
                            // Only points inside the visible map area get a marker
                            if(visibleArea.contains(busstop_loc)){
                                tempMarker =  mMap.addMarker(
                                    MarkerOptions()
                                        .title(point.firma)
                                        .position(busstop_loc)
                                        .icon(icon)
                                )
                                // This String tag passes the String cast in onInfoWindowClick,
                                // which keeps these markers out of the stop-screen path.
                                tempMarker.tag = "mobildolum"
                            }
                        }catch (e:Exception){

                        }


                    }

                }
                , Response.ErrorListener { })
            queue_Mobil.add(jsonArrayRequest)
        }
    }

}

/*
 * Shows one transit line on a Google map: its route, its stops, and which stops currently have a
 * vehicle at them. onCreate prepares the scaled marker bitmaps, reads the line and direction from
 * the intent, and starts a 15-second poll. onMapReady then requests the route points and the
 * stops. Every response goes through get_request, which dispatches on a state string, and its
 * three handlers share locList, AllMarkers and busStopwithBuses. The poll only changes the icons
 * of markers that a STOP response has already added, and tapping a marker's info window opens
 * Durak_Ekrani for that stop.
 */
package com.ralvanex.kayseri

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.WindowManager
import android.widget.Button
import android.widget.GridView
import android.widget.TextView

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
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CustomCap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.SphericalUtil
import com.google.gson.Gson
import com.ralvanex.kayseri.adapters.CustomInfoWindowForGoogleMap
import com.ralvanex.kayseri.classes.BusLine
import com.ralvanex.kayseri.classes.BusStop
import com.ralvanex.kayseri.classes.LineDetail
import com.ralvanex.kayseri.classes.SearchStop

import org.json.JSONObject

class Hat_Detayi : AppCompatActivity(), OnMapReadyCallback,
    GoogleMap.OnInfoWindowClickListener {
    /**
     * Assigned only in onMapReady. STOP requests are only issued from there or from the LOC
     * handler, so the map is set before any STOP response draws on it.
     */
    private lateinit var mMap: GoogleMap

    lateinit var busLine: BusLine
    /**
     * Goes into every request URL and also filters the route points, so only points whose
     * direction equals this value reach locList.
     */
    lateinit var direction: String

    lateinit var gridViewSchedule: GridView
    /**
     * Stays true until the first delayed zoom runs, so later STOP responses add markers without
     * moving the camera again.
     */
    var reset_flag = true

    /**
     * Route points in response order, appended by each LOC response. STOP reads whatever is here
     * when its response arrives, so a STOP answered before LOC draws an empty route.
     */
    var locList = ArrayList<LatLng>()
    lateinit var arrow: Bitmap
    lateinit var bMapBus: Bitmap
    lateinit var bMapTramvay: Bitmap
    lateinit var bMapBusStation: Bitmap
    lateinit var bMapTramvayStation: Bitmap

    /**
     * Stops that had at least one vehicle in the latest GELEN response. Both STOP and GELEN test
     * membership with BusStop's equals, so a marker's stop only matches when equals treats the two
     * parsed objects as equal.
     */
    var busStopwithBuses = ArrayList<BusStop>()
    /**
     * Every marker added by STOP responses, each tagged with its BusStop, so GELEN can change the
     * icons in place.
     */
    var AllMarkers = ArrayList<Marker>()
    /**
     * Runs the repeating poll on the main thread; onDestroy clears it.
     */
    lateinit var handler: Handler

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hat_detayi)

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.app_theme_dark)

        val arrowImage = BitmapFactory.decodeResource(resources, R.drawable.up_arrow)
        // Kept at 20×20 because it is used as a polyline end cap with a reference width of 20.
        arrow = Bitmap.createScaledBitmap(arrowImage, 20, 20, true)

        val busIcon = getBitmapFromVectorDrawable(this, R.drawable.ic_icon_bus)
        // Vehicle icons are 80 px and stop icons 60 px. The !! makes onCreate throw if a drawable
        // cannot be rendered.
        bMapBus = busIcon?.let { Bitmap.createScaledBitmap(it, 80, 80, true) }!!

        val tramIcon = getBitmapFromVectorDrawable(this, R.drawable.ic_icon_tram_car_red)
        bMapTramvay = tramIcon?.let { Bitmap.createScaledBitmap(it, 80, 80, true) }!!
        val busStopIcon = getBitmapFromVectorDrawable(this, R.drawable.ic_icon_station)
        bMapBusStation = busStopIcon?.let { Bitmap.createScaledBitmap(it, 60, 60, true) }!!
        val tramStopIcon = getBitmapFromVectorDrawable(this, R.drawable.ic_icon_tram_stop)
        bMapTramvayStation = tramStopIcon?.let { Bitmap.createScaledBitmap(it, 60, 60, true) }!!

        // The line arrives as JSON under "NodeJson". A missing extra makes JSONObject or the !! on
        // direction throw before the screen is set up.
        val lineString = intent.getStringExtra("NodeJson")
        busLine = BusLine.fromJson(JSONObject(lineString))
        direction = intent.getStringExtra("direction")!!

        val bttn_back = findViewById<Button>(R.id.bttn_back)
        bttn_back.setOnClickListener {
            onBackPressed()
        }
        val lineName = findViewById<TextView>(R.id.textViewHatDetayiTitle)
        lineName.text = (busLine.code + " " + busLine.name)


        // Refresh the stops that have buses every 15 seconds
        handler = Handler()
        // post runs the first poll at once, usually before the map is ready. That GELEN response
        // finds no markers but fills busStopwithBuses, so the first STOP draws vehicle icons
        // directly.
        handler.post(object : Runnable {
            override fun run() {
                try {
                    val URL = Kaktus_Request().get_busstops_from_code(busLine.code, direction)
                    get_request(URL, applicationContext, "GELEN")
                } catch (e: Exception) {
                }

                // Rescheduled outside the try, so a failed URL build or enqueue does not stop the
                // poll.
                handler.postDelayed(this, 15000)
            }
        })

        // onMapReady is called back once the fragment's map exists.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map_line_detail) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    /**
     * Renders the drawable at its intrinsic width and height into an ARGB_8888 bitmap. This needs
     * a drawable that reports a positive intrinsic size, since createBitmap rejects zero or
     * negative dimensions.
     */
    fun getBitmapFromVectorDrawable(context: Context?, drawableId: Int): Bitmap? {
        var drawable = ContextCompat.getDrawable(context!!, drawableId)

        // Before Lollipop, vector drawables are wrapped and mutated so that drawing them does not
        // change shared drawable state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable!!).mutate()
        }

        val bitmap = Bitmap.createBitmap(
            drawable!!.intrinsicWidth,
            drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        return bitmap
    }

    /**
     * A null map is ignored, so nothing is loaded and no listeners are set.
     */
    public override fun onMapReady(googleMap: GoogleMap?) {
        if (googleMap != null) {
            mMap = googleMap
            mMap.uiSettings.isMapToolbarEnabled = false
            // The route and the stops are drawn on the map, so they are loaded once it is ready.
            var URL = Kaktus_Request().get_line_details_from_code(busLine.code, direction)
            this.get_request(URL, applicationContext, "LOC")
            URL = Kaktus_Request().get_busstops_from_code(busLine.code, direction)
            this.get_request(URL, applicationContext, "STOP")
            // The my-location layer is only turned on when either location permission is already
            // granted; no permission is requested here.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true)
            }


            // Fixed southwest and northeast corners used as the initial view before the stops are
            // known.
            val kayseri = LatLngBounds(
                LatLng(38.554466, 35.329513),
                LatLng(38.804570, 35.631352)
            )
            val handler = Handler()

            // newLatLngBounds without an explicit size needs the map view laid out, so the move is
            // posted 100 ms later instead of being made inline.
            handler.postDelayed(object : Runnable {
                override fun run() {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(kayseri, 0))

                }
            }, 100)


            // Both the info window adapter and the click listener use this activity, and
            // onInfoWindowClick expects each marker's tag to be a BusStop.
            mMap.setInfoWindowAdapter(CustomInfoWindowForGoogleMap(this));
            googleMap.setOnInfoWindowClickListener(this);


            googleMap.uiSettings.isZoomControlsEnabled = false
            googleMap.uiSettings.isMyLocationButtonEnabled = true
        }
    }

    /**
     * Each call uses the shared queue. state picks the handler: LOC for route points, STOP to
     * draw markers and the line, GELEN to refresh icons. Errors are ignored.
     */
    fun get_request(url: String, context: Context, state: String) {
        // If Globals returns no queue, the request built below is never added and no handler runs.
        val queue = Globals.requestQueue(context)

        val jsonArrayRequest = JsonArrayRequest(
            Request.Method.GET, url, null,
            Response.Listener { response ->

                if (state == "LOC") {
                    val lineDetails = LineDetail.fromJson(response)

                    // Every point is read, but only points for the current direction are kept.
                    // Repeated LOC responses keep appending to locList.
                    for (location in lineDetails!!) {
                        val position = LatLng(location.latitude, location.longitude)
                        if (location.direction == direction) {
                            locList.add(position)
                        }
                        //Direction picker start


                        SphericalUtil.computeHeading(position, position)

                        //Direction picker end
                    }


                    // Requests the stops again now that locList is filled, so this STOP response
                    // draws the route polyline with its points.
                    val stopsUrl = Kaktus_Request().get_busstops_from_code(busLine.code, direction)
                    this.get_request(stopsUrl, applicationContext, "STOP")

                } else if (state == "STOP") {
                    val searchStops = SearchStop.fromJson(response)
                    // A direction without stops, such as the way back of a ring line, has nothing
                    // to draw or zoom to.
                    if (searchStops.isNullOrEmpty()) return@Listener
                    // searchStops is non-empty here, so the iterator and the !! below cannot be
                    // null.
                    val searchedStops = searchStops?.iterator()

                    val bounds = LatLngBounds.Builder()

                    for (searchStop in searchedStops!!) {
                        val busStop = searchStop.busStop
                        val busStopLocation = LatLng(busStop.latitude, busStop.longitude)
                        var bitmapDescriptor: BitmapDescriptor
                        if (busLine.type == "bus") {
                            // Four icons are possible. For a "bus" line, a stop in
                            // busStopwithBuses gets the 80 px bus icon and any other stop gets the
                            // 60 px station icon; every other line type uses the tram pair
                            // instead.
                            if (busStopwithBuses.contains(busStop)) {
                                bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bMapBus)

                            } else {
                                bitmapDescriptor =
                                    BitmapDescriptorFactory.fromBitmap(bMapBusStation)
                            }
                        } else {
                            if (busStopwithBuses.contains(busStop)) {

                                bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bMapTramvay)

                            } else {
                                bitmapDescriptor =
                                    BitmapDescriptorFactory.fromBitmap(bMapTramvayStation)
                            }
                        }

                        var title = busStop.name
                        val snippet = busStop.name

                        // Tram stops get an empty title and other stops show their code; the
                        // snippet always holds the stop name.
                        if (busStop.type == "Tramvay") {
                            title = ""

                        } else {
                            title = busStop.code
                        }
                        val locationMarker =
                            mMap.addMarker(
                                MarkerOptions()
                                    .title(title)
                                    .snippet(snippet)
                                    .icon(bitmapDescriptor)
                                    .position(busStopLocation)
                            )
                        // The tag stores the BusStop for both the GELEN icon refresh and the
                        // info-window click.
                        AllMarkers.add(locationMarker!!)
                        bounds.include(locationMarker.position)
                        locationMarker.tag = busStop
                    }
                    // build() needs at least one included stop, which the return above ensures.
                    val cu = CameraUpdateFactory.newLatLngBounds(bounds.build(), 10)


                    // The 1 s delay is checked against reset_flag when it runs, so only the first
                    // of several pending zooms moves the camera.
                    val handler = Handler()

                    // Zoom to the stops only on the first load
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            if (reset_flag) {
                                mMap.animateCamera(cu)
                                reset_flag = false
                            }
                        }
                    }, 1000)

                    // One continuous gray line through all points forms the base. The capped
                    // segments below overlap it and add the arrows, but only between each pair
                    // p0–p1, p2–p3 and so on.
                    mMap.addPolyline(
                        PolylineOptions()
                            .addAll(locList).color(Color.GRAY).width(50f)
                    );
                    var index = 0
                    var list = ArrayList<LatLng>()
                    for (mapPart in locList) {
                        // Splits locList into consecutive two-point segments, each ending in an
                        // arrow cap. With points p0..p4, index 2 draws [p0,p1] and index 4 draws
                        // [p2,p3], and p4 alone stays in list; a last full pair is drawn below.
                        if (index % 2 == 0) {
                            if (index != 0) {
                                mMap.addPolyline(
                                    PolylineOptions()
                                        .addAll(list).color(Color.GRAY).width(50f)
                                        .endCap(CustomCap(BitmapDescriptorFactory.fromBitmap(arrow), 20f))
                                );

                            }
                            list = ArrayList<LatLng>()

                        }
                        list.add(mapPart)
                        index++
                    }
                    // With four points, index 2 draws [p0,p1] and the loop ends with list =
                    // [p2,p3], so the last pair is drawn here. With an odd count, the single point
                    // left over gets no arrow.
                    if (list.size == 2) {
                        mMap.addPolyline(
                            PolylineOptions()
                                .addAll(list).color(Color.GRAY).width(50f)
                                .endCap(CustomCap(BitmapDescriptorFactory.fromBitmap(arrow), 20f))
                        );
                    }
                } else if (state == "GELEN") {
                    val searchStops = SearchStop.fromJson(response)
                    val busStops = searchStops?.iterator()

                    if (busStops != null) {
                        // Rebuilt from scratch on each response, so a stop whose vehicles have
                        // left loses its vehicle icon.
                        busStopwithBuses.clear()
                        while (busStops.hasNext()) {
                            val busStop = busStops.next()
                            // A stop counts only when its buses list is non-empty; an empty list
                            // leaves it out.
                            if (busStop.buses.size != 0) {
                                busStopwithBuses.add(busStop.busStop)
                            }

                            // The marker pass runs after each stop is added. Markers checked
                            // before a later stop is added are set again on the following pass, so
                            // after the last stop every icon matches the full set.
                            for (marker in AllMarkers) {
                                // Markers whose tag is not a BusStop get null and keep their icon.
                                var busStop = try {
                                    marker.tag as BusStop
                                } catch (e: Exception) {
                                    null
                                }
                                if (busStop != null) {
                                    if (busLine.type == "bus") {
                                        if (busStopwithBuses.contains(busStop)) {
                                            marker.setIcon(
                                                BitmapDescriptorFactory.fromBitmap(
                                                    bMapBus
                                                )
                                            )
                                        } else {
                                            marker.setIcon(
                                                BitmapDescriptorFactory.fromBitmap(
                                                    bMapBusStation
                                                )
                                            )
                                        }
                                    } else {

                                        if (busStopwithBuses.contains(busStop)) {
                                            marker.setIcon(
                                                BitmapDescriptorFactory.fromBitmap(
                                                    bMapTramvay
                                                )
                                            )
                                        } else {
                                            marker.setIcon(
                                                BitmapDescriptorFactory.fromBitmap(
                                                    bMapTramvayStation
                                                )
                                            )
                                        }
                                    }

                                }

                            }

                        }

                    }

                }

            }, Response.ErrorListener { })


        if (queue != null) {
            queue.add(jsonArrayRequest)

        }
    }

    override fun onDestroy() {
        // Ends the 15-second poll with the screen.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onInfoWindowClick(marker: Marker?) {
        // The cast throws if the marker has no BusStop tag. The stop is passed on as Gson JSON
        // under the same "NodeJson" key this screen reads.
        val searchStop = marker?.tag as BusStop
        Log.e("ADS", searchStop.name)
        val busStopString = Gson().toJson(searchStop)

        val intent = Intent(applicationContext, Durak_Ekrani::class.java)
        intent.putExtra("NodeJson", busStopString)
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from the application
        // context instead of from an activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        applicationContext.startActivity(intent)

    }
}

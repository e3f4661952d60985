/*
 * Shows one bus line's timetable for a single direction, split into workday, Saturday and Sunday
 * grids. onCreate rebuilds the line from the JSON in the launching intent, sets the heading and
 * starts the first fetch. The direction button flips the direction field, rewrites the heading and
 * fetches again. get_request downloads every schedule for the line code, keeps those of the
 * requested direction, groups them by day type and gives each grid a fresh adapter.
 */
package com.ralvanex.kayseri

import android.os.Bundle
import android.content.Context
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.GridView
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.ralvanex.kayseri.adapters.TimeTableGridviewAdapter
import com.ralvanex.kayseri.classes.BusLine
import com.ralvanex.kayseri.classes.LineSchedule

import org.json.JSONObject

class SeferSaatleri : AppCompatActivity() {

    /**
     * Holds the current direction, "DEPARTURE" or "ARRIVAL". get_request filters by the value
     * passed to it, and callers take that value from here.
     */
    lateinit var direction : String
    lateinit var gridViewScheduleWorkdays : GridView
    lateinit var gridViewScheduleSaturday : GridView
    lateinit var gridViewScheduleSunday : GridView

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.sefer_saatleri)
        val window: Window = this.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this,R.color.app_theme_dark)

        // The launching intent must carry the line as JSON under "NodeJson"; if the extra is
        // missing, this line throws.
        val linesJson = intent.getStringExtra("NodeJson")
        val busLine = BusLine.fromJson(JSONObject(linesJson!!))

        direction =  "DEPARTURE"

        val txtDirection = findViewById<TextView>(R.id.textViewSeferSaatleriDirection)
        // The line name holds both ends joined by "-". For "X-Y", the departure heading starts
        // with "X", and the arrival heading set by the toggle starts with "Y".
        txtDirection.text = busLine!!.name.split("-")[0] + getString(R.string.kalkisSaati)

        // Toggles between departure and arrival schedules and reloads them
        val btnChangeDirection = findViewById<ImageButton>(R.id.imageButtonSeferSaatleri)
        btnChangeDirection.setOnClickListener{
            if(direction == "DEPARTURE"){
                direction =  "ARRIVAL"
                txtDirection.text = busLine.name.split("-")[1] + getString(R.string.kalkisSaati)
            } else {
                direction =  "DEPARTURE"
                txtDirection.text = busLine.name.split("-")[0] + getString(R.string.kalkisSaati)
            }
            val request = Kaktus_Request()
            // Both directions use the same URL; the direction only changes which schedules
            // get_request keeps.
            val url = request.get_time_schedules_from_code(busLine.code!!)

            get_request(url, this, direction)
        }


        // The grid fields are assigned below but only read in the response callback. Volley runs
        // that callback on the main thread, so it cannot run until onCreate has returned.
        get_request(Kaktus_Request().get_time_schedules_from_code(busLine.code!!), this, direction)
        findViewById<TextView>(R.id.textViewSeferSaatleriName).text = busLine.code + " " + busLine.name

        val buttonVehiclePosition = findViewById<ImageButton>(R.id.imageButtonSeferSaatleri)

        gridViewScheduleWorkdays = findViewById(R.id.gridViewSeferSaatleriWorkDays)
        gridViewScheduleSaturday = findViewById(R.id.gridViewSeferSaatleriSaturday)
        gridViewScheduleSunday = findViewById(R.id.gridViewSeferSaatleriSunday)

        val backButton = findViewById<Button>(R.id.bttn_back)

        backButton.setOnClickListener {
            onBackPressed()
        }
    }

    fun get_request(url: String, context : Context, direction : String) {
        // Without a queue from Globals, the call returns quietly and the grids keep whatever they
        // showed before.
        val queue = Globals.requestQueue(context) ?: return
        val jsonObjectRequest = JsonObjectRequest(
            Request.Method.GET, url, null,
            { response ->
                val line_schedules = LineSchedule.fromJson(response.getJSONArray("lineSchedules"))

                val iterator_line_schedules = line_schedules?.iterator()
                val scheduleWorkdays = ArrayList<LineSchedule>()
                val scheduleSaturday = ArrayList<LineSchedule>()
                val scheduleSunday = ArrayList<LineSchedule>()

                // Group the schedules of the selected direction by day type
                if (iterator_line_schedules != null) {
                    while (iterator_line_schedules.hasNext()) {
                        val schedule = iterator_line_schedules.next()

                            // Schedules of the other direction, or with a day type other than the
                            // three below, are dropped.
                            if (schedule.direction.equals(direction)) {
                                if (schedule.dayType.equals("WORKDAY")) scheduleWorkdays.add(schedule)
                                else if (schedule.dayType.equals("SATURDAY")) scheduleSaturday.add(schedule)
                                else if (schedule.dayType.equals("SUNDAY")) scheduleSunday.add(schedule)
                            }

                    }
                }

                // `this` is the activity, since the lambda has no receiver. Each response replaces
                // all three adapters, so an empty list, such as a line with no Sunday trips,
                // leaves an empty grid.
                gridViewScheduleWorkdays.adapter = TimeTableGridviewAdapter(this, scheduleWorkdays)
                gridViewScheduleSaturday.adapter = TimeTableGridviewAdapter(this, scheduleSaturday)
                gridViewScheduleSunday.adapter = TimeTableGridviewAdapter(this, scheduleSunday)

            },
            { })

        // The answer for the direction shown before a toggle is dropped, so it can't replace
        // this one's.
        queue.cancelAll(this)
        // Tagging the request with the activity is what lets the next call's cancelAll(this) find
        // it.
        jsonObjectRequest.tag = this
        queue.add(jsonObjectRequest)
    }

}

/*
 * Stop search screen. It gets a bus line as a JSON string extra and a direction extra. From the
 * line code and the direction it builds a URL with Kaktus_Request. It fetches a JSON array of
 * stops through the shared Volley queue. The parsed SearchStop list is shown through
 * SearchStopAdapterAlarm, which also gets the direction.
 */
package com.ralvanex.kayseri

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import com.ralvanex.kayseri.adapters.SearchStopAdapterAlarm
import com.ralvanex.kayseri.classes.BusLine
import com.ralvanex.kayseri.classes.SearchStop
import org.json.JSONObject

class Durak_Arama : AppCompatActivity() {
    /**
     * Assigned after the request is sent. This works because Volley delivers responses on the main
     * thread, so no response can arrive before onCreate returns.
     */
    lateinit var listViewBusLine: ListView
    /**
     * Used twice: to build the request URL, and again when the adapter is created.
     */
    lateinit var direction: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.durak_arama)
        val window: Window = this.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.app_theme_dark)
        // The "NodeJson" extra must hold a JSON object that BusLine.fromJson can read.
        val busline_node =
            BusLine.fromJson(JSONObject(intent.getStringExtra("NodeJson"))) //String olarak gelen otobüs
        // The caller must supply "direction". If the extra is missing, the cast throws.
        direction = intent.getStringExtra("direction") as String



        // Sent once per onCreate. Only the application context is passed, for getting the queue.
        get_request(
            Kaktus_Request().get_busstops_from_code(
                busline_node.code,
                direction
            ), applicationContext
        )


        findViewById<Button>(R.id.bttn_back).setOnClickListener {
            onBackPressed()
        }
        listViewBusLine = findViewById<ListView>(R.id.hat_arama_listview)
        findViewById<EditText>(R.id.edit_hat_arama).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

    }

    /**
     * Adds its request to the shared queue. Network errors are ignored and leave the list
     * empty.
     */
    fun get_request(url: String, context: Context) {
        val queue: RequestQueue = Globals.requestQueue(context)
        if (queue != null) {
            // prepare the Request
            val getRequest = JsonArrayRequest(
                Request.Method.GET, url, null,
                Response.Listener { response ->
                    val busStops: ArrayList<SearchStop> = SearchStop.fromJson(response)
                    try {
                        listViewBusLine.adapter =
                            SearchStopAdapterAlarm(
                                this,
                                busStops, direction
                            )


                    } catch (e: Exception) {
                    }

                }, Response.ErrorListener
                { error ->

                }
            )
            // Queued here; the network call and the parsing happen off this method, and the result
            // comes back later in the listener above.
            queue.add(getRequest)
        }

    }

}

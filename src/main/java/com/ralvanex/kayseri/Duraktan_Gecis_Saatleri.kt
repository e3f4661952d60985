/*
 * Shows when buses of one line pass a given stop. The launching intent supplies the line as JSON
 * and the stop id; these build a request URL through Kaktus_Request, and Volley fetches a JSON
 * array. The response is parsed into SmartStop items and bound to the list. Swipe-to-refresh
 * repeats the same fetch for the same stop and line code. get_request must run only after
 * listViewBusLinePasses is assigned, because the success callback binds to it.
 */
package com.ralvanex.kayseri

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.volley.Request
import com.android.volley.Response
import com.ralvanex.kayseri.adapters.SmartStopPassesAdapter
import com.ralvanex.kayseri.classes.BusLine
import com.ralvanex.kayseri.classes.SmartStop

import org.json.JSONObject

class Duraktan_Gecis_Saatleri : AppCompatActivity() {
    /**
     * Assigned in onCreate before the first request, so the response callback can use it.
     */
    public lateinit var listViewBusLinePasses: ListView;
    /**
     * Set only in the success callback, so reading it before the first successful response throws.
     */
    public lateinit var smartStops: ArrayList<SmartStop>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.duraktan_gecis_saatleri)
        findViewById<Button>(R.id.bttn_back).setOnClickListener {
            onBackPressed()
        }
        var node_json=intent.getStringExtra("NodeJson")
        // The !! throws if the launching intent carries no "DurakID" extra.
        var durak_id=intent.getStringExtra("DurakID")!!
        // The parsed line supplies both the title text and the code used in the request URL.
        var busLine=BusLine.fromJson(JSONObject(node_json))
        var textviewDurakGecisTitle: TextView = findViewById(R.id.textViewDurakGecisTitle)
        textviewDurakGecisTitle.text=busLine.code+" "+busLine.name
        listViewBusLinePasses=findViewById(R.id.durak_ekrani_durak_gecis_listview)

        var kaktus_req= Kaktus_Request()
        var url=kaktus_req.get_smartstops_passing_from_code(durak_id,busLine.code)
        get_request(url,applicationContext)


        var durak_ekrani_swipeRefreshLayout=findViewById<SwipeRefreshLayout>(R.id.durak_ekrani_swipeRefreshLayout)
        durak_ekrani_swipeRefreshLayout.setOnRefreshListener{
            // Rebuilds the URL from the same stop id and line code, so a refresh queries the same
            // data.
            url=Kaktus_Request().get_smartstops_passing_from_code(durak_id,busLine.code)
            get_request(url,applicationContext)
            // The refresh indicator is turned off as soon as the request is queued, before any
            // response arrives.
            durak_ekrani_swipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Each call uses the shared queue. A successful response replaces smartStops and the
     * whole adapter. On error, the current list stays as it was.
     */
    fun get_request(url:String,context: Context)
    {
        // When queue is null, the safe call at the end skips sending the request.
        val queue = Globals.requestQueue(context)
        Log.e("DSS",url)
        val req = com.android.volley.toolbox.JsonArrayRequest(
            Request.Method.GET,
            url,
            null,
            Response.Listener { response ->
                smartStops=SmartStop.fromJson(response)
                listViewBusLinePasses.setAdapter(
                    SmartStopPassesAdapter(
                        this@Duraktan_Gecis_Saatleri,
                        smartStops
                    )
                );
            },
            Response.ErrorListener { error ->

            }
        )

        queue?.add(req)
    }
}

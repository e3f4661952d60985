/*
 * Searches bus lines live as the user types. Every change to the search field builds a search URL
 * through Kaktus_Request and passes it to get_request, which queues a JSON array GET on the shared
 * queue from Globals. The reply is parsed into SearchNode items and shown through a
 * SearchAdapterAlarm in the list view. Each request is tagged with the activity, and earlier
 * tagged requests are cancelled first, so only the latest keyword's results reach the screen.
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
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import com.ralvanex.kayseri.adapters.SearchAdapterAlarm
import com.ralvanex.kayseri.classes.SearchNode
import org.json.JSONArray

class Hat_Arama : AppCompatActivity() {
    /**
     * Assigned in onCreate before the text watcher is attached, because the response listener
     * writes its adapter into this view.
     */
    lateinit var listViewBusLine:ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hat_arama)
        val btnBack = findViewById<Button>(R.id.bttn_back)

        //Window Settings
        val window: Window = this@Hat_Arama.window
        // Both flag changes come first because statusBarColor only takes effect when the window
        // draws the system bar background and is not translucent.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this@Hat_Arama, R.color.app_theme_dark)

        btnBack.setOnClickListener {
            onBackPressed()
        }

        listViewBusLine = findViewById<ListView>(R.id.hat_arama_listview)

        val textEdt = findViewById<EditText>(R.id.edit_hat_arama)



        textEdt.addTextChangedListener(object : TextWatcher {
            // Runs on every edit, including deletions. Clearing the field still sends a request:
            // Uri.encode("") yields an empty segment, so the URL ends in "search/?cityId=6".
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                val keyword = s.toString()

                var get_buslines_from_keyword = Kaktus_Request().get_buslines_from_keyword(keyword)
                get_request(get_buslines_from_keyword, getApplicationContext())

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

    }




    /**
     * Each call uses the shared queue. A successful response replaces the list adapter
     * outright. An error is ignored, and the previous results stay on screen.
     */
    fun get_request(url: String, context: Context) {
        val queue = Globals.requestQueue(context)
        val jsonArrayRequest = JsonArrayRequest(
            Request.Method.GET, url, null,
            Response.Listener<JSONArray> { response ->

                //Parse search results from JSON
                val finalList = SearchNode.fromJson(response)

                // The list is rebuilt with a new adapter on each reply rather than updated in
                // place.
                var adapter = SearchAdapterAlarm(this@Hat_Arama, finalList, "HAT")

                listViewBusLine.adapter = adapter

            },
            Response.ErrorListener { error ->

            }
        )

        if (queue != null) {
            // The answer to an earlier keyword still on its way is dropped, so it can't replace
            // this one's.
            queue.cancelAll(this)
            jsonArrayRequest.tag = this
            queue.add(jsonArrayRequest)
        }

    }

}

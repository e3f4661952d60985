/*
 * Shows the user's saved alarms in a list. On creation it reads the "Alarms" preference as a JSON
 * array string and turns it into AlarmNode objects. AlarmAdapter then binds those objects to the
 * ListView. If reading or parsing fails, the screen shows an empty list. The add button opens
 * Alarm_Kur, and both back paths open Anasayfa.
 */
package com.ralvanex.kayseri

import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ListView
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.ralvanex.kayseri.adapters.AlarmAdapter
import com.ralvanex.kayseri.classes.AlarmNode
import org.json.JSONArray

class Alarm : AppCompatActivity() {
    lateinit var listViewAlarm : ListView
    /**
     * Assigned in both the try and the catch branch, so it is always set before the adapter is
     * built.
     */
    lateinit var alarmNodes : ArrayList<AlarmNode>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alarm)
        listViewAlarm = findViewById<ListView>(R.id.listviewAlarm)
        val window: Window = this.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.app_theme_dark)

        try {
            // Any exception from the read or the parse falls to the catch, for example when the
            // stored value is not a JSON array.
            val node = Global_Funs().readPref("Alarms",this)
            val nodeJson = JSONArray(node)
            alarmNodes = AlarmNode.fromJson(nodeJson)
        } catch (e : Exception){
            alarmNodes = ArrayList()
        }
        // The list is loaded only here, so alarms saved in Alarm_Kur appear only when this
        // activity is created again.
        listViewAlarm.adapter = AlarmAdapter(this,alarmNodes)
        findViewById<ImageButton>(R.id.imageButtonAlarmEkle).setOnClickListener {
            val alarmKur = Intent(this, Alarm_Kur::class.java)
            startActivity(alarmKur)
        }
        findViewById<Button>(R.id.bttn_back).setOnClickListener {
            onBackPressed()
        }
    }
    /**
     * Starts Anasayfa as a new activity, and calls neither super nor finish(), so this method does
     * not close this screen.
     */
    override fun onBackPressed() {
        val intent = Intent(this, Anasayfa::class.java)
        startActivity(intent)

    }
}

/*
 * Lets the user create or edit one alarm for a bus line and stop, and saves the whole alarm list
 * as JSON in the "Alarms" preference. onCreate loads the stored list and fills the form from an
 * "AlarmNodeJson" extra when editing. It then wires pickers that write straight into alarmNode:
 * line and stop come back through onActivityResult from two search screens, days come from a
 * multi-choice dialog, times from time pickers, and a position from the alarm_times spinner. After
 * a line is chosen, get_request asks for its stops in both directions and hides the direction
 * choice when one of them is empty. Save and delete rewrite the full list and open the Alarm
 * screen.
 */
package com.ralvanex.kayseri

import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import com.google.gson.Gson
import com.ralvanex.kayseri.classes.AlarmNode
import com.ralvanex.kayseri.classes.BusLine
import com.ralvanex.kayseri.classes.BusStop
import com.ralvanex.kayseri.classes.SearchStop

import java.text.SimpleDateFormat
import java.util.Calendar

import org.json.JSONArray
import org.json.JSONObject

class Alarm_Kur : AppCompatActivity() {

    var busLine = BusLine()
    var busStop = BusStop()
    /**
     * Request codes for the two search screens; onActivityResult tells their results apart by
     * these values, so they must differ.
     */
    val LAUNCH_BUSLINE_ACTIVITY = 1
    val LAUNCH_BUSSTOP_ACTIVITY = 2
    lateinit var direction: String
    /**
     * Collects every choice made on the screen; in edit mode it is replaced by the alarm parsed
     * from the intent, and the listeners read the property each time, so they write into whichever
     * object is current.
     */
    var alarmNode = AlarmNode()
    /**
     * A second, separately parsed copy of the edited alarm that the form never changes, so the
     * entry as stored can still be removed from alarmNodes. For a new alarm it stays blank and is
     * not used: delete is hidden and save skips the removal.
     */
    var oldAlarmNode = AlarmNode()
    var newAlarm = true
    /**
     * Start and end as minutes since midnight, used only for the end-after-start check; both are 0
     * until a time is picked or loaded.
     */
    var endTimeInt: Int = 0
    var startTimeInt: Int = 0
    /**
     * The full stored list; this screen writes all of it back to the "Alarms" preference on save
     * or delete.
     */
    lateinit var alarmNodes: ArrayList<AlarmNode>
    lateinit var departureRadioButton: RadioButton
    lateinit var arrivalRadioButton: RadioButton
    lateinit var textViewHat: TextView
    lateinit var textViewDurak: TextView
    lateinit var yonRadioGroup: RadioGroup
    lateinit var yon_sec_layout: ConstraintLayout
    lateinit var spinnerAlarmKur: Spinner
    lateinit var listViewHatArama: Spinner
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alarm_kur)
        val window = window
        // Clearing the translucent flag and asking to draw system bar backgrounds is what lets
        // statusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.app_theme_dark)
        // Any failure reading or parsing the stored list, such as nothing saved yet, starts from
        // an empty list, and a later save then replaces whatever was stored.
        try {
            val str = Global_Funs().readPref("Alarms", this)
            alarmNodes = AlarmNode.fromJson(JSONArray(str))
        } catch (e: Exception) {
            alarmNodes = ArrayList<AlarmNode>()
        }


        departureRadioButton = findViewById(R.id.radioButtonAlarmKurGidis)
        arrivalRadioButton = findViewById(R.id.radioButtonAlarmKurGelis)
        val imageButtonAlarmKurDelete = findViewById<ImageButton>(R.id.imageButtonAlarmKurDelete)
        val layoutAlarmKurHatSec = findViewById<ConstraintLayout>(R.id.ConstraintLayout_Alarm_Kur_Hat_Sec)
        yon_sec_layout = findViewById(R.id.ConstraintLayoutAlarmKurYonSec)
        val layoutAlarmKurDurakSec = findViewById<ConstraintLayout>(R.id.ConstraintLayout_Alarm_Kur_Durak_Sec)
        val textAlarmKurGun = findViewById<TextView>(R.id.textView_Alarm_Kur_Gun)
        val textAlarmKurBasSaat = findViewById<TextView>(R.id.textViewAlarmKurBaslangicZaman)
        val textAlarmKurBitisSaat = findViewById<TextView>(R.id.textViewAlarmKurBitisZaman)
        textViewHat = findViewById(R.id.textView_Alarm_Kur_Hat_Sec)
        textViewDurak = findViewById(R.id.textView_Alarm_Kur_Durak_Sec)
        spinnerAlarmKur = findViewById(R.id.spinnerAlarmKur)
        // The spinner shows the alarm_times strings, but only the selected position is stored on
        // the alarm, and an edited alarm is restored by that same index.
        val spinnerArrayAdapter = ArrayAdapter(this,
            android.R.layout.simple_spinner_item,
            resources.getStringArray(R.array.alarm_times)
        )
        spinnerAlarmKur.adapter = spinnerArrayAdapter
        // Delete applies only to a stored alarm; the edit branch below makes it visible.
        imageButtonAlarmKurDelete.visibility = View.INVISIBLE
        // Defaults for a new alarm: enabled, direction "DEPARTURE". The `direction` field and
        // `alarmNode.direction` are kept in step here, in the radio listener and in get_request.
        alarmNode.enable=true
        direction = "DEPARTURE"
        alarmNode.direction = "DEPARTURE"
        yonRadioGroup = findViewById(R.id.radioGroupAlarmKur)
        // Each radio button's tag is the direction string itself, and the edit branch finds the
        // button by the stored direction, so the tags must match the values written to
        // alarmNode.direction.
        yonRadioGroup.setOnCheckedChangeListener { group, checkedId ->
            val checkedRadioButton = findViewById<RadioButton>(checkedId)
            direction = checkedRadioButton.tag.toString()
            alarmNode.direction = direction
        }
        // Düzenleme
        var str: String? = intent.getStringExtra("AlarmNodeJson")
        val daysTemp = BooleanArray(7)
        // An "AlarmNodeJson" extra means an existing alarm is being edited; without it the screen
        // stays in new-alarm mode with the defaults above.
        if (str != null) {
            // Parsed twice so that alarmNode and oldAlarmNode are separate objects and form edits
            // change only alarmNode.
            alarmNode = AlarmNode.fromJson(JSONObject(str))
            oldAlarmNode = AlarmNode.fromJson(JSONObject(str))
            newAlarm = false
            imageButtonAlarmKurDelete.visibility = View.VISIBLE
            val gunler = alarmNode.gun
            var gunlerYazi = ""
            textAlarmKurGun.text = alarmNode.gun
            textAlarmKurBasSaat.text = alarmNode.baslangicZaman
            // The stored start in minutes since midnight, which the end picker checks against.
            val storedStart = SimpleDateFormat("HH:mm").parse(alarmNode.baslangicZaman)!!
            // For example "07:45" gives 7 * 60 + 45 = 465.
            startTimeInt = storedStart.hours * 60 + storedStart.minutes
            textAlarmKurBitisSaat.text = alarmNode.bitisZaman
            textViewDurak.text = alarmNode.busStop!!.name
            textViewHat.text = alarmNode.busLine!!.name
            // Also sets the busLine field, so the stop picker's name check passes without choosing
            // the line again; alarmNode.busStop already holds the stored stop.
            busLine = alarmNode.busLine!!
            // Checking the stored direction's radio button sets `direction` through the listener.
            yonRadioGroup.findViewWithTag<RadioButton>(alarmNode.direction)?.isChecked = true
            Log.e("YEN\u0130", alarmNode.getdkOnce().toString())

            spinnerAlarmKur.setSelection(alarmNode.getdkOnce())
            val daysConverted =
                applicationContext.resources.getStringArray(R.array.days)
            try {
                // gun holds comma-separated indices into the days array: "0,2,4" marks three
                // entries of daysTemp and shows the names at 0, 2 and 4 joined by ", ". A part
                // that is not a number throws in the first loop, so the label ends up empty; each
                // number has to be 0 to 6 to index daysTemp.
                val gunlerArr = gunler.split(",".toRegex()).toTypedArray()
                val gunlerInt = IntArray(gunlerArr.size)
                var i = 0
                while (i < gunlerArr.size) {
                    gunlerInt[i] = gunlerArr[i].toInt()
                    daysTemp[gunlerInt[i]] = true
                    i++
                }
                var ilk = true
                i = 0
                while (i < gunlerInt.size) {
                    val gun = gunlerInt[i]
                    if (ilk) {
                        gunlerYazi += daysConverted[gun]
                        ilk = false
                    } else {
                        gunlerYazi += ", " + daysConverted[gun]
                    }
                    i++
                }
            } catch (e: NumberFormatException) {
            }
            textAlarmKurGun.text = gunlerYazi
        }
        // Removes the entry as it was loaded, writes the remaining list back as JSON and opens the
        // alarm list screen.
        imageButtonAlarmKurDelete.setOnClickListener {
            alarmNodes.remove(oldAlarmNode)
            val gson = Gson()
            val newString = gson.toJson(alarmNodes)
            val pref = Global_Funs()
            pref.writePref("Alarms",newString, this@Alarm_Kur)
            val intent1 = Intent(this@Alarm_Kur, Alarm::class.java)
            startActivity(intent1)
        }
        val buttonAlarmKurCancel = findViewById<Button>(R.id.bttn_back)
        buttonAlarmKurCancel.setOnClickListener {
            onBackPressed()
        }
        layoutAlarmKurHatSec.setOnClickListener {
            val intent = Intent(this@Alarm_Kur, Hat_Arama::class.java)
            startActivityForResult(intent, LAUNCH_BUSLINE_ACTIVITY)
        }
        layoutAlarmKurDurakSec.setOnClickListener {
            // The stop search needs the chosen line and direction, so it opens only once a line
            // with a name is set; otherwise a toast asks for a line.
            if (busLine.name != null) {
                val intent = Intent(this@Alarm_Kur, Durak_Arama::class.java)
                val gson = Gson()
                val busLineJson = gson.toJson(busLine)
                intent.putExtra(("NodeJson"), busLineJson)
                intent.putExtra("direction", direction)
                Log.e("Direction", direction)
                startActivityForResult(intent, LAUNCH_BUSSTOP_ACTIVITY)
            } else {
                Toast.makeText(
                    applicationContext,
                    "Otob\u00fcs hatt\u0131 se\u00e7iniz!",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        }
        spinnerAlarmKur.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                arg0: AdapterView<*>?, arg1: View?,
                position: Int, id: Long
            ) {
                // Runs on each selection and stores the position on alarmNode.
                alarmNode.setdkOnce(position)
            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {}
        }
        val buttonAlarmKurSubmit = findViewById<Button>(R.id.buttonAlarmKurKaydet)
        buttonAlarmKurSubmit.setOnClickListener {
            // An alarm without its stop, days or times is not saved: comparing it below would
            // throw, it could not be read back, and the checks can't read empty days. If an
            // equal alarm is already in the list, nothing is written either, and the screen stays
            // open.
            if (alarmNode.busStop == null || alarmNode.gun.isNullOrEmpty() || alarmNode.baslangicZaman == null || alarmNode.bitisZaman == null) {
                Toast.makeText(applicationContext, "Durak, g\u00fcn ve saatleri se\u00e7iniz!", Toast.LENGTH_SHORT).show()
            } else if (alarmNodes.contains(alarmNode)) {
                Log.e("Node", alarmNode.getdkOnce().toString())
            } else {
                Log.e("Node2", alarmNode.getdkOnce().toString())
                val gson = Gson()
                // When editing, the loaded entry is removed first, so saving replaces it instead
                // of keeping both alarms.
                if (!newAlarm) {
                    alarmNodes.remove(oldAlarmNode)
                }
                alarmNodes.add(alarmNode)
                // The list is written with Gson but read back through AlarmNode.fromJson, so the
                // two formats have to agree.
                val snodes = gson.toJson(alarmNodes)
                Log.e("alarmString", snodes)
                val pref = Global_Funs()
                pref.writePref("Alarms",snodes, this@Alarm_Kur)
                val intent = Intent(this@Alarm_Kur, Alarm::class.java)
                startActivity(intent)
            }
        }
        val layoutAlarmKurGunSec = findViewById<ConstraintLayout>(R.id.ConstraintLayout_Alarm_Kur_Gun_Sec)
        layoutAlarmKurGunSec.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                // Starts empty on every opening and the dialog gets no checked state, so earlier
                // days are not pre-checked; pressing OK replaces the whole day selection.
                val selectedItems = ArrayList<Int>()
                val builder = AlertDialog.Builder(this@Alarm_Kur)
                builder.setTitle("G\u00fcn se\u00e7")
                    .setMultiChoiceItems(R.array.days,
                        null,
                        object : DialogInterface.OnMultiChoiceClickListener {
                            public override fun onClick(
                                dialog: DialogInterface,
                                which: Int,
                                isChecked: Boolean
                            ) {
                                if (isChecked) {
                                    // If the user checked the item, add it to the selected items
                                    selectedItems.add(which)
                                } else if (selectedItems.contains(which)) {
                                    // Else, if the item is already in the array, remove it
                                    selectedItems.remove(Integer.valueOf(which))
                                }
                            }
                        })
                    .setPositiveButton("OK", object : DialogInterface.OnClickListener {
                        public override fun onClick(dialog: DialogInterface, which: Int) {
                            // Days come out in the order they were checked, not in list order:
                            // checking item 4 and then item 0 gives gun "4,0". If nothing was
                            // checked, gun becomes empty, which save rejects.
                            val it: Iterator<Int> = selectedItems.iterator()
                            val days = resources.getStringArray(R.array.days)
                            var ilk = true
                            var daysString = ""
                            var daysInt = ""
                            while (it.hasNext()) {
                                val curDay = it.next()
                                daysTemp[curDay] = true
                                if (ilk) {
                                    daysString += days[curDay]
                                    daysInt += curDay.toString()
                                    ilk = false
                                } else {
                                    daysString += ", " + days[curDay]
                                    daysInt += "," + curDay.toString()
                                }
                            }
                            textAlarmKurGun.text = daysString
                            alarmNode.gun = daysInt
                        }

                    })
                    .setNegativeButton(R.string.cancel) { dialog, id -> }

                // Create the object of AlertDialog Builder class
                val dialog = builder.create()

                // Display the alert dialog on app interface
                dialog.show()
            }
        })

        textAlarmKurBasSaat.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                // The picker opens at the current time, and the chosen time is kept both as
                // "HH:mm" text on the alarm and as minutes for the end check.
                val mCurrentTime = Calendar.getInstance()
                val hour = mCurrentTime.get(Calendar.HOUR_OF_DAY)
                val minute = mCurrentTime.get(Calendar.MINUTE)
                val mTimePicker =
                    TimePickerDialog(this@Alarm_Kur, object : TimePickerDialog.OnTimeSetListener {
                        public override fun onTimeSet(
                            timePicker: TimePicker,
                            selectedHour: Int,
                            selectedMinute: Int
                        ) {
                            mCurrentTime.set(Calendar.HOUR_OF_DAY, selectedHour)
                            mCurrentTime.set(Calendar.MINUTE, selectedMinute)
                            val format = SimpleDateFormat("HH:mm")
                            textAlarmKurBasSaat.text = format.format(mCurrentTime.time)
                            alarmNode.baslangicZaman =
                                format.format(mCurrentTime.time)
                            // For example 08:30 gives 8 * 60 + 30 = 510.
                            startTimeInt =
                                mCurrentTime.time.hours * 60 + mCurrentTime.time.minutes
                        }
                    }, hour, minute, true) //Yes 24 hour time
                mTimePicker.show()
            }
        })
        textAlarmKurBitisSaat.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                val mCurrentTime = Calendar.getInstance()
                val hour = mCurrentTime.get(Calendar.HOUR_OF_DAY)
                val minute = mCurrentTime.get(Calendar.MINUTE)
                val mTimePicker =
                    TimePickerDialog(this@Alarm_Kur, object : TimePickerDialog.OnTimeSetListener {
                        public override fun onTimeSet(
                            timePicker: TimePicker,
                            selectedHour: Int,
                            selectedMinute: Int
                        ) {
                            mCurrentTime.set(Calendar.HOUR_OF_DAY, selectedHour)
                            mCurrentTime.set(Calendar.MINUTE, selectedMinute)
                            // With a start of 08:30 (510), an end of 08:15 (495) is refused with a
                            // toast, and any earlier end time stays on the alarm.
                            endTimeInt =
                                mCurrentTime.time.hours * 60 + mCurrentTime.time.minutes
                            // The end must be strictly after the start, so equal times are
                            // rejected. `startTimeInt` is set by the start picker or from the
                            // edited alarm, and is 0 until then.
                            if (endTimeInt > startTimeInt) {
                                val format = SimpleDateFormat("HH:mm")
                                textAlarmKurBitisSaat.text = format.format(mCurrentTime.time)
                                alarmNode.bitisZaman =
                                    format.format(mCurrentTime.time)
                            } else {
                                with(applicationContext) {
                                    Toast.makeText(
                                        this, this@Alarm_Kur.getString(R.string.saatUyari),
                                        4
                                    ).show()
                                }
                            }
                        }
                    }, hour, minute, true) //Yes 24 hour time
                mTimePicker.show()
            }
        })
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results count only when the search screen returns RESULT_OK; a cancelled search keeps
        // the earlier choice.
        if (requestCode == LAUNCH_BUSLINE_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                val busLineJsonResponse = data!!.getStringExtra("NodeJson")!!
                busLine = (BusLine.fromJson(JSONObject(busLineJsonResponse))!!)
                textViewHat.text =
                    Html.fromHtml("<b>" + busLine.code + "</b> " + busLine.name)
                alarmNode.busLine = busLine
                // The direction choice is shown again for each new line, then stops are requested
                // for both directions; an empty reply for either one hides it again and forces the
                // other direction.
                yon_sec_layout.visibility = View.VISIBLE
                val kaktusReq = Kaktus_Request()
                var reqUrl: String =
                    kaktusReq.get_busstops_from_code(busLine.code!!, "DEPARTURE")
                get_request(reqUrl, applicationContext, "DEPARTURE")
                reqUrl = Kaktus_Request().get_busstops_from_code(busLine.code!!, "ARRIVAL")
                get_request(reqUrl, applicationContext, "ARRIVAL")
            }
        } else if (requestCode == LAUNCH_BUSSTOP_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                val busStopJsonResponse = data!!.getStringExtra("NodeJson")!!
                busStop = (BusStop.fromJson(JSONObject(busStopJsonResponse)))!!
                textViewDurak.text =
                    Html.fromHtml("<b>" + busStop.code + "</b> " + busStop.name)
                // Stops of type "Tramvay" show only their name, replacing the bold code-and-name
                // text set just before.
                if (busStop.type == "Tramvay") {
                    textViewDurak.text = Html.fromHtml(busStop.name)
                }
                alarmNode.busStop = busStop
            }
        }
    }

    // Hides the direction selector when the line has no stops in one direction
    fun get_request(url: String, context: Context, directionControl: String) {
        // If no queue comes back, no request is sent and the direction choice stays as it is.
        val queue = Globals.requestQueue(context)
        // Volley delivers the reply later on the main thread, so the two requests from
        // onActivityResult may finish in either order; if both lists are empty, the later reply
        // decides the direction. Request errors are ignored and change nothing.
        queue?.add(
            JsonArrayRequest(
                Request.Method.GET, url, null,
                Response.Listener<JSONArray> { response ->
                    val busStops = SearchStop.fromJson(response)!!
                    // An empty DEPARTURE list leaves ARRIVAL as the only direction, and the other
                    // way round.
                    if (busStops.isEmpty()) {
                        if (directionControl == "DEPARTURE") {
                            yon_sec_layout.visibility = View.GONE
                            direction = "ARRIVAL"
                            alarmNode.direction = direction
                        } else if (directionControl == "ARRIVAL") {
                            yon_sec_layout.visibility = View.GONE
                            direction = "DEPARTURE"
                            alarmNode.direction = direction
                        }
                    }
                },
                Response.ErrorListener {

                }
            )
        )

    }
}

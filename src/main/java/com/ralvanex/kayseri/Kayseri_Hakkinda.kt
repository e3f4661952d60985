/*
 * Shows a scrollable text page about the city in the user's language, with a recoloured status
 * bar. The text is justified on Android 8.0 and later. The back button uses the inherited back
 * handling, which closes the screen.
 */
package com.ralvanex.kayseri

import android.graphics.text.LineBreaker
import android.os.Build
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

class Kayseri_Hakkinda : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        //------------------------------
        //Set App Language to User's -Begin
        var global_funs = Global_Funs()
        // Applied before super.onCreate so the inflated layout and its strings use that locale.
        global_funs.setAppLocale(resources, applicationContext)
        //Set App Language to User's -Finish
        //------------------------------
        super.onCreate(savedInstanceState)
        setContentView(R.layout.kayseri__hakkinda)
        //Window Settings
        val window: Window = this@Kayseri_Hakkinda.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this@Kayseri_Hakkinda, R.color.app_theme_dark)

        //Set Listener for Back Btn
        val btnBack = findViewById<Button>(R.id.bttn_back)

        //Set text justification
        val textAbout = findViewById<TextView>(R.id.aboutkayseri_text)
        // Lets long text scroll inside the TextView itself.
        textAbout.movementMethod = ScrollingMovementMethod()
        //Set Justification for API Level >= 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setJustificationMode exists only from API 26, hence the version check. Older devices
            // keep the default alignment.
            textAbout.setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD)
        }

        btnBack.setOnClickListener {
            onBackPressed()
        }

    }
}

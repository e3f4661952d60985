/*
 * Shows the contact screen in the user's chosen language and colours the status bar. Pressing
 * back, by the on-screen button or the system key, opens the Anasayfa main screen.
 */
package com.ralvanex.kayseri

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

class Iletisim : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        //------------------------------
        //Set App Language to User's -Begin
        var global_funs = Global_Funs()
        // Runs before super.onCreate and setContentView so the layout is inflated with the locale
        // already applied.
        global_funs.setAppLocale(resources, applicationContext)
        //Set App Language to User's -Finish
        //------------------------------
        super.onCreate(savedInstanceState)
        setContentView(R.layout.iletisim)
        //Window Settings
        val window: Window = this@Iletisim.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this@Iletisim, R.color.app_theme_dark)

        //Set Listener for Back Btn
        findViewById<Button>(R.id.bttn_back).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * super is not called, so this activity is not finished; a new Anasayfa is started on top of
     * it.
     */
    override fun onBackPressed() {
        val returnIntent = Intent(this, Anasayfa::class.java)
        startActivity(returnIntent)
        return
    }

    fun onClick(view: View) {
    }
}

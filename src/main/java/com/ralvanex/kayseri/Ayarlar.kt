/*
 * Settings screen. It applies the stored locale before inflating its layout. The language row
 * opens a single-choice dialog that writes the "lang" preference. The accessibility row opens
 * Erisilebilirlik. A new language shows only after the dialog is cancelled, because that recreates
 * the activity and the locale is applied again in onCreate.
 */
package com.ralvanex.kayseri

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import java.util.Locale

class Ayarlar : AppCompatActivity() {
    /**
     * One Global_Funs instance, used by onCreate to set the locale and by the dialog to write the
     * language preference.
     */
    val gl = Global_Funs()
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView, so the layout is inflated with the chosen
        // locale.
        gl.setAppLocale(resources, applicationContext)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ayarlar)
        val window: Window = this.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.app_theme_dark)
        findViewById<Button>(R.id.bttn_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<RelativeLayout>(R.id.rel_choose_lang).setOnClickListener {
            showAlertDialog()
        }
        findViewById<RelativeLayout>(R.id.rel_accessibility).setOnClickListener {
            val kur = Intent(this, Erisilebilirlik::class.java)
            startActivity(kur)
        }
    }

    fun setAppLocale(localeCode: String) {
        val dm: DisplayMetrics = resources.getDisplayMetrics()
        val conf: android.content.res.Configuration = resources.getConfiguration()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(Locale(localeCode))
        } else {
            conf.locale = Locale(localeCode)
        }
        resources.updateConfiguration(conf, dm)
    }

    //Dil seçimi için tek seçimli diyalog gösterir, iptal edilince ekran yeniden açılır
    private fun showAlertDialog() {
        val dialog: AlertDialog.Builder = AlertDialog.Builder(this)
        dialog.setTitle(R.string.dili_seciniz)
        val checkedItem: Int
        // Any stored value other than "tr", such as "en", preselects item 1. If readPref returns
        // null, the !! throws.
        if (Global_Funs().readPref("lang", applicationContext)!!.equals("tr")) {
            checkedItem = 0
        } else {
            checkedItem = 1
        }
        // The indexes 0 and 1 must follow the order of R.array.string_array_language. A tap only
        // writes the preference; it does not close the dialog or change resources.
        dialog.setSingleChoiceItems(R.array.string_array_language, checkedItem,
            { dialog, which ->

                when (which) {
                    0 -> {
                        gl.writePref("lang", "tr", applicationContext)
                    }
                    1 -> {
                        gl.writePref("lang", "en", applicationContext)
                    }
                }
            })
        val alertDialog = dialog.create()
        // A tap outside the dialog cancels it, which fires the cancel listener below.
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.show()
        // Example: the user picks item 1, so "lang" becomes "en". The user then taps outside, and
        // finish plus startActivity recreates the screen. onCreate then calls gl.setAppLocale with
        // "en" already stored.
        alertDialog.setOnCancelListener {
            // Keeps this activity's own launching intent, so the same screen is started again.
            val intent = intent
            finish()
            startActivity(intent)
        }

    }

    /**
     * Opens Anasayfa as a new activity instead of only returning to the previous one.
     */
    override fun onBackPressed() {
        val intent = Intent(this, Anasayfa::class.java)
        startActivity(intent)

    }
}

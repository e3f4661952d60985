/*
 * Shows a static accessibility screen with the status bar in the app's dark theme color and a back
 * button that acts like the system back key.
 */
package com.ralvanex.kayseri

import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

class Erisilebilirlik : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.erisilebilirlik)
        var window: Window =getWindow()
        // The translucent flag must be cleared and the bar-background flag added for
        // statusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.app_theme_dark)
        findViewById<Button>(R.id.bttn_back).setOnClickListener {
            onBackPressed()
        }
    }
}

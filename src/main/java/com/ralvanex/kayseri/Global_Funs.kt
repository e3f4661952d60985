/*
 * Stores string preferences in the private "KMU_Pref" file and applies the language saved under
 * "lang" to a Resources configuration. setAppLocale reads that key and falls back to "tr" when it
 * is absent. It then updates the configuration and writes the chosen code back, so the key exists
 * after any call.
 */
package com.ralvanex.kayseri

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log

import java.util.Locale

class Global_Funs()
{
    /**
     * Default used when no "lang" value is stored yet.
     */
    var localeCode:String?="tr"
    val appPrefname="KMU_Pref"
    fun setAppLocale(res: Resources, context: Context)
    {
        var settings=readPref("lang",context)
        if(settings!=null) {
            localeCode=settings
        }
        val dm: DisplayMetrics = res.getDisplayMetrics()
        val conf: android.content.res.Configuration = res.getConfiguration()
        // setLocale exists only from API 17; older versions assign the locale field directly.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(Locale(localeCode))
        }else
        {
            conf.locale= Locale(localeCode)
        }

        res.updateConfiguration(conf, dm)
        // On first run this stores "tr", so later readPref("lang") calls return a value.
        localeCode?.let { writePref("lang",it,context) }
        Log.e("DENEMEEEEEE",localeCode!!)
    }
    fun readPref(var_name:String,applicationContext: Context):String?{
        var sp= applicationContext.getSharedPreferences(appPrefname, Context.MODE_PRIVATE)

        // Returns null only when the key is absent; a stored value is returned unchanged.
        if (sp.contains(var_name))
        {
            return sp.getString(var_name,"");
        }
        else
        {
            return null
        }
    }
    fun writePref(var_name:String,var_val:String,applicationContext: Context)
    {
        var sp= applicationContext.getSharedPreferences(appPrefname, Context.MODE_PRIVATE)
        var pe=sp.edit();
        pe.putString(var_name,var_val)
        // commit writes synchronously and blocks until the value is saved.
        pe.commit()
    }

}

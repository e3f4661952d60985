/*
 * Builds the URLs for the app's remote calls: line search, stops, lines, timetables, stops in a
 * map area, route coordinates and top-up points. Each method only concatenates strings and returns
 * the result, leaving the request to callers. Most paths hang off main_url and add cityId=6, while
 * the two full URLs go through server on each call.
 */
package com.ralvanex.kayseri

import android.content.Context
import android.net.Uri
import com.google.android.gms.maps.GoogleMap
import com.ralvanex.kayseri.classes.BusStop

val main_url = server("https://mobile-api.example/api/rest/")

/**
 * The one setting that points every host the app calls at another server: with the system property
 * "transit.server" set (for example "http://127.0.0.1:8765"), it replaces a URL's scheme and host.
 * Unset, the hosts named in the URLs are called.
 */
fun server(url: String): String =
    System.getProperty("transit.server")?.let { url.replaceFirst(Regex("^https?://[^/]+"), it) } ?: url

class Kaktus_Request {

    lateinit var total_stops: Array<BusStop>

    var queue: Nothing? = null


    fun get_buslines_from_keyword(keyword:String): String{
        // Only the keyword is escaped with Uri.encode; the other builders insert their arguments
        // as given.
        return main_url+"search/"+Uri.encode(keyword)+"?cityId=6"
    }

    fun get_busstops_from_code(code: String, direction: String): String{
        return main_url+"buslines/code/"+code+"/buses/direction="+direction+"?cityId=6"
    }

    fun get_smartstops_from_code(code:String): String{
        return main_url+"busstops/code/"+code+"/buses?cityId=6"
    }

    fun get_smartstops_passing_from_code(durakID:String, HatKod: String): String{
        return server("https://mobile-api.example/api/StopTimesForLine?DurakId="+durakID+"&HatKod="+HatKod)
    }

    fun get_buslines_from_code(code: String): String{
        return main_url+"busstops/code/"+code+"/buslines?cityId=6"
    }

    fun get_time_schedules_from_code(code: String): String{
        return main_url+"buslines/code/"+code+"/timetable?cityId=6"
    }

    fun get_busstops_from_border(map_loc: GoogleMap, context: Context): String{

        val visibleRegion = map_loc.getProjection().getVisibleRegion()

        val farLeft = visibleRegion.farLeft.latitude.toString() +","+visibleRegion.farLeft.longitude.toString()
        val farRight = visibleRegion.farRight.latitude.toString() +","+visibleRegion.farRight.longitude.toString()
        val nearLeft = visibleRegion.nearLeft.latitude.toString() +","+visibleRegion.nearLeft.longitude.toString()
        val nearRight = visibleRegion.nearRight.latitude.toString() +","+visibleRegion.nearRight.longitude.toString()

        // Gives eight comma-separated numbers: far-left, far-right, near-left, near-right, each as
        // latitude then longitude.
        val url_postFix = "busstops/borders="+farLeft+","+farRight+","+nearLeft+","+nearRight

        return (main_url +url_postFix)
    }

    fun get_line_details_from_code(code: String, direction: String): String{
        return main_url+"administration/lineCoordinates/"+code+"/code?cityId=6&direction="+direction
    }

    fun get_nearest_stops_from_code(code: String): String{
        // The argument comes right after the question mark, so it opens the query string ahead of
        // cityId.
        return main_url+"busstops/nearest?"+code+"&cityId=6"
    }

    fun get_Mobil_Dolum_Noktalari(): String{
        return server("https://www.transit-web.example/WebApi/MobilApi/GetMobilDolumNoktalari")
    }
}

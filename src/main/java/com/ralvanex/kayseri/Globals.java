package com.ralvanex.kayseri;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class Globals {

    /**
     * Intent action name. Senders and filters must use this exact string to match.
     */
    public static final String RESTART_INTENT = "com.example.neverendingservice";

    private static RequestQueue requestQueue;

    /** The one request queue of the process, so that its dispatcher threads are started once. */
    public static synchronized RequestQueue requestQueue(Context context) {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

}

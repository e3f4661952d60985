package com.ralvanex.kayseri;

public class Globals {

    /**
     * Intent action name. Senders and filters must use this exact string to match.
     */
    public static final String RESTART_INTENT = "com.example.neverendingservice";

}

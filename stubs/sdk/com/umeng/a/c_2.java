// Stand-in for the analytics SDK's agent class (obfuscated name c_2 kept): records each call as a
// line in a list and logs it.
package com.umeng.a;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class c_2 {
    public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String line) {
        records.add(line);
        Log.d("c_2", line);
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }

    /** Page pause for an activity. */
    public static void a(Context context) {
        record("onPause " + name(context));
    }

    /** Page resume for an activity. */
    public static void b(Context context) {
        record("onResume " + name(context));
    }

    /** Process end. */
    public static void b() {
        record("onKillProcess");
    }

    /** Profile sign-in with a user id. */
    public static void c(String userId) {
        record("onProfileSignIn " + userId);
    }

    /** Switches automatic activity duration tracking. */
    public static void d(boolean enabled) {
        record("openActivityDurationTrack " + enabled);
    }

    /** Page start. */
    public static void a(String page) {
        record("onPageStart " + page);
    }

    /** Page end. */
    public static void b(String page) {
        record("onPageEnd " + page);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        record(params == null ? "onEvent " + eventId : "onEvent " + eventId + " " + params);
    }
}

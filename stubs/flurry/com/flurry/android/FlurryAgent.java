package com.flurry.android;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK (a remote analytics service that can't be had here).
 * It holds only the static methods the app calls, and every one does nothing.
 */
public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId) {
    }

    public static void logEvent(String eventId, boolean timed) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }

    public static void endTimedEvent(String eventId) {
    }

    public static void onError(String errorId, String message, Throwable exception) {
    }

    public static void setContinueSessionMillis(long millis) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setLogLevel(int logLevel) {
    }

    public static void setUserId(String userId) {
    }
}

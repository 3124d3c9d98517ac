/*
 * Stand-in for the Parse SDK's cloud functions. There is no backend here, so every call is
 * refused: a callback gets a ParseException on the main thread, and a call without one is
 * dropped. This keeps the app's licence and purchase checks closed.
 */
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public final class ParseCloud {
    private ParseCloud() {
    }

    /**
     * Returns nothing and does nothing, while the Parse SDK's two-argument form returns a Task for
     * the call.
     */
    public static <T> void callFunctionInBackground(String name, Map<String, ?> params) {
        callFunctionInBackground(name, params, null);
    }

    public static <T> void callFunctionInBackground(final String name, Map<String, ?> params,
                                                    final FunctionCallback<T> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null, new ParseException(ParseException.CONNECTION_FAILED,
                        "no Parse server for cloud function " + name));
            }
        });
    }
}

/*
 * Decides whether a load tied to a Context may go ahead: it returns false only when the context
 * is, or directly wraps, a finishing or destroyed Activity, and true otherwise.
 */
package com.pelralia.ns.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ImageLoaderUtils {

    public static boolean assertValidRequest(Context ctx) {
        if (ctx instanceof Activity) {
            return !isDestroy((Activity) ctx);
        } else if (ctx instanceof ContextWrapper) {
            ContextWrapper contextWrapper = (ContextWrapper) ctx;
            // Only one wrapper level is unwrapped; any other context falls through to true.
            if (contextWrapper.getBaseContext() instanceof Activity) {
                Activity activity = (Activity) contextWrapper.getBaseContext();
                return !isDestroy(activity);
            }
        }
        return true;
    }

    private static boolean isDestroy(Activity activity) {
        if (activity == null) {
            return true;
        }
        return activity.isFinishing() || activity.isDestroyed();
    }
}

package com.galrador.android.UIObjects;

import android.annotation.TargetApi;
import android.view.View;

/**
 * Wrappers for API level 16 View calls.
 *
 */
@TargetApi(16)
public class SDK16 {
    /**
     * Runs r on the next animation frame; requires API level 16 or higher.
     */
    public static void postOnAnimation(final View view,final Runnable r) {
        view.postOnAnimation(r);
    }
}

package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's crash reporting set-up, which is not rebuilt here: it starts nothing.
 */
public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}

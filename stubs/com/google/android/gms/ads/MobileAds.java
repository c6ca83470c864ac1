package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Mobile Ads set-up, which is not rebuilt here: it contacts no ad service.
 */
public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}

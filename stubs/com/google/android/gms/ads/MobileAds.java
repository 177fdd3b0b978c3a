package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the mobile ads SDK's entry point. There is no ad network here, so starting it
 * does nothing.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}

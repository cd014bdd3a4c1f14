// Stand-in for Google Mobile Ads (not served by a public registry): ads are not rebuilt here.
package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in: initialising the ad service does nothing. */
public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}

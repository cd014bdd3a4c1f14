// Stand-in for Google Mobile Ads (not served by a public registry): ads are not rebuilt here.
package com.google.android.gms.ads;

/** Stand-in: the one size that the app names. */
public final class AdSize {
    public static final AdSize g = new AdSize();
}

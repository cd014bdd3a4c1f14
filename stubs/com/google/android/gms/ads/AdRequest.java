// Stand-in for Google Mobile Ads (not served by a public registry): ads are not rebuilt here.
package com.google.android.gms.ads;

/** Stand-in: an empty ad request. */
public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

/* Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads). */
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }
}

/*
 * Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads), an ad service that is not
 * rebuilt here: a plain banner box that layouts hold; it makes no network call.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}

// Stand-in for the Google Mobile Ads SDK, which is not served here: a banner is a plain strip
// with the word "AD", and loadAd does nothing more.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("AD");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * Needs no ad size or ad unit id here, though the SDK requires both before loadAd.
     */
    public void loadAd(AdRequest adRequest) {
    }
}

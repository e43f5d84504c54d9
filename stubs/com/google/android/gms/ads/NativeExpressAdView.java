/*
 * Stand-in for the native express ad view of the Google Mobile Ads SDK (Play services), which no
 * registry serves. Ads are a service this project does not rebuild: the view can sit in a layout,
 * loads nothing and stays empty. Caller: BoostResultFragment (R.id.adView).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An empty container where an ad would appear. Loading an ad adds nothing to it.
 */
public class NativeExpressAdView extends FrameLayout {

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Would fetch and show an ad. There is no ad service, so the view stays empty.
     */
    public void loadAd(AdRequest request) {
        // No ad service: nothing is loaded.
    }
}

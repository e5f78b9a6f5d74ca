/*
 * Stand-in for the Google Mobile Ads SDK's banner view (ad service, not rebuilt here). Once an ad
 * request is loaded it shows a placeholder: the word "Ad" on amber, grey while paused; destroy
 * removes it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public static final int COLOR_SHOWING = Color.rgb(255, 193, 7);
    public static final int COLOR_PAUSED = Color.GRAY;

    private String mAdUnitId;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
    }

    public void setAdSize(AdSize size) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.width * density));
        setMinimumHeight((int) (size.height * density));
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
        setBackgroundColor(COLOR_SHOWING);
    }

    public void pause() {
        if (getText().length() > 0)
            setBackgroundColor(COLOR_PAUSED);
    }

    public void resume() {
        if (getText().length() > 0)
            setBackgroundColor(COLOR_SHOWING);
    }

    public void destroy() {
        setText("");
        setBackgroundColor(Color.TRANSPARENT);
    }
}

// Stand-in for the Google Mobile Ads SDK class AdView, for this project's runs and tests.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

/**
 * loadAd shows a solid-colour placeholder and reports success on the main looper. Without an ad
 * size or ad unit id it reports failure with code 1 (invalid request) instead.
 */
public class AdView extends FrameLayout {

    private static final int BANNER_COLOR = 0xFF888888;
    private static final int RECTANGLE_COLOR = 0xFF4477AA;
    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private Runnable pending;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        handler.removeCallbacks(pending);
        final boolean ok = adSize != null && !TextUtils.isEmpty(adUnitId);
        if (ok) {
            setBackgroundColor(adSize == AdSize.MEDIUM_RECTANGLE ? RECTANGLE_COLOR : BANNER_COLOR);
        }
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                AdListener listener = adListener;
                if (listener == null) {
                    return;
                }
                if (ok) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                }
            }
        };
        handler.post(pending);
    }

    /** Stops a pending load, so its listener call never comes. */
    public void destroy() {
        handler.removeCallbacks(pending);
        pending = null;
    }
}

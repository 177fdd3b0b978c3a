package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ads SDK's banner view. There is no ad network here: every load reports, on the
 * main thread, that no ad could be loaded, so the app hides the banner.
 */
public class AdView extends View {

    /** The SDK's code for "no ad to show". */
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener mListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        // Posted, so that a listener set right after this call still hears of it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}

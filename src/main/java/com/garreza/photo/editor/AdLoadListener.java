/*
 * Receives AdMob ad lifecycle callbacks for load, open, close, load failure and leaving the app,
 * and sorts a load failure by the four AdRequest error constants.
 */
package com.garreza.photo.editor;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class AdLoadListener extends AdListener {
    private Context context;

    /**
     * Keeps the caller's Context for the listener's lifetime.
     */
    public AdLoadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Error codes other than these four match no case and fall out of the switch.
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:

                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:

                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:

                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                break;
        }
    }

    @Override
    public void onAdLeftApplication() {
    }

}

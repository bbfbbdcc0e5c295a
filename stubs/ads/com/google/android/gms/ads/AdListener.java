// Stand-in for the Google Mobile Ads SDK (no ad service here): only the members the app calls.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}

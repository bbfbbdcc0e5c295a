// Stand-in for the Google Mobile Ads SDK (no ad service here): only the members the app calls.
// loadAds delivers the asked number of placeholder ads one by one on the main thread, and
// reports one failure when fewer than one is asked for.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;
    private int pending;

    private AdLoader(Builder builder) {
        nativeAdListener = builder.nativeAdListener;
        adListener = builder.adListener;
    }

    public boolean isLoading() {
        return pending > 0;
    }

    public void loadAds(AdRequest request, int maxNumberOfAds) {
        Handler main = new Handler(Looper.getMainLooper());
        int count = Math.max(maxNumberOfAds, 1);
        pending = count;
        for (int i = 1; i <= count; i++) {
            String headline = "Sample ad " + i;
            main.post(() -> {
                pending--;
                if (maxNumberOfAds < 1) {
                    adListener.onAdFailedToLoad(new LoadAdError("No ad asked for"));
                } else {
                    nativeAdListener.onNativeAdLoaded(new NativeAd(headline));
                }
            });
        }
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener = new AdListener() {
        };

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}

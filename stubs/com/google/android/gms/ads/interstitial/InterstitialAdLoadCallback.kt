// Stand-in for the ads SDK's interstitial load callback (com.google.android.gms.ads), which no
// registry here serves.
package com.google.android.gms.ads.interstitial

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(ad: InterstitialAd) {
    }
}

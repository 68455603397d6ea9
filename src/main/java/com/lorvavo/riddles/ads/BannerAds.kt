package com.lorvavo.riddles.ads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class BannerAds {
    /**
     * Makes the AdView with id adViewId in activity load a banner.
     */
    fun showBanner(activity: Activity, context: Context, adViewId: Int) {
        activity.findViewById<AdView>(adViewId).loadAd(AdRequest.Builder().build())
    }
}

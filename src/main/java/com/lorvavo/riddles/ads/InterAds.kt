package com.lorvavo.riddles.ads

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Loads one interstitial ahead and shows it once. prefsName and adUnitId are string resource
 * ids: the ads preferences' file name and the interstitial unit id.
 */
class InterAds(context: Context, prefsName: Int, adUnitId: Int) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(context.getString(prefsName), Context.MODE_PRIVATE)
    private val unitId: String = context.getString(adUnitId)
    private var interstitial: InterstitialAd? = null

    /**
     * Asks for an interstitial unless one is held already; the loaded one is held for Show.
     */
    fun Load(activity: Activity) {
        if (interstitial != null) return
        InterstitialAd.load(activity, unitId, AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitial = ad
                }
            })
    }

    /**
     * Shows the held interstitial, if any, and drops it. "rekshow" is set while it is on screen.
     */
    fun Show(activity: Activity) {
        val ad = interstitial ?: return
        interstitial = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                setRekshow(true)
            }

            override fun onAdDismissedFullScreenContent() {
                setRekshow(false)
            }
        }
        ad.show(activity)
    }

    fun setRekshow(value: Boolean) {
        prefs.edit().putBoolean("rekshow", value).apply()
    }
}

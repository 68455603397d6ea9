/*
 * Checks under Robolectric that the two riddle screens load a banner and show an interstitial when
 * they are left. It also checks that an ads-off purchase found by the menu turns both of these
 * off. Each screen is opened through leave with its section key, idled, then backed out of, and
 * afterwards the banner view and the ads preferences are read. In the ads-off case,
 * MyApp.billing's client is swapped for Owned before a second menu start, so the purchase answer
 * reaches the menu within that start.
 */
package com.lorvavo.riddles

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PriceChangeConfirmationListener
import com.android.billingclient.api.PriceChangeFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same preferences file that InterAds and Prefs write to, so "rekshow" and "rekoff" can be
     * read back here.
     */
    private val adsPrefs = app.getSharedPreferences(app.getString(R.string.prefrek), Context.MODE_PRIVATE)
    /**
     * Each entry holds the screen class, the section key passed as "razd", and the id of that
     * screen's AdView.
     */
    private val screens = listOf(
        Triple(PlayActivity::class.java, "t", R.id.mAdView),
        Triple(PlayTextActivity::class.java, "animal", R.id.mAdViewTT))

    /** A client that the test hands in: its purchase query answers with the given purchases. */
    private class Owned(val purchases: List<Purchase>) : BillingClient() {
        // Answers inside the call, before it returns, so the second menu start has already stored
        // the result by the time setup returns.
        override fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) =
            listener.onQueryPurchasesResponse(BillingResult.newBuilder().setResponseCode(0).build(), purchases)
        override fun getConnectionState() = 2
        override fun isFeatureSupported(feature: String) = TODO()
        override fun launchBillingFlow(activity: Activity, params: BillingFlowParams) = TODO()
        override fun queryPurchases(skuType: String) = TODO()
        override fun acknowledgePurchase(p: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener) = TODO()
        override fun consumeAsync(p: ConsumeParams, l: ConsumeResponseListener) = TODO()
        override fun endConnection() = TODO()
        override fun launchPriceChangeConfirmationFlow(a: Activity, p: PriceChangeFlowParams, l: PriceChangeConfirmationListener) = TODO()
        override fun queryPurchaseHistoryAsync(skuType: String, l: PurchaseHistoryResponseListener) = TODO()
        override fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener) = TODO()
        override fun startConnection(l: BillingClientStateListener) = TODO()
        override fun isReady() = true
    }

    @Before
    fun sounds() {
        // Gives every data source a 500 ms clip with no preparation delay, so the sounds the
        // screens set up can be handled by Robolectric's media player.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(500, 0) }
    }

    private fun leave(screen: Class<out Activity>, key: String, adView: Int): View {
        val play = Robolectric.buildActivity(screen, Intent().putExtra("razd", key)).setup().get()
        // Runs posted work, including the onAdLoaded call that the shown InterstitialAd.load posts
        // to the main looper, so an ad is held before back is pressed.
        shadowOf(Looper.getMainLooper()).idle()
        play.onBackPressed()
        assertTrue(play.isFinishing)
        return play.findViewById(adView)
    }

    @Test
    fun playScreensLoadBannerAndShowInterstitialOnLeaving() {
        for ((screen, key, adView) in screens) {
            // Cleared for each screen so that a "rekshow" left by the previous screen cannot pass
            // the check.
            adsPrefs.edit().clear().commit()
            val banner = leave(screen, key, adView)
            assertEquals(View.VISIBLE, banner.visibility)
            // The shown AdView.loadAd empties the view and adds one blank child, so a count of 1
            // means exactly one load ran, and 0 in the other test means none did.
            assertEquals(1, (banner as ViewGroup).childCount)
            // The shown InterstitialAd.show reports only the showing and never a dismissal, so
            // InterAds leaves "rekshow" true.
            assertTrue(adsPrefs.getBoolean("rekshow", false))
        }
    }

    @Test
    fun adsOffPurchaseHidesBannersAndInterstitials() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertFalse(MyApp.billing.rekOff)
        assertFalse(adsPrefs.contains("rekoff"))

        val purchase = Purchase("""{"productIds":["rek_off"],"purchaseState":0,"purchaseToken":"x"}""", "")
        // Set before the next menu start so that its ads-off query goes to Owned instead of the
        // client the app connected.
        MyApp.billing.mBillingClient = Owned(listOf(purchase))
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(MyApp.billing.rekOff)
        assertTrue(adsPrefs.getBoolean("rekoff", false))

        for ((screen, key, adView) in screens) {
            val banner = leave(screen, key, adView)
            assertEquals(View.INVISIBLE, banner.visibility)
            assertEquals(0, (banner as ViewGroup).childCount)
            // Because "rekshow" was never written, InterAds.Show did not run with a held ad on
            // either screen.
            assertFalse(adsPrefs.contains("rekshow"))
        }
    }
}

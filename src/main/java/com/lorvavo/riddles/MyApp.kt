/*
 * Application class that builds the shared InterAds, Prefs and Billing objects at process start
 * and exposes them through companion fields read by MainActivity.
 */
package com.lorvavo.riddles

import android.app.Application
import android.content.Context
import com.lorvavo.riddles.ads.InterAds
import com.lorvavo.riddles.ads.Prefs
import com.lorvavo.riddles.bill.Billing

class MyApp:Application() {

    private var sInstance: Context? = null

    fun getInstance(): Context? {
        return sInstance
    }

    companion object{
        lateinit var iAds: InterAds
        lateinit var Prefs: Prefs
        lateinit var billing: Billing
    }
    /**
     * The companion fields are lateinit, so reading one before this assignment throws.
     */
    override fun onCreate() {
        super.onCreate()
        iAds= InterAds(applicationContext, R.string.prefrek, R.string.inter)
        Prefs=Prefs()
        sInstance=this
        billing=Billing()
        billing.connect(applicationContext)
    }

    override fun onTerminate() {
        iAds.setRekshow(false)
        super.onTerminate()
    }

}

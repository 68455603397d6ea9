package com.lorvavo.riddles.bill

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

/**
 * Holds the billing client that the menu queries for the ads-off purchase. rekOff stays false
 * until such a query finds the purchase.
 */
class Billing {
    var rekOff = false
    var mBillingClient: BillingClient? = null

    fun connect(context: Context) {
        // No purchase flow is started here, so purchase updates need no handling.
        val client = BillingClient.newBuilder(context)
            .setListener { _, _ -> }
            .enablePendingPurchases()
            .build()
        mBillingClient = client
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }
}

package com.lorvavo.riddles.ads

import android.content.Context
import android.content.SharedPreferences
import com.lorvavo.riddles.R

/**
 * The ads preferences, in the file that R.string.prefrek names. init must run before RekOff.
 */
class Prefs {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences(context.getString(R.string.prefrek), Context.MODE_PRIVATE)
    }

    /**
     * Stores whether the ads-off purchase was found.
     */
    fun RekOff(value: Boolean, context: Context) {
        prefs.edit().putBoolean("rekoff", value).apply()
    }
}

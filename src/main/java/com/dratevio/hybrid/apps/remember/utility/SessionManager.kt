/*
 * Wraps the private "Remember" SharedPreferences with one editor shared by all setters. Each
 * setter commits synchronously. logout clears every key, so each getter then returns its default.
 */
package com.dratevio.hybrid.apps.remember.utility

import android.content.Context
import android.content.SharedPreferences

class SessionManager(context: Context) {

    var pref: SharedPreferences? = context.getSharedPreferences("Remember", Context.MODE_PRIVATE)
    var editor: SharedPreferences.Editor? = pref!!.edit()

    companion object {
        const val SORT_TYPE = "sortType"
        const val LIGHT_DARK_MODE = "lightDarkMode"
        const val RATE_DIALOG = "rateDialog"
    }


    fun logout() {
        editor!!.clear()
        editor!!.commit()
    }

    /**
     * Stored under the RATE_DIALOG key; reads false until set.
     */
    var isFirstSignin: Boolean
        get() = pref!!.getBoolean(RATE_DIALOG, false)
        set(isFirst) {
            editor!!.putBoolean(RATE_DIALOG, isFirst)
            editor!!.commit()
        }

    fun setLightDarkMode(lightDarkMode: String?) {
        editor!!.putString(LIGHT_DARK_MODE, lightDarkMode)
        editor!!.commit()
    }

    fun getLightDarkMode() = pref!!.getString(LIGHT_DARK_MODE, "lightMode")

    fun setSortType(sortType: String?) {
        editor!!.putString(SORT_TYPE, sortType)
        editor!!.commit()
    }

    /**
     * The default is the LAT_OLD constant's name, so it always matches a SortEnum value.
     */
    fun getSortType() = pref!!.getString(SORT_TYPE, SortEnum.LAT_OLD.name)
}

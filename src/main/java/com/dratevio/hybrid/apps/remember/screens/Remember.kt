/*
 * Application entry point that applies the stored light/dark preference as the app-wide default
 * night mode, then creates the shared DatabaseHelper held in db. MultiDex is installed in
 * attachBaseContext, which runs before onCreate.
 */
package com.dratevio.hybrid.apps.remember.screens

import android.content.Context

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.dratevio.hybrid.apps.remember.database.DatabaseHelper
import com.dratevio.hybrid.apps.remember.utility.SessionManager

/*
 * Main Application class
 */
class Remember : MultiDexApplication() {
    lateinit var db: DatabaseHelper

    override fun onCreate() {
        super.onCreate()
        val sessionManager = SessionManager(this@Remember)
        // Only the exact string "lightMode" selects day mode; any other stored value, null
        // included, falls through to night mode.
        if (sessionManager.getLightDarkMode() == "lightMode") {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        }
        db = DatabaseHelper.getInstance(this@Remember)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this@Remember)
    }
}

/*
 * Shows a settings screen with four rows in a RecyclerView: a mode toggle, share, rate and
 * feedback. It also acts as the adapter's click listener. onCreate creates the SessionManager
 * before init, because init reads the stored light/dark mode to pick row titles and icons. A row
 * tap comes back through settingClick, which dispatches on the row's type. The mode row flips the
 * stored mode and the app night mode, then edits the same Setting objects in place and hands the
 * list back to the adapter.
 */
package com.dratevio.hybrid.apps.remember.screens.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dratevio.hybrid.apps.remember.R
import com.dratevio.hybrid.apps.remember.adapter.SettingsAdapter
import com.dratevio.hybrid.apps.remember.model.Setting
import com.dratevio.hybrid.apps.remember.utility.SessionManager

class SettingsActivity : AppCompatActivity(), SettingsAdapter.SettingClickListener {

    /**
     * Positions matter: modeChanges assumes rows 0 to 3 are mode, share, rate and feedback, the
     * order in which init adds them.
     */
    var settingsList: ArrayList<Setting> = ArrayList()
    var settingsAdapter: SettingsAdapter? = null
    var sessionManager: SessionManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        sessionManager = SessionManager(this)
        init()
        addListeners()
    }

    private fun init() {
        // Any stored value other than "lightMode" takes the dark branch. With nothing stored,
        // getLightDarkMode defaults to "lightMode", so a first launch starts here. The first row
        // offers the opposite mode, e.g. light mode shows a dark mode row.
        if (sessionManager?.getLightDarkMode() == "lightMode") {
            settingsList.add(Setting(getString(R.string.dark_mode), Setting.MODE, R.drawable.ic_dark_mode))
            settingsList.add(Setting(getString(R.string.share_the_app), Setting.SHARE, R.drawable.ic_share))
            settingsList.add(Setting(getString(R.string.rate_review), Setting.RATE, R.drawable.ic_rate))
            settingsList.add(Setting(getString(R.string.feedback), Setting.FEEDBACK, R.drawable.ic_feedback))
            findViewById<ImageView>(R.id.ivBack).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_back))
        } else {
            // Same four rows in the same order, with the alternate icon set and the light mode
            // title.
            settingsList.add(Setting(getString(R.string.light_mode), Setting.MODE, R.drawable.ic_light_mode))
            settingsList.add(Setting(getString(R.string.share_the_app), Setting.SHARE, R.drawable.ic_share_light))
            settingsList.add(Setting(getString(R.string.rate_review), Setting.RATE, R.drawable.ic_rate_light))
            settingsList.add(Setting(getString(R.string.feedback), Setting.FEEDBACK, R.drawable.ic_feedback_light))
            findViewById<ImageView>(R.id.ivBack).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_back_light))
        }

        findViewById<RecyclerView>(R.id.rvSettings).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The adapter gets this same list instance, so the in-place edits in modeChanges act on
        // the objects it was given.
        settingsAdapter = SettingsAdapter(settingsList, this, this)
        findViewById<RecyclerView>(R.id.rvSettings).adapter = settingsAdapter
    }

    private fun addListeners() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
    }

    /**
     * position indexes settingsList directly, so it has to match the adapter's row order.
     */
    override fun settingClick(position: Int) {

        // Rows are dispatched by their type string, one of the Setting constants given in init.
        when (settingsList[position].type) {
            Setting.MODE -> {
                modeChanges()
            }
            Setting.SHARE -> {
                try {
                    val sharingIntent = Intent(Intent.ACTION_SEND)
                    sharingIntent.type = "text/plain"
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                    val shareMessage = getString(R.string.share_message)
                    // The text is the share message followed directly by a store link for this
                    // packageName; trimIndent strips the raw string's indentation and its leading
                    // and trailing blank lines.
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, """
                            ${shareMessage}https://play.google.com/store/apps/details?id=$packageName
                            """.trimIndent())
                    startActivity(Intent.createChooser(sharingIntent, "choose one"))
                } catch (e: Exception) {
                }
            }
            Setting.RATE -> {
                try {
                    // A market: URI opens a store app; if no activity handles it,
                    // ActivityNotFoundException falls back to the web page for the same package.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                } catch (anfe: android.content.ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)))
                }
            }
            Setting.FEEDBACK -> {
                // The recipient comes from a string resource, the subject reuses the feedback
                // title, and the body starts empty.
                val emailIntent = Intent(Intent.ACTION_SENDTO)
                emailIntent.type = "text/plain"
                emailIntent.data =
                        Uri.parse("mailto:" + getString(R.string.insane_mail))
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback))
                emailIntent.putExtra(Intent.EXTRA_TEXT, "")
                startActivity(Intent.createChooser(emailIntent, "Send Email"))
            }
        }
    }

    /**
     * Reads the stored mode and saves the opposite one through setTheme. It then patches rows 0 to
     * 3 and the back arrow to what init would build for the new mode, and hands the list to the
     * adapter.
     */
    private fun modeChanges() {
        if (sessionManager?.getLightDarkMode() == "lightMode") {
            setTheme(AppCompatDelegate.MODE_NIGHT_YES, "darkMode")
            settingsList[0].icon = R.drawable.ic_light_mode
            settingsList[0].title = getString(R.string.light_mode)
            settingsList[1].icon = R.drawable.ic_share_light
            settingsList[2].icon = R.drawable.ic_rate_light
            settingsList[3].icon = R.drawable.ic_feedback_light
            findViewById<ImageView>(R.id.ivBack).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_back_light))
        } else {
            setTheme(AppCompatDelegate.MODE_NIGHT_NO, "lightMode")
            settingsList[0].icon = R.drawable.ic_dark_mode
            settingsList[0].title = getString(R.string.dark_mode)
            settingsList[1].icon = R.drawable.ic_share
            settingsList[2].icon = R.drawable.ic_rate
            settingsList[3].icon = R.drawable.ic_feedback
            findViewById<ImageView>(R.id.ivBack).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_back))
        }

        settingsAdapter?.updateList(settingsList)
    }

    /**
     * A two-argument overload, separate from Activity.setTheme(int). It sets the app-wide
     * AppCompat night mode and stores the string that init and modeChanges compare with
     * "lightMode".
     */
    private fun setTheme(themeMode: Int, mode: String) {
        AppCompatDelegate.setDefaultNightMode(themeMode)
        sessionManager?.setLightDarkMode(mode)
    }
}

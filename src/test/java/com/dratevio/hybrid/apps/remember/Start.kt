package com.dratevio.hybrid.apps.remember

import android.app.Activity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import kotlin.system.exitProcess

/*
 * Starts the app as Android does when its icon is tapped, with Robolectric as the host: the
 * manifest's Remember application, then its launcher activity. Prints what the home screen shows.
 * Not a test: the README's start command runs it, the test command does not.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val application = RuntimeEnvironment.getApplication()
        val launch = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val home = Robolectric.buildActivity(launcher, launch).setup().get()

        println(home.findViewById<TextView>(R.id.tvToolbarTitle).text)
        val empty = home.findViewById<TextView>(R.id.tvEmpty)
        if (empty.visibility == View.VISIBLE) println(empty.text)
        val cards = home.findViewById<RecyclerView>(R.id.rvNote)
        for (i in 0 until cards.childCount) {
            val card = cards.getChildAt(i)
            for (id in intArrayOf(R.id.tvNoteTitle, R.id.tvNote, R.id.tvDate)) {
                println(card.findViewById<TextView>(id).text)
            }
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}

package com.dratevio.hybrid.apps.remember

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ListView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dratevio.hybrid.apps.remember.database.DatabaseHelper
import com.dratevio.hybrid.apps.remember.model.Note
import com.dratevio.hybrid.apps.remember.screens.Remember
import com.dratevio.hybrid.apps.remember.screens.activity.HomeActivity

import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.time.Duration

/**
 * Runs each test in the app that the manifest starts, and drives its screens as a user does.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app: Remember get() = RuntimeEnvironment.getApplication() as Remember

    /** DatabaseHelper keeps one helper per process; each test has its own application and data. */
    @After
    fun forgetDatabaseHelper() {
        DatabaseHelper::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, null)
    }

    fun addNote(title: String, note: String, created: Long, status: String = "enable"): Int {
        val id = app.db.insertNote(Note(0, title, note, created, created, 0, "enable"))
        if (status != "enable") app.db.updateStatusOfNote(id, status, created)
        return id
    }

    fun home(): ActivityController<HomeActivity> = Robolectric.buildActivity(HomeActivity::class.java).setup()

    /** Starts the activity that [from] asked for last, with the intent it gave; [from] stops. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> follow(from: ActivityController<out Activity>): ActivityController<T> {
        val intent = shadowOf(from.get()).peekNextStartedActivity()
        from.pause().stop()
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()
    }

    /** Back on [from]: it pauses, [to] gets its result and comes to the front again. */
    fun back(from: ActivityController<out Activity>, to: ActivityController<out Activity>) {
        from.get().onBackPressed()
        from.pause()
        shadowOf(to.get()).receiveResult(shadowOf(to.get()).nextStartedActivityForResult.intent,
            shadowOf(from.get()).resultCode, shadowOf(from.get()).resultIntent)
        to.restart().resume()
        from.stop().destroy()
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun cards(activity: Activity, list: Int): List<View> {
        idle()
        val recycler = activity.findViewById<RecyclerView>(list)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    fun titles(activity: Activity, list: Int) = cards(activity, list).map { text(it, R.id.tvNoteTitle) }

    /** A finger held on the card past the long-press timeout, then lifted. */
    fun longPress(card: View) {
        val down = SystemClock.uptimeMillis()
        card.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        card.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0))
        idle()
    }

    /** Taps the ⋮ button and then the menu item with [title]. */
    fun menu(activity: Activity, title: Int) {
        activity.findViewById<View>(R.id.ivMore).performClick()
        idle()
        val items = shadowOf(app).latestPopupWindow.contentView as ListView
        val position = (0 until items.count).first { items.adapter.getItem(it).toString() == activity.getString(title) }
        items.performItemClick(items.adapter.getView(position, null, items), position, position.toLong())
        idle()
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun press(button: Int) {
        dialog().findViewById<View>(button).performClick()
        idle()
    }
}

/*
 * Pins down single rules behind the user tasks. These cover how getNotes filters by status and
 * orders by each sort, which fields each update writes, the Note parcel round trip, the saved
 * theme at start, blank notes, leaving selection mode and the fallback for rating. Each test seeds
 * app.db or SessionManager directly and then checks the stored values or one screen built on its
 * own.
 */
package com.dratevio.hybrid.apps.remember

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Parcel
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate

import com.dratevio.hybrid.apps.remember.model.Note
import com.dratevio.hybrid.apps.remember.screens.activity.AddNoteActivity
import com.dratevio.hybrid.apps.remember.screens.activity.SettingsActivity
import com.dratevio.hybrid.apps.remember.utility.SessionManager
import com.dratevio.hybrid.apps.remember.utility.SortEnum

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class RulesTest : AppTest() {

    @Test
    fun getNotesKeepsOneStatusInEachOfTheFourOrders() {
        // Creation times 3000, 1000, 2000 give a creation order that differs from the alphabet,
        // and the trashed "aardvark" would head A to Z if status were not filtered.
        addNote("banana", "", 3000)
        addNote("Apple", "", 1000)
        addNote("cherry", "", 2000)
        addNote("aardvark", "", 4000, "delete")
        val titles = { sort: SortEnum -> app.db.getNotes("enable", sort).map { it.title } }
        // LAT_OLD is newest created first: banana 3000, cherry 2000, Apple 1000. OLD_LAT is the
        // reverse.
        assertEquals(listOf("banana", "cherry", "Apple"), titles(SortEnum.LAT_OLD))
        assertEquals(listOf("Apple", "cherry", "banana"), titles(SortEnum.OLD_LAT))
        assertEquals(listOf("Apple", "banana", "cherry"), titles(SortEnum.A_Z))
        assertEquals(listOf("cherry", "banana", "Apple"), titles(SortEnum.Z_A))
        assertEquals(listOf("aardvark"), app.db.getNotes("delete", SortEnum.LAT_OLD).map { it.title })
    }

    @Test
    fun insertHandsBackTheRowAndUpdatesLeaveTheOtherFieldsAlone() {
        val first = addNote("First", "one", 1000)
        val second = addNote("Second", "two", 2000)
        // insertNote returns the new row's id, which lets the tests refer to notes by id.
        assertEquals(listOf(second, first), app.db.getNotes("enable", SortEnum.LAT_OLD).map { it.id })

        app.db.updateStatusOfNote(first, "delete", 5000)
        app.db.updateDetailsNote(second, "Changed", "body", 6000)
        val deleted = app.db.getNotes("delete", SortEnum.LAT_OLD).single()
        // A status change writes only the status and deleted_time (5000); the title, body and both
        // earlier times stay at 1000.
        assertEquals(listOf("First", "one", 1000L, 1000L, 5000L), deleted.run { listOf(title, note, created_time, update_time, deleted_time) })
        val changed = app.db.getNotes("enable", SortEnum.LAT_OLD).single()
        // A details update writes the title, body and update time (6000), keeping the creation
        // time 2000 and the deletion time 0.
        assertEquals(listOf("Changed", "body", 2000L, 6000L, 0L), changed.run { listOf(title, note, created_time, update_time, deleted_time) })
    }

    @Test
    fun noteParcelCarriesEveryField() {
        // isSelected is not a constructor argument, so it is set afterwards to show that it still
        // travels in the parcel.
        val original = Note(7, "Title", "Body", 1, 2, 3, "delete").apply { isSelected = 1 }
        val parcel = Parcel.obtain()
        original.writeToParcel(parcel, 0)
        // The read has to start from the beginning; after writing, the position sits at the end.
        parcel.setDataPosition(0)
        val copy = Note.CREATOR.createFromParcel(parcel)
        assertEquals(listOf(7, "Title", "Body", 1L, 2L, 3L, "delete", 1),
            copy.run { listOf(id, title, note, created_time, update_time, deleted_time, status, isSelected) })
    }

    @Test
    fun savedDarkModeHoldsAtTheNextStart() {
        val session = SessionManager(app)
        // With nothing stored, the session defaults to LAT_OLD and lightMode.
        assertEquals(listOf("LAT_OLD", "lightMode"), listOf(session.getSortType(), session.getLightDarkMode()))
        session.setLightDarkMode("darkMode")
        // Running the application's start again reads the stored mode and applies night mode.
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The settings row offers the opposite of the mode in effect, so it reads "Light mode".
        assertEquals("Light mode", text(cards(settings, R.id.rvSettings)[0], R.id.tvSettingTitle))
    }

    @Test
    fun blankNoteSavesNothingEvenWhenLeft() {
        val homeScreen = home()
        homeScreen.get().findViewById<View>(R.id.fabAdd).performClick()
        val add = follow<AddNoteActivity>(homeScreen)
        // A title and body made only of spaces and a line break count as blank.
        add.get().findViewById<EditText>(R.id.edtTitle).setText("  ")
        add.get().findViewById<EditText>(R.id.edtNote).setText("\n ")
        back(add, homeScreen)
        // A blank note leaves with RESULT_CANCELED and stores no row, so home still shows the
        // empty state.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add.get()).resultCode)
        assertEquals(0, app.db.getNotes("enable", SortEnum.LAT_OLD).size)
        assertEquals(View.VISIBLE, homeScreen.get().findViewById<View>(R.id.tvEmpty).visibility)
    }

    @Test
    fun lastNoteOutOfTheSelectionBringsTheMenuBackAndOneNoteGetsTheSingleWording() {
        addNote("One", "1", 1000)
        addNote("Two", "2", 2000)
        val home = home().get()
        longPress(cards(home, R.id.rvNote)[0])
        // Removing the only selected note ends selection mode: the mark clears, the add button
        // returns and ⋮ goes back to "Menu".
        cards(home, R.id.rvNote)[0].performClick()
        assertEquals(View.GONE, cards(home, R.id.rvNote)[0].findViewById<View>(R.id.viewSelected).visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.fabAdd).visibility)
        assertEquals("Menu", home.findViewById<View>(R.id.ivMore).tag)

        longPress(cards(home, R.id.rvNote)[1])
        home.findViewById<View>(R.id.ivMore).performClick()
        // With one note selected, the dialog uses the singular wording.
        assertEquals(home.getString(R.string.delete_single_note_msg),
            dialog().findViewById<TextView>(R.id.tvMessage).text.toString())
        // The negative button cancels, so both notes stay enabled.
        press(R.id.btnNegative)
        assertEquals(2, app.db.getNotes("enable", SortEnum.LAT_OLD).size)
    }

    @Test
    fun rateOpensTheWebPageWhereNoStoreAppAnswers() {
        val web = Uri.parse("https://play.google.com/store/apps/details?id=" + app.packageName)
        // Once resolver checks are on, a start with no matching activity fails. Only the web link
        // has a resolver here, so the market: URI cannot open.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, web),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        cards(settings, R.id.rvSettings)[2].performClick()
        assertEquals(web, shadowOf(settings).nextStartedActivity.data)
        // Only one start was recorded, the web page, so the failed market: launch left nothing
        // behind.
        assertTrue(shadowOf(settings).nextStartedActivity == null)
    }
}

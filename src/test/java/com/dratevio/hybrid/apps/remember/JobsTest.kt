/*
 * Drives the app through whole user tasks under Robolectric with the AppTest helpers. Notes are
 * seeded straight into app.db before the screen that shows them is built. A click records an
 * intent, follow() starts the activity it names, and back() hands that activity's result to the
 * earlier screen so it reloads. Each test checks both the stored rows, read through getNotes with
 * a status and a sort, and the cards on screen.
 */
package com.dratevio.hybrid.apps.remember

import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Vibrator
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.dratevio.hybrid.apps.remember.screens.activity.AddNoteActivity
import com.dratevio.hybrid.apps.remember.screens.activity.DeletedNotesActivity
import com.dratevio.hybrid.apps.remember.screens.activity.SettingsActivity
import com.dratevio.hybrid.apps.remember.utility.SessionManager
import com.dratevio.hybrid.apps.remember.utility.SortEnum

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class JobsTest : AppTest() {

    @Test
    fun startShowsTheEmptyStateThenTheNotesInTwoColumns() {
        // With nothing saved yet, the night mode in effect is the light one.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        // An empty database shows the empty-state text in place of the list.
        val empty = home().get()
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.tvEmpty).visibility)
        assertEquals(View.GONE, empty.findViewById<View>(R.id.rvNote).visibility)
        // A fresh database has the columns that an upgraded one gains.
        app.db.readableDatabase.rawQuery("SELECT tag_id, color_id, pinned FROM notes", null).close()

        addNote("First", "one", 1000)
        addNote("Second", "two", 2000)
        // A second home screen is built because the first one was filled from an empty database.
        val home = home().get()
        assertEquals(View.GONE, home.findViewById<View>(R.id.tvEmpty).visibility)
        // Cards run newest-created first: Second at 2000 comes before First at 1000.
        assertEquals(listOf("Second", "First"), titles(home, R.id.rvNote))
        val grid = home.findViewById<RecyclerView>(R.id.rvNote).layoutManager
        assertEquals(2, (grid as StaggeredGridLayoutManager).spanCount)
    }

    @Test
    fun addNoteSavesOnBackAndShowsItFirst() {
        addNote("Old", "note", 1000)
        val homeScreen = home()
        val home = homeScreen.get()
        // The click only records the intent; follow() starts the add screen from it.
        home.findViewById<View>(R.id.fabAdd).performClick()
        val add = follow<AddNoteActivity>(homeScreen)
        // The padding around the title is dropped on save, so the stored title is "Milk".
        add.get().findViewById<EditText>(R.id.edtTitle).setText(" Milk ")
        add.get().findViewById<EditText>(R.id.edtNote).setText("Buy two")
        // Leaving with back saves the note, and the home screen gets the result and redraws its
        // list.
        back(add, homeScreen)

        val notes = app.db.getNotes("enable", SortEnum.LAT_OLD)
        // Milk takes its creation time from the clock, which is far past Old's 1000, so it comes
        // first.
        assertEquals(listOf("Milk", "Old"), notes.map { it.title })
        assertEquals("Buy two", notes[0].note)
        assertTrue(notes[0].created_time > 0 && notes[0].update_time > 0)
        assertEquals(listOf("Milk", "Old"), titles(home, R.id.rvNote))
    }

    @Test
    fun openAndEditANote() {
        // This is mid-November 2023 in UTC, so the label reads Nov 14 or Nov 15 depending on the
        // default time zone.
        addNote("Plan", "draft", 1_700_000_000_000)
        val homeScreen = home()
        val home = homeScreen.get()
        cards(home, R.id.rvNote)[0].performClick()
        val editScreen = follow<AddNoteActivity>(homeScreen)
        val edit = editScreen.get()
        assertEquals("Plan", edit.findViewById<EditText>(R.id.edtTitle).text.toString())
        assertEquals("draft", edit.findViewById<EditText>(R.id.edtNote).text.toString())
        // The label gives month, day, year, a two-digit hour and minute, and AM or PM.
        assertTrue(edit.findViewById<TextView>(R.id.tvModifyDate).text
            .matches(Regex("Modified at Nov 1[45], 2023 \\d\\d:\\d\\d [AP]M")))

        edit.findViewById<EditText>(R.id.edtNote).setText("final")
        // Back saves the edited body, and the home card shows the new text without a restart.
        back(editScreen, homeScreen)
        assertEquals("final", app.db.getNotes("enable", SortEnum.LAT_OLD).single().note)
        assertEquals("final", text(cards(home, R.id.rvNote)[0], R.id.tvNote))
    }

    @Test
    fun searchFiltersByTitleOrBodyIgnoringCase() {
        addNote("Alpha", "alpha inside too", 1000)
        addNote("Beta", "has ALPHA", 2000)
        addNote("Gamma", "nothing", 3000)
        val home = home().get()
        val search = home.findViewById<android.widget.SearchView>(R.id.searchView)

        // Matching ignores case and looks at both fields: Alpha matches by title and Beta by
        // "ALPHA" in its body, while Gamma has neither.
        search.setQuery("alpha", false)
        assertEquals(listOf("Beta", "Alpha"), titles(home, R.id.rvNote))
        search.setQuery("zzz", false)
        val empty = home.findViewById<TextView>(R.id.tvEmpty)
        assertEquals(View.VISIBLE, empty.visibility)
        // When a query finds nothing, the empty view shows the search wording rather than the
        // empty-database text.
        assertEquals(home.getString(R.string.search_not_found), empty.text)
        search.setQuery("", false)
        // An empty query brings all three notes back, newest first.
        assertEquals(listOf("Gamma", "Beta", "Alpha"), titles(home, R.id.rvNote))
    }

    @Test
    fun selectByLongPressThenDeleteToTheTrash() {
        addNote("One", "1", 1000)
        addNote("Two", "2", 2000)
        val kept = addNote("Three", "3", 3000)
        val home = home().get()
        // Cards are Three, Two, One. The long press starts selection with Three, buzzes for 30 ms,
        // hides the add button and turns ⋮ into delete.
        longPress(cards(home, R.id.rvNote)[0])
        val vibrator = app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        assertEquals(30L, shadowOf(vibrator).milliseconds)
        assertEquals(View.GONE, home.findViewById<View>(R.id.fabAdd).visibility)
        assertEquals("Delete", home.findViewById<View>(R.id.ivMore).tag)
        // In selection mode a tap adds a card to the selection instead of opening it.
        cards(home, R.id.rvNote)[1].performClick()
        cards(home, R.id.rvNote)[2].performClick()
        assertTrue(cards(home, R.id.rvNote).all { it.findViewById<View>(R.id.viewSelected).visibility == View.VISIBLE })
        // A second long press on a selected note, then a tap takes it out of the selection.
        longPress(cards(home, R.id.rvNote)[0])
        // After this tap the selection holds Two and One.
        cards(home, R.id.rvNote)[0].performClick()

        // ⋮ now deletes, and with two notes selected the dialog uses the plural wording.
        home.findViewById<View>(R.id.ivMore).performClick()
        assertEquals(home.getString(R.string.delete_multiple_note_msg),
            dialog().findViewById<TextView>(R.id.tvMessage).text.toString())
        press(R.id.btnPositive)
        // Deleting only moves notes to the "delete" status and stamps deleted_time; the rows stay
        // in the table.
        val trash = app.db.getNotes("delete", SortEnum.LAT_OLD)
        assertEquals(2, trash.size)
        assertTrue(trash.all { it.deleted_time > 0 })
        assertEquals(listOf(kept), app.db.getNotes("enable", SortEnum.LAT_OLD).map { it.id })
        assertEquals(listOf("Three"), titles(home, R.id.rvNote))
    }

    @Test
    fun sortOrdersTheGridAndHoldsAtTheNextStart() {
        // The titles mix cases, and their creation order (b, C, a) differs from the alphabet.
        addNote("b", "", 1000)
        addNote("C", "", 2000)
        addNote("a", "", 3000)
        val home = home().get()
        menu(home, R.string.sort)
        dialog().findViewById<RadioButton>(R.id.rbAlphaIncrease).performClick()
        press(R.id.btnPositive)
        // A to Z ignores case: with plain code-point order, "C" would come before both lowercase
        // titles.
        assertEquals(listOf("a", "b", "C"), titles(home, R.id.rvNote))

        // A fresh home screen reads the stored choice and applies the same order.
        val next = home().get()
        assertEquals(listOf("a", "b", "C"), titles(next, R.id.rvNote))
        menu(next, R.string.sort)
        // The dialog opens with the saved choice already checked, and confirming it keeps "A_Z"
        // stored.
        assertTrue(dialog().findViewById<RadioButton>(R.id.rbAlphaIncrease).isChecked)
        press(R.id.btnPositive)
        assertEquals("A_Z", SessionManager(app).getSortType())
    }

    @Test
    fun trashOpensReadOnlyRestoresAndDeletesForGood() {
        // Both notes start in the trash, each stamped with its creation time as its deletion time.
        val kept = addNote("Kept", "k", 1000, "delete")
        val gone = addNote("Gone", "g", 2000, "delete")
        val homeScreen = home()
        menu(homeScreen.get(), R.string.deleted_notes)
        val trashScreen = follow<DeletedNotesActivity>(homeScreen)
        val trash = trashScreen.get()
        // Gone, at 2000, is listed before Kept, at 1000.
        assertEquals(listOf("Gone", "Kept"), titles(trash, R.id.rvDeletedNote))

        // Tapping Kept opens it read-only, with the date label reading "Deleted at" instead of
        // "Modified at".
        cards(trash, R.id.rvDeletedNote)[1].performClick()
        val open = follow<AddNoteActivity>(trashScreen)
        assertFalse(open.get().findViewById<EditText>(R.id.edtTitle).isEnabled)
        assertTrue(open.get().findViewById<TextView>(R.id.tvModifyDate).text.startsWith("Deleted at "))
        back(open, trashScreen)

        // Gone, then Kept, are selected. The third long press and the tap take Gone out again, so
        // ⋮ with the positive button restores only Kept.
        longPress(cards(trash, R.id.rvDeletedNote)[0])
        longPress(cards(trash, R.id.rvDeletedNote)[1])
        longPress(cards(trash, R.id.rvDeletedNote)[0])
        cards(trash, R.id.rvDeletedNote)[0].performClick()
        trash.findViewById<View>(R.id.ivMore).performClick()
        press(R.id.btnPositive)
        // After the restore, Gone is the only card left, so this selects just it and the dialog
        // uses the single-note wording.
        longPress(cards(trash, R.id.rvDeletedNote)[0])
        trash.findViewById<View>(R.id.ivDelete).performClick()
        assertEquals(trash.getString(R.string.perm_delete_single_note_msg),
            dialog().findViewById<TextView>(R.id.tvMessage).text.toString())
        press(R.id.btnPositive)

        assertEquals(listOf(kept), app.db.getNotes("enable", SortEnum.LAT_OLD).map { it.id })
        // A permanent delete is also a status change, to "permanentDelete", so the row can still
        // be read back.
        assertEquals(listOf(gone), app.db.getNotes("permanentDelete", SortEnum.LAT_OLD).map { it.id })
        // Leaving the trash sends a result that makes home reload and show the restored note.
        back(trashScreen, homeScreen)
        assertEquals(listOf("Kept"), titles(homeScreen.get(), R.id.rvNote))
    }

    @Test
    fun settingsSwitchDarkModeAndOfferShareRateFeedback() {
        val homeScreen = home()
        menu(homeScreen.get(), R.string.settings)
        val settingsScreen = follow<SettingsActivity>(homeScreen)
        // The rows are fetched again on each use because switching the mode rebinds the list.
        val rows = { cards(settingsScreen.get(), R.id.rvSettings) }
        assertEquals(listOf("Dark mode", "Share the app", "Rate and review", "Feedback"),
            rows().map { text(it, R.id.tvSettingTitle) })

        // The first row toggles dark mode: it applies night mode at once, stores "darkMode",
        // relabels itself "Light mode" and swaps in the light icons.
        rows()[0].performClick()
        idle()
        val settings = settingsScreen.get()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("darkMode", SessionManager(app).getLightDarkMode())
        assertEquals("Light mode", text(rows()[0], R.id.tvSettingTitle))
        assertEquals(R.drawable.ic_share_light, settings.settingsList[1].icon)

        rows()[1].performClick()
        // Share starts a chooser; the plain-text message inside it ends with the store web link
        // for this package.
        val share = shadowOf(settings).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", share.type)
        assertEquals(settings.getString(R.string.share_message) +
            "https://play.google.com/store/apps/details?id=" + app.packageName, share.getStringExtra(Intent.EXTRA_TEXT))
        rows()[2].performClick()
        // With no resolver check set up, rate opens the market: URI directly.
        assertEquals("market://details?id=" + app.packageName, shadowOf(settings).nextStartedActivity.dataString)
        rows()[3].performClick()
        // Feedback is also a chooser, this one around a mailto: intent to the app's mail address.
        val mail = shadowOf(settings).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto:" + settings.getString(R.string.insane_mail), mail.dataString)
    }

    @Test
    fun upgradeFromVersionOneKeepsNotesAndAddsTablesAndColumns() {
        // The version-1 file must exist before app.db first opens it, so the helper finds version
        // 1 and upgrades it. mkdirs creates the databases folder, which may not exist yet.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("remember.db").apply { parentFile!!.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE notes (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, note TEXT, " +
                "created_time REAL, updated_time REAL, deleted_time REAL, status TEXT)")
            it.execSQL("INSERT INTO notes (title, note, created_time, updated_time, deleted_time, status) " +
                "VALUES ('Kept', 'v1', 1, 1, 0, 'enable')")
            it.version = 1
        }
        // The row written under the old schema is still readable after the upgrade.
        assertEquals("Kept", app.db.getNotes("enable", SortEnum.LAT_OLD).single().title)
        val db = app.db.readableDatabase
        db.rawQuery("SELECT tag_id, color_id, pinned FROM notes", null).use { it.moveToFirst() }
        // This query throws unless both new tables exist.
        db.rawQuery("SELECT * FROM tags, colors", null).use { it.count }
        assertEquals(2, db.version)
    }
}

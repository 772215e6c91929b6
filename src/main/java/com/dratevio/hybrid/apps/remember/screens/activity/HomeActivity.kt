/*
 * Shows the enabled notes from app().db in a two-column staggered grid, in the sort order that
 * SessionManager has saved, and lets the user search, select, delete, sort and open them. Notes
 * loaded from the database fill the notes list that NotesAdapter displays. A non-blank query fills
 * searchNotes and hands that list to the adapter instead, and clearing the query reloads notes.
 * Selecting notes tracks each chosen note twice, as an isSelected flag and as an id in
 * deleteIdList, and ivMore's tag switches between MENU and DELETE so one button opens either the
 * popup menu or the delete dialog. Edits and new notes come back through onActivityResult and are
 * patched into the lists in memory, while deleting, re-sorting and some returns from the
 * deleted-notes screen reload the list from the database.
 */
package com.dratevio.hybrid.apps.remember.screens.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SearchView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dratevio.hybrid.apps.remember.R
import com.dratevio.hybrid.apps.remember.adapter.NotesAdapter
import com.dratevio.hybrid.apps.remember.model.Note
import com.dratevio.hybrid.apps.remember.utility.SessionManager
import com.dratevio.hybrid.apps.remember.utility.SortEnum
import com.dratevio.hybrid.apps.remember.utility.app
import kotlinx.android.synthetic.main.activity_main.*
import java.util.Calendar

class HomeActivity : AppCompatActivity(), View.OnClickListener,NotesAdapter.NotesClickListener {
    /**
     * Created in onCreate before init runs, since init and every later reload read the saved sort
     * type through it with a non-null assertion.
     */
    private var sessionManager: SessionManager?=null
    /**
     * The full list of enabled notes. Reloads clear and refill this same list rather than
     * replacing it, and the adapter is told afterwards.
     */
    private val notes  = ArrayList<Note>()
    /**
     * Matches for the current non-blank query. Whether it is non-empty is how noteClick and
     * noteLongClick decide that search results are on screen.
     */
    private val searchNotes  = ArrayList<Note>()
    private var myVib: Vibrator?=null
    var notesAdapter: NotesAdapter?=null
    /**
     * Request codes that onActivityResult uses to tell an add or edit result apart from a
     * deleted-notes result.
     */
    private val REQ_ADD_NOTE =  100
    private val REQ_DELETED_NOTES =  101
    /**
     * Values stored in ivMore.tag; onClick reads the tag to choose between the delete dialog and
     * the popup menu.
     */
    private val DELETE = "Delete"
    private val MENU = "Menu"
    /**
     * Ids of the notes marked for deletion, kept in step with the isSelected flags. It is cleared
     * when a non-blank query is typed and after a confirmed delete.
     */
    var deleteIdList = ArrayList<Int>()
    /**
     * The order matters: sessionManager has to exist before init reads the sort type, and init
     * sets the adapter before any listener can fire.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        sessionManager = SessionManager(this)
        init()
        addListeners()
    }
    private fun init() {
        myVib = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Fall back to the default sort order when none has been saved yet
        if (sessionManager?.getSortType() == null || sessionManager?.getSortType() == "") {
            sessionManager?.setSortType(SortEnum.LAT_OLD.name)
        }
        // The saved value has to be the name of a SortEnum constant, because valueOf accepts only
        // those names; the block above ensures that some value has been saved.
        notes.addAll(app().db.getNotes("enable", SortEnum.valueOf(sessionManager?.getSortType()!!)))
        // This runs before the adapter is attached, so the empty message already shows on a first
        // start with no notes.
        checkListSize()
        rvNote.layoutManager = StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL)
        notesAdapter = NotesAdapter(notes, this,this)
        rvNote.adapter = notesAdapter
    }
    private fun addListeners() {
        ivMore.setOnClickListener(this)
        fabAdd.setOnClickListener(this)
        // Opening the search hides the title and the menu icon. INVISIBLE keeps the icon's layout
        // space, so the toolbar does not shift.
        searchView.setOnSearchClickListener {
            tvToolbarTitle.visibility = View.GONE
            ivMore.visibility = View.INVISIBLE
        }
        // If the query still has text when the search closes, the toolbar stays in search mode.
        // Returning false lets SearchView carry out its own close handling.
        searchView.setOnCloseListener {
            if (searchView.query.trim().isNotEmpty()) {
                tvToolbarTitle.visibility = View.GONE
                fabAdd.visibility = View.GONE
                ivMore.visibility = View.INVISIBLE
            } else {
                tvToolbarTitle.visibility = View.VISIBLE
                fabAdd.visibility = View.VISIBLE
                ivMore.visibility = View.VISIBLE
            }

            false
        }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {

                // The list starts empty on every change, so the results reflect only the current
                // text.
                searchNotes.clear()

                if (newText!!.trim().isNotEmpty()){
                    fabAdd.visibility = View.GONE
                    // Typing a query ends any delete selection: the ids are cleared, the icon and
                    // tag go back to the menu, and the loop below resets every isSelected flag.
                    deleteIdList.clear()

                    ivMore.setImageResource(if (sessionManager?.getLightDarkMode() == "lightMode") R.drawable.ic_more_vert_black else R.drawable.ic_more_vert_light)
                    ivMore.tag = MENU

                    // Matching ignores case and checks the title first; the add flag keeps a note
                    // that matches in both places from being added twice. For example, the query
                    // "milk" against the title "Milk" and the body "buy milk" adds the note once.
                    for (i in 0 until notes.size) {
                        notes[i].isSelected = 0
                        var add = false
                        if (notes[i].title!!.contains(newText, true)) {
                            add =true
                            searchNotes.add(notes[i])
                        }
                        if (notes[i].note!!.contains(newText, true) && !add) {
                            searchNotes.add(notes[i])
                        }
                    }

                    if (searchNotes.size > 0) {
                        rvNote.visibility = View.VISIBLE
                        tvEmpty.visibility = View.GONE
                        tvEmpty.text = getString(R.string.add_notes_)

                        // From here on the adapter shows searchNotes, so positions from clicks
                        // refer to this list.
                        notesAdapter!!.updateList(searchNotes)
                    } else {
                        rvNote.visibility = View.GONE
                        tvEmpty.visibility = View.VISIBLE
                        tvEmpty.text = getString(R.string.search_not_found)
                    }
                }else {
                    fabAdd.visibility = View.VISIBLE
                    rvNote.visibility = View.VISIBLE
                    tvEmpty.visibility = View.GONE
                    tvEmpty.text = getString(R.string.add_notes_)

                    notes.clear()
                    notes.addAll(app().db.getNotes("enable", SortEnum.valueOf(sessionManager?.getSortType()!!)))

                    notesAdapter!!.updateList(notes)
                }

                return false
            }

            // Submitting does nothing extra, because filtering already happens on every text
            // change.
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

        })
    }
    /**
     * Checks only notes, not searchNotes; an empty search result is handled by the query listener
     * instead.
     */
    private fun checkListSize() {
        if (notes.size > 0) {
            rvNote.visibility = View.VISIBLE
            tvEmpty.visibility = View.GONE
        } else {
            rvNote.visibility = View.GONE
            tvEmpty.visibility = View.VISIBLE
        }
    }
    override fun onClick(view: View?) {
        if (view == ivMore) {
            if ( ivMore.tag == DELETE) {
                // More than one selected id shows the message for several notes; one id shows the
                // message for a single note.
                if (deleteIdList.size > 1) {
                    deleteDialog(false)
                } else {
                    deleteDialog(true)
                }
            }else if (ivMore.tag == MENU) {
                createPopupMenu()
            }
        }else if(view == fabAdd) {
            // Collapses the search view only when it is open with no text, so a search that is in
            // progress stays open.
            if (!searchView.isIconified && searchView.query.isEmpty()) {
                searchView.isIconified = true
            }
            startActivityForResult(Intent(this, AddNoteActivity::class.java), REQ_ADD_NOTE)
            overridePendingTransition(R.anim.anim_down_to_up,R.anim.anim_no)
        }
    }
    /**
     * Asks the user to confirm deleting every id in deleteIdList; isSingleDelete only chooses the
     * message text.
     */
    private fun deleteDialog(isSingleDelete: Boolean) {
        val dialog= Dialog(this,R.style.DialogStyle)
        dialog.setContentView(R.layout.dialog_option)

        val tvTitle = dialog.findViewById<TextView>(R.id.tvTitle)
        val tvMessage = dialog.findViewById<TextView>(R.id.tvMessage)
        val btnNegative = dialog.findViewById<Button>(R.id.btnNegative)
        val btnPositive = dialog.findViewById<Button>(R.id.btnPositive)

        tvTitle.setText(R.string.delete)
        if (isSingleDelete) {
            tvMessage.text = getText(R.string.delete_single_note_msg)
        }else {
            tvMessage.text = getText(R.string.delete_multiple_note_msg)
        }

        btnNegative.setOnClickListener {
            dialog.dismiss()
        }

        btnPositive.setOnClickListener {
            // Each selected note gets the status "delete" and the current time. The reload below
            // asks only for "enable" notes, so these notes drop out of the grid.
            for (i in 0 until deleteIdList.size) {
                app().db.updateStatusOfNote(deleteIdList[i],"delete",Calendar.getInstance().timeInMillis)
            }

            notes.clear()
            deleteIdList.clear()

            notes.addAll(app().db.getNotes("enable", SortEnum.valueOf(sessionManager?.getSortType()!!)))
            notesAdapter!!.notifyDataSetChanged()
            checkListSize()

            // Leaves selection mode: the icon, tag and add button go back to their normal state.
            ivMore.setImageResource(if (sessionManager?.getLightDarkMode() == "lightMode") R.drawable.ic_more_vert_black else R.drawable.ic_more_vert_light)
            ivMore.tag = MENU
            fabAdd.visibility = View.VISIBLE

            dialog.dismiss()
        }

        // The dialog can be closed only with its two buttons, not with back or an outside touch.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
    private fun sortDialog() {
        val dialog= Dialog(this,R.style.DialogStyle)
        dialog.setContentView(R.layout.dialog_sort)

        val rgSort = dialog.findViewById<RadioGroup>(R.id.rgSort)
        val btnNegative = dialog.findViewById<Button>(R.id.btnNegative)
        val btnPositive = dialog.findViewById<Button>(R.id.btnPositive)

        // This default is replaced as soon as the preselection below checks a radio button and the
        // listener fires.
        var selectedSort = SortEnum.LAT_OLD
        Log.d("HomeActivity", "sessionManager?.sortType!! : "+sessionManager?.getSortType()!!)

        rgSort.setOnCheckedChangeListener {_, checkedId ->
            when(checkedId) {
                R.id.rbLatestToOldest -> selectedSort = SortEnum.LAT_OLD
                R.id.rbOldestToLatest -> selectedSort = SortEnum.OLD_LAT
                R.id.rbAlphaDecrease -> selectedSort = SortEnum.Z_A
                R.id.rbAlphaIncrease -> selectedSort = SortEnum.A_Z
            }
        }

        // Preselect the saved order; an unrecognised value shows latest-to-oldest. The listener is
        // set first, so selectedSort follows the order shown.
        when(sessionManager?.getSortType()!!) {
            SortEnum.LAT_OLD.name -> rgSort.findViewById<RadioButton>(R.id.rbLatestToOldest).isChecked = true
            SortEnum.OLD_LAT.name -> rgSort.findViewById<RadioButton>(R.id.rbOldestToLatest).isChecked = true
            SortEnum.A_Z.name -> rgSort.findViewById<RadioButton>(R.id.rbAlphaIncrease).isChecked = true
            SortEnum.Z_A.name -> rgSort.findViewById<RadioButton>(R.id.rbAlphaDecrease).isChecked = true
            else -> rgSort.findViewById<RadioButton>(R.id.rbLatestToOldest).isChecked = true
        }

        btnNegative.setOnClickListener {
            dialog.dismiss()
        }

        // Saves the chosen order and reloads in it. Cancelling leaves both the saved order and the
        // list as they were.
        btnPositive.setOnClickListener {
            sessionManager?.setSortType(selectedSort.name)

            notes.clear()
            notes.addAll(app().db.getNotes("enable", SortEnum.valueOf(sessionManager?.getSortType()!!)))
            notesAdapter!!.notifyDataSetChanged()

            dialog.dismiss()
        }

        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
    private fun createPopupMenu() {
        val menu = PopupMenu(this, ivMore)
        menu.inflate(R.menu.home_deleted_notes_menu)
        menu.setOnMenuItemClickListener { item: MenuItem ->
            when(item.itemId) {
                R.id.deletedNotes -> {
                    if (!searchView.isIconified && searchView.query.isEmpty()) {
                        searchView.isIconified = true
                    }
                    startActivityForResult(Intent(this, DeletedNotesActivity::class.java), REQ_DELETED_NOTES)
                    // Only this item reports the click as handled; sort and settings still run
                    // their action and then fall through to return false.
                    return@setOnMenuItemClickListener true
                }
                R.id.sortNotes -> {
                    sortDialog()
                }
                R.id.settings -> {
                    startActivity(Intent(this, SettingsActivity::class.java))
                }
            }
            return@setOnMenuItemClickListener false
        }
        menu.show()
    }

    /**
     * Picks the list that is on screen, searchNotes when it has entries and notes otherwise, since
     * position indexes that list.
     */
    override fun noteClick(position: Int, views: ArrayList<View>) {
        if (searchNotes.size > 0) {
            commonNoteClick(position, views, searchNotes)
        }else {
            commonNoteClick(position, views, notes)
        }
    }

    /**
     * The list is in selection mode when any note in it is flagged. In that mode a tap toggles the
     * note's selection; otherwise the tap opens the note for editing.
     */
    private fun commonNoteClick(position: Int, view: ArrayList<View>, list: ArrayList<Note>) {
        var isSelecting = false
        for (i in 0 until list.size) {
            if (list[i].isSelected == 1) {
                isSelecting = true
                break
            }
        }

        if (isSelecting) {
            if (list[position].isSelected == 1) {
                list[position].isSelected = 0
                // Removes the first id that matches the tapped note, then stops.
                for (i in 0 until deleteIdList.size){
                    if (list[position].id == deleteIdList[i]) {
                        deleteIdList.removeAt(i)
                        Log.d("HomeActivity", "Removed")
                        Log.d("HomeActivity", "DeleteId Size : "+deleteIdList.size)
                        break
                    }
                }

            }else {
                list[position].isSelected = 1
                deleteIdList.add(list[position].id)
            }
            notesAdapter!!.notifyItemChanged(position)

            // If the toggle left no note selected, selection mode ends and the add button and menu
            // icon return; otherwise the delete icon stays.
            if (!checkIsSelectedYet(list)) {
                fabAdd.visibility = View.VISIBLE
                if (sessionManager?.getLightDarkMode() == "lightMode") {
                    ivMore.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_more_vert_black))
                }else {
                    ivMore.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_more_vert_light))
                }
                ivMore.tag = MENU
            }else {
                fabAdd.visibility = View.GONE
                if (sessionManager?.getLightDarkMode() == "lightMode") {
                    ivMore.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_delete_black))
                }else {
                    ivMore.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_delete_white))
                }
                ivMore.tag = DELETE
            }
        }else {
            // view[0] is the shared element for the transition, named by the add_note string;
            // view[1] is made unclickable while the editor is started and clickable again right
            // after.
            view[1].isClickable = false

            if (!searchView.isIconified && searchView.query.isEmpty()) {
                searchView.isIconified = true
            }

            val optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                this,
                view[0],
                getString(R.string.add_note)
            )


            // Sends the note and its position; the position extra in the result is what marks the
            // return as an edit in onActivityResult.
            startActivityForResult(Intent(this, AddNoteActivity::class.java)
                .putExtra("data", list[position])
                .putExtra("position", position),REQ_ADD_NOTE,
                optionsCompat.toBundle())

            view[1].isClickable = true
        }
    }

    /**
     * Returns true as soon as any note in the list is flagged, and false for an empty list.
     */
    private fun checkIsSelectedYet(list: ArrayList<Note>): Boolean {
        var isSelecting = false
        for (i in 0 until list.size) {
            if (list[i].isSelected == 1) {
                isSelecting = true
                break
            }
        }
        return isSelecting
    }

    /**
     * A long press works only when no search results are showing, so position indexes notes. It
     * flags the note, adds its id only once, vibrates for 30 ms and switches to delete mode.
     */
    override fun noteLongClick(position: Int) {
        if (searchNotes.size == 0) {
            notes[position].isSelected = 1
            // A note that is already selected keeps its single id in the list.
            if (!deleteIdList.contains(notes[position].id)) deleteIdList.add(notes[position].id)
            myVib!!.vibrate(30)
            notesAdapter!!.updateList(notes)

            fabAdd.visibility = View.GONE
            if (sessionManager?.getLightDarkMode() == "lightMode") {
                ivMore.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_delete_black))
            }else {
                ivMore.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_delete_white))
            }
            ivMore.tag = DELETE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("HomeActivity", "REQCode : "+requestCode)
        Log.d("HomeActivity", "ResultCode : "+resultCode)
        if (requestCode == REQ_ADD_NOTE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Log.d("HomeActivity", "Not null")
                val note = data.getParcelableExtra<Note>("data")
                Log.d("HomeActivity", "Note title : "+note?.title)
                // A result with a position extra is an edit; a result without one is a new note.
                if (data.hasExtra("position")) {
                    Log.d("HomeActivity", "if")
                    val position = data.getIntExtra("position",0)

                    // An edit is matched by id, not by position, and its fields are copied onto
                    // the note in notes and, during a search, onto the one in searchNotes. For
                    // example, editing id 7 from row 2 of a search updates both entries with id 7
                    // and then refreshes row 2.
                    for (i in 0 until notes.size) {
                        if (note != null) {
                            if (note.id == notes[i].id) {
                                notes[i].id = note.id
                                notes[i].title = note.title
                                notes[i].note = note.note
                                notes[i].status = note.status
                                notes[i].created_time = note.created_time
                                notes[i].update_time = note.update_time
                                break
                            }
                        }
                    }

                    if (searchNotes.size > 0) {
                        for (i in 0 until searchNotes.size) {
                            if (note != null) {
                                if (note.id == searchNotes[i].id) {
                                    searchNotes[i].id = note.id
                                    searchNotes[i].title = note.title
                                    searchNotes[i].note = note.note
                                    searchNotes[i].status = note.status
                                    searchNotes[i].created_time = note.created_time
                                    searchNotes[i].update_time = note.update_time
                                    break
                                }
                            }
                        }
                    }

                    // This position is the row the note was opened from, in whichever list was
                    // showing.
                    notesAdapter!!.notifyItemChanged(position)

                }else {
                    Log.d("HomeActivity", "Else")
                    // A new note goes to the top whatever the sort order is, and it is taken from
                    // the result rather than reloaded from the database.
                    notes.add(0, note!!)
                    notesAdapter!!.notifyItemInserted(0)
                    checkListSize()
                }
            } else {
                Log.d("HomeActivity", "null")
            }
        }else if (requestCode == REQ_DELETED_NOTES && resultCode == Activity.RESULT_OK) {
            // The list is reloaded only when the deleted-notes screen returns true in its boolean
            // "data" extra.
            if (data != null && data.hasExtra("data") && data.getBooleanExtra("data", false)) {
                notes.clear()
                notes.addAll(app().db.getNotes("enable", SortEnum.valueOf(sessionManager?.getSortType()!!)))
                notesAdapter!!.updateList(notes)

                checkListSize()
            }
        }
    }

    /**
     * The menu icon is reapplied on every resume so it follows the current lightDarkMode.
     */
    override fun onResume() {
        super.onResume()

        if (ivMore.tag == DELETE) {
            // Notes are still selected, so the delete icon stays.
        } else if (sessionManager?.getLightDarkMode() == "lightMode") {
            ivMore.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_more_vert_black))
        }else {
            ivMore.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_more_vert_light))
        }

        // Checks again on every resume, so the grid and empty message follow the current size of
        // notes.
        checkListSize()

    }

}

/*
 * Shows notes whose status is "delete" in a two-column staggered grid and lets the user restore
 * them or remove them for good. A long press starts selection: it flags the note, records its id
 * in restoreIdList and shows the restore and delete icons. While any note is flagged, later taps
 * toggle selection; otherwise a tap opens the note in AddNoteActivity. Both confirm dialogs change
 * the status of every recorded id, reload the list from the database and hide the icons. Selection
 * lives in two places, the isSelected flag on each Note and restoreIdList, and the handlers keep
 * them in step.
 */
package com.dratevio.hybrid.apps.remember.screens.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.dratevio.hybrid.apps.remember.R
import com.dratevio.hybrid.apps.remember.adapter.DeletedNoteAdapter
import com.dratevio.hybrid.apps.remember.model.Note
import com.dratevio.hybrid.apps.remember.utility.app
import com.dratevio.hybrid.apps.remember.utility.SessionManager
import com.dratevio.hybrid.apps.remember.utility.SortEnum
import kotlinx.android.synthetic.main.activity_deleted_notes.*
import java.util.Calendar

class DeletedNotesActivity : AppCompatActivity(), DeletedNoteAdapter.DeletedNotesClickListener,
    View.OnClickListener {

    private var myVib: Vibrator? = null
    /**
     * Rows loaded from the database. The adapter is given this same list, so changes here appear
     * after a notify call.
     */
    private val deletedNotes = ArrayList<Note>()
    var sessionManager: SessionManager? = null
    var deletedNotesAdapter: DeletedNoteAdapter? = null
    /**
     * Ids of the selected notes, in the order they were chosen. Both restore and permanent delete
     * read this list.
     */
    var restoreIdList = ArrayList<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deleted_notes)

        // Must be set before init(), which reads the light/dark mode to pick icon drawables.
        sessionManager = SessionManager(this)

        init()
        addListeners()
    }

    private fun init() {
        // Any value other than "lightMode", including null when sessionManager is unset, picks the
        // white icon.
        if (sessionManager?.getLightDarkMode() == "lightMode") {
            ivMore.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_restore_black
                )
            )
        } else {
            ivMore.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_restore_white
                )
            )
        }

        if (sessionManager?.getLightDarkMode() == "lightMode") {
            ivDelete.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_delete_black))
        } else {
            ivDelete.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_delete_white))
        }
        // The restore icon stays hidden until a long press selects a note.
        ivMore.visibility = View.GONE

        myVib = getSystemService(VIBRATOR_SERVICE) as Vibrator

        // Loads notes with status "delete" in SortEnum.LAT_OLD order. checkListSize then chooses
        // between the grid and the empty text.
        deletedNotes.addAll(app().db.getNotes("delete", SortEnum.LAT_OLD))
        checkListSize()

        rvDeletedNote.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        deletedNotesAdapter = DeletedNoteAdapter(deletedNotes, this, this)
        rvDeletedNote.adapter = deletedNotesAdapter
    }

    private fun addListeners() {
        ivMore.setOnClickListener(this)
        ivBack.setOnClickListener(this)
        ivDelete.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                onBackPressed()
            }
            R.id.ivMore -> {
                // More than one selected id picks the plural message. One or zero ids pick the
                // singular text.
                if (restoreIdList.size > 1) {
                    restoreDialog(false)
                } else {
                    restoreDialog(true)
                }
            }
            R.id.ivDelete -> {
                if (restoreIdList.size > 1) {
                    deleteDialog(false)
                } else {
                    deleteDialog(true)
                }
            }
        }
    }

    private fun deleteDialog(isSingleDelete: Boolean) {
        val dialog = Dialog(this, R.style.DialogStyle)
        dialog.setContentView(R.layout.dialog_option)
        val title = dialog.findViewById<TextView>(R.id.tvTitle)
        val message = dialog.findViewById<TextView>(R.id.tvMessage)
        val btnNegative = dialog.findViewById<Button>(R.id.btnNegative)
        val btnPositive = dialog.findViewById<Button>(R.id.btnPositive)
        title.setText(R.string.perm_delete)
        if (isSingleDelete) {
            message.text = getText(R.string.perm_delete_single_note_msg)
        } else {
            message.text = getText(R.string.perm_delete_multiple_note_msg)
        }
        btnNegative.setOnClickListener {
            dialog.dismiss()
        }
        btnPositive.setOnClickListener {
            // Each selected id gets status "permanentDelete", stamped with the current time in
            // milliseconds. Those notes then drop out of the "delete" query below.
            for(i in 0 until restoreIdList.size) {
                app().db.updateStatusOfNote(restoreIdList[i], "permanentDelete", Calendar.getInstance().timeInMillis)
            }
            // The list is rebuilt from the database rather than edited item by item, so a full
            // notifyDataSetChanged is needed to redraw the grid.
            deletedNotes.clear()
            restoreIdList.clear()
            deletedNotes.addAll(app().db.getNotes("delete",
                SortEnum.LAT_OLD
            ))
            deletedNotesAdapter!!.notifyDataSetChanged()
            checkListSize()
            ivMore.visibility = View.GONE
            ivDelete.visibility = View.GONE
            // Tells the launching screen, through RESULT_OK and a "data" extra of true, that notes
            // changed.
            setResult(RESULT_OK, Intent().putExtra("data", true))
            dialog.dismiss()
        }
        // Back presses and outside taps cannot close the dialog; only its two buttons can.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    private fun checkListSize() {
        // An empty list hides the grid and shows tvEmpty instead.
        if (deletedNotes.size > 0) {
            rvDeletedNote.visibility = View.VISIBLE
            tvEmpty.visibility = View.GONE
        } else {
            rvDeletedNote.visibility = View.GONE
            tvEmpty.visibility = View.VISIBLE
        }
    }

    private fun restoreDialog(isSingleRestore: Boolean) {
        val dialog = Dialog(this, R.style.DialogStyle)
        dialog.setContentView(R.layout.dialog_option)
        val title = dialog.findViewById<TextView>(R.id.tvTitle)
        val message = dialog.findViewById<TextView>(R.id.tvMessage)
        val btnNegative = dialog.findViewById<Button>(R.id.btnNegative)
        val btnPositive = dialog.findViewById<Button>(R.id.btnPositive)
        title.setText(R.string.restore)
        if (isSingleRestore) {
            message.text = getText(R.string.restore_single_note_msg)
        } else {
            message.text = getText(R.string.restore_multiple_note_msg)
        }
        btnNegative.setOnClickListener {
            dialog.dismiss()
        }
        btnPositive.setOnClickListener {
            for(i in 0 until restoreIdList.size) {
                // Restoring sets status "enable" with a timestamp of 0. The restored notes leave
                // this screen's list on the reload below.
                app().db.updateStatusOfNote(restoreIdList[i], "enable", 0L)
            }
            deletedNotes.clear()
            restoreIdList.clear()
            deletedNotes.addAll(app().db.getNotes("delete",
                SortEnum.LAT_OLD
            ))
            deletedNotesAdapter!!.notifyDataSetChanged()
            checkListSize()
            ivMore.visibility = View.GONE
            ivDelete.visibility = View.GONE
            setResult(RESULT_OK, Intent().putExtra("data", true))
            dialog.dismiss()
        }
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    override fun deleteNoteClick(position: Int, vararg view: View) {
        // While any note is selected, a click toggles selection instead of opening the note
        var isSelecting = false
        // This is the same scan checkIsSelectedYet makes, but it runs before the toggle, so it
        // sees the old state.
        for (i in deletedNotes.indices) {
            if (deletedNotes[i].isSelected == 1) {
                isSelecting = true
                break
            }
        }
        if (isSelecting) {
            if (deletedNotes[position].isSelected == 1) {
                deletedNotes[position].isSelected = 0
                // Only the first matching id is removed. The long-press guard keeps each id in the
                // list at most once. Example: with ids [4, 9] selected, tapping note 9 leaves [4]
                // and the icons stay visible; tapping note 4 next empties the list and hides them.
                for (j in 0 until restoreIdList.size) {
                    if (deletedNotes[position].id == restoreIdList[j]) {
                        restoreIdList.removeAt(j)
                        break
                    }
                }
            } else {
                deletedNotes[position].isSelected = 1
                restoreIdList.add(deletedNotes[position].id)
            }
            deletedNotesAdapter!!.notifyItemChanged(position)
            if (!checkIsSelectedYet()) {
                ivMore.visibility = View.GONE
                ivDelete.visibility = View.GONE
            } else {
                ivMore.visibility = View.VISIBLE
                ivDelete.visibility = View.VISIBLE
            }
        } else {
            // Expects at least two views: view[0] is the shared element for the transition, named
            // by R.string.add_note. view[1] is made unclickable while the activity starts and
            // clickable again afterwards.
            view[1].isClickable = false
            val options: ActivityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                this,
                view[0],
                getString(R.string.add_note)
            )
            // Opens the note with the extras "data", "position" and "deletedNote" set to true.
            startActivity(
                Intent(this, AddNoteActivity::class.java)
                    .putExtra("data", deletedNotes[position])
                    .putExtra("position", position)
                    .putExtra("deletedNote", true),
                options.toBundle()
            )
            view[1].isClickable = true
        }
    }

    /**
     * Returns true at the first note with isSelected == 1, and false for an empty list.
     */
    private fun checkIsSelectedYet(): Boolean {
        var isSelecting = false
        for (k in deletedNotes.indices) {
            if (deletedNotes[k].isSelected == 1) {
                isSelecting = true
                break
            }
        }
        return isSelecting
    }

    override fun deleteNoteLongClick(position: Int) {
        // A long press always selects and never deselects.
        deletedNotes[position].isSelected = 1
        // A note that is already selected keeps its single id in the list.
        if (!restoreIdList.contains(deletedNotes[position].id)) restoreIdList.add(deletedNotes[position].id)
        // Vibrates for 30 ms. myVib is assigned in init, so this relies on onCreate having run.
        myVib!!.vibrate(30)
        deletedNotesAdapter!!.updateList(deletedNotes)
        ivMore.visibility = View.VISIBLE
        ivDelete.visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        // Back only finishes the activity. A result is set only if a dialog was confirmed earlier.
        finish()
    }

    override fun onResume() {
        super.onResume()
        // The back icon is chosen on every resume, so a mode change made elsewhere shows when the
        // user returns.
        if (sessionManager?.getLightDarkMode() == "lightMode") {
            ivBack.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_back))
        } else {
            ivBack.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_back_light))
        }
    }
}

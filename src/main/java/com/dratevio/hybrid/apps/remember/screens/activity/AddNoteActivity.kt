/*
 * Creates or edits a single Note and writes it to the database. init reads an optional "data" Note
 * and "position" from the intent. In that case it switches to edit mode, and when "deletedNote" is
 * true it locks both fields. saveUpdateNote copies the trimmed fields into note and then inserts
 * or updates it. Both onPause and onBackPressed call it, but only when the title or body has
 * non-blank text. onBackPressed then returns the note as the activity result, plus position in
 * edit mode.
 */
package com.dratevio.hybrid.apps.remember.screens.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.dratevio.hybrid.apps.remember.R
import com.dratevio.hybrid.apps.remember.model.Note
import com.dratevio.hybrid.apps.remember.utility.CommonUtility
import com.dratevio.hybrid.apps.remember.utility.app
import com.dratevio.hybrid.apps.remember.utility.SessionManager

import java.util.Calendar

/*
 *  Add/Edit note screen
 */
class AddNoteActivity : AppCompatActivity() {
    /**
     * Row index passed in by the caller and returned unchanged in the edit result so the caller
     * can tell which item changed; it stays 0 for new notes.
     */
    private var position = 0
    private var note:Note? = null
    var sessionManager: SessionManager? = null
    /**
     * Either "add" or "edit"; set in init and read by onBackPressed to choose the result extras
     * and the exit path.
     */
    private var currentViewType = "add"
    private val urlPattern = "(https?://(?:www.|(?!www))[a-zA-Z0-9][a-zA-Z0-9-]+[a-zA-Z0-9].[^s]{2,}|www.[a-zA-Z0-9][a-zA-Z0-9-]+[a-zA-Z0-9].[^s]{2,}|https?://(?:www.|(?!www))[a-zA-Z0-9].[^s]{2,}|www.[a-zA-Z0-9].[^s]{2,}|[a-zA-Z0-9].[^s]{2,})"

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_note)
        sessionManager = SessionManager(this)
        init()
        addListeners()
    }

    /*
    * Get data,if notes have to edit
    * If new note call then add "add note" page
    * */
    private fun init() {
        // An incoming "data" extra means an existing note is opened; without it a fresh Note is
        // made, and saveUpdateNote treats its id of 0 as not yet stored.
        if (intent.hasExtra("data")) {
            note = intent.getParcelableExtra<Note>("data")
            findViewById<EditText>(R.id.edtTitle).setText(note!!.title)
            findViewById<EditText>(R.id.edtNote).setText(note!!.note)
            findViewById<TextView>(R.id.tvModifyDate).visibility = View.VISIBLE
            position = intent.getIntExtra("position", 0)
            currentViewType = "edit"
            // When deletedNote is true the banner shows the deletion time on red and both fields
            // are disabled, so the text cannot be changed.
            if(intent.hasExtra("deletedNote") && intent.getBooleanExtra("deletedNote", false)){
                findViewById<EditText>(R.id.edtNote).isClickable = false
                findViewById<EditText>(R.id.edtTitle).isClickable = false
                findViewById<EditText>(R.id.edtNote).isLongClickable = false
                findViewById<EditText>(R.id.edtTitle).isLongClickable = false
                findViewById<EditText>(R.id.edtNote).isEnabled = false
                findViewById<EditText>(R.id.edtTitle).isEnabled = false
                findViewById<TextView>(R.id.tvModifyDate).text = getString(R.string.deleted_at, CommonUtility.convertMillisToString(note!!.deleted_time, "MMM dd, yyyy hh:mm aaa"))
                findViewById<TextView>(R.id.tvModifyDate).setBackgroundColor(ContextCompat.getColor(this, R.color.delete_note_red))
            }else{
                // Set explicitly so an editable note gets clickable, enabled fields, with the
                // banner showing the last update time.
                findViewById<EditText>(R.id.edtNote).isClickable = true
                findViewById<EditText>(R.id.edtTitle).isClickable = true
                findViewById<EditText>(R.id.edtNote).isLongClickable = true
                findViewById<EditText>(R.id.edtTitle).isLongClickable = true
                findViewById<EditText>(R.id.edtNote).isEnabled = true
                findViewById<EditText>(R.id.edtTitle).isEnabled = true
                findViewById<TextView>(R.id.tvModifyDate).text = getString(R.string.modified_at, CommonUtility.convertMillisToString(note!!.update_time, "MMM dd, yyyy hh:mm aaa"))
            }

        } else {
            findViewById<TextView>(R.id.tvModifyDate).visibility = View.GONE
            note = Note()
        }

        // The back arrow follows the stored theme, using the light icon for any preference other
        // than "lightMode".
        if (sessionManager?.getLightDarkMode() == "lightMode") {
            findViewById<ImageView>(R.id.ivBack).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_back))
        } else {
            findViewById<ImageView>(R.id.ivBack).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_back_light))
        }

    }

    private fun addListeners(){
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

        findViewById<EditText>(R.id.edtNote).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.d("AddNoteActivity", "S : $s")
                Log.d("AddNoteActivity", "start : $start")
                Log.d("AddNoteActivity", "before : $before")
                Log.d("AddNoteActivity", "count : $count")
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    /*
    *   Save note to database If onBackPress called
    * */
    override fun onBackPressed() {
        CommonUtility.hideKeyboard(this, findViewById<EditText>(R.id.edtNote))
        // If both fields are blank after trimming, nothing is saved and no result is set, so an
        // existing note whose text was cleared keeps its stored contents.
        if (findViewById<EditText>(R.id.edtNote).text.toString().trim().isNotEmpty() || findViewById<EditText>(R.id.edtTitle).text.toString().trim().isNotEmpty()) {
            CommonUtility.hideKeyboard(this, findViewById<EditText>(R.id.edtNote))

            // For note save to database
            saveUpdateNote()
            // A new note closes with the slide-down transition; an edited note also carries
            // position back so the caller can replace that entry.
            if (currentViewType == "add") {
                setResult(RESULT_OK, Intent().putExtra("data", note))
                Log.d("AddNoteActivity", "ADD Note Title : ${note?.title}")
                finish()
                overridePendingTransition(R.anim.anim_no, R.anim.anim_up_to_down)
            } else {
                setResult(RESULT_OK, Intent().putExtra("data", note).putExtra("position", position))
                super.onBackPressed()
            }
        }else{
            super.onBackPressed()
        }
    }

    /*
    *   Add Update note details perform by this method
    * */
    private fun saveUpdateNote() {
        // Blank input is stored as an empty string rather than null, which keeps the title!! and
        // note!! dereferences in the update call below from failing.
        if (findViewById<EditText>(R.id.edtNote).text.toString().trim().isNotEmpty()) {
            note!!.note = findViewById<EditText>(R.id.edtNote).text.toString().trim()
        }else{
            note!!.note = ""
        }
        if (findViewById<EditText>(R.id.edtTitle).text.toString().trim().isNotEmpty()) {
            note!!.title = findViewById<EditText>(R.id.edtTitle).text.toString().trim()
        }else{
            note!!.title = ""
        }
        // An id of 0 marks a note not yet in the database. The id returned by insertNote is kept,
        // so a later call from onPause or onBackPressed updates that row instead of inserting a
        // duplicate.
        if (note!!.id == 0) {
            note!!.status = "enable"
            note!!.created_time = Calendar.getInstance().timeInMillis
            note!!.update_time = Calendar.getInstance().timeInMillis
            if (note != null) {
                note!!.id = app().db.insertNote(note!!)
            }
            Log.d("AddNoteActivity", "ADD : ${note?.id}")
        } else if (note!!.id != 0 && note!!.status != "delete") {
            Log.d("AddNoteActivity", "EDIT : ${note?.id}")
            note!!.update_time = Calendar.getInstance().timeInMillis
            app().db.updateDetailsNote(note!!.id, note!!.title!!, note!!.note!!, note!!.update_time)
        }
    }

    /*
  * Save note every onPause state
  * */
    override fun onPause() {
        super.onPause()
        // This uses the same non-blank test as onBackPressed. Because onPause also follows
        // finish(), a back press that saved the note triggers one more update with a fresh
        // update_time.
        if (!findViewById<EditText>(R.id.edtNote).text.toString().trim().isNullOrEmpty() || !findViewById<EditText>(R.id.edtTitle).text.toString().trim().isNullOrEmpty()) {
            saveUpdateNote()
        }
    }
}

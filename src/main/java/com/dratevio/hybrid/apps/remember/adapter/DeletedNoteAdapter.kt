/*
 * Shows a list of deleted Note objects in a RecyclerView: each row is inflated from
 * item_deleted_note and filled with the note's title, text, creation date and a selection marker.
 * The adapter holds the list it was given, not a copy, and updateList swaps that reference and
 * redraws every row. Taps and long presses on a row go to the caller's DeletedNotesClickListener
 * with the row's current position. Selection lives in each note's isSelected, so the caller must
 * change the notes and call updateList before the marker shows.
 */
package com.dratevio.hybrid.apps.remember.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.dratevio.hybrid.apps.remember.R
import com.dratevio.hybrid.apps.remember.model.Note
import com.dratevio.hybrid.apps.remember.utility.CommonUtility

class DeletedNoteAdapter(
    private var deletedNotes: ArrayList<Note>,
    private val context: Context,
    val clickListener: DeletedNotesClickListener
) :
    RecyclerView.Adapter<DeletedNoteAdapter.ViewHolder>() {

    /**
     * deleteNoteClick also receives the row's note text view and its container, in that order, as
     * varargs.
     */
    interface DeletedNotesClickListener {
        fun deleteNoteClick(position: Int, vararg view: View)
        fun deleteNoteLongClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.item_deleted_note, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return deletedNotes.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // title!! throws if a note's title is null. An empty title hides the title view, and
        // VISIBLE is set again because a recycled holder may have hidden it for an earlier note.
        if (deletedNotes[position].title!!.isNotEmpty()) {
            holder.tvNoteTitle.visibility = View.VISIBLE
            holder.tvNoteTitle.text = deletedNotes[position].title
        } else {
            holder.tvNoteTitle.visibility = View.GONE
        }

        // 0 hides the marker and any other value, such as 1, shows it; both branches are needed so
        // a reused row does not keep the previous note's marker.
        if (deletedNotes[position].isSelected == 0) {
            holder.viewSelected.visibility = View.GONE
        } else {
            holder.viewSelected.visibility = View.VISIBLE
        }

        holder.tvNote.text = deletedNotes[position].note

        holder.tvDate.text =
            CommonUtility.convertMillisToString(
                deletedNotes[position].created_time,
                "MMM dd, yyyy"
            )

    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val clNote: ConstraintLayout
        val tvNoteTitle: TextView
        val tvNote: TextView
        val tvDate: TextView
        val viewSelected: View

        init {

            clNote = view.findViewById(R.id.clNote)
            tvNoteTitle = view.findViewById(R.id.tvNoteTitle)
            tvNote = view.findViewById(R.id.tvNote)
            tvDate = view.findViewById(R.id.tvDate)
            viewSelected = view.findViewById(R.id.viewSelected)

            clNote.setOnClickListener {
                // adapterPosition is the holder's position at tap time, so it stays correct after
                // rows above it have moved.
                clickListener.deleteNoteClick(adapterPosition, tvNote, clNote)
            }

            clNote.setOnLongClickListener {
                clickListener.deleteNoteLongClick(adapterPosition)
                // Returning true consumes the event, so deleteNoteClick does not also fire after the
                // long press.
                true
            }

        }
    }

    fun updateList(deletedNotes: ArrayList<Note>) {
        this.deletedNotes = deletedNotes
        notifyDataSetChanged()
    }
}

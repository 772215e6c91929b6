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

class NotesAdapter(
    private var notes: ArrayList<Note>,
    private val context: Context,
    val clickListener: NotesClickListener
) :
    RecyclerView.Adapter<NotesAdapter.ViewHolder>() {

    /**
     * noteClick gets its views as an ArrayList, here always the note text view followed by the row
     * container.
     */
    interface NotesClickListener {
        fun noteClick(position: Int, views: ArrayList<View>)
        fun noteLongClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.item_note, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return notes.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // A null title makes title!! throw; an empty one collapses the title view with GONE so no
        // blank space is left.
        if (notes[position].title!!.isNotEmpty()) {
            holder.tvNoteTitle.visibility = View.VISIBLE
            holder.tvNoteTitle.text = notes[position].title
        } else {
            holder.tvNoteTitle.visibility = View.GONE
        }

        // Any isSelected other than 0 shows the marker; both branches set visibility because the
        // holder is reused for other notes.
        if (notes[position].isSelected == 0) {
            holder.viewSelected.visibility = View.GONE
        } else {
            holder.viewSelected.visibility = View.VISIBLE
        }

        holder.tvNote.text = notes[position].note

        holder.tvDate.text =
            CommonUtility.convertMillisToString(
                notes[position].created_time,
                "MMM dd, yyyy"
            )

    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Left public, unlike the private container in DeletedNoteAdapter, so code holding a
         * ViewHolder can reach it.
         */
        val clNote: ConstraintLayout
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
                clickListener.noteClick(adapterPosition, arrayListOf(tvNote, clNote))
            }

            clNote.setOnLongClickListener {
                clickListener.noteLongClick(adapterPosition)
                // Consuming the long press keeps noteClick from toggling the note straight back.
                true
            }

        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row, since no per-item change is tracked.
     */
    fun updateList(notes: ArrayList<Note>) {
        this.notes = notes
        notifyDataSetChanged()
    }

}

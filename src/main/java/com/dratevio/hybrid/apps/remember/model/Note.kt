/*
 * Holds one note in memory, mirroring the id, title, text, status and three timestamp columns that
 * DatabaseHelper reads, plus an isSelected flag that is not stored in the database. It implements
 * Parcelable, so a note can be written to a Parcel and rebuilt by CREATOR through the Parcel
 * constructor.
 */
package com.dratevio.hybrid.apps.remember.model

import android.os.Parcel
import android.os.Parcelable

class Note() : Parcelable {

    var id: Int = 0
    var title: String? = ""
    var note: String? = ""
    var status: String? = ""
    var created_time: Long = 0
    var update_time: Long = 0
    var deleted_time: Long = 0
    var isSelected: Int = 0

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing either order
     * without the other shifts every later value into the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        title = parcel.readString()
        note = parcel.readString()
        created_time = parcel.readLong()
        update_time = parcel.readLong()
        deleted_time = parcel.readLong()
        status = parcel.readString()
        isSelected = parcel.readInt()
    }

    /**
     * Used when loading rows; the updated_time argument fills update_time, and isSelected keeps
     * its default of 0.
     */
    constructor(
        id: Int, title: String, note: String, created_time: Long, updated_time: Long,
        deleted_time: Long, status: String
    ) : this() {
        this.id = id
        this.title = title
        this.note = note
        this.created_time = created_time
        this.update_time = updated_time
        this.deleted_time = deleted_time
        this.status = status
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(note)
        parcel.writeLong(created_time)
        parcel.writeLong(update_time)
        parcel.writeLong(deleted_time)
        parcel.writeString(status)
        parcel.writeInt(isSelected)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Note> {
        override fun createFromParcel(parcel: Parcel): Note {
            return Note(parcel)
        }

        override fun newArray(size: Int): Array<Note?> {
            return arrayOfNulls(size)
        }
    }


}

/*
 * Stores notes in the SQLite file remember.db at schema version 2. It creates the notes, tags and
 * colors tables on a fresh install, and adds the missing tables and note columns when a version-1
 * file is upgraded. Callers get one shared helper from getInstance, then insert a note, list the
 * notes of one status in a chosen order, or change a note's status or text by id. Only the notes
 * table is read or written here.
 */
package com.dratevio.hybrid.apps.remember.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.dratevio.hybrid.apps.remember.model.Note
import com.dratevio.hybrid.apps.remember.utility.SortEnum

import java.util.ArrayList

class DatabaseHelper(context: Context) :
    SQLiteOpenHelper(context, "remember.db", null, DB_VERSION) {

    /**
     * Builds the whole version-2 schema at once, so a new install never runs onUpgrade. The status
     * default, enable, is the value insertNote filters on.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        // Notes table
        db?.execSQL(
            """
           CREATE TABLE IF NOT EXISTS notes (
           id INTEGER PRIMARY KEY AUTOINCREMENT,
           title TEXT DEFAULT "",
           note TEXT DEFAULT "",
           created_time REAL DEFAULT 0,
           updated_time REAL DEFAULT 0,
           deleted_time REAL DEFAULT 0,
           status TEXT DEFAULT "enable",
           tag_id INTEGER DEFAULT 0,
           color_id INTEGER DEFAULT 0,
           pinned INTEGER DEFAULT 0)
           """.trimIndent()
        )

        // Tags table
        db?.execSQL(
            """
           CREATE TABLE IF NOT EXISTS tags (
           id INTEGER PRIMARY KEY AUTOINCREMENT,
           tag TEXT DEFAULT "",
           created_time REAL DEFAULT 0,
           updated_time REAL DEFAULT 0)
           """.trimIndent()
        )

        // Colors table
        db?.execSQL(
            """
           CREATE TABLE IF NOT EXISTS colors (
           id INTEGER PRIMARY KEY AUTOINCREMENT,
           color TEXT DEFAULT "",
           hex_code TEXT DEFAULT "")
           """.trimIndent()
        )
    }

    /**
     * Brings a version-1 file to version 2 by creating tags and colors and adding the three note
     * columns with the same defaults as onCreate, so both paths end with matching notes columns.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // If user is moving to 2, run the 1->2 migration steps
        if (oldVersion < 2) {
            // Create tags & colors if they don't exist
            db?.execSQL(
                """
               CREATE TABLE IF NOT EXISTS tags (
               id INTEGER PRIMARY KEY AUTOINCREMENT,
               tag TEXT DEFAULT "",
               created_time REAL DEFAULT 0,
               updated_time REAL DEFAULT 0)
               """.trimIndent()
            )

            db?.execSQL(
                """
               CREATE TABLE IF NOT EXISTS colors (
               id INTEGER PRIMARY KEY AUTOINCREMENT,
               color TEXT DEFAULT "",
               hex_code TEXT DEFAULT "")
               """.trimIndent()
            )

            // Add tag_id, color_id and pinned to existing notes table
            db?.execSQL("ALTER TABLE notes ADD COLUMN tag_id INTEGER DEFAULT 0")
            db?.execSQL("ALTER TABLE notes ADD COLUMN color_id INTEGER DEFAULT 0")
            db?.execSQL("ALTER TABLE notes ADD COLUMN pinned INTEGER DEFAULT 0")
        }
    }

    /**
     * Writes the title, text, status and both timestamps and lets SQLite assign the id. It then
     * returns the id of the enabled note with the newest created_time, or 0 if there is none.
     * Example: inserting an enabled note created at 500 beside one created at 300 returns the new
     * row's id.
     */
    fun insertNote(note: Note): Int {
        val db = writableDatabase

        val values = ContentValues()
        values.put("title", note.title)
        values.put("note", note.note)
        values.put("status", note.status)
        values.put("created_time", note.created_time)
        // Note keeps this value in update_time, while the column is named updated_time.
        values.put("updated_time", note.update_time)

        db.insertWithOnConflict("notes", null, values, SQLiteDatabase.CONFLICT_REPLACE)

        val statement = "SELECT id FROM notes where status = ? order by created_time DESC LIMIT 1"

        var id: Int = 0

        val cursor = db.rawQuery(statement, arrayOf("enable"))
        if (cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("id"))
        }
        cursor.close()

        db.close()

        return id
    }

    /**
     * Returns each note whose status equals the argument, ordered by sortType: OLD_LAT puts the
     * oldest first, A_Z and Z_A sort by title ignoring case, and any other value puts the newest
     * first. Only the id, title, text, the three times and status are copied, so isSelected stays
     * 0.
     */
    fun getNotes(status: String, sortType: SortEnum): ArrayList<Note> {
        val db = readableDatabase

        val list = ArrayList<Note>()

        val cursor = when {
            sortType == SortEnum.OLD_LAT -> db.rawQuery(
                "SELECT * FROM notes where status = ? order by created_time ASC",
                arrayOf(status)
            )

            // LOWER puts apple before Banana; plain ordering would put Banana first because
            // uppercase letters sort lower.
            sortType == SortEnum.A_Z -> db.rawQuery(
                "SELECT * FROM notes where status = ? order by LOWER(title) ASC",
                arrayOf(status)
            )

            sortType == SortEnum.Z_A -> db.rawQuery(
                "SELECT * FROM notes where status = ? order by LOWER(title) DESC",
                arrayOf(status)
            )

            else -> db.rawQuery(
                "SELECT * FROM notes where status = ? order by created_time DESC",
                arrayOf(status)
            )
        }

        while (cursor.moveToNext()) {
            val id = cursor.getInt(cursor.getColumnIndex("id"))
            val title = cursor.getString(cursor.getColumnIndex("title"))
            val note = cursor.getString(cursor.getColumnIndex("note"))
            val created_time = cursor.getLong(cursor.getColumnIndex("created_time"))
            val updated_time = cursor.getLong(cursor.getColumnIndex("updated_time"))
            val deleted_time = cursor.getLong(cursor.getColumnIndex("deleted_time"))
            val status = cursor.getString(cursor.getColumnIndex("status"))
            list.add(
                Note(
                    id,
                    title,
                    note,
                    created_time,
                    updated_time,
                    deleted_time,
                    status
                )
            )
        }
        cursor.close()

        return list
    }

    /**
     * Sets status and deleted_time together on one row; an unknown id changes nothing.
     */
    fun updateStatusOfNote(id: Int, status: String, deleteTime: Long) {
        val db = writableDatabase

        val values = ContentValues()
        values.put("status", status)
        values.put("deleted_time", deleteTime)

        db.update("notes", values, "id = ?", arrayOf(id.toString()))
    }

    /**
     * Overwrites the title, text and updated_time of one note, leaving created_time and status
     * unchanged.
     */
    fun updateDetailsNote(id: Int, title: String, note: String, time: Long) {
        val db = writableDatabase

        val values = ContentValues()
        values.put("title", title)
        values.put("note", note)
        values.put("updated_time", time)

        db.update("notes", values, "id = ?", arrayOf(id.toString()))
    }

    companion object {
        const val DB_VERSION = 2
        private var context: Context? = null
        private var dbHelper: DatabaseHelper? = null

        /**
         * The first call builds the helper from the given context. Later calls return that same
         * object, so their contexts only replace the stored field.
         */
        fun getInstance(context: Context): DatabaseHelper {
            this.context = context
            if (dbHelper == null) dbHelper = DatabaseHelper(context)
            return dbHelper!!
        }
    }

}

/*
 * Stateless helpers: one formats epoch milliseconds as text with a new SimpleDateFormat on each
 * call, and the other asks the input method service to close the soft keyboard.
 */
package com.dratevio.hybrid.apps.remember.utility

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CommonUtility {

    /**
     * Formats epoch milliseconds with the given SimpleDateFormat pattern in the default locale.
     */
    fun convertMillisToString(millis: Long, pattern: String): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
    }

    fun hideKeyboard(context: Context, view: View) {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The view only supplies the window token; flag 0 sets no limit on how the keyboard was
        // first shown.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

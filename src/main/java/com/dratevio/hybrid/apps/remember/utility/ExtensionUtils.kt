/*
 * Returns the activity's application cast to Remember; any other class throws.
 */
package com.dratevio.hybrid.apps.remember.utility

import androidx.appcompat.app.AppCompatActivity

import com.dratevio.hybrid.apps.remember.screens.Remember

fun AppCompatActivity.app(): Remember = application as Remember

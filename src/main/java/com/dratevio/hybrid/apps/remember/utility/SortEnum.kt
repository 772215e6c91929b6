/*
 * Four sort choices; SessionManager stores the chosen constant's name.
 */
package com.dratevio.hybrid.apps.remember.utility

enum class SortEnum {
    A_Z, Z_A, LAT_OLD, OLD_LAT
}

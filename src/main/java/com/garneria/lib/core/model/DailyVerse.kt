/*
 * Holds one verse's text together with its date, both kept as plain strings.
 */
package com.garneria.lib.core.model

data class DailyVerse(val date:String,val verse:String) {
}

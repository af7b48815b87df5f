/*
 * Callback through which a listener learns which book was selected.
 */
package com.garneria.lib.core.bookselect

interface BookSelectCallback {

    fun onBookChangeSelect(book: String)

}

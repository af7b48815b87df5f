/*
 * Holds two values as one serializable pair, printed as (first, second).
 */
package app.util

import java.io.Serializable

data class Pair2<A, B>(val first: A, val second: B) : Serializable {

    override fun toString(): String
    {
        return "($first, $second)"
    }
}

package app.util

/**
 * A value computed on first use.
 */
interface Lazy<T> {
    fun getValue(): T
}

/**
 * Marks a SynchronizedLazy whose initializer has not run yet.
 */
internal object UninitializedValue

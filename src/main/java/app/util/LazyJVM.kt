/*
 * Creates a lazy value whose initializer runs under a lock.
 */
package app.util

internal fun <T> lazy(initializer: () -> T): Lazy<T>
{
    return SynchronizedLazy(initializer)
}

/*
 * Computes a value once on first access and caches it for all later reads, using double-checked
 * locking: a volatile read first, then a recheck under the lock.
 */
package app.util

import java.io.Serializable

internal class SynchronizedLazy<T>(initializer: () -> T, lock: Any? = null) : Lazy<T>, Serializable {

    private var initializer: (() -> T)? = initializer

    /**
     * Volatile so a value written under the lock is seen by readers that skip the lock.
     */
    @Volatile
    private var value: Any? = UninitializedValue

    private val lock = lock ?: this

    val isInitialized : Boolean
        get() = this.value !== UninitializedValue

    override fun getValue(): T
    {
        val result = this.value

        if (result !== UninitializedValue)
        {
            return result as T
        }

        // Checked again under the lock so the initializer runs only once
        return synchronized(lock) {
            val current = this.value

            if (current !== UninitializedValue)
            {
                current as T
            }
            else
            {
                val typedValue = initializer!!()
                this.value = typedValue
                // Dropping the initializer frees whatever it captured once the value is stored.
                initializer = null
                typedValue
            }
        }
    }

    override fun toString(): String
    {
        return if (isInitialized)
        {
            "${getValue()}"
        }
        else
        {
            "Lazy value not initialized yet."
        }
    }
}

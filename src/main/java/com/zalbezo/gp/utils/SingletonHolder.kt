package com.zalbezo.gp.utils

/**
 * Base for a companion object that keeps one instance, made by [creator] from the argument of the
 * first getInstance call; later arguments are not used.
 */
open class SingletonHolder<T, A>(private val creator: (A) -> T) {

    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        val current = instance
        if (current != null) {
            return current
        }
        return synchronized(this) {
            val checked = instance
            if (checked != null) {
                checked
            } else {
                val created = creator(arg)
                instance = created
                created
            }
        }
    }
}

/*
 * Lazily creates and caches one value per holder with double-checked locking. creator receives the
 * first caller's argument, and later arguments are ignored.
 */
package com.lanlevia.utils

abstract class SingletonHolder<out T>(creator: (Any?) -> T) {
    private var creator: ((Any?) -> T)? = creator
    @Volatile
    private var cachedValue: T? = null  /*缓存单例*/

    fun getOrCreate(arg: Any?): T {
        return cachedValue ?: synchronized(this) {
            cachedValue ?: creator!!(arg).also {
                cachedValue = it
            }
        }
    }

    fun getCachedValue(): T? = cachedValue
}

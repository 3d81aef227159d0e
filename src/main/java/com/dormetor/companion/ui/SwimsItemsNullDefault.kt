/*
 * Ignores its argument and always returns null, typed as Nothing?.
 */
package com.dormetor.companion.ui

object SwimsItemsNullDefault : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}

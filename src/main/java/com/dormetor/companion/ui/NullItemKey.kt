package com.dormetor.companion.ui

/**
 * Key function that ignores its item and always returns null.
 */
private object NullItemKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return null
    }
}

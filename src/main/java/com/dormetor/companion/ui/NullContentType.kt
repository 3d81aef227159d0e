package com.dormetor.companion.ui

/**
 * Content-type function that ignores its item and always returns null.
 */
private object NullContentType : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return null
    }
}

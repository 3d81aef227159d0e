/*
 * Turns an index into the key of items[i] via the key function.
 */
package com.dormetor.companion.ui

private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return key(items[i])
    }
}

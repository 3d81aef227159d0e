/*
 * Turns an index into the content type of items[i] via contentType.
 */
package com.dormetor.companion.ui

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}

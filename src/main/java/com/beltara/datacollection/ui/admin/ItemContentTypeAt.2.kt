package com.beltara.datacollection.ui.admin

/**
 * Same lookup as ItemKeyAt, but it returns the content type instead of the key.
 */
internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

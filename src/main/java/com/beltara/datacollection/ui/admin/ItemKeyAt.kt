package com.beltara.datacollection.ui.admin

/**
 * Turns a per-item key function into an index lookup for a lazy list of any item type; the index
 * must be within items. A lazy list needs a key, so an item without one is keyed by its index.
 */
internal class ItemKeyAt<T>(
    private val key: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index]) ?: index
}

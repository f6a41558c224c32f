/*
 * Content-type function that returns null for every item, whatever the item is.
 */
package com.beltara.datacollection.ui.admin

internal object NullItemContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

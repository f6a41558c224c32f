/*
 * Returns null for any item, so ItemKeyAt keys it by index.
 */
package com.beltara.datacollection.ui.admin

internal object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null

}

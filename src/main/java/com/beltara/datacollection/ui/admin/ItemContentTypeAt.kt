package com.beltara.datacollection.ui.admin

import com.beltara.datacollection.data.local.dao.RecordingSessionListRow

/**
 * Turns a per-item content type function into an index lookup; the index must be within items.
 */
private class ItemContentTypeAt(private val contentType: (RecordingSessionListRow) -> Any?, private val items: List<RecordingSessionListRow>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])

}

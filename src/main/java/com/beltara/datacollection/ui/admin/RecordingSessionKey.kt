/*
 * Keys a recording session row by its sessionId for lazy-list item keys.
 */
package com.beltara.datacollection.ui.admin

import com.beltara.datacollection.data.local.dao.RecordingSessionListRow

internal object RecordingSessionKey : (RecordingSessionListRow) -> Any? {
    override fun invoke(item: RecordingSessionListRow): Any? = item.sessionId

}

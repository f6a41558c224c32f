/*
 * Int callback that replaces the shared draft with the result of withAgeWeeks, so Compose readers
 * observe the change.
 */
package com.beltara.datacollection

import androidx.compose.runtime.MutableState
import com.beltara.datacollection.data.CollectionDraft

internal class DraftAgeWeeksSetter(val collectionDraft: MutableState<CollectionDraft>) :
    (Int) -> Unit {
    override fun invoke(it: Int) {
        collectionDraft.value =
            collectionDraft.value.withAgeWeeks(it)
    }
}

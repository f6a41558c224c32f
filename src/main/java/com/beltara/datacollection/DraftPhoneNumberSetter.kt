/*
 * String callback that writes parentPhone into a copy of the shared draft, leaving its other
 * fields as they were.
 */
package com.beltara.datacollection

import androidx.compose.runtime.MutableState
import com.beltara.datacollection.data.CollectionDraft

internal class DraftPhoneNumberSetter(val collectionDraft: MutableState<CollectionDraft>) :
    (String) -> Unit {
    override fun invoke(it: String) {
        collectionDraft.value =
            collectionDraft.value.copy(parentPhone = it)
    }
}

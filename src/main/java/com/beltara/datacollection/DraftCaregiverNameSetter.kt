package com.beltara.datacollection

import androidx.compose.runtime.MutableState
import com.beltara.datacollection.data.CollectionDraft

/**
 * Only parentName changes. Every other draft field carries over.
 */
internal class DraftCaregiverNameSetter(val collectionDraft: MutableState<CollectionDraft>) :
    (String) -> Unit {
    override fun invoke(it: String) {
        collectionDraft.value =
            collectionDraft.value.copy(parentName = it)
    }
}

package com.beltara.datacollection

import androidx.compose.runtime.MutableState
import com.beltara.datacollection.data.CollectionDraft

/**
 * Called with a gejala string. withGejalaToggled decides the new state from the current draft.
 */
internal class DraftGejalaToggler(val collectionDraftDelegate: MutableState<CollectionDraft>) :
    (String) -> Unit {
    override fun invoke(it: String) {
        collectionDraftDelegate.value =
            collectionDraftDelegate.value.withGejalaToggled(it)
    }
}

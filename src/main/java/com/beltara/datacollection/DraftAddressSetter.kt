package com.beltara.datacollection

import androidx.compose.runtime.MutableState
import com.beltara.datacollection.data.CollectionDraft

/**
 * Address callback. It replaces only the city.
 */
internal class DraftAddressSetter(val collectionDraftDelegate: MutableState<CollectionDraft>) :
    (String) -> Unit {
    override fun invoke(it: String) {
        collectionDraftDelegate.value =
            collectionDraftDelegate.value.copy(city = it)
    }
}

/*
 * Stores a new city string in the shared Compose draft state; assigning a new value to the
 * MutableState notifies readers.
 */
package com.beltara.datacollection

import androidx.compose.runtime.MutableState
import com.beltara.datacollection.data.CollectionDraft

/**
 * Address callback. It replaces only the city.
 */
internal class DraftAddressSetter(val collectionDraft: MutableState<CollectionDraft>) :
    (String) -> Unit {
    override fun invoke(it: String) {
        collectionDraft.value =
            collectionDraft.value.copy(city = it)
    }
}

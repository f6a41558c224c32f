package com.beltara.datacollection

import androidx.compose.runtime.MutableState
import com.beltara.datacollection.data.CollectionDraft

/**
 * Address callback. It replaces only address.
 */
internal class DraftAddressSetter(val collectionDraftDelegate: MutableState<CollectionDraft>) :
    kotlin.jvm.functions.Function1<String, kotlin.Unit> {
    override fun invoke(it: String) {
        collectionDraftDelegate.value =
            collectionDraftDelegate.value.copy(address = it)
    }
}

package com.beltara.datacollection

import androidx.compose.runtime.MutableState
import com.beltara.datacollection.data.CollectionDraft

/**
 * Only caregiverName changes. Every other draft field carries over.
 */
internal class DraftCaregiverNameSetter(val collectionDraftDelegate: MutableState<CollectionDraft>) :
    kotlin.jvm.functions.Function1<String, kotlin.Unit> {
    override fun invoke(it: String) {
        collectionDraftDelegate.value =
            collectionDraftDelegate.value.copy(caregiverName = it)
    }
}

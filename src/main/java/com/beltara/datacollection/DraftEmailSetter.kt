package com.beltara.datacollection

import androidx.compose.runtime.MutableState
import com.beltara.datacollection.data.CollectionDraft

/**
 * The email is stored as typed, with no check here.
 */
internal class DraftEmailSetter(val collectionDraftDelegate: MutableState<CollectionDraft>) :
    kotlin.jvm.functions.Function1<String, kotlin.Unit> {
    override fun invoke(it: String) {
        collectionDraftDelegate.value =
            collectionDraftDelegate.value.copy(email = it)
    }
}

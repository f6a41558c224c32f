/*
 * String callback that replaces the shared draft with the result of withGejalaToggled for the
 * given value.
 */
package com.beltara.datacollection

import androidx.compose.runtime.MutableState
import com.beltara.datacollection.data.CollectionDraft

internal class DraftGejalaToggler(val collectionDraft: MutableState<CollectionDraft>) :
    (String) -> Unit {
    override fun invoke(it: String) {
        collectionDraft.value =
            collectionDraft.value.withGejalaToggled(it)
    }
}

package com.beltara.datacollection.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.beltara.datacollection.R

/** The search text and CHD category that RecordingListFilter applies to a list of recordings. */
@Composable
fun RecordingFilterFields(query: MutableState<String>, category: MutableState<String>) {
    OutlinedTextField(
        value = query.value,
        onValueChange = { query.value = it },
        label = { Text(stringResource(R.string.saved_search_hint)) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    FilterDropdown(
        label = stringResource(R.string.category_filter),
        selected = category.value,
        options = listOf(
            "" to stringResource(R.string.category_all),
            "YES" to stringResource(R.string.chd_saved_yes),
            "NO" to stringResource(R.string.chd_saved_no),
            "INCONCLUSIVE" to stringResource(R.string.screening_chd_inconclusive),
        ),
        onSelect = { category.value = it },
    )
}

/*
 * Shows a birth date in a read-only outlined text field and opens the platform DatePickerDialog
 * when the field is tapped. A transparent overlay on top of the field takes the tap, clears focus
 * and builds the dialog, which starts at ParentBirthDate.initialPickerDate of the current value
 * and today. The chosen day goes through ParentBirthDate.fromAndroidPicker to onDateSelected. The
 * field never changes the date itself, so the caller must keep the new value and pass it back as
 * date.
 */
package com.beltara.datacollection.ui

import android.app.DatePickerDialog
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import com.beltara.datacollection.R
import com.beltara.datacollection.util.ParentBirthDate
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar

/**
 * Date field; only the touch layer is clickable, so that a tap **anywhere** on the text field opens
 * the calendar.
 */
@Composable
fun BirthDatePickerField(
    date: LocalDate?,
    onDateSelected: (LocalDate) -> Unit,
    modifier: Modifier = Modifier,
    @StringRes labelRes: Int = R.string.birth_date,
) {
    // A null date shows an empty field, so the placeholder appears.
    val display = date?.format(DateTimeFormatter.ISO_LOCAL_DATE) ?: ""
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    val interaction = remember { MutableInteractionSource() }

    // The dialog takes a zero-based month, so March is passed as 2. Setting maxDate to the current
    // time blocks future days.
    val openPicker: () -> Unit = {
        focusManager.clearFocus(force = true)
        val startDate = ParentBirthDate.initialPickerDate(date, LocalDate.now())
        val dlg = DatePickerDialog(
            context,
            { _, y, m, d ->
                onDateSelected(ParentBirthDate.fromAndroidPicker(y, m, d))
            },
            startDate.year,
            startDate.monthValue - 1,
            startDate.dayOfMonth,
        )
        dlg.datePicker.maxDate = Calendar.getInstance().timeInMillis
        dlg.show()
    }

    Box(modifier = modifier.fillMaxWidth()) {
        // With readOnly and an empty onValueChange, typing cannot change the value.
        OutlinedTextField(
            value = display,
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            readOnly = true,
            label = { Text(stringResource(labelRes)) },
            placeholder = { Text("YYYY-MM-DD") },
            singleLine = true,
        )
        // This box is declared after the text field, so it is drawn on top and gets every tap.
        // Setting indication to null shows no ripple.
        Box(
            Modifier
                .matchParentSize()
                .clickable(
                    interactionSource = interaction,
                    indication = null,
                    onClick = openPicker,
                ),
        )
    }
}

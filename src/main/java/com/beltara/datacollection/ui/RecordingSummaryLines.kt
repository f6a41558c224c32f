package com.beltara.datacollection.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.beltara.datacollection.R
import com.beltara.datacollection.data.local.dao.RecordingSessionListRow
import com.beltara.datacollection.util.AgeFormatter
import java.text.DateFormat
import java.util.Date

/** A recording's patient, age at recording, recorder and time, as the recording lists show them. */
@Composable
fun RecordingSummaryLines(row: RecordingSessionListRow) {
    Text(row.patientName, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
    Text(
        stringResource(
            R.string.age_at_recording,
            AgeFormatter.ageAtRecordingLabel(LocalContext.current.resources, row.dobEpochDay, row.recordedAtEpochMs),
        ),
    )
    Text(stringResource(R.string.recorder_label, row.recorderName))
    Text(
        stringResource(
            R.string.recorded_at,
            DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(row.recordedAtEpochMs)),
        ),
    )
}

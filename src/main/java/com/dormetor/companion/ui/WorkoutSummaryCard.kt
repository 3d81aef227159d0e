/*
 * Draws a workout summary card with the planned metres, set count and encoded plan of a preview
 * workout, any validation error, two save buttons and an optional message. Each button builds a
 * new Workout from the shared name, date and step state at click time and hands it to its
 * callback; the card keeps no state of its own.
 */
package com.dormetor.companion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormetor.companion.model.Workout
import com.dormetor.companion.model.WorkoutStep
import java.time.LocalDate
import java.util.UUID

internal class WorkoutSummaryCard(
    private val preview: Workout?,
    private val creating: Boolean,
    private val onSave: (Workout) -> Unit,
    private val initial: Workout?,
    private val name: MutableState<String>,
    private val scheduledDate: MutableState<LocalDate?>,
    private val steps: SnapshotStateList<WorkoutStep>,
    private val onSaveAndSend: (Workout) -> Unit,
    private val message: String?
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("TOTAL", style = MaterialTheme.typography.labelSmall)
            // A null preview shows 0 m here and an empty plan string below.
            Text(
                "${preview?.plannedMeters ?: 0} m",
                style = MaterialTheme.typography.displayLarge
            )
            Text(
                "${steps.ordered().size} sets · ${preview?.encodedPlan ?: ""}",
                color = Lane.rope,
                style = MaterialTheme.typography.bodySmall
            )

            val error = preview?.validationError()
            if (error != null) {
                Text(error, color = MaterialTheme.colorScheme.error)
            }

            // Enabled only when validation returns null and the name is not blank; with a null
            // preview the safe call also yields null, so the name alone decides.
            GoButton(
                label = if (creating) "Save workout" else "Save changes",
                enabled = preview?.validationError() == null && name.value.isNotBlank(),
                onClick = remember(onSave, initial, name, scheduledDate, steps) {
                    {
                        // Keeps the id of an existing workout; a new one takes a random UUID with
                        // its dashes stripped (32 hex digits) cut to the first 20. The lambda is
                        // keyed on the state holders, not their values, and reads them only on
                        // click, so the latest edits are saved.
                        onSave(
                            Workout(
                                id = initial?.id ?: UUID.randomUUID().toString().replace("-", "").take(20),
                                name = name.value.trim(),
                                scheduledDate = scheduledDate.value,
                                steps = steps.ordered()
                            )
                        )
                    }
                }
            )
            // Builds the workout with the same id rule and trimmed name as the save button, but
            // passes it to onSaveAndSend.
            OutlinedButton(
                onClick = remember(onSaveAndSend, initial, name, scheduledDate, steps) {
                    {
                        onSaveAndSend(
                            Workout(
                                id = initial?.id ?: UUID.randomUUID().toString().replace("-", "").take(20),
                                name = name.value.trim(),
                                scheduledDate = scheduledDate.value,
                                steps = steps.ordered()
                            )
                        )
                    }
                },
                enabled = preview?.validationError() == null && name.value.isNotBlank(),
                modifier = Modifier.fillMaxWidth().height(56.dp),
                shape = LaneGoShape
            ) {
                Text(if (creating) "Save and send" else "Save changes and send")
            }

            // Shown below the buttons in the error colour whenever a message is passed, whatever
            // the validation result.
            message?.let {
                Text(
                    text = it,
                    color = MaterialTheme.colorScheme.error,
                    fontSize = 13.sp
                )
            }
        }
    }
}

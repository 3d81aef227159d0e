/*
 * Renders a card for setting or clearing an optional scheduled date, held in state owned by the
 * caller. The buttons write scheduledDate directly, so each change recomposes the label shown
 * above them. Pick only sets the pickDate flag, and whatever observes that flag has to show a
 * picker and store its result.
 */
package com.dormetor.companion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate

@Composable
internal fun LazyItemScope.WorkoutBuilderDateCard(
    scheduledDate: MutableState<LocalDate?>,
    pickDate: MutableState<Boolean>,
) {
    Card(
        shape = LaneCardShape,
        colors = CardDefaults.cardColors(containerColor = Lane.tile),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Date (optional)", fontWeight = FontWeight.Bold)
            // When the value is null, for example after Clear, the text No date is shown instead
            // of a formatted date.
            Text(scheduledDate.value?.let { friendlyDate(it) } ?: "No date", color = Lane.mute)
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                TextButton(onClick = { scheduledDate.value = LocalDate.now() }) { Text("Today") }
                // Tomorrow is worked out when the button is clicked, as the device's current local
                // date plus one day.
                TextButton(onClick = { scheduledDate.value = LocalDate.now().plusDays(1L) }) { Text("Tomorrow") }
                TextButton(onClick = { pickDate.value = true }) { Text("Pick") }
                TextButton(onClick = { scheduledDate.value = null }) { Text("Clear") }
            }
        }
    }
}

package com.dormetor.companion.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dormetor.companion.model.Workout

@Composable
fun CalendarScreen(modifier: Modifier, workouts: List<Workout>, onEdit: (Workout) -> Unit, onCreate: () -> Unit) {
    val byDate = workouts.filter { it.scheduledDate != null }.sortedBy { it.scheduledDate }.groupBy { it.scheduledDate!! }
    val unscheduled = workouts.filter { it.scheduledDate == null }
    LazyColumn(modifier.fillMaxSize(), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { ScreenHeader("Calendar", "Your swims by date") }
        item { GoButton("Plan a new swim", onClick = onCreate) }
        if (workouts.isEmpty()) item { EmptyPanel("Nothing planned", "Plan a swim to see it here.") }
        byDate.forEach { (date, planned) ->
            item { SectionLabel(friendlyDate(date), "${planned.size} planned") }
            items(planned, key = { it.id }) { CalendarRow(it, onEdit) }
        }
        if (unscheduled.isNotEmpty()) {
            item { SectionLabel("No date", "${unscheduled.size} unscheduled") }
            items(unscheduled, key = { "undated-${it.id}" }) { CalendarRow(it, onEdit) }
        }
    }
}

@Composable
private fun CalendarRow(workout: Workout, onEdit: (Workout) -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable { onEdit(workout) },
        shape = LaneCardShape,
        colors = CardDefaults.cardColors(containerColor = Lane.deck),
    ) {
        Column(Modifier.padding(14.dp)) {
            Text(workout.name, fontWeight = FontWeight.Bold)
            Text("${workout.plannedMeters} m · ${workout.encodedPlan}", style = MaterialTheme.typography.bodySmall)
        }
    }
}

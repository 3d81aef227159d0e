/*
 * Shows a single-line text field bound to workout name state owned by the caller.
 */
package com.dormetor.companion.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@Composable
internal fun LazyItemScope.WorkoutBuilderNameField(name: MutableState<String>) {
    OutlinedTextField(
        value = name.value,
        onValueChange = { name.value = it.take(24) },
        label = { Text("Workout name (max 24)") },
        placeholder = { Text("e.g. Easy 1500") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
}

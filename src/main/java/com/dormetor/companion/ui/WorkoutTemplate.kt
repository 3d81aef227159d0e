package com.dormetor.companion.ui

import com.dormetor.companion.model.WorkoutStep

/** Preset workout: a short label, a name and its steps. */
internal data class WorkoutTemplate(
    val label: String,
    val name: String,
    val steps: List<WorkoutStep>,
)

/*
 * Stages of a watch sync: starting, ready, sending progress, completed count, or a user-facing
 * error.
 */
package com.dormetor.companion.garmin

sealed interface SyncState { data object Starting : SyncState; data object Ready : SyncState; data class Sending(val completed: Int, val total: Int) : SyncState; data class Complete(val count: Int) : SyncState; data class Problem(val message: String) : SyncState }

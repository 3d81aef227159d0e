/*
 * Keeps the planner's workouts, swim summaries, phone-side selection and a record of what was last
 * copied to the watch, each held in a StateFlow and persisted as JSON text in one private
 * SharedPreferences file. The constructor fills every flow from preferences. Each public mutator
 * sets the flow value first and then writes the matching key with apply(), so collectors see the
 * change before the disk write completes. The watch record (per-workout timestamps, watch
 * selection, sync time) is always written as one unit, and statusFor compares it against a
 * workout's current timestamp. Loaders turn any parse failure into an empty collection.
 */
package com.dormetor.companion.data

import android.content.Context
import android.content.SharedPreferences

import com.dormetor.companion.model.Phase
import com.dormetor.companion.model.Stroke
import com.dormetor.companion.model.SwimSummary
import com.dormetor.companion.model.WatchCopyStatus
import com.dormetor.companion.model.Workout
import com.dormetor.companion.model.WorkoutStep
import com.dormetor.companion.protocol.SyncProtocol

import java.time.LocalDate

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import org.json.JSONArray
import org.json.JSONObject

class WorkoutRepository(context: Context) {
    /**
     * Property initializers run in declaration order, so this must stay above the flows whose
     * loaders read it.
     */
    private val preferences = context.getSharedPreferences("dormetor_planner", Context.MODE_PRIVATE)
    /**
     * An empty or unreadable stored list falls back to the three starter workouts.
     */
    private val _workouts = MutableStateFlow(loadWorkouts().ifEmpty { starterWorkouts() })
    private val _summaries = MutableStateFlow(loadSummaries())
    private val _selectedWorkoutId = MutableStateFlow(preferences.getString(KEY_SELECTED, null))
    private val _watchUpdated = MutableStateFlow(loadWatchUpdated())
    private val _watchSelectedId = MutableStateFlow(preferences.getString(KEY_WATCH_SELECTED, null))
    /**
     * Zero marks "never synced" and becomes null, so only positive millisecond values survive.
     */
    private val _watchSyncedAt = MutableStateFlow(
        preferences.getLong(KEY_WATCH_SYNCED, 0L).takeIf { it > 0 },
    )
    val workouts: StateFlow<List<Workout>> = _workouts
    val summaries: StateFlow<List<SwimSummary>> = _summaries
    val selectedWorkoutId: StateFlow<String?> = _selectedWorkoutId
    val watchUpdated: StateFlow<Map<String, Long>> = _watchUpdated
    val watchSelectedId: StateFlow<String?> = _watchSelectedId
    val watchSyncedAt: StateFlow<Long?> = _watchSyncedAt

    init {
        // Starters are written only on first run. If the key exists but holds "[]" or bad JSON,
        // the starters stay in memory only until the next save persists them.
        if (!preferences.contains(KEY_WORKOUTS)) persistWorkouts(_workouts.value)
    }

    fun save(workout: Workout) {
        // A non-null message from validationError aborts the save before any state changes.
        workout.validationError()?.let { throw IllegalArgumentException(it) }
        // The saved workout moves to the front and replaces any entry with the same id. For
        // example, saving an edited B into [A, B] gives [B', A].
        val updated = listOf(workout) + _workouts.value.filterNot { it.id == workout.id }
        // The size check runs after replacement. Editing an existing id never grows the list, but
        // adding a new id when the list already holds MAX_WORKOUTS entries throws.
        require(updated.size <= SyncProtocol.MAX_WORKOUTS) { "The offline watch library is limited to 20 workouts." }
        _workouts.value = updated
        persistWorkouts(updated)
    }

    fun delete(id: String) {
        _workouts.value = _workouts.value.filterNot { it.id == id }
        persistWorkouts(_workouts.value)
        if (_selectedWorkoutId.value == id) select(null)
        // Drops the watch record for the id so a deleted workout leaves no stale timestamp or
        // watch selection behind.
        markRemovedFromWatch(id)
    }

    fun statusFor(workout: Workout): WatchCopyStatus {
        // No recorded timestamp means the workout was never copied.
        val synced = _watchUpdated.value[workout.id] ?: return WatchCopyStatus.PHONE_ONLY
        // Only an exact match counts as current. A stored 100 against a current 160 reports
        // CHANGED.
        return if (synced == workout.updatedAtEpochSeconds) WatchCopyStatus.ON_WATCH else WatchCopyStatus.CHANGED
    }

    fun markLibraryOnWatch(workouts: List<Workout>, selectedId: String?) {
        // Replaces the whole map, so callers must pass the full library that was sent; any workout
        // left out loses its record.
        _watchUpdated.value = workouts.associate { it.id to it.updatedAtEpochSeconds }
        _watchSelectedId.value = selectedId
        // Stored in milliseconds, unlike the epoch-second workout timestamps.
        _watchSyncedAt.value = System.currentTimeMillis()
        persistWatchCopy()
    }

    fun markRemovedFromWatch(id: String) {
        // Removing an unknown id leaves the map unchanged but still rewrites the stored copy.
        _watchUpdated.value = _watchUpdated.value - id
        if (_watchSelectedId.value == id) _watchSelectedId.value = null
        persistWatchCopy()
    }

    fun select(id: String?) {
        _selectedWorkoutId.value = id
        // Putting a null string removes the key, so a cleared selection reads back as null.
        preferences.edit().putString(KEY_SELECTED, id).apply()
    }

    fun addSummary(summary: SwimSummary) {
        // Newest first, keeping at most the 30 most recent. Same-id entries are not removed here,
        // unlike saveSummary.
        _summaries.value = (listOf(summary) + _summaries.value).take(30)
        persistSummaries(_summaries.value)
    }

    fun saveSummary(summary: SwimSummary) {
        // Marks the summary reviewed, replaces any entry with the same id, moves it to the front
        // and trims to 30.
        _summaries.value = (listOf(summary.copy(reviewed = true)) + _summaries.value.filterNot { it.id == summary.id }).take(30)
        persistSummaries(_summaries.value)
    }

    fun deleteSummary(id: String) {
        _summaries.value = _summaries.value.filterNot { it.id == id }
        persistSummaries(_summaries.value)
    }

    /**
     * Phase is stored by enum name and stroke by its code, so renaming a Phase constant or
     * changing a stroke code affects loading.
     */
    private fun persistWorkouts(workouts: List<Workout>) {
        val array = JSONArray()
        workouts.forEach { workout ->
            array.put(
                JSONObject()
                    .put("id", workout.id)
                    .put("name", workout.name)
                    .put("date", workout.scheduledDate?.toString())
                    .put("updated", workout.updatedAtEpochSeconds)
                    .put("steps", JSONArray().also { stepsArray ->
                        workout.steps.forEach { step ->
                            stepsArray.put(
                                JSONObject()
                                    .put("id", step.id)
                                    .put("phase", step.phase.name)
                                    .put("reps", step.repetitions)
                                    .put("distance", step.distanceMeters)
                                    .put("stroke", step.stroke.code)
                                    .put("rest", step.restSeconds),
                            )
                        }
                    }),
            )
        }
        preferences.edit().putString(KEY_WORKOUTS, array.toString()).apply()
    }

    /**
     * Any exception anywhere, such as one unknown phase name, discards the whole list rather than
     * a single entry.
     */
    private fun loadWorkouts(): List<Workout> = runCatching {
        val array = JSONArray(preferences.getString(KEY_WORKOUTS, "[]"))
        (0 until array.length()).map { index ->
            val item = array.getJSONObject(index)
            val stepsArray = item.getJSONArray("steps")
            Workout(
                id = item.getString("id"),
                name = item.getString("name"),
                scheduledDate = item.optString("date").takeIf { it.isNotBlank() }?.let(LocalDate::parse),
                updatedAtEpochSeconds = item.optLong("updated", 0L),
                steps = (0 until stepsArray.length()).map { stepIndex ->
                    val step = stepsArray.getJSONObject(stepIndex)
                    WorkoutStep(
                        id = step.getString("id"),
                        phase = Phase.valueOf(step.getString("phase")),
                        repetitions = step.getInt("reps"),
                        distanceMeters = step.getInt("distance"),
                        stroke = Stroke.fromCode(step.getString("stroke")),
                        restSeconds = step.getInt("rest"),
                    )
                },
            )
        }
    }.getOrDefault(emptyList())

    /**
     * Field names here must match those read in loadSummaries.
     */
    private fun persistSummaries(summaries: List<SwimSummary>) {
        val array = JSONArray()
        summaries.forEach { summary ->
            array.put(
                JSONObject()
                    .put("workoutId", summary.workoutId)
                    .put("name", summary.name)
                    .put("plannedM", summary.plannedMeters)
                    .put("coachM", summary.coachMeters)
                    .put("nativeM", summary.nativeMeters)
                    .put("lengths", summary.lengths)
                    .put("nativeLengths", summary.nativeLengths)
                    .put("intervals", summary.intervals)
                    .put("restS", summary.restSeconds)
                    .put("durationS", summary.durationSeconds)
                    .put("avgHr", summary.avgHr)
                    .put("maxHr", summary.maxHr)
                    .put("kcal", summary.calories)
                    .put("paceS", summary.paceSeconds)
                    .put("poolM", summary.poolMeters)
                    .put("mode", summary.mode)
                    .put("stroke", summary.stroke)
                    .put("plan", summary.plan)
                    .put("notes", summary.notes)
                    .put("reviewed", summary.reviewed)
                    .put("pending", summary.pending)
                    .put("received", summary.receivedAtEpochSeconds),
            )
        }
        preferences.edit().putString(KEY_SUMMARIES, array.toString()).apply()
    }

    private fun loadSummaries(): List<SwimSummary> = runCatching {
        // Unlike loadWorkouts, every field uses an opt getter, so a missing field becomes 0, an
        // empty string or false ("Swim" for name). Only malformed JSON or a non-object entry
        // empties the list.
        val array = JSONArray(preferences.getString(KEY_SUMMARIES, "[]"))
        (0 until array.length()).map { index ->
            val item = array.getJSONObject(index)
            SwimSummary(
                workoutId = item.optString("workoutId"),
                name = item.optString("name", "Swim"),
                plannedMeters = item.optInt("plannedM"),
                coachMeters = item.optInt("coachM"),
                nativeMeters = item.optInt("nativeM"),
                lengths = item.optInt("lengths"),
                nativeLengths = item.optInt("nativeLengths"),
                intervals = item.optInt("intervals"),
                restSeconds = item.optInt("restS"),
                durationSeconds = item.optInt("durationS"),
                avgHr = item.optInt("avgHr"),
                maxHr = item.optInt("maxHr"),
                calories = item.optInt("kcal"),
                paceSeconds = item.optInt("paceS"),
                poolMeters = item.optInt("poolM"),
                mode = item.optInt("mode"),
                stroke = item.optString("stroke"),
                plan = item.optString("plan"),
                notes = item.optString("notes"),
                reviewed = item.optBoolean("reviewed", false),
                pending = item.optBoolean("pending", false),
                receivedAtEpochSeconds = item.optLong("received"),
            )
        }
    }.getOrDefault(emptyList())

    /**
     * Step distances add up to the totals in the ids: 300+8×50+6×100+300=1600,
     * 400+8×100+4×50+600=2000 and 200+8×100+200=1200. Dates are relative to the day the repository
     * is built.
     */
    private fun starterWorkouts(): List<Workout> = listOf(
        Workout(
            id = "technique-1600",
            name = "Technique 1.6 km",
            scheduledDate = LocalDate.now().plusDays(1),
            steps = listOf(
                WorkoutStep(phase = Phase.WARM_UP, repetitions = 1, distanceMeters = 300, restSeconds = 30),
                WorkoutStep(phase = Phase.MAIN_SET, repetitions = 8, distanceMeters = 50, stroke = Stroke.DRILL, restSeconds = 20),
                WorkoutStep(phase = Phase.MAIN_SET, repetitions = 6, distanceMeters = 100, restSeconds = 20),
                WorkoutStep(phase = Phase.COOL_DOWN, repetitions = 1, distanceMeters = 300, stroke = Stroke.MIXED, restSeconds = 0),
            ),
        ),
        Workout(
            id = "threshold-2000",
            name = "Threshold 2 km",
            scheduledDate = LocalDate.now().plusDays(3),
            steps = listOf(
                WorkoutStep(phase = Phase.WARM_UP, repetitions = 1, distanceMeters = 400, restSeconds = 30),
                WorkoutStep(phase = Phase.MAIN_SET, repetitions = 8, distanceMeters = 100, restSeconds = 20),
                WorkoutStep(phase = Phase.MAIN_SET, repetitions = 4, distanceMeters = 50, stroke = Stroke.KICK, restSeconds = 20),
                WorkoutStep(phase = Phase.COOL_DOWN, repetitions = 1, distanceMeters = 600, restSeconds = 0),
            ),
        ),
        Workout(
            id = "easy-1200",
            name = "Easy 1.2 km",
            steps = listOf(
                WorkoutStep(phase = Phase.WARM_UP, repetitions = 1, distanceMeters = 200, restSeconds = 20),
                WorkoutStep(phase = Phase.MAIN_SET, repetitions = 8, distanceMeters = 100, restSeconds = 25),
                WorkoutStep(phase = Phase.COOL_DOWN, repetitions = 1, distanceMeters = 200, stroke = Stroke.BACKSTROKE, restSeconds = 0),
            ),
        ),
    )

    private fun persistWatchCopy() {
        val array = JSONArray()
        // The map is flattened to {id, updated} objects, because loadWatchUpdated reads it back as
        // an array.
        _watchUpdated.value.forEach { (id, updated) -> array.put(JSONObject().put("id", id).put("updated", updated)) }
        // All three watch keys go through one editor, so they are committed together.
        preferences.edit()
            .putString(KEY_WATCH_UPDATED, array.toString())
            .putString(KEY_WATCH_SELECTED, _watchSelectedId.value)
            .putLong(KEY_WATCH_SYNCED, _watchSyncedAt.value ?: 0L)
            .apply()
    }

    private fun loadWatchUpdated(): Map<String, Long> = runCatching {
        val array = JSONArray(preferences.getString(KEY_WATCH_UPDATED, "[]"))
        (0 until array.length()).associate { index ->
            val item = array.getJSONObject(index)
            // A missing "updated" loads as 0. For duplicate ids, associate keeps the last one.
            item.getString("id") to item.optLong("updated")
        }
    }.getOrDefault(emptyMap())

    /**
     * Renaming any key leaves the data stored under the old name unread, and the matching loader
     * starts from its default.
     */
    private companion object {
        const val KEY_WORKOUTS = "workouts.v1"
        const val KEY_SUMMARIES = "summaries.v1"
        const val KEY_SELECTED = "selected.v1"
        const val KEY_WATCH_UPDATED = "watch.updated.v1"
        const val KEY_WATCH_SELECTED = "watch.selected.v1"
        const val KEY_WATCH_SYNCED = "watch.synced.v1"
    }
}

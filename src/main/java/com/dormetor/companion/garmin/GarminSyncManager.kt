/*
 * Pushes workouts, swim commits and deletions from the phone to the DormeTor app on a Garmin watch
 * through the Connect IQ SDK, and stores swim summaries the watch sends back. initialize must run
 * first: once the SDK is ready it finds paired devices, checks which have the app, and registers
 * for their app events. Each public send call refills one shared pending queue and resets the
 * per-run fields. sendNext then sends the messages one at a time until the queue is empty, and
 * then tells the repository what is now on the watch. Callers observe progress, the device list
 * and the selection through state flows.
 */
package com.dormetor.companion.garmin

import android.content.Context
import com.garmin.android.connectiq.ConnectIQ
import com.garmin.android.connectiq.IQApp
import com.garmin.android.connectiq.IQDevice
import com.garmin.android.connectiq.exception.InvalidStateException
import com.garmin.android.connectiq.exception.ServiceUnavailableException
import com.dormetor.companion.data.WorkoutRepository
import com.dormetor.companion.model.SwimSummary
import com.dormetor.companion.model.Workout
import com.dormetor.companion.protocol.SyncProtocol
import java.util.ArrayDeque
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class GarminSyncManager(context: Context, private val repository: WorkoutRepository) {
    private val appContext = context.applicationContext
    private val sdk = ConnectIQ.getInstance(appContext, ConnectIQ.IQConnectType.WIRELESS)
    private val dormeTorApp = IQApp(DORMETOR_APP_ID)
    /**
     * Keyed by deviceIdentifier and rebuilt on every discovery, so it holds only the devices found
     * last time.
     */
    private val rawDevices = mutableMapOf<Long, IQDevice>()
    /**
     * Filled only by the asynchronous app-info callbacks, so a device counts as installed only
     * after its callback has arrived.
     */
    private val installedDeviceIds = mutableSetOf<Long>()
    private val pending = ArrayDeque<Map<String, Any?>>()
    private var activeDevice: IQDevice? = null
    /**
     * Counts messages the watch has acknowledged in the current run, while total is the queue size
     * when the run started.
     */
    private var sent = 0
    private var total = 0
    private var lastSyncWorkouts: List<Workout> = emptyList()
    private var lastSyncSelectedId: String? = null
    private var lastDeletedId: String? = null
    // False while a swim commit is sent: it leaves the record of the library on the watch as it was.
    private var syncingLibrary = false

    private val _devices = MutableStateFlow<List<WatchDevice>>(emptyList())
    val devices: StateFlow<List<WatchDevice>> = _devices
    private val _selectedDeviceId = MutableStateFlow<Long?>(null)
    val selectedDeviceId: StateFlow<Long?> = _selectedDeviceId
    private val _state = MutableStateFlow<SyncState>(SyncState.Starting)
    val state: StateFlow<SyncState> = _state

    /**
     * Ignores events from other apps and events with a failed status. Each map message may carry a
     * summary, which is saved, and an acknowledgement. A result other than "ok" or "missing" turns
     * the state into a Problem.
     */
    private val applicationEventListener =
        ConnectIQ.IQApplicationEventListener { _, app, messages, status ->
            if (app.applicationId != DORMETOR_APP_ID || status != ConnectIQ.IQMessageStatus.SUCCESS) return@IQApplicationEventListener
            messages.forEach { message ->
                val data = message as? Map<*, *> ?: return@forEach
                SyncProtocol.summary(data)?.let(repository::addSummary)
                SyncProtocol.acknowledgement(data)?.let { (_, result) ->
                    if (result != "ok" && result != "missing") {
                        _state.value = SyncState.Problem("The watch rejected part of the sync: $result")
                    }
                }
            }
        }

    fun initialize() {
        sdk.initialize(appContext, true, object : ConnectIQ.ConnectIQListener {
            // Devices are discovered before the state is set to Ready.
            override fun onSdkReady() { discoverDevices(); _state.value = SyncState.Ready }
            override fun onInitializeError(status: ConnectIQ.IQSdkErrorStatus) {
                _state.value = SyncState.Problem(
                    when (status) {
                        ConnectIQ.IQSdkErrorStatus.GCM_NOT_INSTALLED -> "Install Garmin Connect to sync workouts."
                        ConnectIQ.IQSdkErrorStatus.GCM_UPGRADE_NEEDED -> "Update Garmin Connect before syncing."
                        else -> "Garmin Connect could not start its companion service."
                    },
                )
            }
            override fun onSdkShutDown() = Unit
        })
    }

    fun shutdown() {
        // Each call is wrapped on its own, so a failure to unregister does not stop the SDK
        // shutdown.
        runCatching { sdk.unregisterAllForEvents() }
        runCatching { sdk.shutdown(appContext) }
    }

    fun selectDevice(id: Long) { _selectedDeviceId.value = id }

    fun syncLibrary(workouts: List<Workout>, selectedWorkoutId: String?) {
        val device = _selectedDeviceId.value?.let(rawDevices::get) ?: run {
            _state.value = SyncState.Problem("Choose a Garmin watch first.")
            return
        }
        if (!installedDeviceIds.contains(device.deviceIdentifier)) {
            _state.value = SyncState.Problem("Install DormeTor on this watch before syncing."); return
        }
        // Validation covers every workout, not only the capped ones sent. It stops at the first
        // failure and reports it as "name: error".
        workouts.firstNotNullOfOrNull { it.validationError()?.let { error -> it.name to error } }?.let { (name, error) ->
            _state.value = SyncState.Problem("$name: $error"); return
        }
        // Dropping leftovers keeps messages from an interrupted earlier run from being sent to
        // this device.
        pending.clear()
        workouts.take(SyncProtocol.MAX_WORKOUTS).forEach { pending.add(SyncProtocol.upsert(it)) }
        // A select message is added only when the chosen id is among the workouts actually sent.
        // For example, 3 workouts under the cap plus a matching selected id give 3 upserts, 1
        // select and 1 status message, so total is 5.
        val restoredId = selectedWorkoutId?.takeIf { id -> workouts.take(SyncProtocol.MAX_WORKOUTS).any { it.id == id } }
        restoredId?.let { pending.add(SyncProtocol.select(it)) }
        // A fresh random UUID makes each library status message unique to this run.
        pending.add(SyncProtocol.libraryStatus(UUID.randomUUID().toString()))
        // The target device is fixed for the run, so changing the selection while messages are
        // going out does not redirect them.
        activeDevice = device; sent = 0; lastSyncWorkouts = workouts.take(SyncProtocol.MAX_WORKOUTS); lastSyncSelectedId = selectedWorkoutId; lastDeletedId = null
        syncingLibrary = true
        total = pending.size
        _state.value = SyncState.Sending(0, total)
        sendNext()
    }


    fun commitToWatch(summary: SwimSummary) {
        val device = _selectedDeviceId.value?.let(rawDevices::get) ?: run { _state.value = SyncState.Problem("Choose a Garmin watch first."); return }
        pending.clear()
        pending.add(SyncProtocol.commit(summary))
        activeDevice = device; sent = 0; syncingLibrary = false; lastDeletedId = null; total = 1
        _state.value = SyncState.Sending(0, total); sendNext()
    }

    fun removeFromWatch(id: String) {
        val device = _selectedDeviceId.value?.let(rawDevices::get) ?: return
        pending.clear()
        pending.add(SyncProtocol.delete(id))
        activeDevice = device; sent = 0; lastDeletedId = id; total = 1
        _state.value = SyncState.Sending(0, total); sendNext()
    }

    private fun discoverDevices() {
        try {
            // A null device list is treated as empty, which leaves the device list empty and the
            // selection unchanged.
            val known = sdk.knownDevices ?: emptyList()
            rawDevices.clear()
            known.forEach { device ->
                rawDevices[device.deviceIdentifier] = device
                sdk.getApplicationInfo(DORMETOR_APP_ID, device, object : ConnectIQ.IQApplicationInfoListener {
                    override fun onApplicationInfoReceived(app: IQApp) {
                        installedDeviceIds.add(device.deviceIdentifier)
                        runCatching { sdk.registerForAppEvents(device, app, applicationEventListener) }
                        publishDevices()
                    }
                    override fun onApplicationNotInstalled(applicationId: String) {
                        installedDeviceIds.remove(device.deviceIdentifier); publishDevices()
                    }
                })
            }
            // Auto-selects the first known device only when nothing is selected yet.
            if (_selectedDeviceId.value == null) _selectedDeviceId.value = known.firstOrNull()?.deviceIdentifier
            publishDevices()
        } catch (_: InvalidStateException) {
            _state.value = SyncState.Problem("Garmin Connect is not ready yet.")
        } catch (_: ServiceUnavailableException) {
            _state.value = SyncState.Problem("Garmin Connect is unavailable.")
        }
    }

    private fun publishDevices() {
        // A missing friendly name shows as "Garmin watch", and a failed status query shows as
        // UNKNOWN. The list is sorted by name.
        _devices.value = rawDevices.values.map { device ->
            WatchDevice(
                device.deviceIdentifier,
                device.friendlyName ?: "Garmin watch",
                runCatching { sdk.getDeviceStatus(device) }.getOrDefault(IQDevice.IQDeviceStatus.UNKNOWN),
                installedDeviceIds.contains(device.deviceIdentifier),
            )
        }.sortedBy { it.name }
    }

    // Messages go out one at a time; each successful send triggers the next.
    private fun sendNext() {
        // With no target device set, the call does nothing.
        val device = activeDevice ?: return
        // When the queue is empty the run has succeeded. A pending deletion takes priority over a
        // library sync when the repository is updated.
        val message = pending.pollFirst() ?: run {
            val deletedId = lastDeletedId
            if (deletedId != null) {
                repository.markRemovedFromWatch(deletedId); lastDeletedId = null
            } else if (syncingLibrary) {
                repository.markLibraryOnWatch(lastSyncWorkouts, lastSyncSelectedId)
            }
            // After a full success, sent equals total.
            _state.value = SyncState.Complete(sent); return
        }
        try {
            sdk.sendMessage(device, dormeTorApp, message) { _, _, status ->
                if (status == ConnectIQ.IQMessageStatus.SUCCESS) {
                    sent += 1; _state.value = SyncState.Sending(sent, total); sendNext()
                } else {
                    // Clearing the queue ensures no later callback continues the run. The status
                    // name is lowercased and its underscores become spaces, so a name like
                    // SOME_ERROR reads as "some error".
                    pending.clear(); _state.value = SyncState.Problem("Sync stopped: ${status.name.lowercase().replace('_',' ')}")
                }
            }
        } catch (_: InvalidStateException) {
            // The remaining messages stay queued, but nothing sends them; the next send call
            // clears them.
            _state.value = SyncState.Problem("Garmin Connect is not ready.")
        } catch (_: ServiceUnavailableException) {
            _state.value = SyncState.Problem("Garmin Connect is unavailable.")
        }
    }

    companion object { const val DORMETOR_APP_ID = "YOUR_CONNECT_IQ_APP_ID" }
}

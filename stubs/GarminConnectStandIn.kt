/*
 * STAND-IN, not part of the app: Garmin Connect Mobile (the phone app that the Connect IQ SDK binds
 * to) and the Garmin watches paired with it, for runs under Robolectric. It installs a package
 * named com.garmin.android.apps.connectmobile, serves the SDK's IConnectIQService from it, and
 * answers as Garmin Connect does, with broadcasts. Each watch runs a small DormeTor watch app that
 * keeps what it is sent: the workout library by id, the selected workout and committed swims.
 */
package com.dormetor.companion.stubs

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Handler
import android.os.Looper
import com.dormetor.companion.garmin.GarminSyncManager
import com.garmin.android.apps.connectmobile.connectiq.IConnectIQService
import com.garmin.android.connectiq.ConnectIQ
import com.garmin.android.connectiq.IQApp
import com.garmin.android.connectiq.IQDevice
import com.garmin.android.connectiq.IQMessage
import com.garmin.monkeybrains.serialization.MonkeyType
import com.garmin.monkeybrains.serialization.Serializer
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class GarminConnectStandIn(vararg watches: Watch, private val installed: Boolean = true, private val versionCode: Int = 20000) :
    ExternalResource() {

    /** One paired watch and what the DormeTor watch app on it holds. */
    class Watch(val id: Long, val name: String, var connected: Boolean = true, var appInstalled: Boolean = true, var capacity: Int = 20) {
        val library = linkedMapOf<String, Map<*, *>>()
        var selectedId: String? = null
        val committed = mutableListOf<Map<*, *>>()
        var failTransfers = 0
        /** How long a message takes to reach the watch and be answered. */
        var transferMillis = 0L
        internal var rejected = 0
        internal val device get() = IQDevice(id, name)
    }

    val watches = watches.toList()
    private val app get() = RuntimeEnvironment.getApplication()
    private val incoming = mutableMapOf<String, Pair<String, String>>()

    override fun before() {
        if (installed) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = GCM_PACKAGE
                @Suppress("DEPRECATION")
                versionCode = this@GarminConnectStandIn.versionCode
                applicationInfo = ApplicationInfo().apply { packageName = GCM_PACKAGE }
            })
        }
        val component = ComponentName(GCM_PACKAGE, "$GCM_PACKAGE.connectiq.ConnectIQService")
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("$GCM_PACKAGE.CONNECTIQ_SERVICE_ACTION").setComponent(component), component, service,
        )
    }

    private fun watch(device: IQDevice) = watches.firstOrNull { it.id == device.deviceIdentifier }

    private fun isWatchApp(applicationId: String) = applicationId.equals(GarminSyncManager.DORMETOR_APP_ID, ignoreCase = true)

    private fun broadcast(pkg: String, action: String, device: IQDevice, extras: Intent.() -> Unit) {
        app.sendBroadcast(Intent(action).setPackage(pkg).putExtra(ConnectIQ.EXTRA_REMOTE_DEVICE, device).apply(extras))
    }

    /** The watch app sends a message to the phone, as it does when a swim ends. */
    fun sendFromWatch(watch: Watch, message: Map<String, Any?>) {
        val (applicationId, receiver) = incoming.entries.first { isWatchApp(it.key) }
        broadcast(receiver.first, receiver.second, watch.device) {
            putExtra(ConnectIQ.EXTRA_REMOTE_APPLICATION, IQApp(applicationId))
            putExtra(ConnectIQ.EXTRA_PAYLOAD, Serializer.serialize(message))
        }
    }

    /** A swim of a workout on the watch ends: its summary names the workout and plan it was sent. */
    fun finishSwim(watch: Watch, workoutId: String, values: Map<String, Any>, pending: Boolean = false) {
        val workout = watch.library[workoutId]
        sendFromWatch(
            watch,
            mapOf(
                "v" to 1, "type" to if (pending) "activity.pending" else "summary.completed", "workoutId" to workoutId,
                "name" to (workout?.get("name") ?: "Swim"), "plan" to (workout?.get("plan") ?: ""),
            ) + values,
        )
    }

    /** What the watch app does with one message; a library.status request is answered with a sync.ack. */
    private fun receive(watch: Watch, message: Map<*, *>): Map<String, Any?>? {
        val id = message["id"].toString()
        when (message["type"]) {
            "workout.upsert" -> if (id in watch.library || watch.library.size < watch.capacity) watch.library[id] = message else watch.rejected++
            "workout.select" -> watch.selectedId = id
            "workout.delete" -> {
                watch.library.remove(id)
                if (watch.selectedId == id) watch.selectedId = null
            }
            "activity.commit" -> watch.committed += message
            "library.status" -> {
                val status = when {
                    watch.rejected > 0 -> "full"
                    watch.selectedId != null && watch.selectedId !in watch.library -> "missing"
                    else -> "ok"
                }
                watch.rejected = 0
                return mapOf("v" to 1, "type" to "sync.ack", "id" to id, "status" to status)
            }
        }
        return null
    }

    private val service = object : IConnectIQService.Stub() {
        override fun getKnownDevices(): List<IQDevice> = watches.map { it.device }

        override fun getConnectedDevices(): List<IQDevice> = watches.filter { it.connected }.map { it.device }

        override fun getStatus(device: IQDevice): Int = when (watch(device)?.connected) {
            true -> IQDevice.IQDeviceStatus.CONNECTED
            false -> IQDevice.IQDeviceStatus.NOT_CONNECTED
            null -> IQDevice.IQDeviceStatus.NOT_PAIRED
        }.ordinal

        override fun getApplicationInfo(pkg: String, action: String, device: IQDevice, applicationId: String) {
            val installedHere = watch(device)?.appInstalled == true && isWatchApp(applicationId)
            broadcast(pkg, action, device) {
                putExtra(ConnectIQ.EXTRA_APPLICATION_ID, applicationId)
                putExtra(ConnectIQ.EXTRA_APPLICATION_VERSION, if (installedHere) 1 else NO_VERSION)
            }
        }

        override fun registerApp(app: IQApp, action: String, pkg: String) {
            incoming[app.applicationId] = pkg to action
        }

        override fun unregisterApp(app: IQApp, pkg: String) {
            incoming.remove(app.applicationId)
        }

        override fun sendMessage(message: IQMessage, device: IQDevice, app: IQApp) {
            val watch = watch(device)
            val failing = watch != null && watch.failTransfers > 0
            if (failing) watch!!.failTransfers--
            val delivered = !failing && watch != null && watch.connected && watch.appInstalled && isWatchApp(app.applicationId)
            val reply = if (delivered) {
                Serializer.deserialize(message.messageData).map(::plain)
                    .mapNotNull { (it as? Map<*, *>)?.let { data -> receive(watch!!, data) } }
            } else emptyList()
            Handler(Looper.getMainLooper()).postDelayed({
                broadcast(message.notificationPackage, message.notificationAction, device) {
                    putExtra(ConnectIQ.EXTRA_APPLICATION_ID, app.applicationId)
                    putExtra(ConnectIQ.EXTRA_STATUS, if (delivered) 0 else 1)
                }
                reply.forEach { sendFromWatch(watch!!, it) }
            }, watch?.transferMillis ?: 0L)
        }

        override fun sendTransientMessage(message: IQMessage, device: IQDevice, app: IQApp) = sendMessage(message, device, app)

        // Always answers false and opens nothing, whereas Garmin Connect opens the app's page in
        // the Connect IQ store.
        override fun openStore(applicationId: String) = false
        // Ignores the request and broadcasts no result, whereas Garmin Connect asks the watch to
        // open the app and reports the outcome.
        override fun openApplication(pkg: String, action: String, device: IQDevice, app: IQApp) = Unit
        override fun sendImage(message: IQMessage, device: IQDevice, app: IQApp) = Unit
        // Every watch gets an empty part number here, while Garmin Connect returns the device's
        // own part number.
        override fun getPartNumber(device: IQDevice) = ""
        override fun getLinkedCompanionDevices(): List<IQDevice> = emptyList()
        override fun registerAppWithBindingService(pkg: String, applicationId: String, action: String) = Unit
        override fun unregisterAppWithBindingService(pkg: String, applicationId: String) = Unit
    }

    companion object {
        const val GCM_PACKAGE = "com.garmin.android.apps.connectmobile"
        /** The version Garmin Connect reports for an app that is not on the watch. */
        const val NO_VERSION = 0xFFFF

        /** Monkey C values as plain Kotlin ones: maps, lists, strings and numbers. */
        private fun plain(value: Any?): Any? = when (value) {
            is MonkeyType<*> -> plain(value.toJava())
            is Map<*, *> -> value.entries.associate { plain(it.key) to plain(it.value) }
            is List<*> -> value.map(::plain)
            else -> value
        }
    }
}

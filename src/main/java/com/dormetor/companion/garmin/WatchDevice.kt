package com.dormetor.companion.garmin

import com.garmin.android.connectiq.IQDevice

/**
 * Pairs a device's Connect IQ status with whether DormeTor is installed on it.
 */
data class WatchDevice(
    val id: Long,
    val name: String,
    val status: IQDevice.IQDeviceStatus,
    val dormeTorInstalled: Boolean,
)

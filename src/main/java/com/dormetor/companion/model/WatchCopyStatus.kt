/*
 * Enumerates three copy states: on the watch, changed, or only on the phone.
 */
package com.dormetor.companion.model

enum class WatchCopyStatus {
    ON_WATCH,
    CHANGED,
    PHONE_ONLY,
}

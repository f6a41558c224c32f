package com.beltara.datacollection.data

/**
 * Lifecycle of a device's activation.
 */
enum class DeviceActivationStatus {
    /** No activation request yet. */
    UNREGISTERED,
    /** Activation request submitted, waiting for a decision. */
    PENDING,
    /** Activation approved. */
    APPROVED,
    /** Activation rejected. */
    REJECTED;

    /**
     * Matching is case-insensitive, so "approved" reads as APPROVED. Empty or unknown strings read
     * as UNREGISTERED instead of throwing.
     */
    companion object {
        /**
         * Matches [raw] against the entry names ignoring case. Unknown or missing values fall back
         * to [UNREGISTERED].
         */
        fun fromStorage(raw: String?): DeviceActivationStatus =
            entries.firstOrNull { it.name.equals(raw, ignoreCase = true) } ?: UNREGISTERED
    }
}

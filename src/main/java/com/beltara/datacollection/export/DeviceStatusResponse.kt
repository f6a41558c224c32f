/*
 * Holds a device's registry record returned by DeviceRegistryClient.
 */
package com.beltara.datacollection.export

data class DeviceStatusResponse(
    val deviceId: String,
    val deviceLabel: String,
    val adminUsername: String,
    val status: String,
    val apiToken: String = "",
)

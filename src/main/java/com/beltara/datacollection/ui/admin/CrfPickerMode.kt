/*
 * Declares two modes for a CRF picker and holds no behaviour of its own.
 */
package com.beltara.datacollection.ui.admin

enum class CrfPickerMode {
COLLECTOR_LAST_USED,
ADMIN_DEVICE_DEFAULT,
}

/*
 * Maps a role string to permissions and a home route by exact, case-sensitive comparison; any role
 * other than ADMIN, RESEARCHER or COLLECTOR gets every permission denied and routes to MainMenu.
 */
package com.beltara.datacollection.data

/** Hak akses per role. */
object UserAccess {
    /**
     * Only COLLECTOR can collect; ADMIN fails this check.
     */
    fun canCollect(role: String): Boolean = role == "COLLECTOR"

    fun canManageUsers(role: String): Boolean = role == "ADMIN"

    fun canReviewDatabase(role: String): Boolean =
        role == "ADMIN" || role == "RESEARCHER"

    fun canGenerateReport(role: String): Boolean =
        role == "ADMIN" || role == "RESEARCHER"

    fun canEditReviewNotes(role: String): Boolean =
        role == "ADMIN" || role == "RESEARCHER"

    fun canManageCrfTemplates(role: String): Boolean =
        role == "ADMIN" || role == "RESEARCHER"

    fun canSetDeviceCrfDefault(role: String): Boolean =
        role == "ADMIN" || role == "RESEARCHER"

    /** Semua role login boleh isi CRF saat merekam pasien. */
    fun canFillCrfDuringCollection(role: String): Boolean =
        role == "COLLECTOR" || role == "ADMIN" || role == "RESEARCHER"

    /**
     * Export and upload are ADMIN-only, unlike the review rights that RESEARCHER shares.
     */
    fun canExportZipOrUpload(role: String): Boolean = role == "ADMIN"

    fun homeRouteName(role: String): String =
        when (role) {
            "ADMIN" -> "AdminHome"
            "RESEARCHER" -> "ResearcherHome"
            else -> "MainMenu"
        }
}

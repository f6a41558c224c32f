package com.beltara.datacollection

import com.beltara.datacollection.data.CrfTemplateRepository

/** Syncs the CRF templates when due and uploads the pending instances. */
class SyncCrfTemplates(
    private val app: BeltaRaApplication,
) {
    suspend operator fun invoke() {
        val repo: CrfTemplateRepository = app.crfTemplateRepository
        // If the sync throws, the pending uploads below are skipped for this call.
        repo.trySyncNowIfDue()
        repo.flushPendingInstanceUploads()
    }
}

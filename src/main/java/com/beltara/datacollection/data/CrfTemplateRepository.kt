/*
 * Keeps a local database cache of form templates in step with a remote service, and stores
 * per-patient form answers that are pushed back to it. syncTemplates pulls the template list under
 * a mutex, replaces the cached rows, and records newly seen ids and the device default in
 * preferences. resolveActiveTemplateId reads those preferences and the cache to pick which
 * template to show. Answers are saved locally first with a fresh update time, then uploaded. An
 * instance counts as uploaded once its upload time catches up with its update time, so unsent
 * edits are retried by flushPendingInstanceUploads.
 */
package com.beltara.datacollection.data

import android.content.Context
import com.beltara.datacollection.data.crf.CrfJson
import com.beltara.datacollection.data.crf.CrfSchemaLogic
import com.beltara.datacollection.data.crf.CrfTemplate
import com.beltara.datacollection.data.local.BeltaRaDatabase
import com.beltara.datacollection.data.local.dao.CrfInstanceLocalDao
import com.beltara.datacollection.data.local.dao.CrfTemplateCacheDao
import com.beltara.datacollection.data.local.entity.CrfInstanceLocalEntity
import com.beltara.datacollection.data.local.entity.CrfTemplateCacheEntity
import com.beltara.datacollection.data.local.entity.PatientEntity
import com.beltara.datacollection.export.CrfTemplateClient
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The context is reduced to the application context before the database is opened, so the activity
 * passed in is not held by this object.
 */
class CrfTemplateRepository(
    context: Context,
    private val prefs: CrfPreferences,
    private val deviceActivationPreferences: DeviceActivationPreferences,
    private val client: CrfTemplateClient = CrfTemplateClient()
) {
    private val appContext = context.applicationContext
    private val db = BeltaRaDatabase.getInstance(appContext)
    private val templateDao = db.crfTemplateCacheDao()
    private val instanceDao = db.crfInstanceLocalDao()
    /**
     * Serialises whole runs of syncTemplates, so two syncs cannot interleave the read of the
     * previous id set with cache and preference writes; setDeviceDefault does not take this lock.
     */
    private val syncMutex = Mutex()

    fun observePublishedTemplates(): Flow<List<CrfTemplate>> =
        templateDao.observePublished().map { rows -> rows.map { it.toModel() } }

    fun observeDeviceDefaultTemplateId(): Flow<String?> = prefs.deviceDefaultTemplateIdFlow

    fun observePendingNewTemplateIds(): Flow<Set<String>> = prefs.pendingNewTemplateIdsFlow

    suspend fun getTemplate(id: String): CrfTemplate? = withContext(Dispatchers.IO) {
        templateDao.getById(id)?.toModel()
    }

    /**
     * Tries four sources in order: this user's last used template, the device default, the cached
     * global default, then the first published row. The first two are used only if their id still
     * has a cached row; otherwise the next source is tried. The result is null when the cache is
     * empty.
     */
    suspend fun resolveActiveTemplateId(userId: String): String? = withContext(Dispatchers.IO) {
        val last = prefs.getLastUsedTemplateId(userId)
        if (last != null && templateDao.getById(last) != null) return@withContext last
        val device = prefs.getDeviceDefaultTemplateId()
        if (device != null && templateDao.getById(device) != null) return@withContext device
        val global = templateDao.getGlobalDefault()?.id
        if (global != null) return@withContext global
        return@withContext templateDao.getPublished().firstOrNull()?.id
    }

    suspend fun trySyncNowIfDue(maxAgeMs: Long = SYNC_INTERVAL_MS): Result<TemplateSyncResult?> =
        withContext(Dispatchers.IO) {
            val last = prefs.getLastSyncAtMs()
            // With the default 1,800,000 ms window, a sync finished 600,000 ms ago gives 600,000 <
            // 1,800,000, so the call returns success(null); a null result means skipped, unlike a
            // sync that returns a result.
            if (System.currentTimeMillis() - last < maxAgeMs) {
                return@withContext Result.success(null)
            }
            syncTemplates()
        }

    suspend fun syncTemplates(): Result<TemplateSyncResult> = withContext(Dispatchers.IO) {
        syncMutex.withLock {
            val deviceId = deviceActivationPreferences.getOrCreateDeviceId()
            // A client failure leaves the method at once with that failure; the cache and
            // preferences stay unchanged, and withLock releases the mutex on this exit.
            val remote = client.syncTemplates(deviceId).getOrElse { return@withContext Result.failure(it) }
            // Read before any upsert, so it holds the ids that were published before this sync and
            // is used below to spot new ones.
            val previous = templateDao.getPublished().map { it.id }.toSet()
            val now = System.currentTimeMillis()
            // Every row gets the same cachedAtMs. A row is marked default if the server flags it,
            // or if its id equals the global default id in the response.
            val entities = remote.items.map { template ->
                CrfTemplateCacheEntity(
                    id = template.id,
                    slug = template.slug,
                    title = template.title,
                    description = template.description,
                    status = template.status,
                    version = template.version,
                    isDefault = template.isDefault || template.id == remote.globalDefaultTemplateId,
                    schemaJson = CrfJson.schemaToJson(template.schema),
                    publishedAtMs = template.publishedAtMs,
                    updatedAtMs = template.updatedAtMs,
                    cachedAtMs = now
                )
            }
            // Rows are written and others pruned only when the server sent at least one template;
            // an empty response leaves the cache as it was.
            if (entities.isNotEmpty()) {
                templateDao.upsertAll(entities)
                templateDao.deleteNotIn(entities.map { it.id })
            }
            val remoteIds = entities.map { it.id }

            // The device default preference is overwritten only when the response carries one; a
            // null keeps the stored value.
            remote.deviceDefaultTemplateId?.let { prefs.setDeviceDefaultTemplateId(it) }

            // An empty previous set means a first sync, so nothing is flagged as new then.
            // Example: previous {a, b} and remote {a, b, c} give [c]; previous {} and remote {a}
            // give [].
            val newIds = remoteIds.filter { it !in previous && previous.isNotEmpty() }
            if (newIds.isNotEmpty()) {
                prefs.addPendingNewTemplateIds(newIds)
            }
            // The sync time is stored only after a successful fetch, so a failed sync is tried
            // again on the next trySyncNowIfDue call.
            prefs.setLastSyncAtMs(now)
            Result.success(
                TemplateSyncResult(
                    newlyAddedIds = newIds,
                    updatedCount = entities.size,
                    deviceDefaultTemplateId = remote.deviceDefaultTemplateId,
                    globalDefaultTemplateId = remote.globalDefaultTemplateId
                )
            )
        }
    }

    /**
     * Accepting makes the template this user's last used one, which resolveActiveTemplateId checks
     * first, and clears its pending flag; declining only clears the flag.
     */
    suspend fun acceptNewTemplate(userId: String, templateId: String) {
        prefs.setLastUsedTemplateId(userId, templateId)
        prefs.removePendingNewTemplateId(templateId)
    }

    suspend fun declineNewTemplate(templateId: String) {
        prefs.removePendingNewTemplateId(templateId)
    }

    suspend fun setLastUsed(userId: String, templateId: String) {
        prefs.setLastUsedTemplateId(userId, templateId)
    }

    /**
     * The server is updated first. The preference and cache change only after it succeeds, and the
     * cached row is refreshed only if one already exists. Only that row is written, so other
     * cached rows keep their isDefault value.
     */
    suspend fun setDeviceDefault(templateId: String): Result<Unit> = withContext(Dispatchers.IO) {
        val deviceId = deviceActivationPreferences.getOrCreateDeviceId()
        val updated = client.setDeviceDefault(deviceId, templateId)
            .getOrElse { return@withContext Result.failure(it) }
        prefs.setDeviceDefaultTemplateId(updated.id)
        val existing = templateDao.getById(updated.id)
        if (existing != null) {
            templateDao.upsertAll(
                listOf(
                    existing.copy(
                        title = updated.title,
                        description = updated.description,
                        version = updated.version,
                        isDefault = true,
                        schemaJson = CrfJson.schemaToJson(updated.schema),
                        updatedAtMs = updated.updatedAtMs,
                        cachedAtMs = System.currentTimeMillis()
                    )
                )
            )
        }
        Result.success(Unit)
    }

    suspend fun loadOrCreateInstance(
        patientId: String,
        template: CrfTemplate,
        patientOverrides: Map<String, Any?>
    ): CrfInstanceLocalEntity = withContext(Dispatchers.IO) {
        // An existing instance is returned untouched; patientOverrides only seed the answers of a
        // newly created one.
        instanceDao.getByPatientTemplate(patientId, template.id)?.let { return@withContext it }
        val answers = mutableMapOf<String, Any?>()
        answers.putAll(patientOverrides)
        val now = System.currentTimeMillis()
        // A new instance starts as DRAFT with uploadedAtEpochMs 0. Since 0 is below
        // updatedAtEpochMs, tryUploadInstance would treat it as not yet sent; this method itself
        // does not upload.
        val entity = CrfInstanceLocalEntity(
            id = UUID.randomUUID().toString(),
            patientId = patientId,
            templateId = template.id,
            templateVersion = template.version,
            templateTitle = template.title,
            answersJson = CrfJson.answersToJson(answers),
            status = "DRAFT",
            completeness = CrfSchemaLogic.completenessPercent(template.schema, answers),
            updatedAtEpochMs = now,
            createdAtEpochMs = now,
            uploadedAtEpochMs = 0L
        )
        instanceDao.upsert(entity)
        entity
    }

    suspend fun saveInstanceAnswers(
        patientId: String,
        template: CrfTemplate,
        answers: Map<String, Any?>,
        status: String = "DRAFT",
        uploadNow: Boolean = true
    ): CrfInstanceLocalEntity = withContext(Dispatchers.IO) {
        val existing = instanceDao.getByPatientTemplate(patientId, template.id)
        val now = System.currentTimeMillis()
        // The id, creation time and upload time carry over from the existing row, while
        // updatedAtEpochMs becomes now. Example: uploaded 1000, saved again at 2000, so 1000 <
        // 2000 and the next upload attempt sends it.
        val entity = CrfInstanceLocalEntity(
            id = existing?.id ?: UUID.randomUUID().toString(),
            patientId = patientId,
            templateId = template.id,
            templateVersion = template.version,
            templateTitle = template.title,
            answersJson = CrfJson.answersToJson(answers),
            status = status,
            completeness = CrfSchemaLogic.completenessPercent(template.schema, answers),
            updatedAtEpochMs = now,
            createdAtEpochMs = existing?.createdAtEpochMs ?: now,
            uploadedAtEpochMs = existing?.uploadedAtEpochMs ?: 0L
        )
        instanceDao.upsert(entity)
        if (uploadNow) {
            tryUploadInstance(entity)
        }
        entity
    }

    /**
     * Each given patient's most recently updated form as a status: 0 % is EMPTY, 100 % COMPLETE and
     * anything between PARTIAL. A patient with no form has no entry.
     */
    suspend fun completenessByPatient(patientIds: List<String>): Map<String, FormCompleteness> =
        withContext(Dispatchers.IO) {
            // distinctBy keeps the first row it meets for each patient, so which row wins depends
            // on the order getForPatients returns.
            instanceDao.getForPatients(patientIds).distinctBy { it.patientId }.associate {
                it.patientId to when {
                    it.completeness <= 0.0 -> FormCompleteness.EMPTY
                    it.completeness >= 100.0 -> FormCompleteness.COMPLETE
                    else -> FormCompleteness.PARTIAL
                }
            }
        }

    /**
     * Uploads one at a time. The count includes rows that tryUploadInstance finds already up to
     * date, since it returns true for them.
     */
    suspend fun flushPendingInstanceUploads(): Int = withContext(Dispatchers.IO) {
        var uploaded = 0
        for (entity in instanceDao.getPendingUploads()) {
            if (tryUploadInstance(entity)) uploaded++
        }
        uploaded
    }

    private suspend fun tryUploadInstance(entity: CrfInstanceLocalEntity): Boolean {
        // Already sent if the upload time has reached the update time; no network call is made.
        if (entity.uploadedAtEpochMs >= entity.updatedAtEpochMs) return true
        val result = client.uploadInstance(
            patientId = entity.patientId,
            templateId = entity.templateId,
            templateVersion = entity.templateVersion,
            templateTitle = entity.templateTitle,
            answersJson = entity.answersJson,
            status = entity.status,
            completeness = entity.completeness,
            clientUpdatedAtMs = entity.updatedAtEpochMs
        )
        return if (result.isSuccess) {
            // The stored upload time is the update time that was sent, not the clock, so any later
            // edit with a newer updatedAtEpochMs becomes pending again. A failed call marks
            // nothing and leaves the row for a later flush.
            instanceDao.markUploaded(entity.id, entity.updatedAtEpochMs)
            true
        } else {
            false
        }
    }

    /**
     * Values are copied as they are, nulls included, so every listed key is present even when the
     * patient field is empty.
     */
    fun patientFieldMap(patient: PatientEntity): Map<String, Any?> = mapOf(
        "name" to patient.name,
        "sex" to patient.sex,
        "city" to patient.city,
        "medicalRecordId" to patient.medicalRecordId,
        "dobEpochDay" to patient.dobEpochDay,
        "weightKg" to patient.weightKg,
        "birthWeightKg" to patient.birthWeightKg,
        "gejalaIds" to patient.gejalaIds,
        "gejalaNotes" to patient.gejalaNotes,
        "motherAge" to patient.motherAge,
        "gestationalWeeks" to patient.gestationalWeeks,
        "deliveryMethod" to patient.deliveryMethod,
        "familyChdHistory" to patient.familyChdHistory,
        "familyChdNotes" to patient.familyChdNotes,
        "maternalConditions" to patient.maternalConditions,
        "maternalConditionNotes" to patient.maternalConditionNotes,
        "heightCm" to patient.heightCm,
        "headCircumferenceCm" to patient.headCircumferenceCm,
        "spo2Percent" to patient.spo2Percent,
        "heartRateBpm" to patient.heartRateBpm,
        "bloodPressureSystolic" to patient.bloodPressureSystolic,
        "bloodPressureDiastolic" to patient.bloodPressureDiastolic,
        "temperatureCelsius" to patient.temperatureCelsius,
        "auscultationPosition" to patient.auscultationPosition,
        "stethoscopeType" to patient.stethoscopeType,
        "roomNoise" to patient.roomNoise,
        "babyState" to patient.babyState,
        "recordingNotes" to patient.recordingNotes,
        "researcherNotes" to patient.researcherNotes
    )

    companion object {
        // 30 × 60 × 1000 = 1,800,000 ms, the default age limit used by trySyncNowIfDue.
        const val SYNC_INTERVAL_MS = 30 * 60 * 1000L

        // The stored schema JSON is parsed again on every call, for each row emitted by
        // observePublishedTemplates and for each getTemplate call.
        fun CrfTemplateCacheEntity.toModel(): CrfTemplate = CrfTemplate(
            id = id,
            slug = slug,
            title = title,
            description = description,
            status = status,
            version = version,
            isDefault = isDefault,
            publishedAtMs = publishedAtMs,
            updatedAtMs = updatedAtMs,
            schema = CrfJson.schemaFromJson(schemaJson)
        )
    }
}

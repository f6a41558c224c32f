/*
 * Keeps the app's local data for stethoscope collection in one place: users and roles, patients,
 * parental consents with signature images, recording sessions and audit rows for note edits, all
 * kept in a Room database, with signature PNGs and audio files under one private files folder. A
 * guided collection is saved by writing the patient first, then the consent, then the recording
 * session, each step using the id returned by the one before. Note edits go through NoteEditPolicy
 * and are written together with their audit rows in one transaction. A one-time cleanup, guarded
 * by a mutex and a shared-preferences flag, removes sessions that MockRecordingDetector flags.
 */
package com.beltara.datacollection.data

import android.content.Context

import androidx.compose.ui.geometry.Offset
import androidx.room.withTransaction

import com.beltara.datacollection.data.local.BeltaRaDatabase
import com.beltara.datacollection.data.local.dao.RecordingSessionListRow
import com.beltara.datacollection.data.local.entity.ConsentEntity
import com.beltara.datacollection.data.local.entity.NoteAuditEntity
import com.beltara.datacollection.data.local.entity.PatientEntity
import com.beltara.datacollection.data.local.entity.RecordingSessionEntity
import com.beltara.datacollection.data.local.entity.UserEntity
import com.beltara.datacollection.util.AgeMonths
import com.beltara.datacollection.util.PasswordHasher
import com.beltara.datacollection.util.SignatureExporter

import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class StetoRepository(context: Context) {

    companion object {
        /**
         * Role strings stored as-is in UserEntity.role; the guarded accounts below are matched by
         * username, not by these roles.
         */
        const val ROLE_COLLECTOR = "COLLECTOR"
        const val ROLE_RESEARCHER = "RESEARCHER"
        const val ROLE_ADMIN = "ADMIN"
        /**
         * Set to true once the mock cleanup has finished, so that later calls return at once.
         */
        private const val PREF_MOCK_REMOVED = "mock_catalog_removed"
        /**
         * Only ever removed here, when the cleanup finishes; this class never writes it.
         */
        private const val PREF_MOCK_DATA_VERSION = "mock_data_version"
    }

    /**
     * The application context is held rather than the caller's, so the repository can outlive an
     * activity that created it.
     */
    private val appContext = context.applicationContext
    private val db = BeltaRaDatabase.getInstance(appContext)

    private val userDao = db.userDao()
    private val patientDao = db.patientDao()
    private val consentDao = db.consentDao()
    private val sessionDao = db.recordingSessionDao()
    private val noteAuditDao = db.noteAuditDao()

    /**
     * Root of every file this class writes; signatures and recordings sit in subfolders, and
     * getExportRootDir hands out this same folder.
     */
    private val filesRoot = File(appContext.filesDir, "beltara")
    private val signaturesDir = File(filesRoot, "signatures")
    private val recordingsDir = File(filesRoot, "recordings")

    /**
     * Private preferences that hold only the cleanup flags, kept apart from any other settings.
     */
    private val seedPrefs = appContext.getSharedPreferences("beltara_seed", Context.MODE_PRIVATE)
    /**
     * Serialises removeMockDataOnce so the read of the flag and its write cannot interleave
     * between callers.
     */
    private val seedLock = Mutex()

    /**
     * Creates the folders before insertConsent or newRecordingFile put files in them; the results
     * of mkdirs are ignored, so a folder that already exists is not an error.
     */
    init {
        filesRoot.mkdirs()
        signaturesDir.mkdirs()
        recordingsDir.mkdirs()
    }

    suspend fun userCount(): Int = withContext(Dispatchers.IO) {
        userDao.count()
    }

    /**
     * Runs the one-time mock cleanup; it creates no users. The mutex stops two concurrent callers
     * from both passing the flag check before it is written.
     */
    suspend fun removeMockDataOnce() = withContext(Dispatchers.IO) {
        seedLock.withLock {
            removeMockExhibitionDataIfNeeded()
        }
    }

    /**
     * The flag is written only after every delete has run, so if a step throws, the next call
     * starts the cleanup again from the top.
     */
    private suspend fun removeMockExhibitionDataIfNeeded() {
        if (seedPrefs.getBoolean(PREF_MOCK_REMOVED, false)) return

        // One-time cleanup of mock sessions and their files.
        val allSessions = sessionDao.getAll()
        // Sessions count as mock only when MockRecordingDetector flags them by their audio path
        // and segment JSON; all other sessions are left alone.
        val mockSessions = allSessions.filter {
            MockRecordingDetector.isMockSession(it.audioFilePath, it.segmentMetaJson)
        }
        // Patient ids are gathered before any delete, because once the session rows are gone they
        // can no longer be read back.
        val affectedPatientIds = mockSessions.map { it.patientId }.toSet()

        // The audio file is deleted before the row, and the Boolean from File.delete is ignored,
        // so a file that is already missing does not stop the row from being removed.
        mockSessions.forEach { session ->
            File(session.audioFilePath).delete()
            sessionDao.deleteById(session.id)
        }

        // Also sweeps stray rec_mock_ files that have no session row; listFiles returns null if
        // the folder cannot be read, and the safe calls then skip the sweep.
        recordingsDir.listFiles()?.filter { it.name.startsWith("rec_mock_") }?.forEach { it.delete() }

        // Remove patients that have no sessions left after the mock rows are gone.
        affectedPatientIds.forEach { patientId ->
            if (sessionDao.countForPatient(patientId) == 0) {
                // Consents go before the patient, so no consent row is left holding the id of a
                // removed patient; a patient who still has a real session is kept along with its
                // consents.
                consentDao.deleteForPatient(patientId)
                patientDao.deleteById(patientId)
            }
        }

        // apply writes the flag in the background; in-memory reads by getBoolean see it at once,
        // so a second locked caller returns early.
        seedPrefs.edit()
            .putBoolean(PREF_MOCK_REMOVED, true)
            .remove(PREF_MOCK_DATA_VERSION)
            .apply()
    }

    /**
     * Idempotent by trimmed username: if a user with that name exists, it is returned as it is,
     * without checking or changing its password or role; for example, a second call with "admin "
     * returns the row made by the first call with "admin".
     */
    suspend fun activateRegisteredAdmin(username: String, password: String): UserEntity =
        withContext(Dispatchers.IO) {
            val uname = username.trim()
            val existing = userDao.getByUsername(uname)
            if (existing != null) return@withContext existing

            val entity = UserEntity(
                id = UUID.randomUUID().toString(),
                username = uname,
                passwordHash = PasswordHasher.hash(password),
                role = ROLE_ADMIN
            )
            userDao.insert(entity)
            entity
        }

    /**
     * A missing user and a wrong password both give null, so a caller cannot tell which check
     * failed.
     */
    suspend fun authenticate(username: String, password: String): UserEntity? =
        withContext(Dispatchers.Default) {
            val user = userDao.getByUsername(username.trim()) ?: return@withContext null
            if (PasswordHasher.verify(password, user.passwordHash)) user else null
        }

    suspend fun getUserByUsername(username: String): UserEntity? =
        userDao.getByUsername(username.trim())

    fun observeUsers(): Flow<List<UserEntity>> = userDao.observeAll()

    suspend fun insertUser(username: String, password: String, role: String) {
        // A taken name (in any letter case) is refused rather than added a second time; the
        // exception carries no message, so the caller shows its own.
        if (userDao.getByUsername(username.trim()) != null) throw IllegalStateException()
        userDao.insert(
            UserEntity(
                id = UUID.randomUUID().toString(),
                username = username.trim(),
                passwordHash = PasswordHasher.hash(password),
                role = role
            )
        )
    }

    /**
     * Users named admin or collector, in any letter case, keep their role; the call then returns
     * without an error, so the caller cannot tell that nothing changed.
     */
    suspend fun updateUserRole(user: UserEntity, newRole: String) {
        if (user.username.equals("admin", ignoreCase = true) ||
            user.username.equals("collector", ignoreCase = true)
        ) {
            return
        }
        userDao.update(user.copy(role = newRole))
    }

    /**
     * Uses the same name guard as updateUserRole: those two accounts are never deleted, and the
     * call gives no sign that it skipped them.
     */
    suspend fun deleteUser(user: UserEntity) {
        if (user.username.equals("admin", ignoreCase = true) ||
            user.username.equals("collector", ignoreCase = true)
        ) {
            return
        }
        userDao.delete(user)
    }

    fun observeRecordingRows(): Flow<List<RecordingSessionListRow>> = sessionDao.observeListRows()

    /**
     * Returns the new random UUID of the patient. Every text field is trimmed before storage and
     * nullable numbers are stored as given, with no range checks.
     */
    suspend fun insertPatient(
        name: String,
        dobText: String,
        sex: String = "",
        city: String = "",
        medicalRecordId: String = "",
        weightKg: Double? = null,
        birthWeightKg: Double? = null,
        gejalaIds: String = "",
        gejalaNotes: String = "",
        motherAge: Int? = null,
        gestationalWeeks: Int? = null,
        deliveryMethod: String = "",
        apgarScore1: Int? = null,
        apgarScore5: Int? = null,
        nicuStay: Boolean? = null,
        nicuDays: Int? = null,
        familyChdHistory: Boolean? = null,
        familyChdNotes: String = "",
        maternalConditions: String = "",
        maternalConditionNotes: String = "",
        heightCm: Double? = null,
        headCircumferenceCm: Double? = null,
        spo2Percent: Int? = null,
        heartRateBpm: Int? = null,
        bloodPressureSystolic: Int? = null,
        bloodPressureDiastolic: Int? = null,
        temperatureCelsius: Double? = null,
        auscultationPosition: String = "",
        stethoscopeType: String = "",
        roomNoise: String = "",
        babyState: String = "",
        recordingNotes: String = ""
    ): String {
        // Needs strict ISO form (four-digit year, two-digit month and day); other text makes parse
        // throw DateTimeParseException before any row is written. The date is stored as an
        // epoch-day count.
        val dob = LocalDate.parse(dobText.trim(), DateTimeFormatter.ISO_LOCAL_DATE)
        val id = UUID.randomUUID().toString()
        patientDao.insert(
            PatientEntity(
                id = id,
                name = name.trim(),
                dobEpochDay = dob.toEpochDay(),
                createdAtEpochMs = System.currentTimeMillis(),
                sex = sex.trim(),
                city = city.trim(),
                medicalRecordId = medicalRecordId.trim(),
                weightKg = weightKg,
                birthWeightKg = birthWeightKg,
                gejalaIds = gejalaIds.trim(),
                gejalaNotes = gejalaNotes.trim(),
                motherAge = motherAge,
                gestationalWeeks = gestationalWeeks,
                deliveryMethod = deliveryMethod.trim(),
                apgarScore1 = apgarScore1,
                apgarScore5 = apgarScore5,
                nicuStay = nicuStay,
                nicuDays = nicuDays,
                familyChdHistory = familyChdHistory,
                familyChdNotes = familyChdNotes.trim(),
                maternalConditions = maternalConditions.trim(),
                maternalConditionNotes = maternalConditionNotes.trim(),
                heightCm = heightCm,
                headCircumferenceCm = headCircumferenceCm,
                spo2Percent = spo2Percent,
                heartRateBpm = heartRateBpm,
                bloodPressureSystolic = bloodPressureSystolic,
                bloodPressureDiastolic = bloodPressureDiastolic,
                temperatureCelsius = temperatureCelsius,
                auscultationPosition = auscultationPosition.trim(),
                stethoscopeType = stethoscopeType.trim(),
                roomNoise = roomNoise.trim(),
                babyState = babyState.trim(),
                recordingNotes = recordingNotes.trim()
            )
        )
        return id
    }

    /** DOB diperkirakan dari umur (tahun + bulan + minggu). */
    suspend fun insertPatientFromAgeMonths(
        name: String,
        ageYears: Int = 1,
        ageMonthsPart: Int = 0,
        ageWeeks: Int = 0,
        sex: String = "",
        city: String = "",
        medicalRecordId: String = "",
        weightKg: Double? = null,
        birthWeightKg: Double? = null,
        gejalaIds: String = "",
        gejalaNotes: String = "",
        motherAge: Int? = null,
        gestationalWeeks: Int? = null,
        deliveryMethod: String = "",
        apgarScore1: Int? = null,
        apgarScore5: Int? = null,
        nicuStay: Boolean? = null,
        nicuDays: Int? = null,
        familyChdHistory: Boolean? = null,
        familyChdNotes: String = "",
        maternalConditions: String = "",
        maternalConditionNotes: String = "",
        heightCm: Double? = null,
        headCircumferenceCm: Double? = null,
        spo2Percent: Int? = null,
        heartRateBpm: Int? = null,
        bloodPressureSystolic: Int? = null,
        bloodPressureDiastolic: Int? = null,
        temperatureCelsius: Double? = null,
        auscultationPosition: String = "",
        stethoscopeType: String = "",
        roomNoise: String = "",
        babyState: String = "",
        recordingNotes: String = "",
        today: LocalDate = LocalDate.now()
    ): String {
        // Turns the age parts into an approximate date of birth through AgeMonths, formats it as
        // ISO text and passes it on, where insertPatient parses it back. The today parameter lets
        // a caller fix the reference date; by default it is the current date.
        val dob = AgeMonths.approximateDob(ageYears, ageMonthsPart, ageWeeks, today).format(DateTimeFormatter.ISO_LOCAL_DATE)
        return insertPatient(
            name, dob, sex, city, medicalRecordId, weightKg, birthWeightKg,
            gejalaIds, gejalaNotes, motherAge, gestationalWeeks, deliveryMethod,
            apgarScore1, apgarScore5, nicuStay, nicuDays, familyChdHistory,
            familyChdNotes, maternalConditions, maternalConditionNotes,
            heightCm, headCircumferenceCm, spo2Percent, heartRateBpm,
            bloodPressureSystolic, bloodPressureDiastolic, temperatureCelsius,
            auscultationPosition, stethoscopeType, roomNoise, babyState, recordingNotes
        )
    }

    /**
     * The PNG is written before the row, so a failing export throws and no consent row is stored;
     * the row keeps the absolute path of that file.
     */
    suspend fun insertConsent(
        patientId: String,
        parentName: String,
        parentPhone: String = "",
        parentDob: LocalDate,
        signatureStrokes: List<List<Offset>>,
        padWidthPx: Int,
        padHeightPx: Int
    ): String {
        val consentId = UUID.randomUUID().toString()
        val file = File(signaturesDir, "$consentId.png")
        // Width and height below 1 become 1, so a pad that reports 0 by 300 is drawn at 1 by 300
        // instead of at a zero size.
        SignatureExporter.exportPng(signatureStrokes, padWidthPx.coerceAtLeast(1), padHeightPx.coerceAtLeast(1), file)

        consentDao.insert(
            ConsentEntity(
                id = consentId,
                patientId = patientId,
                parentName = parentName.trim(),
                parentPhone = parentPhone.trim(),
                parentDobEpochDay = parentDob.toEpochDay(),
                signaturePngPath = file.absolutePath,
                createdAtEpochMs = System.currentTimeMillis()
            )
        )
        return consentId
    }

    suspend fun insertRecordingSession(
        patientId: String,
        recorderUserId: String,
        audioFilePath: String,
        segmentMetaJson: String,
        chdLabel: String? = null
    ): String {
        // error throws IllegalStateException when the patient id is unknown, so no session row can
        // point at a missing patient.
        val patient = patientDao.getById(patientId) ?: error("Patient not found")
        val sessionId = UUID.randomUUID().toString()
        // The patient's name and date of birth are copied into the session row, so the row keeps
        // the values it had at recording time even if the patient is edited later.
        sessionDao.insert(
            RecordingSessionEntity(
                id = sessionId,
                patientId = patientId,
                recorderUserId = recorderUserId,
                recordedAtEpochMs = System.currentTimeMillis(),
                audioFilePath = audioFilePath,
                segmentMetaJson = segmentMetaJson,
                chdLabel = chdLabel,
                patientNameSnapshot = patient.name,
                dobEpochDaySnapshot = patient.dobEpochDay
            )
        )
        return sessionId
    }

    suspend fun saveCollectionSession(
        draft: CollectionDraft,
        recorderUserId: String,
        audioFilePath: String,
        signatureStrokes: List<List<Offset>>,
        padWidthPx: Int,
        padHeightPx: Int
    ): SavedCollection {
        // check throws IllegalStateException with this message before anything is written when the
        // draft is not complete.
        check(draft.canSave()) { "Collection draft is incomplete" }
        // parentDob is nullable on the draft; checkNotNull throws here if it is still null, even
        // after canSave passed.
        val dob = checkNotNull(draft.parentDob)
        val patientId = insertPatientFromAgeMonths(
            name = draft.patientName,
            ageYears = draft.ageYears,
            ageMonthsPart = draft.ageMonthsPart,
            ageWeeks = draft.ageWeeks,
            sex = draft.sex,
            city = draft.city,
            medicalRecordId = draft.medicalRecordId,
            weightKg = draft.parsedWeightKg(),
            birthWeightKg = draft.parsedBirthWeightKg(),
            gejalaIds = draft.encodedGejalaIds(),
            gejalaNotes = draft.trimmedGejalaNotes(),
            motherAge = draft.parsedMotherAge(),
            gestationalWeeks = draft.parsedGestationalWeeks(),
            deliveryMethod = draft.deliveryMethod,
            apgarScore1 = draft.parsedApgar1(),
            apgarScore5 = draft.parsedApgar5(),
            nicuStay = draft.nicuStay,
            nicuDays = draft.parsedNicuDays(),
            familyChdHistory = draft.familyChdHistory,
            familyChdNotes = draft.trimmedFamilyChdNotes(),
            maternalConditions = draft.encodedMaternalConditionIds(),
            maternalConditionNotes = draft.trimmedMaternalConditionNotes(),
            heightCm = draft.parsedHeightCm(),
            headCircumferenceCm = draft.parsedHeadCircumCm(),
            spo2Percent = draft.parsedSpo2(),
            heartRateBpm = draft.parsedHeartRate(),
            bloodPressureSystolic = draft.parsedBpSystolic(),
            bloodPressureDiastolic = draft.parsedBpDiastolic(),
            temperatureCelsius = draft.parsedTemperature(),
            auscultationPosition = draft.auscultationPosition,
            stethoscopeType = draft.stethoscopeType,
            roomNoise = draft.roomNoise,
            babyState = draft.babyState,
            recordingNotes = draft.trimmedRecordingNotes()
        )
        insertConsent(
            patientId = patientId,
            parentName = draft.parentName,
            parentPhone = draft.parentPhone,
            parentDob = dob,
            signatureStrokes = signatureStrokes,
            padWidthPx = padWidthPx,
            padHeightPx = padHeightPx
        )
        // Builds the starting segment JSON by hand: chdPositive true gives sessionLabel ABNORMAL,
        // while false or null gives NORMAL, for example
        // {"segments":[],"sessionLabel":"NORMAL","source":"collection"}.
        val defaultSegMeta = "{\"segments\":[],\"sessionLabel\":\"" +
            (if (draft.chdPositive == true) "ABNORMAL" else "NORMAL") +
            "\",\"source\":\"collection\"}"
        // The CHD label stored on the session comes from draft.chdStorageLabel, apart from the
        // sessionLabel text inside the JSON.
        val sessionId = insertRecordingSession(
            patientId = patientId,
            recorderUserId = recorderUserId,
            audioFilePath = audioFilePath,
            segmentMetaJson = defaultSegMeta,
            chdLabel = draft.chdStorageLabel()
        )
        return SavedCollection(sessionId = sessionId, patientId = patientId)
    }

    suspend fun updateSessionChd(sessionId: String, label: String) {
        sessionDao.updateChd(sessionId, label)
    }

    suspend fun getPatient(patientId: String) = withContext(Dispatchers.IO) {
        patientDao.getById(patientId)
    }

    fun observeNoteAuditsForPatient(patientId: String) =
        noteAuditDao.observeForPatient(patientId)

    fun observeAllNoteAudits() = noteAuditDao.observeAll()

    suspend fun getAllNoteAudits() = withContext(Dispatchers.IO) {
        noteAuditDao.getAll()
    }

    /**
     * Each field goes through NoteEditPolicy, which decides the value to keep and whether an empty
     * entry was refused; the result reports those flags so the caller can tell the user.
     */
    suspend fun updatePatientReviewNotes(
        patientId: String,
        editorUsername: String,
        recordingNotes: String,
        researcherNotes: String
    ): NoteUpdateResult = withContext(Dispatchers.IO) {
        val current = patientDao.getById(patientId) ?: error("Patient not found")
        val recordingDecision = NoteEditPolicy.decide(current.recordingNotes, recordingNotes)
        val researcherDecision = NoteEditPolicy.decide(current.researcherNotes, researcherNotes)
        // When neither field changed, nothing is written and no audit row is added; the accepted
        // values are still returned with anyChanged false.
        if (!recordingDecision.changed && !researcherDecision.changed) {
            return@withContext NoteUpdateResult(
                recordingNotes = recordingDecision.acceptedValue,
                researcherNotes = researcherDecision.acceptedValue,
                recordingRejectedEmpty = recordingDecision.rejectedEmpty,
                researcherRejectedEmpty = researcherDecision.rejectedEmpty,
                anyChanged = false
            )
        }
        // One timestamp is shared, so both audit rows of a single save carry the same edit time.
        val now = System.currentTimeMillis()
        // The patient update and its audit rows commit or roll back together, so a stored note
        // never differs from its audit trail.
        db.withTransaction {
            // Both fields are written even when only one changed; the unchanged one is written
            // with its accepted value.
            patientDao.update(
                current.copy(
                    recordingNotes = recordingDecision.acceptedValue,
                    researcherNotes = researcherDecision.acceptedValue
                )
            )
            // Only a changed field gets an audit row, which records the value before the edit and
            // the accepted value after it.
            if (recordingDecision.changed) {
                noteAuditDao.insert(
                    NoteAuditEntity(
                        id = UUID.randomUUID().toString(),
                        patientId = patientId,
                        editorUsername = editorUsername.trim(),
                        field = "recordingNotes",
                        oldValue = current.recordingNotes,
                        newValue = recordingDecision.acceptedValue,
                        editedAtEpochMs = now
                    )
                )
            }
            if (researcherDecision.changed) {
                noteAuditDao.insert(
                    NoteAuditEntity(
                        id = UUID.randomUUID().toString(),
                        patientId = patientId,
                        editorUsername = editorUsername.trim(),
                        field = "researcherNotes",
                        oldValue = current.researcherNotes,
                        newValue = researcherDecision.acceptedValue,
                        editedAtEpochMs = now
                    )
                )
            }
        }
        NoteUpdateResult(
            recordingNotes = recordingDecision.acceptedValue,
            researcherNotes = researcherDecision.acceptedValue,
            recordingRejectedEmpty = recordingDecision.rejectedEmpty,
            researcherRejectedEmpty = researcherDecision.rejectedEmpty,
            anyChanged = true
        )
    }

    /**
     * anyChanged false means no database write took place; the two rejected flags report fields
     * whose empty input NoteEditPolicy refused.
     */
    data class NoteUpdateResult(
        val recordingNotes: String,
        val researcherNotes: String,
        val recordingRejectedEmpty: Boolean,
        val researcherRejectedEmpty: Boolean,
        val anyChanged: Boolean
    )

    /**
     * Returns both ids from saveCollectionSession so the caller can open the new session or
     * patient.
     */
    data class SavedCollection(
        val sessionId: String,
        val patientId: String
    )

    /**
     * Only builds a path named from the current time in milliseconds; no file is created, and the
     * recorder that gets the path writes to it.
     */
    fun newRecordingFile(): File =
        File(recordingsDir, "rec_${System.currentTimeMillis()}.wav")

    /**
     * Creates a new patient named Patient for every call, with a date of birth from
     * AgeMonths.approximateDob(12, today), and then records the session against that new patient.
     */
    suspend fun insertScreeningSession(
        recorderUserId: String,
        audioFilePath: String,
        segmentMetaJson: String,
        chdLabel: String?
    ): String {
        val autoPatient = AgeMonths.approximateDob(12, LocalDate.now())
        val patientId = insertPatient(
            name = "Patient",
            dobText = autoPatient.format(DateTimeFormatter.ISO_LOCAL_DATE)
        )
        return insertRecordingSession(patientId, recorderUserId, audioFilePath, segmentMetaJson, chdLabel)
    }

    /**
     * Path of the Room database file named beltara.db in the app's database folder; the File is
     * returned even if that file does not exist yet.
     */
    fun getDatabaseFile(): File = appContext.getDatabasePath("beltara.db")

    fun getExportRootDir(): File = filesRoot

}

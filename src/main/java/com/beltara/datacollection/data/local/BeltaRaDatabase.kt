/*
 * Declares the Room database over seven entity tables and hands out one shared instance per
 * process, from which each of the seven DAOs is obtained. Callers go through getInstance, which
 * builds the database on first use from the application context and reuses that same object
 * afterwards.
 */
package com.beltara.datacollection.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.beltara.datacollection.data.local.dao.ConsentDao
import com.beltara.datacollection.data.local.dao.CrfInstanceLocalDao
import com.beltara.datacollection.data.local.dao.CrfTemplateCacheDao
import com.beltara.datacollection.data.local.dao.NoteAuditDao
import com.beltara.datacollection.data.local.dao.PatientDao
import com.beltara.datacollection.data.local.dao.RecordingSessionDao
import com.beltara.datacollection.data.local.dao.UserDao
import com.beltara.datacollection.data.local.entity.ConsentEntity
import com.beltara.datacollection.data.local.entity.CrfInstanceLocalEntity
import com.beltara.datacollection.data.local.entity.CrfTemplateCacheEntity
import com.beltara.datacollection.data.local.entity.NoteAuditEntity
import com.beltara.datacollection.data.local.entity.PatientEntity
import com.beltara.datacollection.data.local.entity.RecordingSessionEntity
import com.beltara.datacollection.data.local.entity.UserEntity

/**
 * No migrations are supplied, so raising this version makes Room drop and recreate every table
 * through the destructive fallback in getInstance, losing all local data.
 */
@Database(
    entities = [
        UserEntity::class,
        PatientEntity::class,
        ConsentEntity::class,
        RecordingSessionEntity::class,
        NoteAuditEntity::class,
        CrfTemplateCacheEntity::class,
        CrfInstanceLocalEntity::class
    ],
    version = 2,
    exportSchema = false
)
abstract class BeltaRaDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun patientDao(): PatientDao
    abstract fun consentDao(): ConsentDao
    abstract fun recordingSessionDao(): RecordingSessionDao
    abstract fun noteAuditDao(): NoteAuditDao
    abstract fun crfTemplateCacheDao(): CrfTemplateCacheDao
    abstract fun crfInstanceLocalDao(): CrfInstanceLocalDao

    companion object {
        /**
         * Volatile makes an instance written by one thread visible to threads that read it outside
         * the lock.
         */
        @Volatile
        private var INSTANCE: BeltaRaDatabase? = null

        fun getInstance(context: Context): BeltaRaDatabase {
            // Double-checked: the second null check inside the lock stops two threads that both
            // saw null from each building a database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    BeltaRaDatabase::class.java,
                    DB_NAME
                )
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { INSTANCE = it }
            }
        }

        private const val DB_NAME = "beltara.db"
    }
}

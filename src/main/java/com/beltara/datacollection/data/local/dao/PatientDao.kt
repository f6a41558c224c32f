/*
 * Stores, loads and deletes patient rows by id.
 */
package com.beltara.datacollection.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.beltara.datacollection.data.local.entity.PatientEntity

@Dao
interface PatientDao {
    /**
     * REPLACE overwrites a patient whose key already exists, whereas update changes only an
     * existing row and does nothing when none matches.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(patient: PatientEntity)

    @Update
    suspend fun update(patient: PatientEntity)

    @Query("SELECT * FROM patients WHERE id = :id")
    suspend fun getById(id: String): PatientEntity?

    @Query("DELETE FROM patients WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM patients")
    suspend fun deleteAll()
}

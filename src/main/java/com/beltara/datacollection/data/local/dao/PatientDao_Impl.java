/*
 * Implements PatientDao on a Room database by mapping PatientEntity objects to rows of the
 * `patients` table and back. Each write (insert, update, deleteById, deleteAll) is a suspending
 * call run through CoroutinesRoom.execute, and it wraps one statement in beginTransaction,
 * setTransactionSuccessful and endTransaction, so a thrown error rolls the write back. The insert
 * and update binders fill the same 35 columns in one fixed order that must match the column lists
 * in their SQL. Absent numbers and booleans become SQL NULL, and booleans are stored as 1 or 0.
 * getById reads the columns back by name and rebuilds an entity, or returns null when no row
 * matches.
 */
package com.beltara.datacollection.data.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.beltara.datacollection.data.local.entity.PatientEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * The class holds only final references set in the constructor. All per-call state, such as
 * cursors, bound statements and results, lives inside each method's Callable.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PatientDao_Impl implements PatientDao {
  // Every statement and transaction runs against this database. It is passed into each adapter and
  // shared statement so they compile and execute against it.
  private final RoomDatabase __db;

  // Builds, binds and runs the INSERT for one entity. Only insert uses it.
  private final EntityInsertionAdapter<PatientEntity> __insertionAdapterOfPatientEntity;

  // Runs the UPDATE keyed on id. Its handle() binds the entity and executes the statement. Only
  // update uses it.
  private final EntityDeletionOrUpdateAdapter<PatientEntity> __updateAdapterOfPatientEntity;

  // Reusable DELETE-by-id statement. acquire() hands out the compiled statement and release()
  // gives it back, so each acquire must be paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Reusable statement that empties the table. It needs the same acquire and release pairing as
  // the by-id delete.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Creates all four statement holders up front. Their SQL is only requested when a statement is
  // first acquired, so construction runs no query against the database.
  public PatientDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPatientEntity = new EntityInsertionAdapter<PatientEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The 35 columns and 35 placeholders line up by position with the bind indexes below:
        // index 1 is `id` and index 35 is `researcherNotes`. Adding a column means changing this
        // list, the VALUES count and bind together. OR ABORT makes a constraint violation fail the
        // statement and throw, which leaves the caller's transaction unmarked so it rolls back.
        return "INSERT OR ABORT INTO `patients` (`id`,`name`,`dobEpochDay`,`createdAtEpochMs`,`sex`,`city`,`medicalRecordId`,`weightKg`,`birthWeightKg`,`gejalaIds`,`gejalaNotes`,`motherAge`,`gestationalWeeks`,`deliveryMethod`,`apgarScore1`,`apgarScore5`,`nicuStay`,`nicuDays`,`familyChdHistory`,`familyChdNotes`,`maternalConditions`,`maternalConditionNotes`,`heightCm`,`headCircumferenceCm`,`spo2Percent`,`heartRateBpm`,`bloodPressureSystolic`,`bloodPressureDiastolic`,`temperatureCelsius`,`auscultationPosition`,`stethoscopeType`,`roomNoise`,`babyState`,`recordingNotes`,`researcherNotes`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills every placeholder on each call, including explicit NULLs. Because the statement is
      // reused between inserts, no index is left holding whatever the previous entity bound.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PatientEntity entity) {
        // String and primitive columns are bound without a null check. The entity getters for
        // these columns must therefore return non-null values, because bindString does not accept
        // null.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getName());
        statement.bindLong(3, entity.getDobEpochDay());
        statement.bindLong(4, entity.getCreatedAtEpochMs());
        statement.bindString(5, entity.getSex());
        statement.bindString(6, entity.getCity());
        statement.bindString(7, entity.getMedicalRecordId());
        // Nullable numeric columns bind SQL NULL when the getter returns null. Otherwise the boxed
        // value is unboxed into bindDouble or bindLong. This relies on the getter returning the
        // same value both times it is called.
        if (entity.getWeightKg() == null) {
          statement.bindNull(8);
        } else {
          statement.bindDouble(8, entity.getWeightKg());
        }
        if (entity.getBirthWeightKg() == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, entity.getBirthWeightKg());
        }
        statement.bindString(10, entity.getGejalaIds());
        statement.bindString(11, entity.getGejalaNotes());
        if (entity.getMotherAge() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getMotherAge());
        }
        if (entity.getGestationalWeeks() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getGestationalWeeks());
        }
        statement.bindString(14, entity.getDeliveryMethod());
        if (entity.getApgarScore1() == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, entity.getApgarScore1());
        }
        if (entity.getApgarScore5() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.getApgarScore5());
        }
        // Booleans are stored as integers: true binds 1, false binds 0 and null binds NULL. That
        // gives three distinct stored states, which getById maps back.
        final Integer _tmp;
        if (entity.getNicuStay() == null) {
          _tmp = null;
        } else {
          _tmp = entity.getNicuStay() ? 1 : 0;
        }
        if (_tmp == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, _tmp);
        }
        if (entity.getNicuDays() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.getNicuDays());
        }
        final Integer _tmp_1;
        if (entity.getFamilyChdHistory() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = entity.getFamilyChdHistory() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, _tmp_1);
        }
        statement.bindString(20, entity.getFamilyChdNotes());
        statement.bindString(21, entity.getMaternalConditions());
        statement.bindString(22, entity.getMaternalConditionNotes());
        if (entity.getHeightCm() == null) {
          statement.bindNull(23);
        } else {
          statement.bindDouble(23, entity.getHeightCm());
        }
        if (entity.getHeadCircumferenceCm() == null) {
          statement.bindNull(24);
        } else {
          statement.bindDouble(24, entity.getHeadCircumferenceCm());
        }
        if (entity.getSpo2Percent() == null) {
          statement.bindNull(25);
        } else {
          statement.bindLong(25, entity.getSpo2Percent());
        }
        if (entity.getHeartRateBpm() == null) {
          statement.bindNull(26);
        } else {
          statement.bindLong(26, entity.getHeartRateBpm());
        }
        if (entity.getBloodPressureSystolic() == null) {
          statement.bindNull(27);
        } else {
          statement.bindLong(27, entity.getBloodPressureSystolic());
        }
        if (entity.getBloodPressureDiastolic() == null) {
          statement.bindNull(28);
        } else {
          statement.bindLong(28, entity.getBloodPressureDiastolic());
        }
        if (entity.getTemperatureCelsius() == null) {
          statement.bindNull(29);
        } else {
          statement.bindDouble(29, entity.getTemperatureCelsius());
        }
        // The trailing text columns bind last, at indexes 30 through 35, matching the end of the
        // column list.
        statement.bindString(30, entity.getAuscultationPosition());
        statement.bindString(31, entity.getStethoscopeType());
        statement.bindString(32, entity.getRoomNoise());
        statement.bindString(33, entity.getBabyState());
        statement.bindString(34, entity.getRecordingNotes());
        statement.bindString(35, entity.getResearcherNotes());
      }
    };
    // Uses the same column order as the insert adapter, plus a 36th placeholder for the WHERE
    // clause.
    this.__updateAdapterOfPatientEntity = new EntityDeletionOrUpdateAdapter<PatientEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // `id` appears both in SET and in WHERE, and both are bound from getId(). An update
        // therefore rewrites the row in place and cannot change its key. An entity whose id
        // matches no row updates nothing and raises no error.
        return "UPDATE OR ABORT `patients` SET `id` = ?,`name` = ?,`dobEpochDay` = ?,`createdAtEpochMs` = ?,`sex` = ?,`city` = ?,`medicalRecordId` = ?,`weightKg` = ?,`birthWeightKg` = ?,`gejalaIds` = ?,`gejalaNotes` = ?,`motherAge` = ?,`gestationalWeeks` = ?,`deliveryMethod` = ?,`apgarScore1` = ?,`apgarScore5` = ?,`nicuStay` = ?,`nicuDays` = ?,`familyChdHistory` = ?,`familyChdNotes` = ?,`maternalConditions` = ?,`maternalConditionNotes` = ?,`heightCm` = ?,`headCircumferenceCm` = ?,`spo2Percent` = ?,`heartRateBpm` = ?,`bloodPressureSystolic` = ?,`bloodPressureDiastolic` = ?,`temperatureCelsius` = ?,`auscultationPosition` = ?,`stethoscopeType` = ?,`roomNoise` = ?,`babyState` = ?,`recordingNotes` = ?,`researcherNotes` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PatientEntity entity) {
        // Indexes 1 to 35 mirror the insert binding exactly, so a change to either binder must be
        // made to both.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getName());
        statement.bindLong(3, entity.getDobEpochDay());
        statement.bindLong(4, entity.getCreatedAtEpochMs());
        statement.bindString(5, entity.getSex());
        statement.bindString(6, entity.getCity());
        statement.bindString(7, entity.getMedicalRecordId());
        if (entity.getWeightKg() == null) {
          statement.bindNull(8);
        } else {
          statement.bindDouble(8, entity.getWeightKg());
        }
        if (entity.getBirthWeightKg() == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, entity.getBirthWeightKg());
        }
        statement.bindString(10, entity.getGejalaIds());
        statement.bindString(11, entity.getGejalaNotes());
        if (entity.getMotherAge() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getMotherAge());
        }
        if (entity.getGestationalWeeks() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getGestationalWeeks());
        }
        statement.bindString(14, entity.getDeliveryMethod());
        if (entity.getApgarScore1() == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, entity.getApgarScore1());
        }
        if (entity.getApgarScore5() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.getApgarScore5());
        }
        // Booleans get the same true-to-1, false-to-0, null-to-NULL conversion as in the insert
        // binder.
        final Integer _tmp;
        if (entity.getNicuStay() == null) {
          _tmp = null;
        } else {
          _tmp = entity.getNicuStay() ? 1 : 0;
        }
        if (_tmp == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, _tmp);
        }
        if (entity.getNicuDays() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.getNicuDays());
        }
        final Integer _tmp_1;
        if (entity.getFamilyChdHistory() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = entity.getFamilyChdHistory() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, _tmp_1);
        }
        statement.bindString(20, entity.getFamilyChdNotes());
        statement.bindString(21, entity.getMaternalConditions());
        statement.bindString(22, entity.getMaternalConditionNotes());
        if (entity.getHeightCm() == null) {
          statement.bindNull(23);
        } else {
          statement.bindDouble(23, entity.getHeightCm());
        }
        if (entity.getHeadCircumferenceCm() == null) {
          statement.bindNull(24);
        } else {
          statement.bindDouble(24, entity.getHeadCircumferenceCm());
        }
        if (entity.getSpo2Percent() == null) {
          statement.bindNull(25);
        } else {
          statement.bindLong(25, entity.getSpo2Percent());
        }
        if (entity.getHeartRateBpm() == null) {
          statement.bindNull(26);
        } else {
          statement.bindLong(26, entity.getHeartRateBpm());
        }
        if (entity.getBloodPressureSystolic() == null) {
          statement.bindNull(27);
        } else {
          statement.bindLong(27, entity.getBloodPressureSystolic());
        }
        if (entity.getBloodPressureDiastolic() == null) {
          statement.bindNull(28);
        } else {
          statement.bindLong(28, entity.getBloodPressureDiastolic());
        }
        if (entity.getTemperatureCelsius() == null) {
          statement.bindNull(29);
        } else {
          statement.bindDouble(29, entity.getTemperatureCelsius());
        }
        statement.bindString(30, entity.getAuscultationPosition());
        statement.bindString(31, entity.getStethoscopeType());
        statement.bindString(32, entity.getRoomNoise());
        statement.bindString(33, entity.getBabyState());
        statement.bindString(34, entity.getRecordingNotes());
        statement.bindString(35, entity.getResearcherNotes());
        // Index 36 feeds WHERE `id` = ?, which selects the row to overwrite.
        statement.bindString(36, entity.getId());
      }
    };
    // Has a single placeholder, bound on each call in deleteById. An id with no matching row
    // deletes nothing.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM patients WHERE id = ?";
        return _query;
      }
    };
    // Has no placeholders, so nothing is bound before it runs. It removes every row in the table.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM patients";
        return _query;
      }
    };
  }

  // Suspends until the row is written. The true flag routes the Callable through Room's
  // transaction path, and the explicit transaction inside makes the single insert commit or roll
  // back as one unit.
  @Override
  public Object insert(final PatientEntity patient, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The order matters: begin, write, mark successful, then end in finally. If insert throws,
        // setTransactionSuccessful is skipped, and endTransaction rolls the write back before the
        // exception reaches the caller.
        __db.beginTransaction();
        try {
          __insertionAdapterOfPatientEntity.insert(patient);
          __db.setTransactionSuccessful();
          // Unit.INSTANCE is the empty result that the Continuation-based suspending signature
          // expects.
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Uses the same transaction pattern as insert. The Unit result carries no count of changed rows,
  // so a caller cannot tell from it whether the id existed.
  @Override
  public Object update(final PatientEntity patient, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle() binds the entity through the update adapter's bind and executes the UPDATE
          // once.
          __updateAdapterOfPatientEntity.handle(patient);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes the row whose id equals the argument. A missing id removes nothing, and the call still
  // completes normally.
  @Override
  public Object deleteById(final String id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The shared statement is acquired before binding and released in the outer finally, after
        // the transaction has ended. It therefore goes back to its holder whether the delete
        // inside the try succeeded or threw.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        // Binds the caller's id to the only placeholder; index 1 is the first `?`.
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of affected rows, which this method discards.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Gives the statement back for later deletes. Without this release the holder would
          // still count it as in use, and each later acquire would compile a fresh statement
          // instead of reusing this one.
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, $completion);
  }

  // Clears the whole table in one transaction. It nests acquire, transaction and release the same
  // way as deleteById, but binds nothing.
  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            // One statement removes all rows, so a rollback after a thrown error restores them all
            // together.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  // The false flag means no transaction wraps the SELECT. The method returns null rather than
  // throwing when no row has this id.
  @Override
  public Object getById(final String id, final Continuation<? super PatientEntity> $completion) {
    final String _sql = "SELECT * FROM patients WHERE id = ?";
    // Takes a pooled query object sized for one argument. It is released in the finally inside
    // call, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound here, before the Callable runs, so the value is fixed into the query when
    // getById is called.
    _statement.bindString(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PatientEntity>() {
      @Override
      @Nullable
      public PatientEntity call() throws Exception {
        // The false argument tells DBUtil not to copy the cursor into memory, and null passes no
        // cancellation signal to the query itself.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are located by name rather than by position, so the column order of SELECT *
          // does not matter. A column missing from the table makes getColumnIndexOrThrow throw
          // before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDobEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "dobEpochDay");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfMedicalRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "medicalRecordId");
          final int _cursorIndexOfWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "weightKg");
          final int _cursorIndexOfBirthWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "birthWeightKg");
          final int _cursorIndexOfGejalaIds = CursorUtil.getColumnIndexOrThrow(_cursor, "gejalaIds");
          final int _cursorIndexOfGejalaNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "gejalaNotes");
          final int _cursorIndexOfMotherAge = CursorUtil.getColumnIndexOrThrow(_cursor, "motherAge");
          final int _cursorIndexOfGestationalWeeks = CursorUtil.getColumnIndexOrThrow(_cursor, "gestationalWeeks");
          final int _cursorIndexOfDeliveryMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryMethod");
          final int _cursorIndexOfApgarScore1 = CursorUtil.getColumnIndexOrThrow(_cursor, "apgarScore1");
          final int _cursorIndexOfApgarScore5 = CursorUtil.getColumnIndexOrThrow(_cursor, "apgarScore5");
          final int _cursorIndexOfNicuStay = CursorUtil.getColumnIndexOrThrow(_cursor, "nicuStay");
          final int _cursorIndexOfNicuDays = CursorUtil.getColumnIndexOrThrow(_cursor, "nicuDays");
          final int _cursorIndexOfFamilyChdHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "familyChdHistory");
          final int _cursorIndexOfFamilyChdNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "familyChdNotes");
          final int _cursorIndexOfMaternalConditions = CursorUtil.getColumnIndexOrThrow(_cursor, "maternalConditions");
          final int _cursorIndexOfMaternalConditionNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "maternalConditionNotes");
          final int _cursorIndexOfHeightCm = CursorUtil.getColumnIndexOrThrow(_cursor, "heightCm");
          final int _cursorIndexOfHeadCircumferenceCm = CursorUtil.getColumnIndexOrThrow(_cursor, "headCircumferenceCm");
          final int _cursorIndexOfSpo2Percent = CursorUtil.getColumnIndexOrThrow(_cursor, "spo2Percent");
          final int _cursorIndexOfHeartRateBpm = CursorUtil.getColumnIndexOrThrow(_cursor, "heartRateBpm");
          final int _cursorIndexOfBloodPressureSystolic = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodPressureSystolic");
          final int _cursorIndexOfBloodPressureDiastolic = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodPressureDiastolic");
          final int _cursorIndexOfTemperatureCelsius = CursorUtil.getColumnIndexOrThrow(_cursor, "temperatureCelsius");
          final int _cursorIndexOfAuscultationPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "auscultationPosition");
          final int _cursorIndexOfStethoscopeType = CursorUtil.getColumnIndexOrThrow(_cursor, "stethoscopeType");
          final int _cursorIndexOfRoomNoise = CursorUtil.getColumnIndexOrThrow(_cursor, "roomNoise");
          final int _cursorIndexOfBabyState = CursorUtil.getColumnIndexOrThrow(_cursor, "babyState");
          final int _cursorIndexOfRecordingNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "recordingNotes");
          final int _cursorIndexOfResearcherNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "researcherNotes");
          final PatientEntity _result;
          // Only the first row is read. An empty cursor yields null, and any further rows that
          // match the id are ignored.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final long _tmpDobEpochDay;
            _tmpDobEpochDay = _cursor.getLong(_cursorIndexOfDobEpochDay);
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            final String _tmpSex;
            _tmpSex = _cursor.getString(_cursorIndexOfSex);
            final String _tmpCity;
            _tmpCity = _cursor.getString(_cursorIndexOfCity);
            final String _tmpMedicalRecordId;
            _tmpMedicalRecordId = _cursor.getString(_cursorIndexOfMedicalRecordId);
            final Double _tmpWeightKg;
            // isNull is checked first because getDouble and getInt would return a number for a
            // NULL cell. That would turn a missing measurement into a real-looking zero.
            if (_cursor.isNull(_cursorIndexOfWeightKg)) {
              _tmpWeightKg = null;
            } else {
              _tmpWeightKg = _cursor.getDouble(_cursorIndexOfWeightKg);
            }
            final Double _tmpBirthWeightKg;
            if (_cursor.isNull(_cursorIndexOfBirthWeightKg)) {
              _tmpBirthWeightKg = null;
            } else {
              _tmpBirthWeightKg = _cursor.getDouble(_cursorIndexOfBirthWeightKg);
            }
            final String _tmpGejalaIds;
            _tmpGejalaIds = _cursor.getString(_cursorIndexOfGejalaIds);
            final String _tmpGejalaNotes;
            _tmpGejalaNotes = _cursor.getString(_cursorIndexOfGejalaNotes);
            final Integer _tmpMotherAge;
            if (_cursor.isNull(_cursorIndexOfMotherAge)) {
              _tmpMotherAge = null;
            } else {
              _tmpMotherAge = _cursor.getInt(_cursorIndexOfMotherAge);
            }
            final Integer _tmpGestationalWeeks;
            if (_cursor.isNull(_cursorIndexOfGestationalWeeks)) {
              _tmpGestationalWeeks = null;
            } else {
              _tmpGestationalWeeks = _cursor.getInt(_cursorIndexOfGestationalWeeks);
            }
            final String _tmpDeliveryMethod;
            _tmpDeliveryMethod = _cursor.getString(_cursorIndexOfDeliveryMethod);
            final Integer _tmpApgarScore1;
            if (_cursor.isNull(_cursorIndexOfApgarScore1)) {
              _tmpApgarScore1 = null;
            } else {
              _tmpApgarScore1 = _cursor.getInt(_cursorIndexOfApgarScore1);
            }
            final Integer _tmpApgarScore5;
            if (_cursor.isNull(_cursorIndexOfApgarScore5)) {
              _tmpApgarScore5 = null;
            } else {
              _tmpApgarScore5 = _cursor.getInt(_cursorIndexOfApgarScore5);
            }
            // Boolean columns are read back through an Integer. NULL stays null, 0 becomes false
            // and any other value becomes true, so a stored 2 reads as true.
            final Boolean _tmpNicuStay;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfNicuStay)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfNicuStay);
            }
            if (_tmp == null) {
              _tmpNicuStay = null;
            } else {
              _tmpNicuStay = _tmp != 0;
            }
            final Integer _tmpNicuDays;
            if (_cursor.isNull(_cursorIndexOfNicuDays)) {
              _tmpNicuDays = null;
            } else {
              _tmpNicuDays = _cursor.getInt(_cursorIndexOfNicuDays);
            }
            final Boolean _tmpFamilyChdHistory;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfFamilyChdHistory)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfFamilyChdHistory);
            }
            if (_tmp_1 == null) {
              _tmpFamilyChdHistory = null;
            } else {
              _tmpFamilyChdHistory = _tmp_1 != 0;
            }
            final String _tmpFamilyChdNotes;
            _tmpFamilyChdNotes = _cursor.getString(_cursorIndexOfFamilyChdNotes);
            final String _tmpMaternalConditions;
            _tmpMaternalConditions = _cursor.getString(_cursorIndexOfMaternalConditions);
            final String _tmpMaternalConditionNotes;
            _tmpMaternalConditionNotes = _cursor.getString(_cursorIndexOfMaternalConditionNotes);
            final Double _tmpHeightCm;
            if (_cursor.isNull(_cursorIndexOfHeightCm)) {
              _tmpHeightCm = null;
            } else {
              _tmpHeightCm = _cursor.getDouble(_cursorIndexOfHeightCm);
            }
            final Double _tmpHeadCircumferenceCm;
            if (_cursor.isNull(_cursorIndexOfHeadCircumferenceCm)) {
              _tmpHeadCircumferenceCm = null;
            } else {
              _tmpHeadCircumferenceCm = _cursor.getDouble(_cursorIndexOfHeadCircumferenceCm);
            }
            final Integer _tmpSpo2Percent;
            if (_cursor.isNull(_cursorIndexOfSpo2Percent)) {
              _tmpSpo2Percent = null;
            } else {
              _tmpSpo2Percent = _cursor.getInt(_cursorIndexOfSpo2Percent);
            }
            final Integer _tmpHeartRateBpm;
            if (_cursor.isNull(_cursorIndexOfHeartRateBpm)) {
              _tmpHeartRateBpm = null;
            } else {
              _tmpHeartRateBpm = _cursor.getInt(_cursorIndexOfHeartRateBpm);
            }
            final Integer _tmpBloodPressureSystolic;
            if (_cursor.isNull(_cursorIndexOfBloodPressureSystolic)) {
              _tmpBloodPressureSystolic = null;
            } else {
              _tmpBloodPressureSystolic = _cursor.getInt(_cursorIndexOfBloodPressureSystolic);
            }
            final Integer _tmpBloodPressureDiastolic;
            if (_cursor.isNull(_cursorIndexOfBloodPressureDiastolic)) {
              _tmpBloodPressureDiastolic = null;
            } else {
              _tmpBloodPressureDiastolic = _cursor.getInt(_cursorIndexOfBloodPressureDiastolic);
            }
            final Double _tmpTemperatureCelsius;
            if (_cursor.isNull(_cursorIndexOfTemperatureCelsius)) {
              _tmpTemperatureCelsius = null;
            } else {
              _tmpTemperatureCelsius = _cursor.getDouble(_cursorIndexOfTemperatureCelsius);
            }
            final String _tmpAuscultationPosition;
            _tmpAuscultationPosition = _cursor.getString(_cursorIndexOfAuscultationPosition);
            final String _tmpStethoscopeType;
            _tmpStethoscopeType = _cursor.getString(_cursorIndexOfStethoscopeType);
            final String _tmpRoomNoise;
            _tmpRoomNoise = _cursor.getString(_cursorIndexOfRoomNoise);
            final String _tmpBabyState;
            _tmpBabyState = _cursor.getString(_cursorIndexOfBabyState);
            final String _tmpRecordingNotes;
            _tmpRecordingNotes = _cursor.getString(_cursorIndexOfRecordingNotes);
            final String _tmpResearcherNotes;
            _tmpResearcherNotes = _cursor.getString(_cursorIndexOfResearcherNotes);
            // The constructor arguments follow the same 35-column order as the binders. If the
            // constructor parameters of PatientEntity are reordered, this call must be changed to
            // match.
            _result = new PatientEntity(_tmpId,_tmpName,_tmpDobEpochDay,_tmpCreatedAtEpochMs,_tmpSex,_tmpCity,_tmpMedicalRecordId,_tmpWeightKg,_tmpBirthWeightKg,_tmpGejalaIds,_tmpGejalaNotes,_tmpMotherAge,_tmpGestationalWeeks,_tmpDeliveryMethod,_tmpApgarScore1,_tmpApgarScore5,_tmpNicuStay,_tmpNicuDays,_tmpFamilyChdHistory,_tmpFamilyChdNotes,_tmpMaternalConditions,_tmpMaternalConditionNotes,_tmpHeightCm,_tmpHeadCircumferenceCm,_tmpSpo2Percent,_tmpHeartRateBpm,_tmpBloodPressureSystolic,_tmpBloodPressureDiastolic,_tmpTemperatureCelsius,_tmpAuscultationPosition,_tmpStethoscopeType,_tmpRoomNoise,_tmpBabyState,_tmpRecordingNotes,_tmpResearcherNotes);
          } else {
            // When no row matches, the result is null, and the Continuation receives that as the
            // suspend result.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor closes and the pooled query returns to its pool whether the mapping
          // succeeded or threw.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // The list is empty because every column maps directly to a string, an integer or a real, so
  // this DAO needs no type converters registered with the database.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

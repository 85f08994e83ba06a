package io.moj.motion.base.analytics;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.moj.motion.base.core.model.AnalyticEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO over the analyticEvent table. Each write runs in its own transaction, and reads return
 * fully built entities.
 */
public final class AnalyticEventDao_Impl implements AnalyticEventDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AnalyticEvent> __insertionAdapterOfAnalyticEvent;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AnalyticEventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAnalyticEvent = new EntityInsertionAdapter<AnalyticEvent>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns the unset id 0 into NULL, so SQLite assigns the next id. An event
        // read back keeps its id, and saving it again replaces its row.
        return "INSERT OR REPLACE INTO `analyticEvent` (`timestamp`,`analytics`,`properties`,`timeElapsed`,`id`) VALUES (?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AnalyticEvent value) {
        // Placeholder indexes are 1-based and follow the column order in createQuery.
        stmt.bindLong(1, value.getTimestamp());
        if (value.getAnalytics() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAnalytics());
        }
        if (value.getProperties() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getProperties());
        }
        // A screen without elapsed time and every event store NULL here.
        if (value.getTimeElapsed() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getTimeElapsed());
        }
        stmt.bindLong(5, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM analyticEvent";
        return _query;
      }
    };
  }

  @Override
  public void save(final AnalyticEvent item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAnalyticEvent.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared DELETE statement is released in finally, after the transaction ends, so the next
    // caller can acquire it again.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<AnalyticEvent> load() {
    final String _sql = "SELECT * FROM analyticEvent ORDER BY timestamp ASC, id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfAnalytics = CursorUtil.getColumnIndexOrThrow(_cursor, "analytics");
      final int _cursorIndexOfProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "properties");
      final int _cursorIndexOfTimeElapsed = CursorUtil.getColumnIndexOrThrow(_cursor, "timeElapsed");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<AnalyticEvent> _result = new ArrayList<AnalyticEvent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AnalyticEvent _item;
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpAnalytics;
        _tmpAnalytics = _cursor.getString(_cursorIndexOfAnalytics);
        final String _tmpProperties;
        _tmpProperties = _cursor.getString(_cursorIndexOfProperties);
        final Long _tmpTimeElapsed;
        // A NULL elapsed time must stay null; getLong would turn it into 0.
        if (_cursor.isNull(_cursorIndexOfTimeElapsed)) {
          _tmpTimeElapsed = null;
        } else {
          _tmpTimeElapsed = _cursor.getLong(_cursorIndexOfTimeElapsed);
        }
        _item = new AnalyticEvent(_tmpTimestamp,_tmpAnalytics,_tmpProperties,_tmpTimeElapsed);
        // The id is not a constructor parameter, so it is set after the event is built.
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

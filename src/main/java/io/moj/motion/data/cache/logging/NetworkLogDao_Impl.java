/*
 * Room-backed storage for NetworkLog rows in the networkLog table: save writes one entry, load
 * reads every row back into NetworkLog objects, and deleteAll empties the table. The insert and
 * delete statements are built once in the constructor and reused, and each write runs in its own
 * transaction. The body list of a log is kept as one string column, logBody, and the single
 * NetworkLogConverter held here converts it both ways.
 */
package io.moj.motion.data.cache.logging;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class NetworkLogDao_Impl implements NetworkLogDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<NetworkLog> __insertionAdapterOfNetworkLog;

  private final NetworkLogConverter __networkLogConverter = new NetworkLogConverter();

  /**
   * Pooled DELETE statement; every use must pair acquire with release, as deleteAll does.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public NetworkLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNetworkLog = new EntityInsertionAdapter<NetworkLog>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes with an existing one on the table's key or a unique
        // constraint overwrites it instead of failing. The nine placeholders are bound by
        // position, in exactly this column order.
        return "INSERT OR REPLACE INTO `networkLog` (`timestamp`,`screen_name`,`method_name`,`request`,`request_headers`,`response_code`,`response`,`roundtrip_time`,`logBody`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NetworkLog value) {
        // Positions 1 to 9 must match the column list above, or values are stored in the wrong
        // columns with no error. Null string fields are bound as SQL NULL, while timestamp,
        // response code and round-trip time are primitives bound directly.
        stmt.bindLong(1, value.getTimestamp());
        if (value.getScreenName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getScreenName());
        }
        if (value.getMethodName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMethodName());
        }
        if (value.getRequest() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRequest());
        }
        if (value.getRequestHeaders() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRequestHeaders());
        }
        stmt.bindLong(6, value.getCode());
        if (value.getResponse() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getResponse());
        }
        stmt.bindLong(8, value.getRoundTripTimeInMs());
        // The body list is stored as one string; a null result from the converter is stored as
        // NULL.
        final String _tmp = __networkLogConverter.toString(value.getBody());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM networkLog";
        return _query;
      }
    };
  }

  @Override
  public void save(final NetworkLog item) {
    // The insert commits or rolls back as one unit: if insert throws before
    // setTransactionSuccessful, endTransaction in finally rolls it back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNetworkLog.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released only after endTransaction, so
    // it returns to the pool even when the delete throws.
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
  public List<NetworkLog> load() {
    final String _sql = "SELECT * FROM networkLog";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name rather than position, so SELECT * works whatever the table's
      // column order; a missing column makes getColumnIndexOrThrow throw before any row is read.
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfScreenName = CursorUtil.getColumnIndexOrThrow(_cursor, "screen_name");
      final int _cursorIndexOfMethodName = CursorUtil.getColumnIndexOrThrow(_cursor, "method_name");
      final int _cursorIndexOfRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "request");
      final int _cursorIndexOfRequestHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "request_headers");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "response_code");
      final int _cursorIndexOfResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "response");
      final int _cursorIndexOfRoundTripTimeInMs = CursorUtil.getColumnIndexOrThrow(_cursor, "roundtrip_time");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "logBody");
      // Sized to the row count up front; an empty table gives an empty list, never null.
      final List<NetworkLog> _result = new ArrayList<NetworkLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NetworkLog _item;
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpScreenName;
        _tmpScreenName = _cursor.getString(_cursorIndexOfScreenName);
        final String _tmpMethodName;
        _tmpMethodName = _cursor.getString(_cursorIndexOfMethodName);
        final String _tmpRequest;
        _tmpRequest = _cursor.getString(_cursorIndexOfRequest);
        final String _tmpRequestHeaders;
        _tmpRequestHeaders = _cursor.getString(_cursorIndexOfRequestHeaders);
        final int _tmpCode;
        _tmpCode = _cursor.getInt(_cursorIndexOfCode);
        final String _tmpResponse;
        _tmpResponse = _cursor.getString(_cursorIndexOfResponse);
        final long _tmpRoundTripTimeInMs;
        _tmpRoundTripTimeInMs = _cursor.getLong(_cursorIndexOfRoundTripTimeInMs);
        final List<String> _tmpBody;
        final String _tmp;
        // NULL text columns come back as null strings; the logBody text is turned back into a list
        // by the same converter used on insert.
        _tmp = _cursor.getString(_cursorIndexOfBody);
        _tmpBody = __networkLogConverter.fromString(_tmp);
        _item = new NetworkLog(_tmpTimestamp,_tmpScreenName,_tmpMethodName,_tmpRequest,_tmpRequestHeaders,_tmpCode,_tmpResponse,_tmpRoundTripTimeInMs,_tmpBody);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are freed even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}

/*
 * Reads and writes TimelineItem rows in the timelineItem table of the database it is given. The
 * constructor prepares four statements once: an insert-or-replace and an update, whose bind
 * methods turn each item into 17 column values, and two delete statements shared between calls.
 * insert, insertAll, update, deleteByType and deleteAll each run in a transaction on the caller's
 * thread, while load returns a LiveData that runs its query again whenever timelineItem changes.
 * The type, element and embedded-item columns pass through the two converter instances on the way
 * in and out, so what the encode methods write must stay readable by the matching decode methods.
 */
package io.moj.motion.data.cache.timeline;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.moj.motion.data.cache.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO over the timelineItem table. Each write runs in its own transaction, and reads return
 * fully built items. The type goes through Converters (constant name), the timeline elements
 * through TimelineElementConverter (JSON) and the embedded items through Converters (JSON).
 */
public final class TimelineDao_Impl implements TimelineDao {
  /**
   * The database whose transactions, shared statements and invalidation tracker every method here
   * uses.
   */
  private final RoomDatabase __db;

  /**
   * Compiles its INSERT once and reuses it for each item, including every item of insertAll.
   */
  private final EntityInsertionAdapter<TimelineItem> __insertionAdapterOfTimelineItem;

  /**
   * Encodes and decodes the type and the embedded items; one instance serves the insert, update
   * and delete paths and load.
   */
  private final Converters __converters = new Converters();

  /**
   * Encodes and decodes the seven TimelineElement columns: actor, origin, target, result,
   * location, obj and icon.
   */
  private final TimelineElementConverter __timelineElementConverter = new TimelineElementConverter();

  /**
   * Runs the UPDATE below; handle returns the number of changed rows, which update drops.
   */
  private final EntityDeletionOrUpdateAdapter<TimelineItem> __updateAdapterOfTimelineItem;

  /**
   * Compiled once; acquire hands out the cached statement, and release must follow each use so the
   * next call can take it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByType;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TimelineDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTimelineItem = new EntityInsertionAdapter<TimelineItem>(__db) {
      @Override
      public String createQuery() {
        // An item with a stored id replaces the stored row, so a refreshed page or an edited item
        // overwrites its older copy.
        return "INSERT OR REPLACE INTO `timelineItem` (`id`,`type`,`name`,`summary`,`actor`,`origin`,`target`,`result`,`location`,`obj`,`published`,`startTime`,`vehicleId`,`startTimeAsLong`,`icon`,`embeddedItems`,`refId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TimelineItem value) {
        // Placeholder indexes are 1-based and follow the column order in createQuery. A null type
        // or element binds SQL NULL; a null embedded list is stored as "" by Converters.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        final String _tmp;
        if (value.getType() == null) {
          _tmp = null;
        } else {
          // The type is checked for null before conversion, so fromTimelineType never sees null;
          // the other converters below are called even with null input.
          _tmp = __converters.fromTimelineType(value.getType());
        }
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getSummary() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSummary());
        }
        // fromTimelineElement gets the element even when it is null; a null result binds NULL, any
        // other result binds its text.
        final String _tmp_1 = __timelineElementConverter.fromTimelineElement(value.getActor());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        final String _tmp_2 = __timelineElementConverter.fromTimelineElement(value.getOrigin());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_2);
        }
        final String _tmp_3 = __timelineElementConverter.fromTimelineElement(value.getTarget());
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_3);
        }
        final String _tmp_4 = __timelineElementConverter.fromTimelineElement(value.getResult());
        if (_tmp_4 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_4);
        }
        final String _tmp_5 = __timelineElementConverter.fromTimelineElement(value.getLocation());
        if (_tmp_5 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_5);
        }
        final String _tmp_6 = __timelineElementConverter.fromTimelineElement(value.getObj());
        if (_tmp_6 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_6);
        }
        if (value.getPublished() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPublished());
        }
        if (value.getStartTime() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getStartTime());
        }
        if (value.getVehicleId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getVehicleId());
        }
        // startTimeAsLong is a primitive long, so it is always bound as a number and the NOT NULL
        // column never receives NULL.
        stmt.bindLong(14, value.getStartTimeAsLong());
        final String _tmp_7 = __timelineElementConverter.fromTimelineElement(value.getIcon());
        if (_tmp_7 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_7);
        }
        // fromTripActivities gets the list even when it is null, and the string it returns is
        // stored as is.
        final String _tmp_8 = __converters.fromTripActivities(value.getEmbeddedItems());
        if (_tmp_8 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_8);
        }
        if (value.getRefId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getRefId());
        }
      }
    };
    // Binds the same 17 values in the same order as the insert adapter, then the id a second time
    // for the WHERE clause.
    this.__updateAdapterOfTimelineItem = new EntityDeletionOrUpdateAdapter<TimelineItem>(__db) {
      @Override
      public String createQuery() {
        // SET id and WHERE id get the same value, so an update never moves a row to another key;
        // OR ABORT undoes this statement if a constraint fails, and the exception then skips
        // setTransactionSuccessful.
        return "UPDATE OR ABORT `timelineItem` SET `id` = ?,`type` = ?,`name` = ?,`summary` = ?,`actor` = ?,`origin` = ?,`target` = ?,`result` = ?,`location` = ?,`obj` = ?,`published` = ?,`startTime` = ?,`vehicleId` = ?,`startTimeAsLong` = ?,`icon` = ?,`embeddedItems` = ?,`refId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TimelineItem value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        final String _tmp;
        if (value.getType() == null) {
          _tmp = null;
        } else {
          _tmp = __converters.fromTimelineType(value.getType());
        }
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getSummary() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSummary());
        }
        final String _tmp_1 = __timelineElementConverter.fromTimelineElement(value.getActor());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        final String _tmp_2 = __timelineElementConverter.fromTimelineElement(value.getOrigin());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_2);
        }
        final String _tmp_3 = __timelineElementConverter.fromTimelineElement(value.getTarget());
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_3);
        }
        final String _tmp_4 = __timelineElementConverter.fromTimelineElement(value.getResult());
        if (_tmp_4 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_4);
        }
        final String _tmp_5 = __timelineElementConverter.fromTimelineElement(value.getLocation());
        if (_tmp_5 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_5);
        }
        final String _tmp_6 = __timelineElementConverter.fromTimelineElement(value.getObj());
        if (_tmp_6 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_6);
        }
        if (value.getPublished() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPublished());
        }
        if (value.getStartTime() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getStartTime());
        }
        if (value.getVehicleId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getVehicleId());
        }
        stmt.bindLong(14, value.getStartTimeAsLong());
        final String _tmp_7 = __timelineElementConverter.fromTimelineElement(value.getIcon());
        if (_tmp_7 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_7);
        }
        final String _tmp_8 = __converters.fromTripActivities(value.getEmbeddedItems());
        if (_tmp_8 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_8);
        }
        if (value.getRefId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getRefId());
        }
        // The WHERE placeholder comes after the 17 SET placeholders.
        if (value.getId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getId());
        }
      }
    };
    // Deletes every row whose stored type text equals the bound value.
    this.__preparedStmtOfDeleteByType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM timelineItem WHERE type = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM timelineItem";
        return _query;
      }
    };
  }

  /**
   * assertNotSuspendingTransaction refuses this blocking call while a coroutine transaction holds
   * the database.
   */
  @Override
  public void insert(final TimelineItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the row
    // back.
    try {
      __insertionAdapterOfTimelineItem.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * An empty list still opens and commits a transaction but writes no row.
   */
  @Override
  public void insertAll(final List<TimelineItem> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction for the whole list: either every item is stored or none is, and the
      // LiveData from load() is notified once.
      __insertionAdapterOfTimelineItem.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * A failing update rolls back, leaving the stored row as it was.
   */
  @Override
  public void update(final TimelineItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTimelineItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByType(final TimelineType type) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByType.acquire();
    int _argIndex = 1;
    // The type is bound as its stored form, the constant name.
    final String _tmp;
    // A null type binds NULL, and because type = NULL is never true in SQL, deleteByType(null)
    // deletes nothing.
    if (type == null) {
      _tmp = null;
    } else {
      _tmp = __converters.fromTimelineType(type);
    }
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    // The value is bound before the transaction starts; executeUpdateDelete returns the
    // deleted-row count, which is dropped.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, on success or failure alike, so the shared statement is
      // never left checked out.
      __preparedStmtOfDeleteByType.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Because load's LiveData watches timelineItem, clearing it makes every observed timeline
      // emit an empty list.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<TimelineItem>> load(final String vehicleId) {
    // ORDER BY compares published as text, so items come newest first only when the published
    // strings sort as their times do; rows with NULL published come last under DESC.
    final String _sql = "SELECT * FROM timelineItem WHERE vehicleId = ? ORDER BY published DESC";
    // Takes a pooled query with room for one argument; it is bound once here and reused by every
    // run of the callable.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null vehicleId binds NULL; vehicleId = NULL matches no row, so the LiveData then emits an
    // empty list.
    if (vehicleId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, vehicleId);
    }
    // The query runs on Room's query executor while the LiveData is observed, and again after
    // every committed write to timelineItem.
    return __db.getInvalidationTracker().createLiveData(new String[]{"timelineItem"}, false, new Callable<List<TimelineItem>>() {
      @Override
      public List<TimelineItem> call() throws Exception {
        // false for maybeCopy reads straight from the cursor, and no cancellation signal is
        // passed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Positions are looked up by name once per run; a missing column throws here instead of
          // letting the loop read the wrong column.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
          final int _cursorIndexOfActor = CursorUtil.getColumnIndexOrThrow(_cursor, "actor");
          final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
          final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
          final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
          final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
          final int _cursorIndexOfObj = CursorUtil.getColumnIndexOrThrow(_cursor, "obj");
          final int _cursorIndexOfPublished = CursorUtil.getColumnIndexOrThrow(_cursor, "published");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleId");
          final int _cursorIndexOfStartTimeAsLong = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeAsLong");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfEmbeddedItems = CursorUtil.getColumnIndexOrThrow(_cursor, "embeddedItems");
          final int _cursorIndexOfRefId = CursorUtil.getColumnIndexOrThrow(_cursor, "refId");
          // getCount sizes the list up front, and the loop adds rows in cursor order, which is the
          // ORDER BY order.
          final List<TimelineItem> _result = new ArrayList<TimelineItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TimelineItem _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final TimelineType _tmpType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            // A NULL type column stays null instead of reaching toTimelineType, matching how bind
            // handles a null type.
            if (_tmp == null) {
              _tmpType = null;
            } else {
              _tmpType = __converters.toTimelineType(_tmp);
            }
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpSummary;
            _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            final TimelineElement _tmpActor;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfActor);
            // toTimelineElement is handed null for a NULL column, since element columns are not
            // checked first.
            _tmpActor = __timelineElementConverter.toTimelineElement(_tmp_1);
            final TimelineElement _tmpOrigin;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfOrigin);
            _tmpOrigin = __timelineElementConverter.toTimelineElement(_tmp_2);
            final TimelineElement _tmpTarget;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfTarget);
            _tmpTarget = __timelineElementConverter.toTimelineElement(_tmp_3);
            final TimelineElement _tmpResult;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfResult);
            _tmpResult = __timelineElementConverter.toTimelineElement(_tmp_4);
            final TimelineElement _tmpLocation;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfLocation);
            _tmpLocation = __timelineElementConverter.toTimelineElement(_tmp_5);
            final TimelineElement _tmpObj;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfObj);
            _tmpObj = __timelineElementConverter.toTimelineElement(_tmp_6);
            final String _tmpPublished;
            _tmpPublished = _cursor.getString(_cursorIndexOfPublished);
            final String _tmpStartTime;
            _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
            final String _tmpVehicleId;
            _tmpVehicleId = _cursor.getString(_cursorIndexOfVehicleId);
            final long _tmpStartTimeAsLong;
            // getLong is enough here because the column is NOT NULL.
            _tmpStartTimeAsLong = _cursor.getLong(_cursorIndexOfStartTimeAsLong);
            final TimelineElement _tmpIcon;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfIcon);
            _tmpIcon = __timelineElementConverter.toTimelineElement(_tmp_7);
            final ArrayList<TimelineItem> _tmpEmbeddedItems;
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfEmbeddedItems);
            // A NULL embeddedItems column gives a null list; any other text goes through
            // toTripActivities.
            if (_tmp_8 == null) {
              _tmpEmbeddedItems = null;
            } else {
              _tmpEmbeddedItems = __converters.toTripActivities(_tmp_8);
            }
            final String _tmpRefId;
            _tmpRefId = _cursor.getString(_cursorIndexOfRefId);
            // The arguments follow the TimelineItem constructor's parameter order, which is also
            // the table's column order.
            _item = new TimelineItem(_tmpId,_tmpType,_tmpName,_tmpSummary,_tmpActor,_tmpOrigin,_tmpTarget,_tmpResult,_tmpLocation,_tmpObj,_tmpPublished,_tmpStartTime,_tmpVehicleId,_tmpStartTimeAsLong,_tmpIcon,_tmpEmbeddedItems,_tmpRefId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally, so the cursor is released even when a converter throws while
          // decoding a row.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is reused by every run, so it is released only when the LiveData's
        // callable is collected.
        _statement.release();
      }
    });
  }

  /**
   * No converter here has to be supplied through the builder, so the list is empty;
   * MainDatabase_Impl puts it under TimelineDao in getRequiredTypeConverters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

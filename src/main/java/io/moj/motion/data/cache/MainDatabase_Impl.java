/*
 * Opens the SQLite file behind MainDatabase and keeps it in step with three entity tables:
 * timelineItem, networkLog and analyticEvent. createOpenHelper gives Room's open helper a delegate
 * that creates the tables for a new file, drops them for a destructive upgrade, and compares them
 * column by column when Room validates the schema, for example after a migration.
 * createInvalidationTracker registers the same three tables so that writes to them can wake
 * observers such as the LiveData from TimelineDao.load. The DAO getters build each DAO around this
 * database on first use and return that instance afterwards, and clearAllTables empties all three
 * tables in one transaction.
 */
package io.moj.motion.data.cache;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import io.moj.motion.base.analytics.AnalyticEventDao;
import io.moj.motion.base.analytics.AnalyticEventDao_Impl;
import io.moj.motion.data.cache.logging.NetworkLogDao;
import io.moj.motion.data.cache.logging.NetworkLogDao_Impl;
import io.moj.motion.data.cache.timeline.TimelineDao;
import io.moj.motion.data.cache.timeline.TimelineDao_Impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of MainDatabase ("MotionDB", version 12), found by Room.databaseBuilder
 * through its name. It creates, validates, drops and clears the three tables and hands out one
 * instance of each DAO.
 *
 * The column names are the entities' own (NetworkLog's @ColumnInfo names), as the DAO
 * implementations read and write them. The identity hash is the MD5 of the version and the three
 * CREATE TABLE statements; Room stores it in room_master_table and refuses to open a version 12
 * database whose stored hash differs, so the hash must change (with the version) whenever a
 * statement does.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MainDatabase_Impl extends MainDatabase {
  // Set on the first call to timelineDAO() and returned to every later caller; volatile so that a
  // thread reading it without the lock sees a fully built DAO.
  private volatile TimelineDao _timelineDao;

  // Same lazy, volatile caching as _timelineDao, filled by networkLogDao().
  private volatile NetworkLogDao _networkLogDao;

  // Same lazy, volatile caching, filled by analyticEventDao().
  private volatile AnalyticEventDao _analyticEventDao;

  // The callback built here runs when the file is created, upgraded or opened; the version and the
  // identity hash decide which of those paths Room takes.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 12 is the version compared with the file's stored version; a lower one goes through the
    // migrations in the configuration or, where destructive fallback is allowed, through
    // dropAllTables and then createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(12) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must agree with the TableInfo entries in
        // onValidateSchema and with the values the DAOs bind; IF NOT EXISTS leaves a table that is
        // already present untouched.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `timelineItem` (`id` TEXT NOT NULL, `type` TEXT, `name` TEXT, `summary` TEXT, `actor` TEXT, `origin` TEXT, `target` TEXT, `result` TEXT, `location` TEXT, `obj` TEXT, `published` TEXT, `startTime` TEXT, `vehicleId` TEXT, `startTimeAsLong` INTEGER NOT NULL, `icon` TEXT, `embeddedItems` TEXT, `refId` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `networkLog` (`timestamp` INTEGER NOT NULL, `screen_name` TEXT, `method_name` TEXT, `request` TEXT, `request_headers` TEXT, `response_code` INTEGER NOT NULL, `response` TEXT, `roundtrip_time` INTEGER NOT NULL, `logBody` TEXT, PRIMARY KEY(`timestamp`))");
        // AUTOINCREMENT lets an insert leave id out; SQLite then assigns increasing ids and does
        // not hand out one that was used before, even after its row is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `analyticEvent` (`timestamp` INTEGER NOT NULL, `analytics` TEXT NOT NULL, `properties` TEXT, `timeElapsed` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // Holds the single row whose identity_hash Room compares with the hash given to
        // RoomOpenHelper each time the file is opened.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9634a95629ba0356cc1f7339db1f353d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // No foreign keys link the three tables, so the order of the drops does not matter.
        _db.execSQL("DROP TABLE IF EXISTS `timelineItem`");
        _db.execSQL("DROP TABLE IF EXISTS `networkLog`");
        _db.execSQL("DROP TABLE IF EXISTS `analyticEvent`");
        // With fallbackToDestructiveMigration, this is how an old version's tables go away.
        if (mCallbacks != null) {
          // The callbacks are told after all three tables are gone; Room then rebuilds them
          // through createAllTables.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs once, for a file that did not exist yet, after createAllTables has made the tables
      // and the master row.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the tracker set up before the callbacks run, so a callback that
        // queries or observes through this database finds it ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops any FTS sync triggers before migrations run; none of the three tables here is an
        // FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing to put back after migrations, since no table needs FTS triggers.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each table read back from SQLite must match, column by column, the table the DAOs expect.
        final HashMap<String, TableInfo.Column> _columnsTimelineItem = new HashMap<String, TableInfo.Column>(17);
        // The arguments are name, declared type, NOT NULL, position in the primary key (0 when
        // outside it), default value and origin; id is the only key column, so only it has
        // position 1.
        _columnsTimelineItem.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineItem.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineItem.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineItem.put("summary", new TableInfo.Column("summary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineItem.put("actor", new TableInfo.Column("actor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineItem.put("origin", new TableInfo.Column("origin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineItem.put("target", new TableInfo.Column("target", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineItem.put("result", new TableInfo.Column("result", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineItem.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineItem.put("obj", new TableInfo.Column("obj", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineItem.put("published", new TableInfo.Column("published", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineItem.put("startTime", new TableInfo.Column("startTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineItem.put("vehicleId", new TableInfo.Column("vehicleId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // startTimeAsLong is NOT NULL because the entity holds a primitive long, which
        // TimelineDao_Impl writes with bindLong and reads with getLong.
        _columnsTimelineItem.put("startTimeAsLong", new TableInfo.Column("startTimeAsLong", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineItem.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineItem.put("embeddedItems", new TableInfo.Column("embeddedItems", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineItem.put("refId", new TableInfo.Column("refId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are declared, so a foreign key found in the file would make
        // the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTimelineItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTimelineItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTimelineItem = new TableInfo("timelineItem", _columnsTimelineItem, _foreignKeysTimelineItem, _indicesTimelineItem);
        // Reads the table's columns, keys and indices as they are in the file; a table that is
        // missing reads back with no columns and fails the comparison.
        final TableInfo _existingTimelineItem = TableInfo.read(_db, "timelineItem");
        if (! _infoTimelineItem.equals(_existingTimelineItem)) {
          // Validation stops at the first table that differs; the message shows both the expected
          // and the found schema, and Room reports it as the reason the open failed.
          return new RoomOpenHelper.ValidationResult(false, "timelineItem(io.moj.motion.data.cache.timeline.TimelineItem).\n"
                  + " Expected:\n" + _infoTimelineItem + "\n"
                  + " Found:\n" + _existingTimelineItem);
        }
        final HashMap<String, TableInfo.Column> _columnsNetworkLog = new HashMap<String, TableInfo.Column>(9);
        // timestamp is NOT NULL and key position 1; the snake_case names must match the CREATE
        // statement exactly, because comparison is by column name.
        _columnsNetworkLog.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkLog.put("screen_name", new TableInfo.Column("screen_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkLog.put("method_name", new TableInfo.Column("method_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkLog.put("request", new TableInfo.Column("request", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkLog.put("request_headers", new TableInfo.Column("request_headers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkLog.put("response_code", new TableInfo.Column("response_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkLog.put("response", new TableInfo.Column("response", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkLog.put("roundtrip_time", new TableInfo.Column("roundtrip_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkLog.put("logBody", new TableInfo.Column("logBody", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNetworkLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNetworkLog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNetworkLog = new TableInfo("networkLog", _columnsNetworkLog, _foreignKeysNetworkLog, _indicesNetworkLog);
        final TableInfo _existingNetworkLog = TableInfo.read(_db, "networkLog");
        if (! _infoNetworkLog.equals(_existingNetworkLog)) {
          return new RoomOpenHelper.ValidationResult(false, "networkLog(io.moj.motion.data.cache.logging.NetworkLog).\n"
                  + " Expected:\n" + _infoNetworkLog + "\n"
                  + " Found:\n" + _existingNetworkLog);
        }
        // The map's order does not matter; only the set of columns with their attributes is
        // compared, so id can come last here and still be the key.
        final HashMap<String, TableInfo.Column> _columnsAnalyticEvent = new HashMap<String, TableInfo.Column>(5);
        _columnsAnalyticEvent.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticEvent.put("analytics", new TableInfo.Column("analytics", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticEvent.put("properties", new TableInfo.Column("properties", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // timeElapsed is the only nullable INTEGER in this table, so an event may be stored
        // without it.
        _columnsAnalyticEvent.put("timeElapsed", new TableInfo.Column("timeElapsed", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // AUTOINCREMENT is not part of the comparison; the key reads back as INTEGER, NOT NULL,
        // position 1.
        _columnsAnalyticEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnalyticEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAnalyticEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAnalyticEvent = new TableInfo("analyticEvent", _columnsAnalyticEvent, _foreignKeysAnalyticEvent, _indicesAnalyticEvent);
        final TableInfo _existingAnalyticEvent = TableInfo.read(_db, "analyticEvent");
        if (! _infoAnalyticEvent.equals(_existingAnalyticEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "analyticEvent(io.moj.motion.base.core.model.AnalyticEvent).\n"
                  + " Expected:\n" + _infoAnalyticEvent + "\n"
                  + " Found:\n" + _existingAnalyticEvent);
        }
        // All three tables matched, so there is no error message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "9634a95629ba0356cc1f7339db1f353d");
    // The file name comes from the builder's configuration; a null name, as in-memory builders
    // use, opens no file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration chooses the SQLite implementation, and the callback above
    // reaches it through _sqliteConfig.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty, and only the three
    // tables listed can be observed; a new table has to be added to this list before a LiveData
    // over it can refresh.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "timelineItem","networkLog","analyticEvent");
  }

  @Override
  public void clearAllTables() {
    // Blocking, and refused on the main thread.
    super.assertNotMainThread();
    // getWritableDatabase opens the file if it is not open yet, before the transaction begins.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // If any DELETE throws, setTransactionSuccessful is skipped and endTransaction rolls all
      // three back, so the tables are cleared together or not at all.
      super.beginTransaction();
      // DELETE with no WHERE removes every row but keeps the tables; the AUTOINCREMENT counter for
      // analyticEvent ids keeps its value, so new events get higher ids than any deleted one.
      _db.execSQL("DELETE FROM `timelineItem`");
      _db.execSQL("DELETE FROM `networkLog`");
      _db.execSQL("DELETE FROM `analyticEvent`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM give the freed pages back, so cleared rows do not linger in the
      // file or its write-ahead log.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when this call sits inside an
      // outer transaction that endTransaction did not close.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // No DAO uses a @ProvidedTypeConverter, so every list is empty. The first commit's
    // NetworkLogDao_Impl has no getRequiredConverters(), hence the literal empty list for it.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO maps to the converter classes it expects the builder to provide; TimelineDao_Impl
    // and AnalyticEventDao_Impl supply their own lists.
    _typeConvertersMap.put(TimelineDao.class, TimelineDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NetworkLogDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(AnalyticEventDao.class, AnalyticEventDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Empty, because getAutoMigrations below declares no auto-migration that would need a spec
  // class.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations, so bringing an older file to version 12 depends on the migrations given
    // to the builder or on destructive fallback.
    return Arrays.asList();
  }

  // Double-checked locking: the unlocked read serves every call after the first, and the second
  // null check inside the lock keeps two threads that both saw null from building two DAOs.
  @Override
  public TimelineDao timelineDAO() {
    if (_timelineDao != null) {
      return _timelineDao;
    } else {
      synchronized(this) {
        if(_timelineDao == null) {
          _timelineDao = new TimelineDao_Impl(this);
        }
        return _timelineDao;
      }
    }
  }

  // Same pattern; one NetworkLogDao_Impl per database instance.
  @Override
  public NetworkLogDao networkLogDao() {
    if (_networkLogDao != null) {
      return _networkLogDao;
    } else {
      synchronized(this) {
        if(_networkLogDao == null) {
          _networkLogDao = new NetworkLogDao_Impl(this);
        }
        return _networkLogDao;
      }
    }
  }

  // Same pattern; synchronized(this) is the lock the other two getters also take, so building one
  // DAO briefly holds up building the others but never the unlocked reads of DAOs already built.
  @Override
  public AnalyticEventDao analyticEventDao() {
    if (_analyticEventDao != null) {
      return _analyticEventDao;
    } else {
      synchronized(this) {
        if(_analyticEventDao == null) {
          _analyticEventDao = new AnalyticEventDao_Impl(this);
        }
        return _analyticEventDao;
      }
    }
  }
}

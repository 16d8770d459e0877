/*
 * Maps UserHistoryDB objects to rows of the USER_HISTORY_DB table for greenDAO. Each AbstractDao
 * override casts its Object argument and hands it to a typed helper. bindEntity writes an entity
 * into statement slots, readRow, readIntoEntity and readId read cursor columns from a given
 * offset, and setKeyAfterInsert, keyOf and hasId handle the _id key. Bind slots 1–5, cursor
 * offsets 0–4 and the Properties ordinals all follow the column order in createTable, so all of
 * them must change together.
 */
package com.valdadex.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class UserHistoryDBDao extends AbstractDao {
    public static final String TABLENAME = "USER_HISTORY_DB";

    @Override
    protected void bindValues(SQLiteStatement statement, Object entity) {
        // The cast throws ClassCastException if the entity is not a UserHistoryDB; every override
        // below works the same way.
        bindEntity(statement, (UserHistoryDB) entity);
    }

    @Override
    protected void bindValues(DatabaseStatement databaseStatement, Object entity) {
        bindEntity(databaseStatement, (UserHistoryDB) entity);
    }

    @Override
    public Object getKey(Object entity) {
        return keyOf((UserHistoryDB) entity);
    }

    @Override
    public boolean hasKey(Object entity) {
        return hasId((UserHistoryDB) entity);
    }

    @Override
    public Object readEntity(Cursor cursor, int offset) {
        return readRow(cursor, offset);
    }

    @Override
    public void readEntity(Cursor cursor, Object entity, int offset) {
        readIntoEntity(cursor, (UserHistoryDB) entity, offset);
    }

    @Override
    public Object readKey(Cursor cursor, int offset) {
        return readId(cursor, offset);
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return setKeyAfterInsert((UserHistoryDB) entity, rowId);
    }

    public UserHistoryDBDao(DaoConfig daoConfig, DaoSession daoSession) {
        super(daoConfig, daoSession);
    }

    /**
     * When ifNotExists is true the statement adds IF NOT EXISTS, so calling it while the table
     * already exists does not fail.
     */
    public static void createTable(Database database, boolean ifNotExists) {
        // _id is INTEGER PRIMARY KEY, so SQLite picks the rowid when no id is bound, and that
        // rowid later reaches setKeyAfterInsert.
        database.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"USER_HISTORY_DB\" (\"_id\" INTEGER PRIMARY KEY ,\"DATELINE\" INTEGER NOT NULL ,\"TYPE\" TEXT,\"JSON\" TEXT,\"CONTENT_ID\" TEXT);");
    }

    public static void dropTable(Database database, boolean ifExists) {
        // With ifExists false, SQLite raises an error when the table is absent.
        database.execSQL(new StringBuilder().append("DROP TABLE ").append(ifExists ? "IF EXISTS " : "").append("\"USER_HISTORY_DB\"").toString());
    }

    protected final void bindEntity(DatabaseStatement databaseStatement, UserHistoryDB userHistoryDB) {
        // Clearing first makes every skipped null field bind as NULL instead of keeping the value
        // from the previous entity bound to a reused statement.
        databaseStatement.clearBindings();
        Long id = userHistoryDB.getId();
        // A null id leaves slot 1 NULL, which lets SQLite assign a new rowid on insert.
        if (id != null) {
            databaseStatement.bindLong(1, id.longValue());
        }
        // dateline is a primitive long, so it is always bound, which matches the NOT NULL column.
        databaseStatement.bindLong(2, userHistoryDB.getDateline());
        String text = userHistoryDB.getType();
        if (text != null) {
            databaseStatement.bindString(3, text);
        }
        text = userHistoryDB.getJson();
        if (text != null) {
            databaseStatement.bindString(4, text);
        }
        text = userHistoryDB.getContent_id();
        if (text != null) {
            databaseStatement.bindString(5, text);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for the platform SQLiteStatement; keep the
     * two in step.
     */
    protected final void bindEntity(SQLiteStatement statement, UserHistoryDB userHistoryDB) {
        statement.clearBindings();
        Long id = userHistoryDB.getId();
        if (id != null) {
            statement.bindLong(1, id.longValue());
        }
        statement.bindLong(2, userHistoryDB.getDateline());
        String text = userHistoryDB.getType();
        if (text != null) {
            statement.bindString(3, text);
        }
        text = userHistoryDB.getJson();
        if (text != null) {
            statement.bindString(4, text);
        }
        text = userHistoryDB.getContent_id();
        if (text != null) {
            statement.bindString(5, text);
        }
    }

    public Long readId(Cursor cursor, int offset) {
        // Returns null when _id is NULL, for example for a row read from a query that did not
        // select a stored key.
        return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
    }

    public UserHistoryDB readRow(Cursor cursor, int offset) {
        // Columns are counted from offset, so the row can start at any column of a wider cursor.
        // DATELINE is read without a null check because the column is NOT NULL.
        return new UserHistoryDB(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), cursor.getLong(offset + 1), cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    /**
     * Overwrites every field of an existing entity using the same column layout as readRow, so
     * reused objects carry no stale values.
     */
    public void readIntoEntity(Cursor cursor, UserHistoryDB userHistoryDB, int offset) {
        userHistoryDB.setId(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
        userHistoryDB.setDateline(cursor.getLong(offset + 1));
        userHistoryDB.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        userHistoryDB.setJson(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        userHistoryDB.setContent_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    /**
     * Writes the rowid SQLite assigned back into the entity and returns it as the key; rowId = 42
     * sets id to 42.
     */
    protected final Long setKeyAfterInsert(UserHistoryDB userHistoryDB, long rowId) {
        userHistoryDB.setId(Long.valueOf(rowId));
        return Long.valueOf(rowId);
    }

    public Long keyOf(UserHistoryDB userHistoryDB) {
        // A null entity gives a null key instead of throwing.
        return userHistoryDB != null ? userHistoryDB.getId() : null;
    }

    public boolean hasId(UserHistoryDB userHistoryDB) {
        // Unlike keyOf, this dereferences the entity, so a null argument throws
        // NullPointerException.
        return userHistoryDB.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    public static class Properties {
        /**
         * The first argument is the ordinal that matches the cursor offset. The true flag marks Id
         * as the primary key, which is stored in column _id.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Dateline = new Property(1, long.class, "dateline", false, "DATELINE");
        public static final Property Type = new Property(2, String.class, "type", false, "TYPE");
        public static final Property Json = new Property(3, String.class, "json", false, "JSON");
        public static final Property ContentId = new Property(4, String.class, "content_id", false, "CONTENT_ID");
    }
}

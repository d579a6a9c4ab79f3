/*
 * Wraps Android's SQLiteOpenHelper so a subclass supplies only its CREATE TABLE statements and
 * gets an open database plus helpers for updates, deletes and row dumps. The constructor builds
 * the helper and opens the database in the requested mode. Opening runs onCreate with the subclass
 * scripts when the file is new, or onUpgrade when the version rises; the default upgrade drops
 * every user table and recreates the schema. The other methods act on the handle the constructor
 * opened, so they cannot be used after close.
 */
package pt.cytafen.core.ggutils.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import pt.cytafen.core.ggutils.GGLogger;

public abstract class GGSQLiteDB {

	/**
	 * Values for the constructor's accessControl argument. The switch matches them exactly, so
	 * OR-ing both falls to the default branch and opens nothing.
	 */
	public static final int MODE_READABLE   = 0x00000001;
	public static final int MODE_WRITABLE   = 0x00000002;

	/**
	 * Static, so one helper is shared by every instance and replaced by each new construction.
	 */
	private static GGSQLiteHelper _sqlitehelper = null;
	/**
	 * Per-instance handle set by the constructor; stays null when accessControl matches neither
	 * mode.
	 */
	private SQLiteDatabase _sqlitedb;

	private class GGSQLiteHelper extends SQLiteOpenHelper {

		public GGSQLiteHelper(Context context, String name, int version) {
			super(context, name, null, version);
		}

		/**
		 * Called only when the database file does not exist yet, during the first
		 * getReadableDatabase or getWritableDatabase call. Runs the subclass scripts in array
		 * order.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			GGLogger.log_i("GGSQLiteDB.INFO","Initialize database " + db.getPath());

			for(String createtabletable_script : getCreateTableScripts()){
				GGLogger.log_i("GGSQLiteDB.INFO","CREATE TABLE: '" + createtabletable_script + "'");
				db.execSQL(createtabletable_script);
			}
		}
		
		/**
		 * Called when the stored version is lower than db_version; delegates so subclasses can
		 * override the migration.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			GGLogger.log_i("GGSQLiteDB.INFO","Upgrade user database from " + oldVersion + " to " + newVersion + "...");
			runUpgradeScripts(db, oldVersion, newVersion);
		}
	}
	/**
	 * Each element must be one complete SQL statement, run in order both at creation and by the
	 * default upgrade.
	 */
	protected abstract String[] getCreateTableScripts();

	/**
	 * Projection term exposing SQLite's rowid under the _id name that Android's CursorAdapter
	 * requires.
	 */
	protected static final String CURSOR_ADAPTER_ID_NEEDED = "rowid AS " + BaseColumns._ID;

	// Default upgrade: drops every user table and recreates the schema from scratch
	protected void runUpgradeScripts(SQLiteDatabase db, int oldVersion, int newVersion) {
		GGLogger.log_w("GGSQLiteDB.INFO","     Run default upgrade script...");
		

		String delete = "SELECT * FROM sqlite_master WHERE type='table'";
		Cursor delete_cr = db.rawQuery(delete, null);
		while(delete_cr.moveToNext()) {
			// Column 1 of sqlite_master holds the table name.
			String table_name = delete_cr.getString(1);
			// android_metadata and sqlite_sequence are managed by Android and SQLite themselves,
			// so they are kept.
			if(!table_name.equals("android_metadata") && !table_name.equals("sqlite_sequence")) {
				GGLogger.log_w("GGSQLiteDB.WARN","     DROP TABLE: '" + table_name + "'");
				db.execSQL("DROP TABLE IF EXISTS " + table_name + ";");
			}
		}
		delete_cr.close();
		
		// The same scripts as onCreate, so after an upgrade the schema matches a fresh install and
		// all earlier rows are gone.
		for(String createtabletable_script : getCreateTableScripts()){
			GGLogger.log_i("GGSQLiteDB.INFO","     CREATE TABLE: '" + createtabletable_script + "'");
			db.execSQL(createtabletable_script);
		}
	}

	public GGSQLiteDB(Context context, String db_name, int db_version, int accessControl) {
		// _sqlitedb is always null for a new instance here, so each construction builds a fresh
		// helper into the shared static field.
		if(_sqlitedb == null ) {
			_sqlitehelper = new GGSQLiteHelper(context, db_name, db_version);
		}
		
		
		switch(accessControl) {
		
		case GGSQLiteDB.MODE_READABLE:
			// Either call may run onCreate or onUpgrade before returning.
			_sqlitedb = _sqlitehelper.getReadableDatabase();
			break;
			
		case GGSQLiteDB.MODE_WRITABLE:
			_sqlitedb = _sqlitehelper.getWritableDatabase();
			break;
			

		default: 
			GGLogger.log_e("GGSQLiteDB.ERROR","Undifined access type to database");
		}
	}

	public SQLiteDatabase getDB() {
		return _sqlitedb;
	}

	public void close() {
		_sqlitedb.close();
	}

	public void deleteTableData(String ...table_names) {

		for(String table_name : table_names){
			GGLogger.log_i("GGSQLiteDB.INFO", "Delete data from table " + table_name);
			// A null where clause deletes every row; the table itself remains.
			_sqlitedb.delete(table_name, null, new String[] {});
		}

	}

	@Deprecated
	public boolean executeBlocInsert(String bloque_insert_statment, String insertQuery){
		
		// An empty value block means nothing to insert, reported as success without running SQL.
		if("".equals(insertQuery))
			return true;

		try {
			_sqlitedb.execSQL(bloque_insert_statment + insertQuery);
		} catch (SQLException e) {
			GGLogger.log_e("GGSQLiteDB.ERROR", "SQLException: " + e.getMessage());
			return false;
		}

		return true;
	}

	public boolean executeUpdate(String table, ContentValues values, String whereClause, String[] whereArgs) {
		// True only when at least one row changed; zero matching rows gives false.
		return _sqlitedb.update(table, values, whereClause, whereArgs) > 0;
	}

	public boolean executeDelete(String table, String whereClause, String[] whereArgs){
		return _sqlitedb.delete(table, whereClause, whereArgs) > 0;
	}

	public void executeDeleteInList(String table, String column, String whereArgs) {
		// whereArgs goes verbatim inside the parentheses, e.g. "1,2,3" gives DELETE FROM t WHERE c
		// IN (1,2,3); string values must carry their own quotes.
		_sqlitedb.execSQL(String.format("DELETE FROM " + table + " WHERE " + column + " IN (%s);", whereArgs)); 
	}
	
	public void executeDeleteNotInList(String table, String column, String whereArgs) {
		_sqlitedb.execSQL(String.format("DELETE FROM " + table + " WHERE " + column + " NOT IN (%s);", whereArgs)); 
	}

	
    /**
     * Reads the cursor's current row, so the caller must have moved it onto one; e.g. id 5 and
     * name x give " [id = 5] [name = x]".
     */
    public static String stringfyCursorRow(Cursor c) {
    	StringBuilder sb_row = new StringBuilder();
    	
    	for(int i=0; i<c.getColumnCount(); i++) {
    		sb_row.append(" [").append(c.getColumnName(i)).append(" = ").append(c.getString(i)).append("]");
    	}
        return sb_row.toString();
    }	
}

/*
 * Stores RenameOperation objects as Gson JSON in a SQLite database that has two tables with the
 * same schema. One table holds any number of saved configurations keyed by the operation's own id,
 * and the other holds a single "last used" configuration under id 1. Reads parse the JSON and
 * write the row id back onto the operation. Because inserts use the caller's id, new
 * configurations should get their id from getNextConfigurationId before addConfiguration. A
 * version change drops both tables, which erases all saved data.
 */
package com.garrovo.utils.fileorganizerfree.operation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes onUpgrade run on the next open, and onUpgrade drops every stored
     * configuration.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "DATABASE_CONFIGURATION";

    private static final String TABLE_CONFIGURATIONS = "TABLE_CONFIGURATION";
    private static final String TABLE_LAST_CONFIGURATION = "TABLE_LAST_CONFIG";

    private static final String KEY_ID = "id";
    private static final String KEY_CONFIG_JSON = "config_json";

    public DatabaseHelper(Context context ){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables put the id in column 0 and the JSON in column 1, and the cursor reads rely
        // on that order through getInt(0) and getString(1).
        String CREATE_CONFIGURATIONS_TABLE = "CREATE TABLE " + TABLE_CONFIGURATIONS + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_CONFIG_JSON + " TEXT)";

        String CREATE_LAST_CONFIG_TABLE = "CREATE TABLE " + TABLE_LAST_CONFIGURATION + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_CONFIG_JSON + " TEXT)";

        db.execSQL(CREATE_CONFIGURATIONS_TABLE);
        db.execSQL(CREATE_LAST_CONFIG_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONFIGURATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LAST_CONFIGURATION);

        // Create tables again
        onCreate(db);
    }

    public ArrayList<RenameOperation> getConfigurations(){
        ArrayList<RenameOperation> operations = new ArrayList<>();

        // SELECT * depends on the column order set in onCreate, so adding a column must keep id
        // first and JSON second.
        String selectQuery = "SELECT  * FROM " + TABLE_CONFIGURATIONS;

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Gson gson = new Gson();
                int cId = cursor.getInt(0);
                // The id stored in the JSON is overwritten on the next line by the row's key, so
                // the table key is what counts.
                RenameOperation operation = gson.fromJson(cursor.getString(1),RenameOperation.class);
                operation.setId(cId);
                operations.add(operation);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return operations;
    }

    /**
     * Inserts under the operation's existing id. insertOrThrow throws if a row with that key
     * already exists, rather than returning -1.
     */
    public long addConfiguration(RenameOperation operation){
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransaction();
        ContentValues values = new ContentValues();

        values.put(KEY_ID, operation.getId());
        values.put(KEY_CONFIG_JSON, operation.toJsonString());

        // For an INTEGER PRIMARY KEY the returned row id equals the id that was supplied.
        long id = db.insertOrThrow(TABLE_CONFIGURATIONS,null,values);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return id;
    }

    /**
     * Finds the row by the operation's id and rewrites its JSON. Returns the number of rows
     * changed, which is 0 when no row has that id.
     */
    public int updateConfiguration(RenameOperation operation){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, operation.getId());
        values.put(KEY_CONFIG_JSON, operation.toJsonString());

        return db.update(TABLE_CONFIGURATIONS, values, KEY_ID + " = ?",
                new String[] { String.valueOf(operation.getId()) });
    }

    public int deleteConfiguration(RenameOperation operation){
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows removed, 0 or 1 because id is the primary key.
        int result = db.delete(TABLE_CONFIGURATIONS, KEY_ID + " = ?",
                new String[] { String.valueOf(operation.getId()) });
        db.close();
        return result;
    }

    /**
     * Returns MAX(id) + 1. For example, saved ids 0, 3 and 7 give 8, and gaps are never reused. On
     * an empty table MAX is NULL, so the result is 0.
     */
    public int getNextConfigurationId() {
        String selectQuery = "SELECT MAX(" + KEY_ID + ") FROM " + TABLE_CONFIGURATIONS;

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            String maxId = cursor.getString(0);
            int id = 0;
            if(maxId != null){
                id = Integer.parseInt(maxId);
                id++;
            }
           cursor.close();
           return id;
        }
        cursor.close();
        return 0;
    }

    public long setLastConfig(RenameOperation operation){
        // The single row is removed first so that the insert under id 1 below does not hit a
        // primary-key conflict.
        if(clearLastConfig() < 0){
            Log.d("FO_","Error - Clear last config");
            return -1;
        }

        // This changes the caller's own object, which keeps id 1 after the call.
        operation.setId(1); // last config id = 1

        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransaction();
        ContentValues values = new ContentValues();

        values.put(KEY_ID, operation.getId());
        values.put(KEY_CONFIG_JSON, operation.toJsonString());


        long id = db.insertOrThrow(TABLE_LAST_CONFIGURATION,null,values);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        return id;
    }

    public RenameOperation getLastConfig(){

        SQLiteDatabase db = this.getReadableDatabase();

        // Only row 1 is ever read. The method returns null until setLastConfig has stored
        // something.
        Cursor cursor = db.query(TABLE_LAST_CONFIGURATION,new String[]{KEY_ID, KEY_CONFIG_JSON},
                KEY_ID+"=?",new String[]{String.valueOf(1)},null,null,null);


        if(cursor.moveToFirst()){
            Gson gson = new Gson();
            int cId = cursor.getInt(0);
            RenameOperation operation = gson.fromJson(cursor.getString(1),RenameOperation.class);
            cursor.close();
            operation.setId(cId);
            return operation;
        }
        cursor.close();
        return  null;
    }

    /**
     * Deletes only row 1 and returns how many rows went, 0 when nothing had been saved yet.
     */
    private int clearLastConfig(){
        SQLiteDatabase db = this.getWritableDatabase();
        int result = db.delete(TABLE_LAST_CONFIGURATION, KEY_ID + " = ?",
                new String[] { String.valueOf(1) });
        db.close();
        return result;
    }
}

package com.teldenex.snitch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite-backed FIFO queue of encoded event strings. The autoincrement id sets the order, so the
 * lowest id is the head.
 */
public class SnitchDB extends SQLiteOpenHelper {

	public static final String TAG = SnitchDB.class.getSimpleName();
	
	public static final String DATABASE_NAME = "snitch.db";
    public static final int DATABASE_VERSION = 1;
    
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    /**
     * Column order id, lastTry, event fixes the indexes used by the "SELECT *" reads below: index
     * 2 is the event text.
     */
    private static final String SQL_CREATE_ENTRIES =
        "CREATE TABLE " + SnitchDB.TABLE_NAME + " (" +
        SnitchDB.COLUMN_NAME_ID + INTEGER_TYPE + " PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
        SnitchDB.COLUMN_NAME_LAST_TRY + INTEGER_TYPE + COMMA_SEP +
        SnitchDB.COLUMN_NAME_EVENT + TEXT_TYPE + " NOT NULL" +
         " )";
    private static final String SQL_DELETE_ENTRIES =
        "DROP TABLE IF EXISTS " + SnitchDB.TABLE_NAME;    
    
    private static final String COLUMN_NAME_LAST_TRY = "lastTry";
    private static final String COLUMN_NAME_EVENT = "event";
    private static final String COLUMN_NAME_ID = "id";    
    private static final String TABLE_NAME = "events";
    
    private static SnitchDB mSnitchDBManagerSharedInstance;
    
	/**
	 * The order here sets the cursor indexes in peek and poll: 0 is the id, 1 is the event text.
	 */
	private static final String[] projection = { COLUMN_NAME_ID,	COLUMN_NAME_EVENT };	
	
    private Thread mThread = null;
	
	/**
	 * Returns the one shared instance, creating it with the given context on the first call.
	 */
	public static SnitchDB getInstance(Context context) {
		if (mSnitchDBManagerSharedInstance == null) {
			mSnitchDBManagerSharedInstance = new SnitchDB(context);
		}
		return mSnitchDBManagerSharedInstance;
	}
	    
    //private constructor, use getInstance()
    private SnitchDB(Context context) {
    	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SnitchDB.SQL_CREATE_ENTRIES);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // discard the data and start over
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }
	
    /**
     * Returns the event text of the oldest row without removing it, or null when the table is
     * empty.
     */
    public String peek() {
        synchronized(this) {
        	//reading data from the first row from database
    		SQLiteDatabase db = this.getReadableDatabase();
    		
    		String sortOrder = COLUMN_NAME_ID + " ASC";
    	    Cursor cursor = db.query(
    	    		SnitchDB.TABLE_NAME,  // The table to query
    	    		SnitchDB.projection,                      // The columns to return
    	    		null,                                	 // The columns for the WHERE clause
    	    		null,                                	 // The values for the WHERE clause
    	    		null,                                    // don't group the rows
    	    		null,                                    // don't filter by row groups
    	    		sortOrder                                // The sort order ascending
    	    		);
    	    cursor.moveToFirst();
    		
    		String s = null;
    		if (cursor != null && cursor.getCount() > 0) { 				
    			s = cursor.getString(1);
    		}
    		cursor.close();
    		return s;

        }
    }
    
    /**
     * Removes and returns the oldest event text, or null when empty. peek and poll both lock this
     * instance, so neither can run between this read and its delete.
     */
    public String poll() {
    	synchronized(this) {
	    	//reading data from the first row from database
			SQLiteDatabase dbSELECT = this.getReadableDatabase();
			
			String sortOrder = COLUMN_NAME_ID + " ASC";
    	    Cursor cursor = dbSELECT.query(
    	    		SnitchDB.TABLE_NAME,  // The table to query
    	    		SnitchDB.projection,                      // The columns to return
    	    		null,                                	 // The columns for the WHERE clause
    	    		null,                                	 // The values for the WHERE clause
    	    		null,                                    // don't group the rows
    	    		null,                                    // don't filter by row groups
    	    		sortOrder                                 // The sort order ascending
    	    		);
    	    
			String s = null;
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
    			s = cursor.getString(1);
    			
	    		SQLiteDatabase dbDELETE = this.getWritableDatabase();
			
				//deleting the row in database
			    long id = cursor.getLong(0);
			    
		        //Define 'where' part of query.
		        String selection = COLUMN_NAME_ID + " LIKE ?";
		        // Specify arguments in placeholder order.
		        String[] selectionArgs = { String.valueOf(id) };
		        // Issue SQL statement.
		        dbDELETE.delete(TABLE_NAME, selection, selectionArgs);
			}
			if (cursor != null) {
				cursor.close();
			}
			return s;
		}
    }
        
    /**
     * Inserts on a background thread. Data is not queued when it is empty or when the previous
     * enqueue thread is still alive. A null data throws NullPointerException.
     */
    public void offer(String data) {    	
    	if ((mThread == null || !mThread.isAlive())
    			&& (!data.isEmpty())) {
        	Runnable enqueueTask = new SnitcherEnqueueTask(data);
        	mThread = new Thread(enqueueTask, "SNITCH-ENQUEUE-THREAD");
        	mThread.start();
        }    	
    }
        
    /**
     * Inserts on the calling thread. lastTry is left null.
     */
    public void offerDB(String data) {
    	// 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_EVENT, data);
        
        db.insert(SnitchDB.TABLE_NAME, null, values);
    }
    
    
    /**
     * True only when the table has no rows.
     */
    public boolean isEmpty() {
    	//reading data from database
		SQLiteDatabase db = this.getReadableDatabase();
		
		String sortOrder = COLUMN_NAME_ID + " DESC";
	    Cursor cursor = db.query(
	    		SnitchDB.TABLE_NAME,  				// The table to query
	    		SnitchDB.projection,                // The columns to return
	    		null,                               // The columns for the WHERE clause
	    		null,                               // The values for the WHERE clause
	    		null,                               // don't group the rows
	    		null,                               // don't filter by row groups
	    		sortOrder                           // The sort order descending
	    		);
		
		boolean result = true;
		if (cursor != null && cursor.getCount() > 0) { 				
			result = false;
		}
		cursor.close();
		return result;
    }
    
	/**
	 * Loads every row and returns the number of queued events.
	 */
	public int getCount() {
		SQLiteDatabase db = this.getReadableDatabase();
		String countQuery = "SELECT  * FROM " + SnitchDB.TABLE_NAME;
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	/**
	 * Returns all event texts in table order.
	 */
	public List<String> getEvents() {
		SQLiteDatabase db = this.getReadableDatabase();

		List<String> events = new ArrayList<String>();
		
		String selectQuery = "SELECT  * FROM " + SnitchDB.TABLE_NAME;
		Cursor cursor = db.rawQuery(selectQuery, null);		
		if (cursor.moveToFirst()) { // looping through all rows and adding to list
			do {
				events.add(cursor.getString(2));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return events;
	}
	
	public void clearEvents() {
		// 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
	}
    
    /**
     * Runnable used by offer to run offerDB off the caller's thread.
     */
    public class SnitcherEnqueueTask implements Runnable {
    	private String mDataToEnqueue;
    	
    	public SnitcherEnqueueTask(String data) {
    		this.mDataToEnqueue = data;
    	}
		
		public void run() {
			offerDB(mDataToEnqueue);
		}    	
    }
}

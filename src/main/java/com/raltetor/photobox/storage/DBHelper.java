/*
 * Opens a SQLite database file on external storage, creating the directory, the file and the
 * tables when they are missing. It rebuilds the tables when the stored schema version is older
 * than DATABASE_VERSION. The constructor does all of this through initDB, which stops at the first
 * failing check: storage not mounted, file not creatable, or database not opened. A version table
 * holds one row keyed by VERSION_RECORD with the schema number that checkUpgradeDB compares
 * against, and open and close later reopen or release the same file.
 */
package com.raltetor.photobox.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.raltetor.photobox.util.Log;

import java.io.File;
import java.io.IOException;

public class DBHelper {

	private  final String VERSION_RECORD = "1";
	private  int oldVersion = 0;
	private  SQLiteDatabase db;
	private  static final int DATABASE_VERSION = 2;
    private  File path = new File("/sdcard/PhotoBox/databases");
    private  File file = new File("/sdcard/PhotoBox/databases/PhotoBox.db");

    /**
     * Set only by checkDBFile when the file was already present, which tells initDB to skip
     * creating tables.
     */
    private boolean isDBExist = false;
    /**
     * Becomes true once the database has opened and the create and upgrade steps have run; only
     * the constructor's log reads it.
     */
    private boolean initDB = false;
    
	public DBHelper()
	{
		initDB();
		if(initDB)
		{
			Log.d(14, "DBHelper:DBhelper(): successed to get a link.");
		}
		else
		{
			Log.d(14, "DBHelper:DBhelper(): failed to get a link.");
		}
	}
	
	private void initDB()
	{
		boolean checkResult = false;
			
		checkResult = checkSDCard();
		if(checkResult)
		{
			Log.d(14, "DBHelper:checkSDCard():SDCard is normal");
			checkResult = checkDBFile();
			if(checkResult)
			{
				Log.d(14, "DBHelper:checkDBFile():DB File is normal");
				// Tables are created only for a freshly made file; an existing file goes straight
				// to the version check.
				db = SQLiteDatabase.openOrCreateDatabase(file, null);
				
				if(db != null)
				{
					if(!isDBExist)
					{
						onCreateDB();
					}
					// For a new file, onCreateDB has just stored version 2, so this check finds
					// nothing to upgrade. An existing file with version 1, or with no version row
					// (oldVersion stays 0), is rebuilt.
					if(checkUpgradeDB())
					{
						onUpgradeDB();
					}
					initDB = true;
				}
			}
		}
	}
	
	private boolean checkSDCard()
	{
		boolean result = true;
		
		//check existence of SDCard
	    if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	    {
	    	result = false;
	    	Log.d(14, "DBHelper:checkSDCard():SDCard not exist");
	    }
	    
	    return result;
	}
	
	/**
	 * Returns false only when the file is missing and cannot be created; finding an existing file
	 * sets isDBExist as a side effect.
	 */
	private boolean checkDBFile()
	{
		boolean result = true;
		
		if (!path.exists())
        {
			path.mkdirs();
        }
		
	    if (!file.exists())
        {
	    	try 
	    	{	    		
	    		Log.d(14, "DBHelper:checkDBFile():the database not exist");
				file.createNewFile();
			}
	    	catch (IOException e) 
			{
				Log.d(14, "DBHelper:checkDBFile():" + e.toString());
				result = false;
			}
        }
	    else
	    {
	    	Log.d(14, "DBHelper:checkDBFile():the database exist, not need to create");
	    	isDBExist = true;
	    }
		
	    return result;
	}
	
	private void onCreateDB()
	{
		if(db != null)
		{
			//create AlbumList table.
			db.execSQL("CREATE TABLE IF NOT EXISTS AlbumList(AlbumID TEXT primary key, AlbumName TEXT, PhotoCount TEXT, CoverImage BLOB)");
			//create PhotoList table.
			db.execSQL("CREATE TABLE IF NOT EXISTS PhotoList(PhotoID TEXT primary key, URL TEXT, AlbumID TEXT, Description TEXT, SIZE TEXT, Photo BLOB)");
			// if no PhotoBoxDBVersion, create one, and insert the version record
			db.execSQL("CREATE TABLE IF NOT EXISTS PhotoBoxDBVersion(VersionID TEXT primary key, CurrentVersion INTEGER)");
	    	// A second insert with the same VersionID would violate the primary key, so
	    	// onUpgradeDB drops the version table before calling this again.
	    	db.execSQL("INSERT INTO PhotoBoxDBVersion VALUES(?, ?)", new Object[]{VERSION_RECORD, DATABASE_VERSION});
		}
	}
	
	private boolean checkUpgradeDB()
	{
		boolean result = false;
		
		if(db != null)
		{
			Cursor cursor = null;
			try
			{
		    	cursor = db.rawQuery("SELECT * FROM PhotoBoxDBVersion", null); 
		    	if(cursor != null && cursor.moveToNext())
		    	{
		    		// Reads CurrentVersion from the first row into the field, which upgradeVersion
		    		// later logs as the version upgraded from.
		    		oldVersion = cursor.getInt(cursor.getColumnIndex("CurrentVersion"));
		    	}
			}
			finally
			{
				if(cursor != null)
				{
					try
					{
						cursor.close();
					}
					catch(Exception ex)
					{
						
					}
				}
			}
			
			if(oldVersion >= DATABASE_VERSION)
			{
				Log.d(14, "DBHelper:checkUpgradeDB(): not need to upgrade the database");
			}
			else
			{
				Log.d(14, "DBHelper:checkUpgradeDB():need to upgrade the database");
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Drops all three tables, which loses every stored album and photo row, then recreates them
	 * with a fresh version row.
	 */
	private void onUpgradeDB()
	{
		if(db != null)
		{
			db.execSQL("DROP TABLE IF EXISTS " + "AlbumList");
			db.execSQL("DROP TABLE IF EXISTS " + "PhotoList");
			db.execSQL("DROP TABLE IF EXISTS " + "PhotoBoxDBVersion");
			
			onCreateDB();
			
			// The row just inserted by onCreateDB already holds DATABASE_VERSION, so this update
			// writes the same value again and logs the old number.
			upgradeVersion();
		}
			
	}
	
	private void upgradeVersion()
	{
		if(db != null)
		{
	        ContentValues cv = new ContentValues();
	        cv.put("CurrentVersion", DATABASE_VERSION);
	        db.update("PhotoBoxDBVersion", cv, "VersionID = ?", new String[]{VERSION_RECORD});
	        Log.d(14, "DBHelper:upgradeVersion(): from the old version:" + oldVersion + " to the current version:" + DATABASE_VERSION);
		}
	}
	
	public void close() 
	{
		if(db != null)
		{
			if(db.isOpen())
			{
				db.close();
				Log.d(14, "DBHelper:close():close the data base");
			}
		}
    }
	
    /**
     * Reopens the same file only when the earlier handle was closed; if initDB failed, db is null
     * and null is returned.
     */
    public SQLiteDatabase open() 
    {
    	if(db != null)
		{
			if(!db.isOpen())
			{
				db = SQLiteDatabase.openOrCreateDatabase(file, null);
				Log.d(14, "DBHelper:open():open the data base");
			}
		}
    	return db;
    }
}

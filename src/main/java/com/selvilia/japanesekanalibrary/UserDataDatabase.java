package com.selvilia.japanesekanalibrary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.selvilia.oteklibrary2.FileLib;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The user database is shipped as an asset and copied into place. The helper itself defines no
 * schema.
 */
public class UserDataDatabase extends SQLiteOpenHelper 
{
	private static String DB_PATH;
	private static String DB_NAME = "userdata.db";
	private static String DB_NAME_SRC = "userdata.sqlite.mp3";
    private final Context myContext;
    private int m_iCurAPIVersion;
    public String FILE_PATH;
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public UserDataDatabase(Context context) 
    {
    	// MyEngine.m_sUserDBPath is both the helper's database name and, below, the file name used
    	// for the existence check and the copy target.
    	super(context, MyEngine.m_sUserDBPath, null, 1);
        this.myContext = context;
        
        // DB_NAME and DB_PATH are static, so the last constructed instance decides the paths for
        // all instances.
        DB_NAME = MyEngine.m_sUserDBPath;
        
        m_iCurAPIVersion = Build.VERSION.SDK_INT;
        String sPath;
        sPath = context.getFilesDir().getPath();
        if(m_iCurAPIVersion >= 8)
        {
        	sPath = context.getFilesDir().getPath();
        	sPath = sPath.substring(0, sPath.lastIndexOf("/"));
        	// This overwrites the two assignments above. An empty result falls back to
        	// KanaUtilities.FILE_PATH.
        	sPath = FileLib.getExternalDataFileDir(context);
        	if(sPath.length() > 0)
        		DB_PATH = sPath + "/";
        	else
        		DB_PATH = KanaUtilities.FILE_PATH;
        	FILE_PATH = context.getFilesDir().getPath() + "/";
        }
        else
        {
        	// Below API 8, the app's fixed internal databases and files directories are used.
        	DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        	FILE_PATH = "/data/data/" + context.getPackageName() + "/files/";
        }
    }	
    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase() throws IOException
    {
    	boolean dbExist = checkDataBase();

    	if (!dbExist){
	    	// Opening through the helper first creates the empty database that copyDataBase then
	    	// overwrites.
	    	this.getReadableDatabase();
	 
	    	try 
	    	{    		
	    		copyDataBase();    		 
	    	} 
	    	catch (IOException e) 
	    	{
	    		// The IOException is rethrown as an unchecked Error, so callers cannot recover
	    		// with a catch for IOException.
	    		throw new Error("Error copying database");
	    	}
    	}    	
    }	    
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    public boolean checkDataBase()
    {
    	SQLiteDatabase checkDB = null;
    	try
    	{
	    	String myPath = DB_PATH + DB_NAME;
	    	// A file that cannot be opened read-only counts as missing and is copied over again.
	    	checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    	}
    	catch(SQLiteException e)
    	{
    		//database does't exist yet.
    	}
 
    	if(checkDB != null)
    	{
    		checkDB.close();
    	}
    	return checkDB != null ? true : false;
    }
 
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     * */
    private void copyDataBase() throws IOException
    {
    	//Open your local db as the input stream
    	InputStream myInput = myContext.getAssets().open(DB_NAME_SRC);
    	// Path to the just created empty db
    	String outFileName = DB_PATH + DB_NAME;
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);
    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[520*1280];
    	int length;
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}    	
    	//Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    }
    /**
     * The schema comes entirely from the copied asset, so creation and the upgrade from version 1
     * do nothing.
     */
    @Override
	public void onCreate(SQLiteDatabase arg0) 
    {
    }
	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) 
	{
	}
}

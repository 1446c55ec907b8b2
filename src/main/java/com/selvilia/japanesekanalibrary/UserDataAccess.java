/*
 * Keeps the learner's progress in a SQLite file named userdata.db: which kana and words are known
 * or not known, a bookmark table and a VERINFO table of name/value settings. Each public method
 * opens the file itself, runs its statements and closes it in a finally block, so no connection
 * stays open between calls and callers need no open/close order. The shared db field only holds
 * the handle of the call in progress. upgradeBookmarkTableFormat and
 * upgradeDontKnowKanaTableContent are one-time migrations built from the lower-level helpers
 * checkForTable, getVersionInfo, addTable, updateMemorizeStatusOfKana and updateVersionInfo.
 */
package com.selvilia.japanesekanalibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvilia.japanesekanalibrary.data.BookmarkItem;
import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.OtekLib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UserDataAccess 
{
	/**
	 * Reassigned by every method and closed in its finally block; it is never relied on across
	 * calls.
	 */
	SQLiteDatabase db;
	Context mycontext;
	String db_path;
	
	public UserDataAccess(Context c)
	{
		mycontext = c;		
		// The database lives in the external data directory when FileLib reports one, otherwise
		// under KanaUtilities.FILE_PATH.
		String sPath = FileLib.getExternalDataFileDir(c);
		if(sPath.length() > 0)
			db_path = sPath + "/" + "userdata.db";
		else
			db_path = KanaUtilities.FILE_PATH + "userdata.db";
	}
	
	/**
	 * Counts rows in the known (iTableID 2) or not-known (iTableID 3) kana table. An iKanaTypeID
	 * of 0 or less counts every type, and a positive value counts only that KANA_TYPE.
	 */
	public int getTotalKanaNumber(int iTableID, int iKanaTypeID)
	{
		String cmd = "";
		String sTableName = "";
		int iResult = 0;
		switch(iTableID)
		{
		case 2:
			sTableName = "KnowKana";
			break;
		case 3:
			sTableName = "DontKnowKana";
			break;
		}
		if(iKanaTypeID > 0)//specific type
			cmd = String.format("SELECT COUNT(ID) FROM %s where KANA_TYPE = %d", sTableName, iKanaTypeID);
		else //all type
			cmd = String.format("SELECT COUNT(ID) FROM %s", sTableName);
		
		try
		{
			db = SQLiteDatabase.openDatabase(this.db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(cmd, null); 
			// COUNT always yields one row, so the result is the count itself, 0 for an empty
			// table.
			cursor.moveToFirst();
	        if (cursor.getCount() > 0) 
	        {
	        	iResult = cursor.getInt(0);
	        }
	        cursor.close();
		}
		finally
		{
			if(db != null)
				db.close();
		}
		return iResult;
	}
	
	/**
	 * Same scheme as getTotalKanaNumber, applied to the word tables and counting WORD_NUMBER.
	 */
	public int getTotalWordNumber(int iTableID, int iKanaTypeID)
	{
		String cmd = "";
		String sTableName = "";
		int iResult = 0;
		switch(iTableID)
		{
		case 2:
			sTableName = "KnowWord";
			break;
		case 3:
			sTableName = "DontKnowWord";
			break;
		}
		if(iKanaTypeID > 0)//specific type
			cmd = String.format("SELECT COUNT(WORD_NUMBER) FROM %s where KANA_TYPE = %d", sTableName, iKanaTypeID);
		else //all type
			cmd = String.format("SELECT COUNT(WORD_NUMBER) FROM %s", sTableName);
		
		try
		{
			db = SQLiteDatabase.openDatabase(this.db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(cmd, null); 
			cursor.moveToFirst();
	       
	        if (cursor.getCount() > 0) 
	        {
	        	iResult = cursor.getInt(0);
	        }	        
	        cursor.close();
		}
		finally
		{
			if(db != null)
				db.close();
		}
		return iResult;
	}
	 
	/**
	 * Fills ids with kana IDs sorted by ID and returns how many were read. Here any non-zero
	 * iTableID selects KnowKana and 0 selects DontKnowKana, unlike the 2/3 codes of the count
	 * methods.
	 */
	public int readKanasFromMemorizeTable(int iKanaType, int iTableID, List<String> ids)
	{
		// The list is cleared first, so on an empty table the caller gets an empty list and a
		// return of 0.
		ids.clear();
		int iCount = 0;
		String cmd = "";
		if(iKanaType > 0)//read a specific kana type
		{
			if(iTableID != 0)
				cmd = String.format("SELECT ID FROM KnowKana where KANA_TYPE = %d order by ID",iKanaType);
			else
				cmd = String.format("SELECT ID FROM DontKnowKana where KANA_TYPE = %d order by ID",iKanaType);	
		}
		else //read the all type
		{
			if(iTableID != 0)
				cmd = "SELECT ID FROM KnowKana order by ID";
			else
				cmd = "SELECT ID FROM DontKnowKana order by ID";
		}
			
		try
		{
			db = SQLiteDatabase.openDatabase(this.db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(cmd, null); 
			cursor.moveToFirst();
	        for (int i = 0; i < cursor.getCount(); i++) 
	        {
	        	iCount++;
				ids.add(cursor.getString(0));
				cursor.moveToNext();
	        }
	        cursor.close();
		}
		finally
		{
			if(db != null)
				db.close();
		}
		return iCount;		
	}
	
	/**
	 * Word counterpart of readKanasFromMemorizeTable, returning WORD_NUMBER values as integers.
	 */
	public int readWordsFromMemorizeTable(int iKanaType, int iTableID, List<Integer> ids)
	{
		ids.clear();
		int iCount = 0;
		String cmd = "";
		if(iKanaType > 0)//read a specific kana type
		{
			if(iTableID != 0)
				cmd = String.format("SELECT WORD_NUMBER FROM KnowWord where KANA_TYPE = %d order by WORD_NUMBER",iKanaType);
			else
				cmd = String.format("SELECT WORD_NUMBER FROM DontKnowWord where KANA_TYPE = %d order by WORD_NUMBER",iKanaType);	
		}
		else //read the all type
		{
			if(iTableID != 0)
				cmd = "SELECT WORD_NUMBER FROM KnowWord order by WORD_NUMBER";
			else
				cmd = "SELECT WORD_NUMBER FROM DontKnowWord order by WORD_NUMBER";
		}
	
		try
		{
			db = SQLiteDatabase.openDatabase(this.db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(cmd, null); 
			cursor.moveToFirst();
	        for (int i = 0; i < cursor.getCount(); i++) 
	        {
	        	iCount++;
				ids.add(cursor.getInt(0));
				cursor.moveToNext();
	        }
	        cursor.close();
		}
		finally
		{
			if(db != null)
				db.close();
		}
		return iCount;		
	}
	
	/**
	 * Moves each ID in a semicolon-separated list from one kana table to the other. iTableID 1
	 * moves DontKnowKana to KnowKana, and any other value moves KnowKana to DontKnowKana. All
	 * inserted rows get the single iKanaType. Always returns 0, including for an empty list.
	 */
	public int updateMemorizeStatusOfKana(int iKanaType, String sWholeID, int iTableID)
	{
		if(sWholeID.length() <= 0)
			return 0;
		String[] sID = sWholeID.split(";");
		String sOldTable;
		String sNewTable;
		if(iTableID == 1)//von "Garantiert nicht" nach "Gewusst"
		{
			sOldTable = "DontKnowKana";
			sNewTable = "KnowKana";
		}
		else
		{
			sOldTable = "KnowKana";
			sNewTable = "DontKnowKana";
		}

		// For each ID the delete runs before the insert, so an ID that was in neither table still
		// ends up in the target. Example: "93;94" with type 3 and table 0 deletes IDs 93 and 94
		// from KnowKana and inserts (3,'93') and (3,'94') into DontKnowKana.
		for(int i=0; i<sID.length; i++)
		{
			String id = sID[i];
			String cmd = String.format("delete from %s WHERE ID= ?", sOldTable);

			try
			{
				// Each statement opens and closes its own connection, so the two steps are not one
				// transaction.
				db = SQLiteDatabase.openDatabase(this.db_path, null, SQLiteDatabase.OPEN_READWRITE);
				db.execSQL(cmd, new Object[] {id});
			}

			finally
			{
				if(db != null)
					db.close();
			}
			cmd = String.format("INSERT INTO %s (KANA_TYPE, ID) VALUES (%d,?)",sNewTable, iKanaType);
			
			try
			{
				db = SQLiteDatabase.openDatabase(this.db_path, null, SQLiteDatabase.OPEN_READWRITE);
				db.execSQL(cmd, new Object[] {id});
			}
			finally
			{
				if(db != null)
					db.close();
			}
		}
		return 0;
	}
	
	/**
	 * Like updateMemorizeStatusOfKana, but each item may carry its own kana type after a caret.
	 */
	public int updateMemorizeStatusOfWord(int iKanaType, String sWholeID, int iTableID)
	{
		if(sWholeID.length() <= 0)
			return 0;
		
		String[] sID = sWholeID.split(";");
		
		String sOldTable;	
		String sNewTable;
		if(iTableID == 1)
		{
			sOldTable = "DontKnowWord";
			sNewTable = "KnowWord";
		}
		else
		{
			sOldTable = "KnowWord";
			sNewTable = "DontKnowWord";
		}
		
		int newKanaType;
		for(int i=0; i<sID.length; i++)
		{
			String id = sID[i];
			// Example: "12^4" moves word 12 with KANA_TYPE 4, while a plain "12" uses iKanaType.
			String[] sStrs = OtekLib.OtekStringSplit(id, "^");//if the item has kana type attached, newKanaType is equal to it, otherwise it is equal to global kana type
			if (sStrs.length > 1)
			{
				id = sStrs[0];
				newKanaType = Integer.parseInt(sStrs[1]);
			}
			else
				newKanaType = iKanaType;
			
			// The number is formatted straight into the SQL, so the item must be numeric;
			// Integer.parseInt throws NumberFormatException otherwise.
			int iID = Integer.parseInt(id);
			
			String cmd = String.format("delete from %s WHERE WORD_NUMBER=%d", sOldTable,iID);

			try
			{
				db = SQLiteDatabase.openDatabase(this.db_path, null, SQLiteDatabase.OPEN_READWRITE);
				db.execSQL(cmd);
			}
			finally
			{
				if(db != null)
					db.close();
			}
			cmd = String.format("INSERT INTO %s (KANA_TYPE, WORD_NUMBER) VALUES (%d,%d)",sNewTable, newKanaType, iID);
			try
			{
				db = SQLiteDatabase.openDatabase(this.db_path, null, SQLiteDatabase.OPEN_READWRITE);
				db.execSQL(cmd);
			}
			finally
			{
				if(db != null)
					db.close();
			}
		}
		return 0;
	}

	/**
	 * Makes sure the bookmark table has a KANA_TYPE column. If it lacks one, the table is dropped
	 * and rebuilt, so any bookmarks stored in the old layout are lost.
	 */
	public int upgradeBookmarkTableFormat()
	{
		try
		{
			db = SQLiteDatabase.openDatabase(this.db_path, null, SQLiteDatabase.OPEN_READWRITE);
			boolean foundColumn = false;
			String cmd = "PRAGMA table_info(Table9999_99_99_99_99_99)";
			Cursor c = db.rawQuery(cmd, null);
			c.moveToFirst();
			for(int i=0; i<c.getCount(); i++)
			{
				String s = c.getString(1);//result structure is "cid | name | type | notnull | dflt_value | primay_key"
				if(s.toLowerCase().equals("kana_type"))
				{
					foundColumn = true;
					break;
				}
				c.moveToNext();
			}
			c.close();
			
			if(!foundColumn)//recreate the table in the new format
			{
				db.execSQL("DROP TABLE IF EXISTS Table9999_99_99_99_99_99");
				cmd = "CREATE TABLE IF NOT EXISTS Table9999_99_99_99_99_99 (\"KANA\" NVARCHAR2(50) DEFAULT (null) ,\"CREATE_TIME\" NVARCHAR2(50) DEFAULT (('')) "
						+ ",\"KANA_TYPE\" INTEGER DEFAULT (0) "
						+",\"ID\" NVARCHAR2(50) DEFAULT (0) , \"DELETED\" INTEGER DEFAULT 0)";
				db.execSQL(cmd);
			}
		}
		finally
		{
			if(db != null)
				db.close();
		}
		return 0;
	}
	
	/**
	 * One-time migration guarded by the "Version" entry in VERINFO. It creates VERINFO when
	 * missing, then returns 0 if the stored version is already 1 or more. Otherwise it moves four
	 * fixed ID ranges into DontKnowKana, records version 1 and returns 1.
	 */
	public int upgradeDontKnowKanaTableContent()
	{
		boolean foundTable = false;
    	foundTable= checkForTable("VERINFO");

    	int ver = 0;
    	String sValue = "";
    	if(foundTable)
    	{
    		//check version
        	sValue = getVersionInfo("Version");
        	// A missing entry comes back as an empty string and leaves ver at 0, so the migration
        	// runs.
        	if(sValue.length() > 0)
        		ver = Integer.parseInt(sValue);
    	}
    	else//there is no version table
    		addTable("CREATE TABLE IF NOT EXISTS VERINFO" 
        			+ "(\"ParamName\" NVARCHAR2(50), \"ParamValue\" NVARCHAR2(50))");
    	
    	if(ver >= 1)
    		return 0;
    	
		StringBuilder sbTemp = new StringBuilder("");
		
		//move these kanas to DontKnowKana
		for(int i =93;i<=117; i++)
		{
			if(sbTemp.length() >0)
				sbTemp.append(";");
			sbTemp.append(String.valueOf(i));
		}
		// Table 0 is not 1, so updateMemorizeStatusOfKana moves these IDs from KnowKana to
		// DontKnowKana with kana type 3.
		updateMemorizeStatusOfKana(3, sbTemp.toString(), 0);
		
		// The builder is emptied and reused for the next range: 118–142 (25 IDs, type 4), 201–233
		// and 301–333 (33 IDs each, types 5 and 6).
		sbTemp.delete(0, sbTemp.length());
		for(int i =118;i<=142; i++)
		{
			if(sbTemp.length() >0)
				sbTemp.append(";");
			sbTemp.append(String.valueOf(i));
		}
		updateMemorizeStatusOfKana(4, sbTemp.toString(), 0);
		
		sbTemp.delete(0, sbTemp.length());
		for(int i =201;i<=233; i++)
		{
			if(sbTemp.length() >0)
				sbTemp.append(";");
			sbTemp.append(String.valueOf(i));
		}
		updateMemorizeStatusOfKana(5, sbTemp.toString(), 0);
		
		sbTemp.delete(0, sbTemp.length());
		for(int i =301;i<=333; i++)
		{
			if(sbTemp.length() >0)
				sbTemp.append(";");
			sbTemp.append(String.valueOf(i));
		}
		updateMemorizeStatusOfKana(6, sbTemp.toString(), 0);
		
		//set that the operation has been done
		updateVersionInfo("Version", "1");
    		
		return 1;
	}
	
	/**
	 * Returns how many bookmark rows carry this ID. -1 remains only if the query returns no row at
	 * all.
	 */
	public int ifItemInBookmark(String kanaid)
	{
		String cmd = "select count(KANA) from Table9999_99_99_99_99_99 WHERE ID = ?";
		int iResult = -1;
		try
		{
			db = SQLiteDatabase.openDatabase(this.db_path, null, SQLiteDatabase.OPEN_READONLY);		
			Cursor cursor = db.rawQuery(cmd, new String[] {String.valueOf(kanaid)}); 
	        cursor.moveToFirst();
	        if (cursor.getCount() > 0) 
	        {
	        	iResult = cursor.getInt(0);
	        }
	        cursor.close();
		}
		finally
		{
			if(db != null)
				db.close();
		}
		return iResult;
	}
	/**
	 * Stamps the bookmark with the current local time as "yyyy/MM/dd HH:mm:ss". Returns -1 if the
	 * insert fails and 0 otherwise; the finally block still closes the database on the early
	 * return. Nothing here prevents duplicate IDs, so callers check with ifItemInBookmark first.
	 */
	public int addItemToBookmark(String kana, String id, int kanaType)
	{
		try
		{
			db = SQLiteDatabase.openDatabase(this.db_path, null, SQLiteDatabase.OPEN_READWRITE);
			//create time info
			SimpleDateFormat myDateFormat= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");		
			Date myDate = new Date(System.currentTimeMillis());
			String sCreateTime = myDateFormat.format(myDate);
			
			ContentValues initialValues = new ContentValues();
			initialValues.put("KANA", kana);
			initialValues.put("ID", id);
			initialValues.put("CREATE_TIME", sCreateTime);
			initialValues.put("KANA_TYPE", String.valueOf(kanaType));
			
			long ret = db.insert("Table9999_99_99_99_99_99", null, initialValues);
			if(ret == -1)
				return -1;		
		}
		finally
		{
			if(db != null)
				db.close();
		}
		return 0;
	}
	/**
	 * Deletes every bookmark row with this ID and returns 0 whether or not any row matched.
	 */
	public int removeItemFromBookmark(String kanaid)
	{
		String cmd = "delete from Table9999_99_99_99_99_99 WHERE ID = ?";
		
		try
		{
			db = SQLiteDatabase.openDatabase(this.db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(cmd, new Object[] {String.valueOf(kanaid)});
		}
		finally
		{
			if(db != null)
				db.close();
		}
		return 0;
	}
	/**
	 * Replaces the list contents with one BookmarkItem per bookmark row and returns the row count.
	 * ID is a text column, so the order is textual: "10" sorts before "9".
	 */
	public int readBookmarkItems(List<BookmarkItem> bmiList)
	{
		bmiList.clear();
		int iCount = 0;
		try
		{
			db = SQLiteDatabase.openDatabase(this.db_path, null, SQLiteDatabase.OPEN_READONLY);
			String SQL1 = "SELECT KANA, ID, KANA_TYPE FROM Table9999_99_99_99_99_99 order by ID";
		    Cursor cursor = db.rawQuery(SQL1, null); 
		    
			cursor.moveToFirst();
		    for (int i = 0; i < cursor.getCount(); i++) 
		    {
		    	iCount++;
		    	BookmarkItem kmi = new BookmarkItem();
		    	kmi.sKana = cursor.getString(0);
		    	kmi.sKanaID = cursor.getString(1);
		    	kmi.iKanaType = cursor.getInt(2);
		    	bmiList.add(kmi);
		    	
		    	cursor.moveToNext();
		    }
		    cursor.close();
		}
		finally
		{
			if(db != null)
				db.close();
		}
		return iCount;
	}
	
	public boolean checkForColumn(String tableName, String sColumn)
	{
		boolean foundColumn = false;
		String cmd = String.format("PRAGMA table_info(%s)", tableName);
		try
		{
			db = SQLiteDatabase.openDatabase(this.db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = db.rawQuery(cmd, null);
			if (c.moveToFirst()) 
			{	  
		        do 
		        {
		            if (c.getString(1).equalsIgnoreCase(sColumn)) 
		            {
		            	foundColumn = true;
		            	break;
		            }
		        } while (c.moveToNext());
		    }
		    
		    c.close();
		}
		finally
		{
			if(db != null)
				db.close();
		}

	    return foundColumn;
	}
	
	/**
	 * Looks the name up in sqlite_master. The initial true is always replaced by the query result.
	 */
	public boolean checkForTable(String tableName)
	{
	    boolean foundTable = true;
	    
	    String cmd = "select name from sqlite_master where type='table' and name = ?";
	    try
	    {
	    	db = SQLiteDatabase.openDatabase(this.db_path, null, SQLiteDatabase.OPEN_READONLY);
	        Cursor c = db.rawQuery(cmd, new String[] {String.valueOf(tableName)});
	        if(c.getCount() > 0)
	        {
	        	c.moveToFirst();
	        	foundTable = true;
	        }
	        else
	        {
	        	foundTable = false;
	        }
	        
	        c.close();
	    }
	    finally
	    {
	    	if(db!= null)
	    		db.close();
	    }
	    
	    return foundTable;
	}
	
	/**
	 * Runs any single SQL statement in read-write mode and always returns 0.
	 */
	public int addTable(String cmd)
	{
		try
		{
			db = SQLiteDatabase.openDatabase(this.db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(cmd);
		}
		finally
		{
			if(db != null)
				db.close();
		}
		return 0;
	}
	
	/**
	 * Returns the stored value for name, or an empty string when there is no such row.
	 */
	public String getVersionInfo(String name)
	{
		String val = "";
		try
		{
			db = SQLiteDatabase.openDatabase(this.db_path, null, SQLiteDatabase.OPEN_READONLY);		
			Cursor cursor = db.rawQuery("SELECT ParamValue FROM VERINFO" 
					+ " where ParamName = ?", new String[] {name}); 
	        
	        if (cursor.getCount() > 0) 
	        {
	        	cursor.moveToFirst();
	        	val = cursor.getString(0);
	        }

	        cursor.close();
		}
		finally
		{
			if(db != null)
				db.close();
		}
		return val;
	}
	
	/**
	 * Upsert on VERINFO: it checks for an existing row by ParamName, updates its ParamValue if
	 * there is one and inserts a new row otherwise. Returns -1 on a failed insert and 0 otherwise.
	 */
	public int updateVersionInfo(String sName, String sValue)
	{
		boolean hasNoData = true;
		try
		{
			db = SQLiteDatabase.openDatabase(this.db_path, null, SQLiteDatabase.OPEN_READWRITE);	
			String sql = "select ParamValue from VERINFO" 
					+ " where ParamName = ? ";
			Cursor c = db.rawQuery(sql, new String[] {
				sName
			});
			if(c.getCount() > 0)
			{
				hasNoData = false;
				c.moveToFirst();
			}
			c.close();
			if(hasNoData)
			{	
				ContentValues initialValues = new ContentValues();
				initialValues.put("ParamName", sName);
				initialValues.put("ParamValue", sValue);
		 
				long r = db.insert("VERINFO", null, initialValues);
				if(r == -1)
					return -1;
			}
			else
			{
				ContentValues cv = new ContentValues();
				cv.put("ParamValue", sValue);
				int i = db.update("VERINFO", cv, "ParamName=?", new String[]{sName});
				if(i == -1)
					return -1;
				
			}	
		}
		finally
		{
			if(db != null)
				db.close();
		}
		return 0;
	}

}

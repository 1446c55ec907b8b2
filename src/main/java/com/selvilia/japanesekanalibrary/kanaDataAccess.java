/*
 * Reads and updates one SQLite database file for a kana learning app: kana and their grid
 * positions, example words with translations, memorize tables, dictionary lookups, bookmarks, a
 * user dictionary, course listings, system parameters and reminders. Every public method opens the
 * file at db_path itself, runs its statements and closes the handle in a finally block, so no
 * connection outlives a call and one method may open the file several times. Queries open it
 * read-only, while inserts, updates and deletes open it read-write. Methods that return rows in a
 * list clear that list first. Blob readers either write the bytes to a file and hand back its
 * path, or store them as Base64 text.
 */
package com.selvilia.japanesekanalibrary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.licensing.util.Base64;
import com.selvilia.japanesekanalibrary.data.AudioData;
import com.selvilia.japanesekanalibrary.data.CourseData;
import com.selvilia.japanesekanalibrary.data.DictionaryData;
import com.selvilia.japanesekanalibrary.data.KanaData;
import com.selvilia.japanesekanalibrary.data.KanaLessonData;
import com.selvilia.japanesekanalibrary.data.MainGroupData;
import com.selvilia.japanesekanalibrary.data.MemorizeWordData;
import com.selvilia.japanesekanalibrary.data.ReminderSettingData;
import com.selvilia.japanesekanalibrary.data.SentenceData;
import com.selvilia.japanesekanalibrary.data.SubGroupData;
import com.selvilia.japanesekanalibrary.data.SubGroupMemorizeStatusData;
import com.selvilia.japanesekanalibrary.data.WordData;
import com.selvilia.oteklibrary2.FileLib;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Each instance fixes db_path once in the constructor. After that, methods can be called in any
 * order, because none depends on state left by another beyond the database contents.
 */
public class kanaDataAccess {
    /**
     * Used to load the two group titles from string resources and to find the external data
     * directory for image files.
     */
    Context mycontext;
	/**
	 * Reassigned by every call and closed in that call's finally block, so between calls it refers
	 * to a closed database. The one field is shared by all methods of the instance.
	 */
	SQLiteDatabase db;
	/**
	 * Full file path of the database, fixed at construction.
	 */
	String db_path;
	
	public kanaDataAccess(Context context)
	{
		mycontext = context;
		// Joins the directory from Helpers.getSaveFilePath and the file name in
		// MyEngine.m_sWordDBPath with a slash. Nothing is opened here, so a missing file only
		// shows up when a method calls openDatabase.
		db_path = Helpers.getSaveFilePath(context) +"/"+ MyEngine.m_sWordDBPath;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////
	//Read group list
	public int readGroupList(List<MainGroupData> lst) 
	{
		// Emptied before the query. If the query throws, the caller is left with an empty list
		// rather than stale groups.
		lst.clear();
		
		int iReadCount = 0;
		
		// The two top-level groups are built in code with fixed IDs 1 and 2 and localized titles;
		// only their subgroup lists come from the database.
		MainGroupData hiragana = new MainGroupData();
		hiragana.set_iID(1);
		hiragana.set_sTitle(mycontext.getString(R.string.HiraganaKey));
		MainGroupData katakana = new MainGroupData();
		katakana.set_iID(2);
		katakana.set_sTitle(mycontext.getString(R.string.KatakanaKey));
		try
        {    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);	        
	        String strQuery = "SELECT ID, TITLE, KANA_TYPE, TAGS, PRO_VERSION, SOUND_TYPE FROM SubGroups order by ID";
	        Cursor result = db.rawQuery(strQuery,null);
	        result.moveToFirst();
	        // Row walk used throughout this class: moveToFirst, then getCount iterations each
	        // ending in moveToNext, reading columns by their position in the SELECT list.
	        for (int rowno=0;rowno<result.getCount();rowno++) 
	        {
	            iReadCount++;
				int id = result.getInt(0);
				String subgroup_title = result.getString(1);  
				int kana_type = result.getInt(2);
				String subgroup_tags = result.getString(3);
				int subgroup_pro_version = result.getInt(4);
				int subgroup_sound_type = result.getInt(5);
				// Every row raises the count, but a row whose KANA_TYPE is neither 1 nor 2 is
				// built and then dropped. The returned count can therefore exceed the number of
				// subgroups placed in the two groups.
				SubGroupData subgroup = new SubGroupData();
				subgroup.set_iID(id);
				subgroup.set_sTitle(subgroup_title);
				subgroup.set_sTags(subgroup_tags);
				subgroup.set_iProVersion(subgroup_pro_version);
				subgroup.set_iSoundType(subgroup_sound_type);
	            //1 = hiragana, 2 = katakana
	            if(kana_type==1)
	            {
					hiragana.arraySubGroup.add(subgroup);
	            }
	            else if(kana_type==2)
	            {
	            	katakana.arraySubGroup.add(subgroup);
	            }
	        	result.moveToNext();  
			}
	        result.close();
        }
        finally
        {
        	// Closing in finally runs even when the query throws. The exception still propagates,
        	// so in that case the two groups are not added below.
        	if(db!=null)
        		db.close();
        }		
       
        // Hiragana always comes first and katakana second, each holding its subgroups in SubGroups
        // ID order, even when a group has no subgroups.
        lst.add(hiragana);
        lst.add(katakana);
		return iReadCount;
	}

	public int readSubgroupData(int subgroup_id, SubGroupData subgroup)
	{
		int iReadCount = 0;

		// The ID is an int formatted with %d, so it is inlined into the SQL as digits rather than
		// bound.
		String strSQL = String.format("SELECT TITLE, TAGS, PRO_VERSION, SOUND_TYPE FROM SubGroups where ID=%d", subgroup_id);
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor result = db.rawQuery(strSQL,null);
			result.moveToFirst();
			// Returns 1 when the ID exists and 0 otherwise. On 0 the passed SubGroupData is left
			// untouched, so callers must check the result before reading it.
			if(result.getCount()>0)
			{
				subgroup.set_iID(subgroup_id);
				subgroup.set_sTitle(result.getString(0));
				subgroup.set_sTags(result.getString(1));
				subgroup.set_iProVersion(result.getInt(2));
				subgroup.set_iSoundType(result.getInt(3));
				iReadCount++;
			}
			result.close();
		}
		finally
		{
			if(db!=null)
				db.close();
		}
		return iReadCount;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////
	//Read Word Data, returns 0 when found and -1 otherwise
	public int readWordData(String strWordID, WordData word, int language_id)
	{
		int iReadCount = 0;
		String strSQL;
		// Picks the translation column by language: 2 gives TRANSLATION, 3 gives SCH_TRANSLATION,
		// and any other value, including 0 or 1, falls back to ENG_TRANSLATION. The same mapping
		// recurs in the other word readers.
		String column_name = "ENG_TRANSLATION";
		if(language_id==2)
			column_name = "TRANSLATION";
		else if(language_id==3)
			column_name = "SCH_TRANSLATION";

		// Only the column name is concatenated, and it is one of the three fixed choices above;
		// the word ID is bound through the placeholder.
		strSQL = "SELECT WORD,"+column_name+", PICTURE, AUDIO_ID, ET1, ET2 FROM Words where ID=?";
		try
        {    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor result = db.rawQuery(strSQL,new String[] {strWordID});
            result.moveToFirst();
            if(result.getCount()>0)
            {
            	// The ID is copied from the argument, not from the row. ET1 and ET2 are stored as
            	// the audio and image encode types, and the IDs are not decoded here.
            	word.set_sID(strWordID);
            	word.set_sWord(result.getString(0));
            	word.set_sTranslation(result.getString(1));
            	word.set_sPictureID(result.getString(2));
            	word.set_sAudioID(result.getString(3));
            	word.set_iAudioEncodeType(result.getInt(4));
            	word.set_iImageEncodeType(result.getInt(5));
            }
            else
            {
            	// On a miss the WordData fields are not cleared, so they keep whatever the caller
            	// put in them.
            	iReadCount = -1;
            }
        	result.close();      
        }
        finally
        {
        	if(db!=null)
        		db.close();
        }
		
		return iReadCount;
	}
	public int readWordDataByKanaID(String strKanaID, WordData word, int language_id)
	{
		int iReadCount = 0;
		String strSQL;
		String column_name = "ENG_TRANSLATION";
		if(language_id==2)
			column_name = "TRANSLATION";
		else if(language_id==3)
			column_name = "SCH_TRANSLATION";

		// The left join from Kanas keeps the row even when the kana's WORD_ID matches no word, so
		// a kana ID that exists always yields one row.
		strSQL = "SELECT Words.WORD, Words."+column_name+", Words.PICTURE, Words.AUDIO_ID, Words.ET1, Words.ET2, Kanas.WORD_ID from Kanas left join Words on Kanas.WORD_ID=Words.ID  where Kanas.ID=?";

		try
        {    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor result = db.rawQuery(strSQL,new String[] {strKanaID});
            result.moveToFirst();
            // When the join found no word, the Words columns come back NULL, while the stored ID
            // still comes from Kanas.WORD_ID.
            if(result.getCount()>0)
            {
            	word.set_sWord(result.getString(0));
            	word.set_sTranslation(result.getString(1));
            	word.set_sPictureID(result.getString(2));
            	word.set_sAudioID(result.getString(3));
            	word.set_iAudioEncodeType(result.getInt(4));
            	word.set_iImageEncodeType(result.getInt(5));
            	word.set_sID(result.getString(6));
            	
            	// Unlike readWordData, success is reported as 1 and a missing kana ID as 0.
            	iReadCount++;
            }
        	result.close();      
        }
        finally
        {
        	if(db!=null)
        		db.close();
        }		
		return iReadCount;
	}
	
	public String getKanaByRowAndColumnIndex(int row_index, int column_index, int kana_type)
	{
		String strKana="";
		// All three values are ints inlined with %d. There is no ORDER BY, so if several kanas
		// share a cell, the first row SQLite returns wins. An empty string means no kana sits at
		// that cell.
		String strSQL = String.format("SELECT ID FROM Kanas where ROW_INDEX=%d and COLUMN_INDEX=%d and KANA_TYPE=%d", 
        			row_index, column_index, kana_type);
		try
		{    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor result = db.rawQuery(strSQL,null);
			result.moveToFirst();
			if(result.getCount()>0)
			{
				strKana = result.getString(0);
			}
			result.close();
		}
		finally
		{
			if(db!=null)
				db.close();
		}		
		
		return strKana;
	}
	
	
	//Read kana
	public int readKanaLesson(String strKanaID, KanaLessonData kanadata) 
	{
        // The count starts at 1 for the kana itself and gains one for each neighbour found. It
        // ranges from 0 (ID unknown) to 5 (all four neighbours present).
        int iReadCount=0;
        boolean bFound = false;
        int row_index = 0;
        int column_index = 0;
        int kana_type = 0;
		try
		{    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);	        
			String strQuery = "SELECT KANA, PINYIN, ROW_INDEX, COLUMN_INDEX, WORD_ID, AUDIO_ID, ET, KANA_TYPE, HISTORY FROM Kanas where ID = ?";
			Cursor result = db.rawQuery(strQuery,new String[] {strKanaID});
			result.moveToFirst();
			if(result.getCount()>0)
			{
				++iReadCount;
				bFound = true;
				kanadata.set_sKanaID(strKanaID);
				kanadata.set_sKana(result.getString(0));
				kanadata.set_sPinyin(result.getString(1));
				// Row, column and kana type are kept in locals because the neighbour queries below
				// need them after this connection is closed. Only the row index is stored on
				// kanadata.
				row_index = result.getInt(2);
				column_index = result.getInt(3);
				kanadata.set_iRowIndex(row_index);
				kanadata.set_sWordID(result.getString(4));
				kanadata.set_sAudioID(result.getString(5));
				kanadata.set_iAudioEncodeType(result.getInt(6));
				kana_type = result.getInt(7);
				kanadata.set_sHistory(result.getString(8));
				kanadata.set_iKanaType(kana_type);	
			}
			result.close();
		}
		finally
		{
			if(db!=null)
				db.close();
		}
		
		// Neighbour lookups run only for a kana that was found, each on its own freshly opened
		// connection.
		if(bFound)
		{
	        // Cleared first, so a side with no neighbour reads as an empty string instead of a
	        // value left over in the passed lesson object.
	        kanadata.set_sPrevKanaAtRow("");  
	        kanadata.set_sNextKanaAtRow("");  
	        kanadata.set_sPrevKanaAtColumn("");  
	        kanadata.set_sNextKanaAtColumn("");  
	        //Previous kana at the same row
	        String strQuery = String.format("SELECT [ID], KANA FROM Kanas where ROW_INDEX = %d and COLUMN_INDEX < %d and KANA_TYPE=%d order by COLUMN_INDEX desc", 
	        			row_index, column_index, kana_type);        
	        // The previous kana in the row is the one with the largest COLUMN_INDEX below the
	        // current one, taken from the first row of a descending sort. Example: for a kana at
	        // row 2, column 3, with other kanas at columns 0 and 2, the one at column 2 is chosen.
	        try
	        {    
	        	db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
	        	Cursor result = db.rawQuery(strQuery,null);
	    		result.moveToFirst();
	    		if(result.getCount()>0)
	    		{
	    			iReadCount ++;
	    			// Each neighbour is stored as the kana ID and the kana text joined by a
	    			// semicolon, so callers split on ';' to get both.
	    			kanadata.set_sPrevKanaAtRow(result.getString(0)+";"+result.getString(1));  
	    		}
	    		result.close();
	        }
	        finally
	        {
	        	if(db!=null)
	        		db.close();
	        }
	        
	        //Next kana at the same row
	        strQuery = String.format("SELECT [ID], KANA FROM Kanas where ROW_INDEX = %d and COLUMN_INDEX > %d and KANA_TYPE=%d order by COLUMN_INDEX", 
	    			row_index, column_index, kana_type);
	        // The next kana in the row has the smallest COLUMN_INDEX above the current one, taken
	        // from the first row of an ascending sort.
	        try
	        {    
	        	db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
	        	Cursor result = db.rawQuery(strQuery,null);
	    		result.moveToFirst();
	    		if(result.getCount()>0)
	    		{
	    			iReadCount ++;
	    			kanadata.set_sNextKanaAtRow(result.getString(0)+";"+result.getString(1));		    			
	    		}
	    		result.close();
	        }
	        finally
	        {
	        	if(db!=null)
	        		db.close();
	        }
	        
	        //Previous kana at the same column
	        strQuery = String.format("SELECT ID, KANA FROM Kanas where COLUMN_INDEX = %d and ROW_INDEX < %d and KANA_TYPE=%d order by ROW_INDEX desc", 
	    			column_index, row_index, kana_type);
	        // The column neighbours swap the roles of row and column: same COLUMN_INDEX, with the
	        // nearest smaller ROW_INDEX found by a descending sort here and the nearest larger one
	        // by the next query.
	        try
	        {    
	        	db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
	        	Cursor result = db.rawQuery(strQuery,null);
	    		result.moveToFirst();
	    		if(result.getCount()>0)
	    		{
	    			iReadCount ++;
	    			kanadata.set_sPrevKanaAtColumn(result.getString(0)+";"+result.getString(1));		    				    				
	    		}
	    		result.close();
	        }
	        finally
	        {
	        	if(db!=null)
	        		db.close();
	        }
	        
	        //Next kana at the same column
	        strQuery = String.format("SELECT ID, KANA FROM Kanas where COLUMN_INDEX = %d and ROW_INDEX > %d and KANA_TYPE=%d order by ROW_INDEX", 
	    			column_index, row_index, kana_type);
	        // Every neighbour query also filters on KANA_TYPE, so neighbours never cross from one
	        // kana type's grid into another's.
	        try
	        {    
	        	db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
	        	Cursor result = db.rawQuery(strQuery,null);
	    		result.moveToFirst();
	    		if(result.getCount()>0)
	    		{
	    			iReadCount ++;
	    			kanadata.set_sNextKanaAtColumn(result.getString(0)+";"+result.getString(1));		    				    				
	    		}
	    		result.close();
	        }
	        finally
	        {
	        	if(db!=null)
	        		db.close();
	        }
		}
		// Example: a kana at the end of its row, with neighbours to its left, above and below,
		// returns 4, and its next-at-row field stays empty.
		return iReadCount;
	}
	
	//Read kanas
	public int getKanas(List<KanaData> lst, int kana_type) 
	{
        int iReadCount=0;
        lst.clear();
        String strQuery;
		// Rows come back in ID order. Each KanaData gets the ID, kana, audio ID and PINYIN, with
		// no decoding of the audio ID.
		strQuery = String.format("SELECT ID, KANA, AUDIO_ID, PINYIN FROM Kanas where KANA_TYPE=%d order by ID", 
				kana_type);
		try
		{    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor result = db.rawQuery(strQuery,null);
			result.moveToFirst();
			for (int rowno=0;rowno<result.getCount();rowno++) 
			{
				++iReadCount;
				KanaData kana = new KanaData();
				kana.set_sID(result.getString(0));
				kana.set_sKana(result.getString(1));
				kana.set_sAudioID(result.getString(2));
				kana.set_sPinyin(result.getString(3));
				lst.add(kana);
				result.moveToNext();  
			}
			result.close();
		}
		finally
		{
			if(db!=null)
				db.close();
		}		
		return iReadCount;
	}
	
	//Read kana by kanaIDs
	public int readKanasByKanaIDs(String strKanaIDs, List<KanaData> lst) 
	{
		lst.clear();
		try
		{    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);	        
			// IDs are separated by ';'. Example: "5;9;12" runs three lookups on one connection and
			// appends up to three entries in that same order.
			String[] items = strKanaIDs.split(";");
			for(int i=0; i<items.length; i ++)
			{
				String sKanaID = items[i];
				String strQuery = "SELECT ID, KANA, AUDIO_ID, KANA_TYPE, PINYIN FROM Kanas where ID = ?";
				Cursor result = db.rawQuery(strQuery,new String[] {sKanaID});
				// An ID with no row is skipped silently, so the list can be shorter than the
				// input. The return value, always 0, does not report misses.
				if(result.getCount()>0)
				{
					result.moveToFirst();
					KanaData kanadata = new KanaData();
					kanadata.set_sID(result.getString(0));
					kanadata.set_sKana(result.getString(1));
					kanadata.set_sAudioID(result.getString(2));
					kanadata.set_iKanaType(result.getInt(3));	
					kanadata.set_sPinyin(result.getString(4));	
					lst.add(kanadata);
				}
				result.close();
			}
		}
		finally
		{
			if(db!=null)
				db.close();
		}		
		return 0;
	}
	
	//Read words
	public int getWords(List<WordData> lst, int kana_type, int language_id) 
	{
        int iReadCount=0;
        lst.clear();
        String strQuery;
        String column_name = "ENG_TRANSLATION";
        if(language_id==2)
        	column_name = "TRANSLATION";
        else if(language_id==3)
        	column_name = "SCH_TRANSLATION";
        // A kana type of 0 or below selects every word and reads each word's own KANA_TYPE as a
        // sixth column. A positive type filters on that type and stamps it on every word.
        if(kana_type<=0)
        {
        	strQuery = String.format("SELECT ID, WORD, %s, AUDIO_ID, ET1, KANA_TYPE FROM Words order by ID", 
        			column_name);			
        }
        else
        {
        	strQuery = String.format("SELECT ID, WORD, %s, AUDIO_ID, ET1 FROM Words where KANA_TYPE=%d order by ID", 
        			column_name, kana_type);
        }
        try
        {    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor result = db.rawQuery(strQuery,null);
			result.moveToFirst();
			for (int rowno=0;rowno<result.getCount();rowno++) 
			{
				++iReadCount;
				WordData word = new WordData();
				word.set_sID(result.getString(0));
				word.set_sWord(result.getString(1));
				word.set_sTranslation(result.getString(2));
				String strAudioID = result.getString(3);
				word.set_iAudioEncodeType(result.getInt(4));
				// The raw AUDIO_ID is passed with the ET1 encode type through
				// KanaUtilities.decodeVoiceID before being stored, so this list holds the
				// converted ID rather than the column value.
				strAudioID = KanaUtilities.decodeVoiceID(strAudioID, word.get_iAudioEncodeType());
				word.set_sAudioID(strAudioID);		
				if(kana_type<=0)
				{
					word.set_iKanaType(result.getInt(5));	
				}
				else
				{
					word.set_iKanaType(kana_type);
				}
				lst.add(word);
				result.moveToNext();  
			}
			result.close();
        }
        finally
        {
        	if(db!=null)
        		db.close();
        }		
		return iReadCount;
	}
	
	public int getKanaAudioIDs(List<String> lst, int kana_type, int kana_type2, int kana_type3) 
	{
        int iReadCount=0;
        lst.clear();
        String strQuery;
        // Checks the third type first: if it is positive, all three types are used even when the
        // second is 0. Two types are used only when the second is positive. Rows sort by KANA_TYPE
        // and then AUDIO_ID.
        if(kana_type3 > 0)
        {
        	strQuery = String.format("SELECT ID, AUDIO_ID FROM Kanas where KANA_TYPE=%d or KANA_TYPE=%d or KANA_TYPE=%d order by KANA_TYPE, AUDIO_ID", 
            	kana_type, kana_type2, kana_type3);
        }
        else if(kana_type2 > 0)
        {
        	strQuery = String.format("SELECT ID, AUDIO_ID FROM Kanas where KANA_TYPE=%d or KANA_TYPE=%d order by KANA_TYPE, AUDIO_ID", 
                	kana_type, kana_type2);
        }
        else
        {
        	strQuery = String.format("SELECT ID, AUDIO_ID FROM Kanas where KANA_TYPE=%d order by KANA_TYPE, AUDIO_ID", 
                	kana_type);
        }
        try
        {    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor result = db.rawQuery(strQuery,null);
			result.moveToFirst();
			for (int rowno=0;rowno<result.getCount();rowno++) 
			{
				++iReadCount;
				// Each entry is the kana ID and audio ID joined by ';', and it is appended twice.
				// The list therefore ends up twice as long as the returned row count; for example,
				// 46 rows give 92 entries.
				String strAudioID = result.getString(0) +";"+ result.getString(1);
				lst.add(strAudioID);
				lst.add(strAudioID);
				result.moveToNext();  
			}
			result.close();
        }
        finally
        {
        	if(db!=null)
        		db.close();
        }				
		return iReadCount;
	}
	
	//Read words
	public int readWordsByTags(String strTags, List<WordData> lst, int language_id) 
	{
        int iReadCount=0;
		lst.clear();
        String strQuery;
        String column_name = "ENG_TRANSLATION";
        if(language_id==2)
        	column_name = "TRANSLATION";
        else if(language_id==3)
        	column_name = "SCH_TRANSLATION";
		
        // Tags are separated by ';', and every piece, including an empty one, becomes a bind
        // argument.
        String[] items = strTags.split(";");
		strQuery = "SELECT WORD,"+column_name+", PICTURE, AUDIO_ID, ET1, ET2,ID FROM Words where ";
    	// Adds one TAG=? test per tag, joined with OR. Example: "food;animal" builds a WHERE with
    	// two TAG=? tests bound to food and animal, so the placeholder count always equals
    	// items.length.
    	for(int i=0; i<items.length; i ++)
    	{
    		if(i>0)
    			strQuery += " or ";
    		strQuery += " TAG=? ";
    	}
    	
    	strQuery += " order by ID";
		try
        {    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor result = db.rawQuery(strQuery,items);
			result.moveToFirst();
			for (int rowno=0;rowno<result.getCount();rowno++) 
			{
				++iReadCount;
				WordData word = new WordData();
				word.set_sWord(result.getString(0));
				word.set_sTranslation(result.getString(1));
				word.set_sPictureID(result.getString(2));
				word.set_sAudioID(result.getString(3));
				word.set_iAudioEncodeType(result.getInt(4));
				word.set_iImageEncodeType(result.getInt(5));
				word.set_sID(result.getString(6));
				// Here the picture ID goes through decodeVoiceID with the ET2 image encode type,
				// while the audio ID is stored raw. This is the reverse of getWords and
				// readWordsByWordNumbers.
				word.set_sPictureID(KanaUtilities.decodeVoiceID(word.get_sPictureID(), word.get_iImageEncodeType()));
				lst.add(word);
				result.moveToNext();  
			}
			result.close();
        }
        finally
        {
        	if(db!=null)
        		db.close();
        }		
		return iReadCount;
	}
	
	public int readWordsByWordNumbers(String strWordNumbers, int language_id, List<WordData> lst) 
	{
		lst.clear();
		String strQuery;
		String column_name = "ENG_TRANSLATION";
		if(language_id==2)
			column_name = "TRANSLATION";
		else if(language_id==3)
			column_name = "SCH_TRANSLATION";
			
		// One statement is reused for every ID, bound once per lookup on a single open connection.
		strQuery = "SELECT WORD,"+column_name+", AUDIO_ID, ET1, ID, KANA_TYPE FROM Words where ID = ? ";
		try
		{    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);	        
			// Word numbers are separated by ';'. The output keeps input order and skips numbers
			// with no row, and the method returns 0 however many were found.
			String[] items = strWordNumbers.split(";");
			for(int i=0; i<items.length; i ++)
			{
				String strWordNumber = items[i];
				Cursor result = db.rawQuery(strQuery,new String[] {strWordNumber});
				if(result.getCount()>0)
				{
					result.moveToFirst();
					WordData word = new WordData();
					word.set_sWord(result.getString(0));
					word.set_sTranslation(result.getString(1));
					String strAudioID = result.getString(2);
					word.set_iAudioEncodeType(result.getInt(3));
					// The audio ID is converted with the ET1 encode type, as in getWords.
					strAudioID = KanaUtilities.decodeVoiceID(strAudioID, word.get_iAudioEncodeType());
					word.set_sAudioID(strAudioID);
					word.set_sID(result.getString(4));
					word.set_iKanaType(result.getInt(5));
					lst.add(word);
				}
				result.close();				
			}
		}
		finally
		{
			if(db!=null)
				db.close();
		}		
		return 0;
	}
	
	
	/////////////////////////////////////////////////////////////////////////////////////////
	//Read from memorize table
	public int readKanasFromMemorizeTable(int iKanaType, int iKnow, List<String> strLst) 
	{
		int iReadCount=0;		
		strLst.clear();
        String strQuery = "";
        // iKnow picks the table: nonzero reads KnowKana and 0 reads DontKnowKana. A positive kana
        // type adds a KANA_TYPE filter; otherwise every row of that table comes back.
        if(iKanaType>0)
        {
        	if(iKnow!=0)
        	{
        		strQuery = String.format("SELECT ID FROM KnowKana where KANA_TYPE = %d order by ID", iKanaType);
        	}
        	else
        	{
        		strQuery = String.format("SELECT ID FROM DontKnowKana where KANA_TYPE = %d order by ID", iKanaType);
        	}
        }
        else
        {
        	if(iKnow!=0)
        	{
        		strQuery = "SELECT ID FROM KnowKana order by ID";
        	}
        	else
        	{
        		strQuery = "SELECT ID FROM DontKnowKana order by ID";
        	}
        }
        try
        {    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor result = db.rawQuery(strQuery,null);
			result.moveToFirst();
			for (int rowno=0;rowno<result.getCount();rowno++) 
			{
				++iReadCount;
				strLst.add(result.getString(0));
				result.moveToNext();  
			}
			result.close();
        }
        finally
        {
        	if(db!=null)
        		db.close();
        }	
		return iReadCount;
	}
	
	public int readWordsFromMemorizeTable(int iKanaType, int iKnow, List<Integer> iLst) 
	{
		int iReadCount=0;		
		iLst.clear();
        String strQuery = "";
        // Same table choice as the kana version, using KnowWord or DontKnowWord, with WORD_NUMBER
        // read as an int.
        if(iKanaType>0)
        {
        	if(iKnow!=0)
        	{
        		strQuery = String.format("SELECT WORD_NUMBER FROM KnowWord where KANA_TYPE = %d order by WORD_NUMBER", iKanaType);
        	}
        	else
        	{
        		strQuery = String.format("SELECT WORD_NUMBER FROM DontKnowWord where KANA_TYPE = %d order by WORD_NUMBER", iKanaType);
        	}
        }
        else
        {
        	if(iKnow!=0)
        	{
        		strQuery = "SELECT WORD_NUMBER FROM KnowWord order by WORD_NUMBER";
        	}
        	else
        	{
        		strQuery = "SELECT WORD_NUMBER FROM DontKnowWord order by WORD_NUMBER";
        	}
        }
        try
        {    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor result = db.rawQuery(strQuery,null);
			result.moveToFirst();
			for (int rowno=0;rowno<result.getCount();rowno++) 
			{
				++iReadCount;
				iLst.add(result.getInt(0));
				result.moveToNext();  
			}
			result.close();
        }
        finally
        {
        	if(db!=null)
        		db.close();
        }	
		return iReadCount;		
	}	
	/////////////////////////////////////////////////////////////////////////////////////////
	public int getWordsByRecordIndex(int iStartRecordIndex, int iEndRecordIndex, List<DictionaryData> lst) 
	{
		int iReadCount=0;		
		lst.clear();
        // Both bounds are inclusive rowids. Example: 101 and 150 return up to 50 entries, fewer
        // where rows are missing. An end below the start returns none.
        String strSQL = String.format("select rowid, WORD, WORD_NUMBER from WordData where rowid >= %d and rowid <= %d order by rowid", 
        		iStartRecordIndex, iEndRecordIndex);
        try
        {    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor result = db.rawQuery(strSQL,null);
			result.moveToFirst();
			for (int rowno=0;rowno<result.getCount();rowno++) 
			{
				++iReadCount;
				DictionaryData dictionaryData = new DictionaryData();
				dictionaryData.set_rowid(result.getInt(0));
				dictionaryData.set_sWord(result.getString(1));
				dictionaryData.set_iWordNumber(result.getInt(2));
				lst.add(dictionaryData);
				result.moveToNext(); 
			}
			result.close();
        }
        finally
        {
        	if(db!=null)
        		db.close();
        }	
		return iReadCount;		
	}	
	public int filterWordsWithMemorizeStatus(List<Integer> iLstWordNumbers, int iKnow, List<MemorizeWordData> iLstMemorizeWordData) 
	{
		int iReadCount=0;		
		iLstMemorizeWordData.clear();
        // Each input word number gets its own query and its own database open and close, so the
        // cost grows with the list size.
        for(int count =0; count< iLstWordNumbers.size(); count +=1)
        {
        	int iWordNumber = iLstWordNumbers.get(count);
        	String strSQL = "";
        	if(iKnow!=0)
        	{
        		strSQL = String.format("SELECT SUBGROUP, WORD_NUMBER FROM KnowWord where WORD_NUMBER = %d", iWordNumber);
        	}
        	else
        	{
        		strSQL = String.format("SELECT SUBGROUP, WORD_NUMBER FROM DontKnowWord where WORD_NUMBER = %d", iWordNumber);
        	}
            try
            {
    			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
    			Cursor result = db.rawQuery(strSQL,null);
    			result.moveToFirst();
    			// Every matching row adds one entry. A word present several times in the table
    			// yields several entries with their subgroups, and a word absent from it yields
    			// none. Entries follow input order.
    			for (int rowno=0;rowno<result.getCount();rowno++) 
    			{
    				++iReadCount;
    				MemorizeWordData memorizeWordData = new MemorizeWordData();
    				memorizeWordData.set_iSubGroup(result.getInt(0));
    				// The word number comes from the input list, not from the row's WORD_NUMBER
    				// column.
    				memorizeWordData.set_iWordNumber(iWordNumber);
    				iLstMemorizeWordData.add(memorizeWordData);
    				result.moveToNext(); 
    			}
    			result.close();
            }
            finally
            {
            	if(db!=null)
            		db.close();
            }	
        }
		// Count of entries added, which may be larger or smaller than the input size.
		return iReadCount;		
	}	
	
	/////////////////////////////////////////////////////////////////////////////////////////
	public String getWritingImage(String strVID, int type)
	{
	    String strImagePath = "";
        try
        {    	        	
        	db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
        	//get image content
	        String strQuery = "SELECT VDATA FROM WritingImages WHERE VID = ?";  
	        Cursor result = db.rawQuery(strQuery,new String[] {strVID});  
	        result.moveToFirst();
	        // With no matching VID nothing is written, and the initial empty path is returned.
	        if(result.getCount()>0)
        	{
	        	byte[] ImageContent = result.getBlob(0);
	        	// Type 2 writes to WritingImages2.png and any other type to WritingImages.png. Two
	        	// images can therefore exist at once, while a later call of the same type
	        	// overwrites the earlier file.
	        	if(type==2)
	        	{
	        		strImagePath = KanaUtilities.FILE_PATH +"WritingImages2.png";
	        	}
	        	else
	        	{
	        		strImagePath = KanaUtilities.FILE_PATH +"WritingImages.png";
	        	}
	        	
	        	// The returned path is assigned before the stream is opened; a failed write
	        	// empties it again.
	        	BufferedOutputStream boStream = new BufferedOutputStream(new FileOutputStream(strImagePath));
	        	boStream.write(ImageContent);
	        	boStream.flush();
	        	boStream.close();
                result.moveToNext();
        	}
	        result.close();
        }
        catch (FileNotFoundException e) 
        {   			
			e.printStackTrace();
			strImagePath = "";
		} 
        catch (IOException e) 
   		{   			
   			e.printStackTrace();
   			strImagePath = "";
   		} 
		finally
		{
			if(db!=null)
				db.close();
		}
		
		return strImagePath;
	}
	public int getWordImagesDataByList(List<WordData> lst)
	{
		int iReadCount=0;
	    String strImagePath = "";
		// Images go to the external data directory plus a slash. When that lookup returns an empty
		// string, KanaUtilities.FILE_PATH is used as it stands.
		String sPath = FileLib.getExternalDataFileDir(mycontext);
    	if(sPath.length()>0)
		{
			sPath += "/";
		}
    	else
    	{
    		sPath = KanaUtilities.FILE_PATH;
    	}        		
        try
        {    
            //read image data from db
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
        	iReadCount = 0;
       		// The list is updated in place, not cleared. Each entry's picture ID is looked up on
       		// one shared connection.
       		for(int i=0; i< lst.size(); i ++ )
       		{
				String VID = lst.get(i).get_sPictureID();
        		String strQuery = "SELECT VDATA FROM WordImages WHERE VID = ?";  
	            Cursor result = db.rawQuery(strQuery,new String[] {VID});  
	            // The file name comes from the picture ID. Example: VID 123 gives
	            // WordImages_123.png under the chosen directory, replacing any file already there.
	            strImagePath = sPath +"WordImages_"+ VID + ".png";
	            result.moveToFirst();
	            // Entries with no matching image are left unchanged, so their picture content
	            // keeps its earlier value.
	            if(result.getCount()>0)
	        	{	                		                	
	               	iReadCount ++;
	            	byte[] WordImagesContent = result.getBlob(0);      	        	
	               	BufferedOutputStream boStream = new BufferedOutputStream(new FileOutputStream(strImagePath));
	               	boStream.write(WordImagesContent);
	               	boStream.flush();
	               	boStream.close();
	               	// On success the entry's picture content holds the file path.
	               	// getWordImagesData stores Base64 text in the same field instead.
	               	lst.get(i).set_sPictureContent(strImagePath);
	        	}
	            result.close();
	        }
        }
        catch (FileNotFoundException e) 
        {   			
			// An I/O error ends the loop. Entries already handled keep their paths, and the rest
			// are not visited.
			e.printStackTrace();
		} 
        catch (IOException e) 
   		{   			
   			e.printStackTrace();
   		} 
		finally
		{
			if(db!=null)
				db.close();
		}
		
		return iReadCount;
	}
	public int getWordImagesData(WordData worddata) 
	{
	    int iReadCount=0;		        
	    	        
        try
        {    	        	
            //read image data from db
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			String VID = worddata.get_sPictureID();
			String strQuery = "SELECT VDATA FROM WordImages WHERE VID = ?";  
			Cursor result = db.rawQuery(strQuery,new String[] {VID});  
			result.moveToFirst();
			if(result.getCount()>0)
			{	        		                	
				iReadCount ++;
				byte[] WordImagesContent = result.getBlob(0);      	        	
				// The blob is stored as Base64 text rather than written to a file. The count is 1
				// on success and 0 when the VID has no row.
				String strImage = Base64.encode(WordImagesContent);
				worddata.set_sPictureContent(strImage);
			}
			result.close();
        }
        finally
        {
        	if(db!=null)
        		db.close();
        }
		return iReadCount;		
	}
	
	public String readImageToLocalTemporaryFile(String vid, int imageID) 
	{
	    String strImagePath="";
		// Temp images live in an images subfolder of the external data directory. No fallback is
		// applied here when that directory string is empty.
		String path = FileLib.getExternalDataFileDir(mycontext)+"/images/";
        try
        {    	        	
        	db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

	        // Example: imageID 3 gives TempImage3.png in that folder, so each caller-chosen ID has
	        // its own slot.
	        String strTempPath = String.format("%sTempImage%d.%s", path, imageID, "png");
	        File file = new File(strTempPath);
	        // Any earlier file in the slot is deleted before the lookup. A VID with no image then
	        // leaves the slot empty and returns an empty path, rather than pointing at an old
	        // picture.
	        if(file.exists())
	        {
	        	file.delete();
	        }

			String strQuery = "SELECT VDATA FROM WordImages WHERE VID = ?";
			Cursor result = db.rawQuery(strQuery,new String[] {vid});
			if(result.getCount()>0)
			{
				result.moveToFirst();
				byte[] WordImagesContent = result.getBlob(0);
				BufferedOutputStream boStream = new BufferedOutputStream(new FileOutputStream(strTempPath));
				boStream.write(WordImagesContent);
				boStream.flush();
				boStream.close();
				// The path is returned only after the write has finished; an exception leaves it
				// empty.
				strImagePath = strTempPath;
			}
			result.close();
        }
        catch (FileNotFoundException e)
        {   			
			e.printStackTrace();
		} 
        catch (IOException e) 
   		{   			
   			e.printStackTrace();
   		} 
		finally
		{
			if(db!=null)
				db.close();
		}
        
		return strImagePath;
	}
	
	//--------------------------------------------------------------------------
	public String getVoiceData(String vid, int type, String filename)
	{
	    String strAudioPath = "";
        try
        {    	        	
        	db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
        	//get AUDIO Content
        	String table_name = "Audios";
        	// type chooses the table: 2 is Audios2, 3 is Videos, 4 is WritingImages, and anything
        	// else is Audios. The table name is concatenated from these fixed strings, while the
        	// VID is bound.
        	if(type==2)
        	{
        		table_name = "Audios2";
        	}    
        	else if(type==3)
        	{
        		table_name = "Videos";
        	}  
        	else if(type==4)
        	{
        		table_name = "WritingImages";
        	}        	        	
	        String strQuery = "SELECT VDATA FROM "+ table_name +" WHERE VID = ?";  
	        Cursor result = db.rawQuery(strQuery,new String[] {vid});  
	        result.moveToFirst();
	        if(result.getCount()>0)
        	{
	        	byte[] AudioContent = result.getBlob(0);
	        	// The caller names the output file, which is placed under KanaUtilities.FILE_PATH;
	        	// an existing file with that name is overwritten.
	        	strAudioPath = KanaUtilities.FILE_PATH +filename;        		        		        	        	
	            BufferedOutputStream boStream = new BufferedOutputStream(new FileOutputStream(strAudioPath));
	            boStream.write(AudioContent);
	            boStream.flush();
	            boStream.close();
                result.moveToNext();
        	}
	        result.close();
        }
        catch (FileNotFoundException e) 
        {   			
			e.printStackTrace();
			strAudioPath = "";
		} 
        catch (IOException e) 
   		{   			
   			e.printStackTrace();
   			strAudioPath = "";
   		} 
		finally
		{
			if(db!=null)
				db.close();
		}
		
		return strAudioPath;
	}	
	
	/////////////////////////////////////////////////////////////////////////////////////////
	//type: 2 = know, 3 = don't know
	public int getTotalKanaNumber(int type, int kana_type)
	{
		String strTableName = "";
		// type must be 2 or 3. Any other value leaves the table name empty, and the SQL then has
		// no table to count from.
		if(type==2)
		{
			strTableName = "KnowKana";
		}
		else if(type==3)
		{
			strTableName = "DontKnowKana";
		}
        String strSQL = "";
        // A positive kana type restricts the count to that type; 0 or below counts the whole
        // table.
        if(kana_type>0)
        {
        	strSQL = String.format("SELECT COUNT(ID) FROM %s where KANA_TYPE = %d", strTableName, kana_type);
        }
        else
        {
        	strSQL = String.format("SELECT COUNT(ID) FROM %s", strTableName);
        }
        int iTotal = 0;
        try
        {    	        	
        	db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
        	Cursor result = db.rawQuery(strSQL,null);  
        	result.moveToFirst();
        	if(result.getCount()>0)
        	{
        		iTotal = result.getInt(0);
        	}
        	result.close();
        }    	
        finally
        {
        	if(db!=null)
        		db.close();
        }
		return iTotal;
	}		
	
	public int getTotalWordNumber(int type, int kana_type)
	{
		String strTableName = "";
		// Same rules as getTotalKanaNumber, applied to the word tables and counting WORD_NUMBER.
		if(type==2)
		{
			strTableName = "KnowWord";
		}
		else if(type==3)
		{
			strTableName = "DontKnowWord";
		}
        String strSQL = "";
        if(kana_type>0)
        {
        	strSQL = String.format("SELECT COUNT(WORD_NUMBER) FROM %s where KANA_TYPE = %d", strTableName, kana_type);
        }
        else
        {
        	strSQL = String.format("SELECT COUNT(WORD_NUMBER) FROM %s", strTableName);
        }
        int iTotal = 0;
        try
        {    	        	
        	db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
        	Cursor result = db.rawQuery(strSQL,null);  
        	result.moveToFirst();
        	if(result.getCount()>0)
        	{
        		iTotal = result.getInt(0);
        	}
        	result.close();
        }    	
        finally
        {
        	if(db!=null)
        		db.close();        	
        }
		return iTotal;
	}		
	//type: 1 = all words, 2 = know, 3 = don't know
	public int readWordsAtOffset(int type, int pageSize, int startOffset, List<Integer> lst)
	{
		int iReadCount=0;
		lst.clear();
		String strTableName = "";
		// Pages over WordData, KnowWord or DontKnowWord; the table name is set only for types 1 to
		// 3.
		if(type==1)
		{
			strTableName = "WordData";
		}
		else if(type==2)
		{
			strTableName = "KnowWord";
		}
		else if(type==3)
		{
			strTableName = "DontKnowWord";
		}
        String strQuery = "";
        // An offset of 0 or less drops the OFFSET clause. Example: pageSize 20 and startOffset 40
        // read at most the 41st to 60th rows. With no ORDER BY, that order is whatever SQLite
        // returns for the table.
        if(startOffset>0)
        {
        	strQuery = String.format("SELECT WORD_NUMBER FROM %s limit %d offset %d", strTableName, pageSize, startOffset);
        }
        else
        {
        	strQuery = String.format("SELECT WORD_NUMBER FROM %s limit %d", strTableName, pageSize);
        }
        try
        {    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor result = db.rawQuery(strQuery,null);
			result.moveToFirst();
			for (int rowno=0;rowno<result.getCount();rowno++) 
			{
				++iReadCount;
				lst.add(result.getInt(0));
				result.moveToNext();  
			}
			result.close();
        }
        finally
        {
        	if(db!=null)
        		db.close();
        }		
		return iReadCount;
	}	
	////////////////////////////////////////////////////////////////////////////
	//Search dictionary, returns 0 when any match is found and -1 otherwise
	public int SearchPrefix(String strPrefix, int iMaxMatchCount, List<DictionaryData> lstPrefixResult)
	{
		// A trailing % turns the input into a prefix pattern, so "ka" becomes "ka%". Any % or _
		// already in the input also act as LIKE wildcards.
		String searchString = strPrefix+"%";
		
		lstPrefixResult.clear();
		// The match limit is inlined, so SQLite itself stops after that many rows.
		String strSQL = String.format("select word, word_number, rowid from WordData where word like ? limit %d", iMaxMatchCount);
		int iReadCount=-1;
        try
        {    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor result = db.rawQuery(strSQL,new String[] {searchString});
			result.moveToFirst();
			// Because of the iMaxMatchCount>0 test, a limit of 0 or below reads nothing and the
			// return stays -1.
			for (int rowno=0;rowno<result.getCount() && iMaxMatchCount>0;rowno++) 
			{
				DictionaryData entry = new DictionaryData();
				entry.set_sWord(result.getString(0));
				entry.set_iWordNumber(result.getInt(1));
				entry.set_rowid(result.getInt(2));
				lstPrefixResult.add(entry);
				result.moveToNext();
				// The result flips to 0 on the first row read, so any single match reports
				// success.
				iReadCount = 0;
			}
			result.close();
        }
        finally
        {
        	if(db!=null)
        		db.close();
        }		
		return iReadCount;
	}	
	////////////////////////////////////////////////////////////////////////////	
	public int addItemToBookmark(String strTableName, String word, String translation, int wordnumber)
	{		
		Date date = new Date();
		// The creation time is the current moment in the default time zone, formatted as
		// year/month/day, then hours:minutes:seconds on a 24-hour clock.
		String strCurrentDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
		// The table name and word number are formatted into the SQL, and SOURCE is fixed at 0.
		// Word, translation and time are bound to the three placeholders in that order.
		String strSQL = String.format("INSERT INTO %s (WORD, TRANSLATION, CREATE_TIME, WORD_NUMBER, SOURCE) VALUES (?,?,?,%d,0)", strTableName, wordnumber);				
		try
        {			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
	        db.execSQL(strSQL,new String[] {word, translation, strCurrentDate});
    	}
		finally
    	{
			if(db!=null)
				db.close();
    	}		
		return 0;
	}
	
	public int readAudioDatas(int lesson, List<AudioData> lst) 
	{
		int iReadCount=0;
		lst.clear();
        // Returns one lesson's audio entries in NUMBER order, with DURATION stored as the original
        // duration.
        String strQuery = String.format("SELECT AUDIO_ID, DURATION FROM AudioInfo where LESSON=%d order by NUMBER", lesson);
        try
        {    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor result = db.rawQuery(strQuery,null);
			result.moveToFirst();
			for (int rowno=0;rowno<result.getCount();rowno++) 
			{
				++iReadCount;
				AudioData audioData = new AudioData();
				audioData.set_sAudioID(result.getString(0));
				audioData.set_iOriginalDuration(result.getInt(1));
				lst.add(audioData);
				result.moveToNext();  
			}
			result.close();
        }
        finally
        {
        	if(db!=null)
        		db.close();
        }		
		return iReadCount;
	}
	
	public int readSentencesByLessons(String text, List<SentenceData> lst, int translation_language) 
	{
		int iReadCount=0;
		lst.clear();

		// Sentence translation column: 2 gives CHI_SENT, 3 gives SCH_SENT, and anything else gives
		// ENG_SENT.
		String column_name = "ENG_SENT";
		if(translation_language==2)
			column_name = "CHI_SENT";
		else if(translation_language==3)
			column_name = "SCH_SENT";

		// Lessons are ';'-separated numbers, each read on its own connection. Example: "3;5"
		// returns lesson 3's sentences followed by lesson 5's.
		String[] items = text.split(";");
		// Not reset per lesson, so it numbers sentences across the whole result from 0. If lesson
		// 3 has 10 rows, lesson 5's first sentence gets 10.
		int iWebContentSentenceIndex = 0;
		for(int i=0; i<items.length; i ++)
		{
			String sLesson = items[i];
			// A piece that is not an integer throws NumberFormatException here, and sentences from
			// earlier lessons stay in the list.
			int iLesson = Integer.parseInt(sLesson);

			// No ORDER BY is given, so within a lesson the sentences come in the order SQLite
			// returns them.
			String strSQL = String.format("SELECT PARAGRAPH, ENG_SPEAKER, CHI_SPEAKER, JPN_SENT, %s, START_TIME, END_TIME, SENT_INDEX, DAY, AUDIO_FILE, SENT_TYPE" +
					" FROM Sentences where LESSON=%d", column_name, iLesson);
			try
			{
				db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
				Cursor result = db.rawQuery(strSQL,null);
				result.moveToFirst();
				for (int rowno=0;rowno<result.getCount();rowno++)
				{
					++iReadCount;
					SentenceData sentData = new SentenceData();
					sentData.set_iLessonID(iLesson);
					sentData.set_iParagraph(result.getInt(0));
					sentData.set_iSentNumberInWebContent(iWebContentSentenceIndex);
					sentData.set_sEngSpeaker(result.getString(1));
					sentData.set_sChiSpeaker(result.getString(2));
					// JPN_SENT is stored through set_sEngSent, and the chosen translation column
					// through set_sChiSent.
					sentData.set_sEngSent(result.getString(3));
					sentData.set_sChiSent(result.getString(4));
					sentData.set_iStartTime(result.getInt(5));
					sentData.set_iEndTime(result.getInt(6));
					sentData.set_iSubIndex(result.getInt(7));
					sentData.set_iDay(result.getInt(8));
					sentData.set_sAudioID(result.getString(9));
					sentData.set_iSentType(result.getInt(10));
					lst.add(sentData);
					iWebContentSentenceIndex++;
					result.moveToNext();
				}
				result.close();
			}
			finally
			{
				if(db!=null)
					db.close();
			}
		}
		return iReadCount;
	}	
	public int ifItemInBookmark(String strTableName, String strKey)
	{
		int iCount = 0;
		// Returns how many rows in the given table have exactly this WORD. 0 means the word is not
		// bookmarked, and more than 1 means it was added repeatedly.
		String strSQL = String.format("select count(WORD) from %s WHERE WORD = ?", strTableName);
		try
        {    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor result = db.rawQuery(strSQL,new String[] {strKey});
			result.moveToFirst();
			if(result.getCount()>0)
			{
				iCount = result.getInt(0);
			}
			result.close();
        }
        finally
        {
        	if(db!=null)
        		db.close();
        }					
		return iCount;
	}
	
	public int readBookmarkWords(String strTableName, List<Integer> lstWordNumbers, List<Integer> lstKnowStatus, List<Integer> lstSubGroups)
	{
		int iReadCount = 0;
		lstWordNumbers.clear();
		lstKnowStatus.clear();
		lstSubGroups.clear();
		// The left join keeps every bookmark row and attaches a KnowWord subgroup when the word
		// number is also in KnowWord. A word listed twice in KnowWord appears twice in the result.
		String strSQL = String.format("SELECT %s.WORD_NUMBER, KnowWord.SUBGROUP FROM %s left join KnowWord on %s.WORD_NUMBER=KnowWord.WORD_NUMBER", 
				strTableName, strTableName, strTableName);
		try
        {    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor result = db.rawQuery(strSQL,null);
			result.moveToFirst();
			for (int rowno=0;rowno<result.getCount();rowno++)
			{
				++iReadCount;
				int iWordNumber = result.getInt(0);
				int iIsKnow = 0;
				int iSubgroup = 0;
				// A NULL or empty SUBGROUP means no KnowWord match, recorded as know status 0 and
				// subgroup 0. Otherwise the status is 1 with that subgroup.
				if(result.getString(1)!=null && !"".equals(result.getString(1)))
				{
					iIsKnow = 1;
					iSubgroup = result.getInt(1);
				}
				// The three lists are parallel: index i of each describes the same result row.
				lstWordNumbers.add(iWordNumber);
				lstKnowStatus.add(iIsKnow);
				lstSubGroups.add(iSubgroup);
				result.moveToNext();
			}
			result.close();
        }
        finally
        {
        	if(db!=null)
        		db.close();
        }		
		return iReadCount;
	}
	////////////////////////////////////////////////////////////////////////////	
	//Dictionary


	//Add record into user dictionary
	public int addUserWordData(String word, String translation, String example, String exampleTranslation, String pos)
	{
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			// All five values are bound. No check for an existing WORD is made before inserting.
			String strSQL = "INSERT INTO UserWordData (WORD, TRANSLATION, EXAMPLE, EXAMPLE_TRANSLATION, POSList) VALUES (?,?,?,?,?)";
			db.execSQL(strSQL,new String[] {word, translation, example, exampleTranslation, pos});
		}
		finally
		{
			if(db!=null)
				db.close();
		}
		return 0;
	}

	//Update record into user dictionary
	public int updateUserWordData(String word, String translation, String example, String exampleTranslation, String pos)
	{
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			// Rows are matched by WORD, so every row with that word gets the new values, and a
			// word with no row changes nothing.
			String strSQL = "UPDATE UserWordData SET TRANSLATION= ?, EXAMPLE=?, EXAMPLE_TRANSLATION=?, POSList=? WHERE WORD=?";
			db.execSQL(strSQL,new String[] {translation, example, exampleTranslation, pos, word});
		}
		finally
		{
			if(db!=null)
				db.close();
		}
		return 0;
	}

	//Delete record from user dictionary
	public int deleteUserWordData(String word)
	{
		try
		{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			// Deletes every row whose WORD matches; a missing word is not an error.
			String strSQL = "delete from UserWordData WHERE WORD = ?";
			db.execSQL(strSQL,new String[] {word});
		}
		finally
		{
			if(db!=null)
				db.close();
		}
		return 0;
	}

    //Read user dictonary words
    public int readUserDictWords(List<Integer> iLstID, List<Integer> iLstMemorize)
    {
        int iReadCount=0;
        iLstID.clear();
        iLstMemorize.clear();
        try
        {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
            // rowid and MEMORIZED go into two parallel lists in the order SQLite returns them. The
            // rowid is the ID that updateKnowStatusOfUserWord takes.
            String strSQL = "SELECT rowid, MEMORIZED FROM UserWordData";
            Cursor result = db.rawQuery(strSQL,null);
            result.moveToFirst();
            for (int rowno=0;rowno<result.getCount();rowno++) 
            {
                ++iReadCount;
                int id = result.getInt(0);
                int memorized = result.getInt(1);
                iLstID.add(id);
                iLstMemorize.add(memorized);
                result.moveToNext();
            }
            result.close();
        }
        finally
        {
            if(db!=null)
                db.close();
        }
        return iReadCount;
    }
    
    public int updateKnowStatusOfUserWord(String strIDs, int iIsKnow)
    {
    	// IDs are ';'-separated rowids. Example: "4;9" sets Memorized to iIsKnow on rows 4 and 9,
    	// opening the database once per ID.
    	String[] items = strIDs.split(";");
        for(int i=0; i<items.length; i ++)
        {
        	// A non-numeric piece throws NumberFormatException here, and the updates already run
        	// for earlier IDs remain in the database.
        	int iID = Integer.parseInt(items[i]);
            String strSQL = String.format("update UserWordData set Memorized=%d WHERE rowid=%d", iIsKnow, iID);
            try
            {
                db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
                db.execSQL(strSQL);
            }
            finally
            {
            	if(db!=null)
            		db.close();
            }        	
        }
		return 0;
    }
    ////////////////////////////////////////////////////////////////////////////	
	public boolean checkForField(String strTableName, String strFieldName) {
		// Both the requested name and each stored field name are lowercased, so the match ignores
		// case.
		strFieldName = strFieldName.toLowerCase();
		boolean bExist = true;
		
		String strSQL = String.format("PRAGMA table_info(%s)", strTableName);
		try
        {    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor result = db.rawQuery(strSQL,null);
			result.moveToFirst();
			if(result.getCount()>0)
			{
				// One row per field, its name in column 1.
				bExist = false;
				do
				{
					String strField = result.getString(1);
					strField = strField.toLowerCase();
					if(strFieldName.equals(strField))
					{
						bExist = true;
					}
				} while(result.moveToNext());
			}
			else
				bExist = false;
			result.close();
        }
        finally
        {
        	if(db!=null)
        		db.close();
        }		
		return bExist;
	}
	
    /////////////////////////////////////////////////////////////////////////////////////////
	//Read Subgroup Memorize Status
	public int readSubGroupMemorizeStatus(List<SubGroupMemorizeStatusData> lst) 
	{
		int iReadCount=0;
		lst.clear();
        // Returns one entry per subgroup row, in SUBGROUP order, with its stored know and
        // don't-know counts.
        String strQuery = "select SUBGROUP, KNOW, DONTKNOW from SubGroupMemorizeStatus order by SUBGROUP";        	
        try
        {    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor result = db.rawQuery(strQuery,null);
			result.moveToFirst();
			for (int rowno=0;rowno<result.getCount();rowno++) 
			{
				++iReadCount;
				SubGroupMemorizeStatusData subgrpstatus = new SubGroupMemorizeStatusData();
				subgrpstatus.set_iSubGroup(result.getInt(0));
				subgrpstatus.set_iKnowCount(result.getInt(1));
				subgrpstatus.set_iDontKnowCount(result.getInt(2));
				lst.add(subgrpstatus);
				result.moveToNext();  
			}
			result.close();
        }
        finally
        {
        	if(db!=null)
        		db.close();
        }		
		return iReadCount;
	}
	public int setSubGroupMemorizeStatus(int iSubGroup, int iKnowCount, int iDontKnowCount)
	{
		int iInsert = 0;
        // First pass, read-only: finds out whether the subgroup already has a row.
        String strSQL = String.format("select SUBGROUP from SubGroupMemorizeStatus where SUBGROUP = %d", iSubGroup);
        try
        {    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor result = db.rawQuery(strSQL,null);
			result.moveToFirst();
			if(result.getCount()>0)
			{
				iInsert = 0;
			}
			else
				iInsert = 1;
			result.close();
        }
        finally
        {
        	if(db!=null)
        		db.close();
        }		

        // Inserts when no row exists and otherwise overwrites both counts, so the table keeps one
        // row per subgroup as long as only this method writes it. The check and the write use
        // separate connections.
        if(iInsert!=0)
        {
        	strSQL = String.format("INSERT INTO SubGroupMemorizeStatus (SUBGROUP, KNOW, DONTKNOW) VALUES (%d, %d, %d)", 
        			iSubGroup, iKnowCount, iDontKnowCount);
        } 
        else
        {
        	strSQL = String.format("UPDATE SubGroupMemorizeStatus SET KNOW= %d, DONTKNOW = %d WHERE SUBGROUP = %d", 
        			iKnowCount, iDontKnowCount, iSubGroup);
        }
        try
        {    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(strSQL);
        }
        finally
        {
        	if(db!=null)
        		db.close();
        }		
		
        return 0;    
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////
	//Read Purchased Course Data
	public int readCourseData(String strCourseID, CourseData courseData) 
	{
		int iReadCount = 0;		
		try
		{    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);	        
			// Only courses marked DOWNLOADED=1 are found. A purchased course that is not
			// downloaded returns 0 and leaves courseData untouched.
			String strQuery = "SELECT COURSE_VERSION, TITLE, SEPERATE_TITLE_SENT_AUDIO FROM PurchasedCourses where COURSEID=? and DOWNLOADED=1";
			Cursor result = db.rawQuery(strQuery,new String[]{strCourseID});
			result.moveToFirst();
			if(result.getCount()>0)
			{
				iReadCount++;
				courseData.set_sCourseID(strCourseID);
				courseData.set_iCourseVersion(result.getInt(0));
				courseData.set_sTitle(result.getString(1));
				courseData.set_iSeperateTitleSentAudio(result.getInt(2));
			}
			result.close();			
		}
		finally
		{
			if(db!=null)
				db.close();
		}		
		return iReadCount;
	}
	
	//Read Course data by downloaded
	public int readPurchasedCourses(int downloaded, List<CourseData> lst) 
	{
		int iReadCount=0;
		lst.clear();
        String strQuery;
        // -1 returns every purchased course. Any other value filters on DOWNLOADED, so 1 and 0
        // split the list. Course IDs sort descending.
        if(downloaded!=-1)
        {
        	strQuery = String.format("SELECT COURSEID, COURSE_VERSION, TITLE, SEPERATE_TITLE_SENT_AUDIO FROM PurchasedCourses where DOWNLOADED=%d order by COURSEID desc", 
    				downloaded);
        }
        else
        {
        	strQuery = "SELECT COURSEID, COURSE_VERSION, TITLE, SEPERATE_TITLE_SENT_AUDIO FROM PurchasedCourses order by COURSEID desc"; 
        }       
        try
        {    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor result = db.rawQuery(strQuery,null);
			result.moveToFirst();
			for (int rowno=0;rowno<result.getCount();rowno++) 
			{
				++iReadCount;
				CourseData course = new CourseData();
				course.set_sCourseID(result.getString(0));
				course.set_iCourseVersion(result.getInt(1));
				course.set_sTitle(result.getString(2));
				course.set_iSeperateTitleSentAudio(result.getInt(3));
				lst.add(course);
				result.moveToNext();  
			}
			result.close();
        }
        finally
        {
        	if(db!=null)
        		db.close();
        }		
		return iReadCount;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////
	//Read Purchaseable Course Data
	public int readPurchaseableCourses(List<CourseData> lst) 
	{
		int iReadCount=0;
		lst.clear();
        // Sorted by course ID descending and, within one ID, by version ascending.
        String strQuery = "SELECT COURSEID, COURSE_VERSION, TITLE, PRICE_TIER, SUMMARY, FILE_SIZE, LOCALIZED_PRICE, SEPERATE_TITLE_SENT_AUDIO FROM AvailableCourses " +
        		"order by COURSEID desc, COURSE_VERSION asc"; 
        try
        {    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor result = db.rawQuery(strQuery,null);
			result.moveToFirst();
			for (int rowno=0;rowno<result.getCount();rowno++) 
			{
				++iReadCount;
				CourseData course = new CourseData();
				course.set_sCourseID(result.getString(0));
				course.set_iCourseVersion(result.getInt(1));
				course.set_sTitle(result.getString(2));
				course.set_iPriceTier(result.getInt(3));
				course.set_sSummary(result.getString(4));
				course.set_sFileSize(result.getString(5));
				course.set_sLocalizedPrice(result.getString(6));
				course.set_iSeperateTitleSentAudio(result.getInt(7));
				lst.add(course);
				result.moveToNext();  
			}
			result.close();
        }
        finally
        {
        	if(db!=null)
        		db.close();
        }		
		return iReadCount;
	}
	//Read Purchaseable Course Data with blank price
	public int readPurchaseableCoursesWithBlankPrice(List<CourseData> lst) 
	{
		int iReadCount=0;
		lst.clear();
        // Only rows whose LOCALIZED_PRICE is exactly the empty string match; NULL does not.
        // InsertAvailableCourseData writes that empty string only for version 0 rows.
        String strQuery = "SELECT COURSEID, COURSE_VERSION FROM AvailableCourses where LOCALIZED_PRICE=''" +
        		" order by COURSEID desc"; 
        try
        {    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor result = db.rawQuery(strQuery,null);
			result.moveToFirst();
			for (int rowno=0;rowno<result.getCount();rowno++) 
			{
				++iReadCount;
				CourseData course = new CourseData();
				course.set_sCourseID(result.getString(0));
				course.set_iCourseVersion(result.getInt(1));
				lst.add(course);
				result.moveToNext();  
			}
			result.close();
        }
        finally
        {
        	if(db!=null)
        		db.close();
        }		
		return iReadCount;
	}	
	
	//Remove course data
    public int RemoveAvailableCourseData() 
    {
		try
		{    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			String strSQL = "DELETE FROM AvailableCourses";
	        db.execSQL(strSQL);
		}
		finally
		{
			if(db!=null)
				db.close();
		}
		return 0;    	
    }
    
    //Insert course data
    public int InsertAvailableCourseData(CourseData courseData) 
    {
    	String strSQL;
		// The version decides the column list. Version 0 also writes LOCALIZED_PRICE as an empty
		// string, while rows with other versions omit that column so it takes the table default.
		// Ints are inlined with %d, and text fields are bound.
		if(courseData.get_iCourseVersion() == 0)
		{
			strSQL = String.format("INSERT INTO AvailableCourses (COURSEID, COURSE_VERSION, TITLE, PRICE_TIER, SUMMARY, FILE_SIZE, SEPERATE_TITLE_SENT_AUDIO, LOCALIZED_PRICE) " +
					"VALUES (?,%d,?,%d,?,?,%d,?)", 
					courseData.get_iCourseVersion(),courseData.get_iPriceTier(), courseData.get_iSeperateTitleSentAudio());
		}
		else
		{
			strSQL = String.format("INSERT INTO AvailableCourses (COURSEID, COURSE_VERSION, TITLE, PRICE_TIER, SUMMARY, FILE_SIZE, SEPERATE_TITLE_SENT_AUDIO) " +
					"VALUES (?,%d,?,%d,?,?,%d)", 
					courseData.get_iCourseVersion(),courseData.get_iPriceTier(), courseData.get_iSeperateTitleSentAudio());
		}
		
		try
		{    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			// The bind array must match the chosen statement: five values for version 0, four
			// otherwise.
			if(courseData.get_iCourseVersion() == 0)
			{
				db.execSQL(strSQL,new String[] {courseData.get_sCourseID(), courseData.get_sTitle(), 
						courseData.get_sSummary(), courseData.get_sFileSize(), ""});
			}
			else
			{
				db.execSQL(strSQL,new String[] {courseData.get_sCourseID(), courseData.get_sTitle(), 
						courseData.get_sSummary(), courseData.get_sFileSize()});
			}
		}
		finally
		{
			if(db!=null)
				db.close();
		}		
		return 0;
    }

    //Read local course version
    public int ReadLocalCourseVersion() 
    {
    	int iVersion = 0;
		// ParamValue is read with getInt. With no CourseVersion row the result stays 0.
		String strQuery = "SELECT ParamValue FROM SystemReferences WHERE ParamName='CourseVersion'"; 
		try
        {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor result = db.rawQuery(strQuery,null);
			result.moveToFirst();
			if(result.getCount()>0)
			{
				iVersion = result.getInt(0);      		
			}
			result.close();
        }
        finally
        {
			if(db!=null)
           		db.close();
        }		
		return iVersion;
    }
    
    public String ReadSystemParameter(String strParamName)
    {
    	String strParamValue = "";
		// Returns the stored text for the parameter, or an empty string when no row has that name.
		String strQuery = "SELECT ParamValue FROM SystemReferences WHERE ParamName= ?"; 
		try
        {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor result = db.rawQuery(strQuery,new String[] {strParamName});
			result.moveToFirst();
			if(result.getCount()>0)
			{
				strParamValue = result.getString(0);      		
			}
			result.close();
        }
        finally
        {
			if(db!=null)
           		db.close();
        }		
		return strParamValue;
    }
    //Update local course version
    public int UpdateLocalCourseVersion(String strVersion) 
    {
		try
		{    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			// Only updates an existing CourseVersion row. If that row is absent, the statement
			// changes nothing and no row is created.
			String strSQL = "UPDATE SystemReferences SET ParamValue= ? WHERE ParamName='CourseVersion' "; 
			db.execSQL(strSQL, new String[] {strVersion});
		}
		finally
		{
			if(db!=null)
				db.close();
		}		
		return 0;
    }   
    
    public int setCourseLocalizedPrice(String strCourses, String strPrices)
    {
		// Courses and prices are separate lists split on ';;' and paired by index. prices must
		// have at least as many entries as courses, or prices[i] throws.
		String[] items = strCourses.split(";;");
		String[] prices = strPrices.split(";;");
		int iResult = -1;
		int iVersion = -1;
		for(int i=0; i<items.length; i ++)
		{
			String strCourseID = items[i];	
			// Each course string is split on dots. Example: "abc.def.3" becomes course ID abc-def
			// with version 3, and "abc.def" gives abc-def with version 0. A string without dots
			// keeps its ID and gets version 0.
			String[] vitems = strCourseID.split("\\.");
			if(vitems.length>1)
			{
				strCourseID = String.format("%s-%s", vitems[0], vitems[1]);
			}
			if(vitems.length>2)
			{
				iVersion = Integer.parseInt(vitems[2]);
			}
			else
			{
				iVersion = 0;
			}
			String strPrice = prices[i];
			// The version is inlined with %d, while the price and course ID are bound. A course
			// with no matching row is skipped without error.
			String strSQL = String.format("UPDATE AvailableCourses SET LOCALIZED_PRICE = ? WHERE COURSEID = ? and COURSE_VERSION = %d", iVersion); 
			try
			{
				db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
				db.execSQL(strSQL, new String[] {strPrice, strCourseID});
			}
			finally
			{
				if(db!=null)
					db.close();
			}
			// Set after each update, so the result is 0 once any course string has been processed.
			iResult = 0;
		}    	

		return iResult;
    }
    
    public int removeReminders(String id, String calendar_id)
    {
    	String strSQL;
		// An empty calendar ID deletes every reminder with that ID. Otherwise only rows matching
		// both the ID and the calendar ID are deleted.
		if(!"".equals(calendar_id))
		{
			strSQL = "DELETE FROM Reminders WHERE ID=? AND Calendar_ID = ? ";
		}
		else 
		{
			strSQL = "DELETE FROM Reminders WHERE ID=?";
		}
		try
		{    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			// Repeats the same test so the bind array matches the placeholders of the chosen
			// statement.
			if(!"".equals(calendar_id))
			{
				db.execSQL(strSQL,new String[] {id, calendar_id});
			}
			else 
			{
				db.execSQL(strSQL,new String[] {id});
			}
		}
		finally
		{
			if(db!=null)
				db.close();
		}		
		return 0;
    }
    
    public int removeReminderSetting(String id)
    {
    	String strSQL;
		strSQL = "DELETE FROM ReminderSetting WHERE ID=?";
		try
		{    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(strSQL,new String[] {id});
		}
		finally
		{
			if(db!=null)
				db.close();
		}		
		return 0;    	
    }
    
	//Read reminder settings
	public int getReminderSettings(List<ReminderSettingData> lst) 
	{
		int iReadCount=0;
		lst.clear();
        String strQuery;
        // Settings return in descending ID order, each with its interval type, hour and minute.
        strQuery = "SELECT ID, INTERVALTYPE, HOUR, MINUTE FROM ReminderSetting order by ID desc"; 
		try
        {    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor result = db.rawQuery(strQuery,null);
			result.moveToFirst();
			for (int rowno=0;rowno<result.getCount();rowno++) 
			{
				++iReadCount;
				ReminderSettingData setting = new ReminderSettingData();
				setting.set_sID(result.getString(0));
				setting.set_iIntervalType(result.getInt(1));
				setting.set_iHour(result.getInt(2));
				setting.set_iMinute(result.getInt(3));
				lst.add(setting);
				result.moveToNext();  
			}
			result.close();
        }
        finally
        {
        	if(db!=null)
        		db.close();
        }		
		return iReadCount;
	}
	
    //Insert reminder setting
    public int InsertReminderSetting(String id, int intervalType, int hour, int minute) 
    {
    	String strSQL;
		// The three ints are formatted into the SQL; only the ID is bound.
		strSQL = String.format("INSERT INTO ReminderSetting (ID, INTERVALTYPE, HOUR, MINUTE) VALUES (?,%d,%d,%d)", 
				intervalType,hour,minute);
		try
		{    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(strSQL,new String[] {id});
		}
		finally
		{
			if(db!=null)
				db.close();
		}		
		return 0;
    }
    
    //Insert reminder
    public int InsertReminder(String id, String calendar_id, String reminder_time) 
    {
    	String strSQL;
    	// All three values are bound as strings, including the reminder time, which is stored
    	// exactly as given.
    	strSQL = "INSERT INTO Reminders (ID, CALENDAR_ID, REMINDTIME) VALUES (?,?,?)";	
		try
		{    
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(strSQL,new String[] {id,calendar_id,reminder_time});
		}
		finally
		{
			if(db!=null)
				db.close();
		}		
		return 0;
    }
    
}

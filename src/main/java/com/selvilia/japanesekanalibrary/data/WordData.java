/*
 * Holds the fields of one word entry, each read and written through a get_/set_ pair, and orders
 * entries by their ID read as an integer. Sorting a list of these gives numeric ID order, and
 * printing one shows only its ID.
 */
package com.selvilia.japanesekanalibrary.data;

public class WordData implements Comparable 
{
	private String m_sWord = "";
	private String m_sID = "";
	private String m_sAudioID = "";
	/**
	 * Unlike the other fields this one is public, so it can be written directly as well as through
	 * set_sPictureID.
	 */
	public String m_sPictureID = "";
	private String m_sPictureContent = "";	
	private String m_sTranslation = "";	
	/**
	 * Both encode types start at -1. Kana type starts at 0, which matches none of the kana type
	 * codes in kanaConstants, since those begin at 1.
	 */
	private int m_iImageEncodeType = -1;
	private int m_iAudioEncodeType = -1;
	private int m_iMemorizedStatus = 0;
	private int m_iKanaType = 0;
	
	public String get_sWord() {
		return m_sWord;
	}
	public void set_sWord(String m_sWord) {
		this.m_sWord = m_sWord;
	}
	public String get_sID() {
		return m_sID;
	}
	public void set_sID(String m_sID) {
		this.m_sID = m_sID;
	}
	public String get_sAudioID() {
		return m_sAudioID;
	}
	public void set_sAudioID(String m_sAudioID) {
		this.m_sAudioID = m_sAudioID;
	}
	public String get_sPictureID() {
		return m_sPictureID;
	}
	public void set_sPictureID(String m_sPictureID) {
		this.m_sPictureID = m_sPictureID;
	}
	public String get_sPictureContent() {
		return m_sPictureContent;
	}
	public void set_sPictureContent(String m_sPictureContent) {
		this.m_sPictureContent = m_sPictureContent;
	}
	public String get_sTranslation() {
		return m_sTranslation;
	}
	public void set_sTranslation(String m_sTranslation) {
		this.m_sTranslation = m_sTranslation;
	}
	public int get_iImageEncodeType() {
		return m_iImageEncodeType;
	}
	public void set_iImageEncodeType(int m_iImageEncodeType) {
		this.m_iImageEncodeType = m_iImageEncodeType;
	}
	public int get_iAudioEncodeType() {
		return m_iAudioEncodeType;
	}
	public void set_iAudioEncodeType(int m_iAudioEncodeType) {
		this.m_iAudioEncodeType = m_iAudioEncodeType;
	}
	public int get_iMemorizedStatus() {
		return m_iMemorizedStatus;
	}
	public void set_iMemorizedStatus(int m_iMemorizedStatus) {
		this.m_iMemorizedStatus = m_iMemorizedStatus;
	}	
		
	public int get_iKanaType() {
		return m_iKanaType;
	}
	public void set_iKanaType(int m_iKanaType) {
		this.m_iKanaType = m_iKanaType;
	}
	
	// orders words by their numeric ID
	@Override
	public int compareTo(Object o) 
	{
		// The raw Comparable takes Object, so passing anything that is not a WordData fails here
		// with ClassCastException.
		WordData w = (WordData)o;
		// Both IDs are parsed on every call, so an ID still at its empty default throws
		// NumberFormatException. Numeric parsing puts "9" before "10", where string order would
		// put "10" first.
		if(Integer.parseInt(this.m_sID) > Integer.parseInt(w.m_sID)) return 1;
		else if(Integer.parseInt(this.m_sID) < Integer.parseInt(w.m_sID)) return -1;
		else return 0;
	}
	
	/**
	 * Any code that renders these through toString shows the ID, not the word.
	 */
	@Override
	public String toString()
	{
		return get_sID(); 
	}
}

/*
 * Describes one sub-group with a title, integer ID, a pro-version value, a sound type and a tags
 * string. Accessors only store and return fields; the tags string is kept whole, and nothing here
 * splits it.
 */
package com.selvilia.japanesekanalibrary.data;

public class SubGroupData {
	private String m_sTitle;
	private int    m_iID;
	private int    m_iProVersion;
	private int    m_iSoundType;
	private String m_sTags;//逗号分隔组tags
	
	public String get_sTitle() {
		return m_sTitle;
	}
	public void set_sTitle(String _sTitle) {
		m_sTitle = _sTitle;
	}
	public String get_sTags() {
		return m_sTags;
	}
	public void set_sTags(String _sTags) {
		m_sTags = _sTags;
	}
	public int get_iID() {
		return m_iID;
	}
	public void set_iID(int _iID) {
		m_iID = _iID;
	}
	public int get_iProVersion() {
		return m_iProVersion;
	}
	public void set_iProVersion(int _iProVersion) {
		m_iProVersion = _iProVersion;
	}
	public int get_iSoundType() {
		return m_iSoundType;
	}
	public void set_iSoundType(int _iSoundType) {
		m_iSoundType = _iSoundType;
	}
	
}

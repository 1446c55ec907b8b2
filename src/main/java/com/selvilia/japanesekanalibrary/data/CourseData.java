/*
 * Carries one course's descriptive fields as a mutable bean: ID, title, summary, price and size
 * text, and three integer settings. Every accessor reads or writes one field directly with no
 * checks, so a field not yet set returns null for strings or 0 for ints.
 */
package com.selvilia.japanesekanalibrary.data;

public class CourseData {
	private String m_sCourseID;
	private String m_sTitle;
	private String m_sSummary;
	/**
	 * Price and file size are stored as text, so whatever string was set is returned unchanged;
	 * nothing here parses or formats them, unlike the integer price tier.
	 */
	private String m_sLocalizedPrice;
	private String m_sFileSize;
	private int m_iPriceTier;
	private int m_iCourseVersion;
	private int m_iSeperateTitleSentAudio;
	
	public String get_sTitle() {
		return m_sTitle;
	}
	public void set_sTitle(String _sTitle) {
		m_sTitle = _sTitle;
	}
	public String get_sCourseID() {
		return m_sCourseID;
	}
	public void set_sCourseID(String _sCourseID) {
		m_sCourseID = _sCourseID;
	}
	public String get_sSummary() {
		return m_sSummary;
	}
	public void set_sSummary(String _sSummary) {
		m_sSummary = _sSummary;
	}
	public String get_sLocalizedPrice() {
		return m_sLocalizedPrice;
	}
	public void set_sLocalizedPrice(String _sLocalizedPrice) {
		m_sLocalizedPrice = _sLocalizedPrice;
	}
	public String get_sFileSize() {
		return m_sFileSize;
	}
	public void set_sFileSize(String _sFileSize) {
		m_sFileSize = _sFileSize;
	}
	public int get_iPriceTier() {
		return m_iPriceTier;
	}
	public void set_iPriceTier(int _iPriceTier) {
		m_iPriceTier = _iPriceTier;
	}
	public int get_iCourseVersion() {
		return m_iCourseVersion;
	}
	public void set_iCourseVersion(int _iCourseVersion) {
		m_iCourseVersion = _iCourseVersion;
	}
	public int get_iSeperateTitleSentAudio() {
		return m_iSeperateTitleSentAudio;
	}
	public void set_iSeperateTitleSentAudio(int _iSeperateTitleSentAudio) {
		m_iSeperateTitleSentAudio = _iSeperateTitleSentAudio;
	}
}

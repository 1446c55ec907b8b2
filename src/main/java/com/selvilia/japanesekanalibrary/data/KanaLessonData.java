/*
 * Describes one kana as shown in a lesson: the kana, its pinyin, word and audio IDs, an audio
 * encode type, a type, a row index, a history string, and the kana next to it by row and by
 * column. All accessors copy a value in or out with no checks, so fields start null or 0.
 */
package com.selvilia.japanesekanalibrary.data;

public class KanaLessonData {
	private int m_iAudioEncodeType;
	private String m_sKanaID;
	private String m_sKana;
	private String m_sPinyin;
	private String m_sWordID;
	private String m_sAudioID;
	/**
	 * Neighbours by row and by column are kept as plain strings, not links to other KanaLessonData
	 * objects, so nothing here keeps the four in step with each other or with m_sKana.
	 */
	private String m_sPrevKanaAtRow;
	private String m_sNextKanaAtRow;
	private String m_sPrevKanaAtColumn;
	private String m_sNextKanaAtColumn;
	private String m_sHistory;
	private int m_iKanaType;
	/**
	 * An unset row index reads as 0, which the class cannot tell apart from an index set to 0.
	 */
	private int m_iRowIndex;
	public int get_iAudioEncodeType() {
		return m_iAudioEncodeType;
	}
	public void set_iAudioEncodeType(int _iAudioEncodeType) {
		m_iAudioEncodeType = _iAudioEncodeType;
	}
	public String get_sKanaID() {
		return m_sKanaID;
	}
	public void set_sKanaID(String _sKanaID) {
		m_sKanaID = _sKanaID;
	}
	public String get_sKana() {
		return m_sKana;
	}
	public void set_sKana(String _sKana) {
		m_sKana = _sKana;
	}
	public String get_sPinyin() {
		return m_sPinyin;
	}
	public void set_sPinyin(String _sPinyin) {
		m_sPinyin = _sPinyin;
	}
	public String get_sWordID() {
		return m_sWordID;
	}
	public void set_sWordID(String _sWordID) {
		this.m_sWordID = _sWordID;
	}
	public String get_sAudioID() {
		return m_sAudioID;
	}
	public void set_sAudioID(String _sAudioID) {
		m_sAudioID = _sAudioID;
	}
	public String get_sPrevKanaAtRow() {
		return m_sPrevKanaAtRow;
	}
	public void set_sPrevKanaAtRow(String _sPrevKanaAtRow) {
		m_sPrevKanaAtRow = _sPrevKanaAtRow;
	}
	public String get_sNextKanaAtRow() {
		return m_sNextKanaAtRow;
	}
	public void set_sNextKanaAtRow(String _sNextKanaAtRow) {
		m_sNextKanaAtRow = _sNextKanaAtRow;
	}
	public String get_sPrevKanaAtColumn() {
		return m_sPrevKanaAtColumn;
	}
	public void set_sPrevKanaAtColumn(String _sPrevKanaAtColumn) {
		m_sPrevKanaAtColumn = _sPrevKanaAtColumn;
	}
	public String get_sNextKanaAtColumn() {
		return m_sNextKanaAtColumn;
	}
	public void set_sNextKanaAtColumn(String _sNextKanaAtColumn) {
		m_sNextKanaAtColumn = _sNextKanaAtColumn;
	}
	public String get_sHistory() {
		return m_sHistory;
	}
	public void set_sHistory(String _sHistory) {
		m_sHistory = _sHistory;
	}
	public int get_iKanaType() {
		return m_iKanaType;
	}
	public void set_iKanaType(int _iKanaType) {
		m_iKanaType = _iKanaType;
	}
	public int get_iRowIndex() {
		return m_iRowIndex;
	}
	public void set_iRowIndex(int _iRowIndex) {
		m_iRowIndex = _iRowIndex;
	}
}

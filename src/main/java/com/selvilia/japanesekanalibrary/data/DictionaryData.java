/*
 * Pairs a row ID and a word number with the word text; the accessors just read or write these
 * fields, and unset values stay 0 or null.
 */
package com.selvilia.japanesekanalibrary.data;

public class DictionaryData {
	private int m_rowid;
	private int m_iWordNumber;
	private String m_sWord;
	public String get_sWord() {
		return m_sWord;
	}
	public void set_sWord(String _sWord) {
		m_sWord = _sWord;
	}
	public int get_iWordNumber() {
		return m_iWordNumber;
	}
	public void set_iWordNumber(int _iWordNumber) {
		m_iWordNumber = _iWordNumber;
	}
	public int get_rowid() {
		return m_rowid;
	}
	public void set_rowid(int _rowid) {
		m_rowid = _rowid;
	}
}

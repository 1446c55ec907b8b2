/*
 * Holds one kana entry: its ID, kana text, audio ID, a memorized status, a kana type and a pinyin
 * string, each behind a plain getter and setter.
 */
package com.selvilia.japanesekanalibrary.data;

public class KanaData {
	private String m_sID;
	private String m_sKana;
	private String m_sAudioID;
	private int m_iMemorizedStatus;
	private int m_iKanaType;
	private String m_sPinyin;

	/**
	 * Only the pinyin starts as an empty string; the other strings stay null and the ints 0 until
	 * set, so pinyin can be read without a null check.
	 */
	public KanaData() {
		m_sPinyin = "";

	}

	public String get_sID() {
		return m_sID;
	}

	public void set_sID(String _sID) {
		m_sID = _sID;
	}

	public String get_sKana() {
		return m_sKana;
	}

	public void set_sKana(String _sKana) {
		m_sKana = _sKana;
	}

	public String get_sAudioID() {
		return m_sAudioID;
	}

	public void set_sAudioID(String _sAudioID) {
		m_sAudioID = _sAudioID;
	}

	public int get_iMemorizedStatus() {
		return m_iMemorizedStatus;
	}

	public void set_iMemorizedStatus(int _iMemorizedStatus) {
		m_iMemorizedStatus = _iMemorizedStatus;
	}

	public int get_iKanaType() {
		return m_iKanaType;
	}

	public void set_iKanaType(int _iKanaType) {
		m_iKanaType = _iKanaType;
	}

	public String get_sPinyin() {
		return m_sPinyin;
	}

	public void set_sPinyin(String _sPinyin) {
		m_sPinyin = _sPinyin;
	}

}

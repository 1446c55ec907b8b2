/*
 * Holds an audio ID with an original duration and a current duration; each accessor reads or
 * writes one field unchecked, so unset values are null or 0.
 */
package com.selvilia.japanesekanalibrary.data;

public class AudioData {
	private String m_sAudioID;
	private int m_iOriginalDuration;
	private int m_iDuration;
	public String get_sAudioID() {
		return m_sAudioID;
	}
	public void set_sAudioID(String _sAudioID) {
		m_sAudioID = _sAudioID;
	}
	public int get_iOriginalDuration() {
		return m_iOriginalDuration;
	}
	public void set_iOriginalDuration(int _iOriginalDuration) {
		m_iOriginalDuration = _iOriginalDuration;
	}
	public int get_iDuration() {
		return m_iDuration;
	}
	public void set_iDuration(int _iDuration) {
		m_iDuration = _iDuration;
	}
}

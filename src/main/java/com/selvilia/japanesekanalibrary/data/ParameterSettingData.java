/*
 * Bundles a set of settings: font size, translation language, play speed and three playback flags.
 * Each field has a get and set pair and no range checks, so any int is accepted.
 */
package com.selvilia.japanesekanalibrary.data;

public class ParameterSettingData {
	private int m_iFontSize;
	private int m_iTransLanguage;
	private int m_iPlaySpeed;
	/**
	 * The three flags default to false and the ints to 0, so a new instance has every option off
	 * until the setters run.
	 */
	private boolean m_bAutoPlayNext;
	private boolean m_bAutoRecyclePlay;
	private boolean m_bBackgroundPlay;
	
	
	public boolean get_bBackgroundPlay() {
		return m_bBackgroundPlay;
	}
	public void set_bBackgroundPlay(boolean _bBackgroundPlay) {
		m_bBackgroundPlay = _bBackgroundPlay;
	}
	public boolean get_bAutoRecyclePlay() {
		return m_bAutoRecyclePlay;
	}
	public void set_bAutoRecyclePlay(boolean _bAutoRecyclePlay) {
		m_bAutoRecyclePlay = _bAutoRecyclePlay;
	}
	public boolean get_bAutoPlayNext() {
		return m_bAutoPlayNext;
	}
	public void set_bAutoPlayNext(boolean _bAutoPlayNext) {
		m_bAutoPlayNext = _bAutoPlayNext;
	}
	public int get_iPlaySpeed() {
		return m_iPlaySpeed;
	}
	public void set_iPlaySpeed(int _iPlaySpeed) {
		m_iPlaySpeed = _iPlaySpeed;
	}
	public int get_iTransLanguage() {
		return m_iTransLanguage;
	}
	public void set_iTransLanguage(int _iTransLanguage) {
		m_iTransLanguage = _iTransLanguage;
	}
	public int get_iFontSize() {
		return m_iFontSize;
	}
	public void set_iFontSize(int _iFontSize) {
		m_iFontSize = _iFontSize;
	}
}

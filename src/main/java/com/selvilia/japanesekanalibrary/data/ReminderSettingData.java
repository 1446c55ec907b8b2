/*
 * Stores one reminder entry by string ID, with an interval type, hour and minute as ints; the
 * setters take any int, so nothing here limits hour to 0-23 or minute to 0-59.
 */
package com.selvilia.japanesekanalibrary.data;

public class ReminderSettingData {
	private String m_sID;
	private int m_iIntervalType;
	private int m_iHour;
	private int m_iMinute;
	public String get_sID() {
		return m_sID;
	}
	public void set_sID(String _sID) {
		m_sID = _sID;
	}
	public int get_iIntervalType() {
		return m_iIntervalType;
	}
	public void set_iIntervalType(int _iIntervalType) {
		m_iIntervalType = _iIntervalType;
	}
	public int get_iHour() {
		return m_iHour;
	}
	public void set_iHour(int _iHour) {
		m_iHour = _iHour;
	}
	public int get_iMinute() {
		return m_iMinute;
	}
	public void set_iMinute(int _iMinute) {
		m_iMinute = _iMinute;
	}
	
}

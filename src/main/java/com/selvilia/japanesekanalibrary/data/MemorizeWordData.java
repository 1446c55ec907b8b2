/*
 * Records a word number, a know status and a sub-group number for one word; all three are ints
 * that read 0 until their setters are called.
 */
package com.selvilia.japanesekanalibrary.data;

public class MemorizeWordData {
	private int m_iWordNumber;
	private int m_iKnowStatus;
	private int m_iSubGroup;
	public int get_iWordNumber() {
		return m_iWordNumber;
	}
	public void set_iWordNumber(int _iWordNumber) {
		m_iWordNumber = _iWordNumber;
	}
	public int get_iKnowStatus() {
		return m_iKnowStatus;
	}
	public void set_iKnowStatus(int _iKnowStatus) {
		m_iKnowStatus = _iKnowStatus;
	}
	public int get_iSubGroup() {
		return m_iSubGroup;
	}
	public void set_iSubGroup(int _iSubGroup) {
		m_iSubGroup = _iSubGroup;
	}
}

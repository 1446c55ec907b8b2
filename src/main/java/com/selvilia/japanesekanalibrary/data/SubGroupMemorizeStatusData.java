/*
 * Holds know and don't-know counts for one sub-group number; the counts are set from outside and
 * never summed or checked, so they can be any int, including negative.
 */
package com.selvilia.japanesekanalibrary.data;

public class SubGroupMemorizeStatusData {
	private int m_iSubGroup;
	private int m_iKnowCount;
	private int m_iDontKnowCount;
	
	public int get_iSubGroup() {
		return m_iSubGroup;
	}
	public void set_iSubGroup(int _iSubGroup) {
		m_iSubGroup = _iSubGroup;
	}
	public int get_iKnowCount() {
		return m_iKnowCount;
	}
	public void set_iKnowCount(int _iKnowCount) {
		m_iKnowCount = _iKnowCount;
	}
	public int get_iDontKnowCount() {
		return m_iDontKnowCount;
	}
	public void set_iDontKnowCount(int _iDontKnowCount) {
		m_iDontKnowCount = _iDontKnowCount;
	}

}

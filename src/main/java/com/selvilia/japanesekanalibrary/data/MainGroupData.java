/*
 * Groups a title and integer ID with a public, pre-created list of SubGroupData, so callers can
 * add to arraySubGroup at once without a null check.
 */
package com.selvilia.japanesekanalibrary.data;

import java.util.ArrayList;
import java.util.List;

public class MainGroupData {
	public List<SubGroupData> arraySubGroup = new ArrayList<SubGroupData>();
	private String m_sTitle;
	private int    m_iID;
	public String get_sTitle() {
		return m_sTitle;
	}
	public void set_sTitle(String _sTitle) {
		m_sTitle = _sTitle;
	}
	public int get_iID() {
		return m_iID;
	}
	public void set_iID(int _iID) {
		m_iID = _iID;
	}
	
	
}

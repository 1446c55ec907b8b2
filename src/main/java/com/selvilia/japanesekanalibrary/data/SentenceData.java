/*
 * Holds one sentence of a lesson: speaker names and sentence text in two forms, an audio ID, start
 * and end times, and integers for day, paragraph, lesson, sub-index, sentence type and position in
 * web content. Every accessor copies a field in or out with no checks, so unset strings are null
 * and ints 0.
 */
package com.selvilia.japanesekanalibrary.data;

public class SentenceData {
	private String m_sEngSpeaker;
	private String m_sChiSpeaker;
	private String m_sEngSent;
	private String m_sChiSent;
	private String m_sAudioID;
	private int m_iDay;
	/**
	 * Start and end time are separate ints that the setters never compare, so an end before the
	 * start, or both 0 when unset, passes through as given.
	 */
	private int m_iStartTime;
	private int m_iEndTime;
	private int m_iParagraph;
	private int m_iLessonID;
	
	private int m_iSubIndex;////子课程索引值,用于管理完整课程和片段课程
	/*
	 * 句子类型: 1: normal 2: Ｔitle,子标题 3: audio title
	 */
	private int m_iSentType;

	/**
	 * The sentence number in web content is set and read independently of m_iParagraph and
	 * m_iSubIndex; no method here derives one from another.
	 */
	private int m_iSentNumberInWebContent;
	
	public String get_sEngSpeaker() {
		return m_sEngSpeaker;
	}
	public void set_sEngSpeaker(String _sEngSpeaker) {
		m_sEngSpeaker = _sEngSpeaker;
	}
	public String get_sChiSpeaker() {
		return m_sChiSpeaker;
	}
	public void set_sChiSpeaker(String _sChiSpeaker) {
		m_sChiSpeaker = _sChiSpeaker;
	}
	public String get_sEngSent() {
		return m_sEngSent;
	}
	public void set_sEngSent(String _sEngSent) {
		m_sEngSent = _sEngSent;
	}
	public String get_sChiSent() {
		return m_sChiSent;
	}
	public void set_sChiSent(String _sChiSent) {
		m_sChiSent = _sChiSent;
	}
	public String get_sAudioID() {
		return m_sAudioID;
	}
	public void set_sAudioID(String _sAudioID) {
		m_sAudioID = _sAudioID;
	}
	public int get_iStartTime() {
		return m_iStartTime;
	}
	public void set_iStartTime(int _iStartTime) {
		m_iStartTime = _iStartTime;
	}
	public int get_iEndTime() {
		return m_iEndTime;
	}
	public void set_iEndTime(int _iEndTime) {
		m_iEndTime = _iEndTime;
	}
	public int get_iParagraph() {
		return m_iParagraph;
	}
	public void set_iParagraph(int _iParagraph) {
		m_iParagraph = _iParagraph;
	}
	public int get_iDay() {
		return m_iDay;
	}
	public void set_iDay(int _iDay) {
		m_iDay = _iDay;
	}
	public int get_iSubIndex() {
		return m_iSubIndex;
	}
	public void set_iSubIndex(int _iSubIndex) {
		m_iSubIndex = _iSubIndex;
	}
	public int get_iLessonID() {
		return m_iLessonID;
	}
	public void set_iLessonID(int _iLessonID) {
		this.m_iLessonID = _iLessonID;
	}
	public int get_iSentNumberInWebContent() {
		return m_iSentNumberInWebContent;
	}
	public void set_iSentNumberInWebContent(int _iSentNumberInWebContent) {
		m_iSentNumberInWebContent = _iSentNumberInWebContent;
	}
	public int get_iSentType() {
		return m_iSentType;
	}
	public void set_iSentType(int _iSentType) {
		m_iSentType = _iSentType;
	}
	
}

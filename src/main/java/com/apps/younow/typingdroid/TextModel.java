/*
 * Holds a text's title, sentence, two time values and a language code, all set once by the
 * constructor.
 */
package com.apps.younow.typingdroid;

class TextModel {
	String m_strSentense;
	String m_strTitle;
	long m_lTime;
	long m_lTodayTime;
	int m_nLanguage;
	
	public TextModel(String strTitle, String strSentense, long lTime, long lTodayTime, int nLanguage) {
		m_strTitle = strTitle;
		m_strSentense = strSentense;
		m_lTime = lTime;
		m_lTodayTime = lTodayTime;
		m_nLanguage = nLanguage;
	}
}

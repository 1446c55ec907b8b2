/*
 * Holds process-wide static settings (data directory, user and word database paths, tablet flag)
 * plus one lazily created shared instance.
 */
package com.selvilia.japanesekanalibrary;

public class MyEngine {

	public static String m_sDataFilesDir = "";
	public static String m_sUserDBPath = "";
	public static String m_sWordDBPath = "";
	public static int m_isTablet = 0;

	private static MyEngine mInstance = null;

	protected MyEngine() {

	}

	public static synchronized MyEngine getInstance() {
		if (null == mInstance) {
			mInstance = new MyEngine();

		}
		return mInstance;
	}

}

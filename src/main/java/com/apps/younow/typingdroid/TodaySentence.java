package com.apps.younow.typingdroid;

import android.view.View;

import com.apps.younow.typingdroid.helper.ServerHelper;

/**
 * Today's sentence: fetched from the server for the language of the intent, then typed, timed
 * and posted as a record titled "Korean" (language 0) or "English" (language 1).
 */
public class TodaySentence extends TypingRecordViewer {

	@Override
	protected void loadText() {
		m_sTitle = m_nLanguage == 0 ? "Korean" : "English";
		m_vHelp.setText(getString(R.string.today_help_everyday) + "\n" + getString(R.string.today_help_post));
		m_vHelp.setVisibility(View.VISIBLE);
		m_vUser.setEnabled(false);

		(new Thread() {
			public void run() {
				final String ret = ServerHelper.getTodaySentence(m_nLanguage);
				runOnUiThread(new Runnable() {
					public void run() {
						if (ret.equals("error")) {
							Toasting(getString(R.string.err_get_text));
							finish();
						} else {
							Toasting(getString(R.string.today_text_get_ok));
							showText(ret);
						}
					}
				});
			}
		}).start();
	}
}

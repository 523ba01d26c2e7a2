/*
 * Shows the online record board and reloads it whenever a filter changes. reload clears the list,
 * builds a query with getWhere and starts a worker thread that parses the server's answer into a
 * fresh SAXHelper. The worker posts that helper to m_Handler on the main thread. m_Handler ignores
 * any helper but the latest one in m_sax, copies its records into m_dataList for RecordAdapter,
 * and fills the three spinners from the first answer. The filters come from the view buttons, the
 * spinners, two menu toggles and the record-language preferences read in onCreate.
 */
package com.apps.younow.typingdroid;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.younow.typingdroid.helper.DataModel;
import com.apps.younow.typingdroid.helper.SAXHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The online record board. The filters travel in SAXHelper's where field in query form, e.g.
 * typing_title=Genius&hw=0&group=device, and the server answers with the title, device and
 * keyboard lists and the records, fastest first.
 */
public class RecordViewer extends Activity implements View.OnClickListener {
	final String URL_RECORD = "http://scores.example/typingdroid/utf8_record.php";
	/**
	 * Menu item ids shared by onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected.
	 */
	final int MENU_HW = 1;
	final int MENU_DEVICE = 2;
	/**
	 * What a worker posts when its parse ends: arg1 is 1 on success and 0 on failure, and obj is
	 * that worker's helper.
	 */
	final int MSG_END_THREAD = 11;

	/**
	 * Helper of the most recent load; m_Handler compares each result against it to drop stale
	 * answers.
	 */
	private SAXHelper m_sax;
	/**
	 * reload clears this list and m_Handler replaces it; RecordAdapter reads whichever list the
	 * field holds at call time.
	 */
	private ArrayList<DataModel> m_dataList = new ArrayList<DataModel>();
	private BaseAdapter m_adapter;
	/** -1 for the records of both record languages. */
	int m_nLanguage = -1;
	/**
	 * Menu toggles: m_bNoHw adds hw=0 and m_bMyDevice adds this device's model to the query.
	 */
	boolean m_bNoHw = false, m_bMyDevice = false;
	/** "", "top=5", "group=device" or "group=ime". */
	String m_sView = "";

	View m_vSearch, m_vTop5;
	Spinner m_vTitle, m_vDevice, m_vIme, m_vOri;
	/**
	 * One toast reused, so a new message replaces the shown text instead of queueing another
	 * toast.
	 */
	Toast mToast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_viewer);
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean bLang0 = pref.getBoolean("RECORD_LANG0", Boolean.parseBoolean(getString(R.string.record_default_lang0)));
		boolean bLang1 = pref.getBoolean("RECORD_LANG1", Boolean.parseBoolean(getString(R.string.record_default_lang1)));
		// With both flags on, or both off, the language stays -1; only exactly one set flag picks
		// 0 or 1, e.g. lang0 true and lang1 false gives 0.
		if (bLang0 != bLang1) m_nLanguage = bLang0 ? 0 : 1;

		m_vSearch = findViewById(R.id.record_search_top);
		m_vTop5 = findViewById(R.id.view_record_top5);
		m_vTitle = (Spinner) findViewById(R.id.record_title_selector);
		m_vDevice = (Spinner) findViewById(R.id.record_device_selector);
		m_vIme = (Spinner) findViewById(R.id.record_keyboard_selector);
		m_vOri = (Spinner) findViewById(R.id.record_ori_selector);
		// Position 0 filters nothing; positions 1 and 2 go out as mode=1 and mode=2, which match
		// Configuration.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE that RecordAdapter reads
		// back.
		m_vOri.setAdapter(spinnerAdapter(new String[] { getString(R.string.record_mode_title), "Portrait", "Landscape" }));
		int[] buttons = { R.id.btn_view_top5, R.id.btn_view_group_device, R.id.btn_view_group_ime, R.id.btn_view_search,
				R.id.btn_search };
		for (int id : buttons)
			findViewById(id).setOnClickListener(this);

		// The adapter must exist before reload, which calls notifyDataSetChanged on it.
		m_adapter = new RecordAdapter();
		((ListView) findViewById(R.id.list)).setAdapter(m_adapter);
		// The title, device and keyboard spinners have no adapter yet, so their selected position
		// is not above 0 and the first query carries none of them.
		reload();
	}

	private ArrayAdapter<String> spinnerAdapter(String[] items) {
		return new ArrayAdapter<String>(this, R.layout.simple_spinner_item, items);
	}

	/**
	 * The search button only shows or hides the search panel without reloading; any other
	 * registered button, btn_search included, sets the view (empty for btn_search) and reloads
	 * with the current spinner choices.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_view_search) {
			m_vSearch.setVisibility(m_vSearch.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			return;
		}
		m_sView = id == R.id.btn_view_top5 ? "top=5"
				: id == R.id.btn_view_group_device ? "group=device"
				: id == R.id.btn_view_group_ime ? "group=ime" : "";
		reload();
	}

	/** The spinners' first items ("Title", "Device", "Keyboard", any mode) filter nothing. */
	private String getWhere() throws Exception {
		// The query starts with the view, so an empty view yields a leading "&"; e.g. no view with
		// only the keyboard filter set gives "&ime=" plus the encoded name.
		StringBuilder where = new StringBuilder(m_sView);
		String[] names = { "typing_title", "device", "ime" };
		Spinner[] spinners = { m_vTitle, m_vDevice, m_vIme };
		for (int i = 0; i < names.length; i++) {
			// Values are URL-encoded as UTF-8 so spaces or '&' inside a name cannot split the
			// query.
			if (spinners[i].getSelectedItemPosition() > 0)
				where.append("&" + names[i] + "=" + URLEncoder.encode((String) spinners[i].getSelectedItem(), "UTF-8"));
		}
		if (m_vOri.getSelectedItemPosition() > 0)
			where.append("&mode=" + m_vOri.getSelectedItemPosition());
		if (m_bMyDevice)
			where.append("&device=" + URLEncoder.encode(Build.MODEL, "UTF-8"));
		if (m_bNoHw)
			where.append("&hw=0");
		return where.toString();
	}

	private void reload() {
		// Clearing and notifying at once removes old rows while the new load runs.
		m_dataList.clear();
		m_adapter.notifyDataSetChanged();
		m_vTop5.setVisibility(m_sView.equals("top=5") ? View.VISIBLE : View.GONE);
		final String where;
		try {
			where = getWhere();
		} catch (Exception ex) {
			// If the query cannot be built, the list stays empty and no load starts.
			return;
		}
		// Each load reads into its own SAXHelper, and the answer of an older load is dropped.
		final SAXHelper sax = m_sax = new SAXHelper(this);
		Thread thread = new Thread() {
			public void run() {
				boolean isSuccess = sax.parseContent(m_Handler, URL_RECORD, where, m_nLanguage);
				// The helper travels as obj so m_Handler can tell this answer from a newer load's.
				m_Handler.obtainMessage(MSG_END_THREAD, isSuccess ? 1 : 0, 0, sax).sendToTarget();
			}
		};
		// Daemon, so a pending load does not keep the runtime from exiting.
		thread.setDaemon(true);
		thread.start();
	}

	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops any message from a load whose helper is no longer m_sax.
			if (msg.what != MSG_END_THREAD || msg.obj != m_sax) return;
			// A failed load still shows whatever records its helper gathered.
			if (msg.arg1 == 0) {
				mToast.setText(R.string.err_conn);
				mToast.show();
			}
			// A copy, so the adapter's data is not tied to the helper's own list.
			m_dataList = new ArrayList<DataModel>(m_sax.getDataList());
			m_adapter.notifyDataSetChanged();
			// The lists come with every answer; the spinners fill once, so a choice stays.
			if (m_vTitle.getCount() <= 1) {
				fillSpinner(m_vTitle, m_sax.getTitleList());
				fillSpinner(m_vDevice, m_sax.getDeviceList());
				fillSpinner(m_vIme, m_sax.getImeList());
			}
		}
	};

	private void fillSpinner(Spinner spinner, List<String> list) {
		spinner.setAdapter(spinnerAdapter(list.toArray(new String[0])));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_HW, 0, R.string.option_no_hw);
		menu.add(0, MENU_DEVICE, 0, R.string.option_device_my);
		return true;
	}

	/** Each item offers the other choice: records without H/W or all, this device or all. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(MENU_HW).setTitle(m_bNoHw ? R.string.option_hw : R.string.option_no_hw)
				.setIcon(m_bNoHw ? R.drawable.menu_hw : R.drawable.menu_no_hw);
		menu.findItem(MENU_DEVICE).setTitle(m_bMyDevice ? R.string.option_device_all : R.string.option_device_my)
				.setIcon(m_bMyDevice ? R.drawable.menu_device_all : R.drawable.menu_device_my);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any selected item reloads, even one that is neither toggle.
		if (item.getItemId() == MENU_HW)
			m_bNoHw = !m_bNoHw;
		else if (item.getItemId() == MENU_DEVICE)
			m_bMyDevice = !m_bMyDevice;
		reload();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Every row is built from m_dataList as it stands, so notifying after m_Handler swaps the list
	 * is enough to refresh.
	 */
	private class RecordAdapter extends BaseAdapter {
		public int getCount() {
			return m_dataList.size();
		}

		public Object getItem(int position) {
			return m_dataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// A recycled row keeps its inflated views; only their texts are reset below.
			if (row == null)
				row = getLayoutInflater().inflate(R.layout.record_view_content, null);
			DataModel model = m_dataList.get(position);
			setText(row, R.id.record_content_rank, model.m_sRank);
			setText(row, R.id.record_content_title, model.m_sTypingTitle);
			// Milliseconds shown as seconds, e.g. 12345 becomes "12.345".
			setText(row, R.id.record_content_eltime, model.m_nTypingTime / 1000.0 + "");
			setText(row, R.id.record_content_device, model.m_sDevice);
			setText(row, R.id.record_content_datetime, model.m_sDateTime);
			setText(row, R.id.record_content_id, model.m_sUserID);
			setText(row, R.id.record_content_ime, model.m_sImeType);
			// Any mode other than landscape reads as Portrait.
			setText(row, R.id.record_content_mode,
					model.m_nMode == Configuration.ORIENTATION_LANDSCAPE ? "Landscape" : "Portrait");
			return row;
		}

		private void setText(View row, int id, String text) {
			((TextView) row.findViewById(id)).setText(text);
		}
	}
}

/*
 * Supplies the rows of a list of TextModel entries, each showing a title, a best time and today's
 * time. Rows are recycled: the first inflation of a row stores its three TextViews in a
 * ModelWrapper tag, and later reuse reads them back instead of looking them up again. Both times
 * are divided by 1000.0 before display.
 */
package com.apps.younow.typingdroid;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class RecordAdapter extends BaseAdapter {
	private ArrayList<TextModel> m_list;
	private LayoutInflater m_inf;
	
	public RecordAdapter(Activity atvt, ArrayList<TextModel> list) {
        m_inf = atvt.getLayoutInflater();
		m_list = list;
	}

	@Override
	public int getCount() {
		return m_list.size();
	}

	@Override
	public Object getItem(int position) {
		return m_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, since entries have no other key.
		return position;
	}
	
	/**
	 * Holder kept in a row's tag so a recycled row finds its TextViews without calling
	 * findViewById again.
	 */
	private class ModelWrapper {			
		TextView m_vTitle;
		TextView m_vTime;
		TextView m_vToday;
		
		public ModelWrapper(TextView vTitle, TextView vTime, TextView vToday) {
			m_vTitle = vTitle;
			m_vTime = vTime;
			m_vToday = vToday;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		TextView vTitle;
		TextView vTime;
		TextView vToday;

		if (v == null) {
			v = m_inf.inflate(R.layout.text_selector_content, null);
			vTitle = (TextView) v.findViewById(R.id.text_selector_title);
			vTime = (TextView) v.findViewById(R.id.text_selector_time);
			vToday = (TextView) v.findViewById(R.id.text_selector_today_time);
			// The tag must be set here, because the else branch casts whatever tag a recycled row
			// carries to ModelWrapper.
			v.setTag(new ModelWrapper(vTitle, vTime, vToday));

		} else {
			ModelWrapper model = (ModelWrapper) v.getTag();
			vTitle = model.m_vTitle;
			vTime = model.m_vTime;
			vToday = model.m_vToday;
		}

		TextModel data = m_list.get(position);
		vTitle.setText(data.m_strTitle);
		// Division by 1000.0 gives a decimal string, so a stored 12345 shows as 12.345 and the
		// default 100000 as 100.0.
		vTime.setText(data.m_lTime/1000.0+"");
		vToday.setText(data.m_lTodayTime/1000.0+"");
		return v;
	}
}

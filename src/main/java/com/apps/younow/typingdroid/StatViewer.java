/*
 * Shows typing statistics for the language chosen in the default preferences: a list of the 15
 * newest stat rows, and a chart of speed and accuracy for the 15 newest dates. onCreate runs every
 * query against a readable database taken from DBHelper. The list cursor goes straight to a
 * SimpleCursorAdapter. The per-day cursor is turned into speed, accuracy and label arrays that
 * feed DailyGraph and DailyGraphLabel. Two more queries fill in the today and all-time average
 * speed texts, and onDestroy closes the helper.
 */
package com.apps.younow.typingdroid;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.apps.younow.typingdroid.graph.DailyGraph;
import com.apps.younow.typingdroid.graph.DailyGraphLabel;
import com.apps.younow.typingdroid.helper.DBHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StatViewer extends ListActivity {

    /**
     * Opened in onCreate and closed in onDestroy, which also releases m_db.
     */
    private DBHelper m_dbHelper;
    private SQLiteDatabase m_db;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stat_viewer);

        m_dbHelper = new DBHelper(this);
        m_db = m_dbHelper.getReadableDatabase();

        String sql;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The LANGUAGE preference, or R.string.default_lang when unset, filters every query in
        // this method.
        final String sLanguage = pref.getString("LANGUAGE", getString(R.string.default_lang));

        // The inner query picks the 15 newest rows and the outer query puts them back in ascending
        // date order, so the oldest row is listed first.
        sql = "SELECT * FROM (SELECT * FROM stat " +
                "WHERE language=" + sLanguage + " " +
                "ORDER BY dates DESC " +
                "LIMIT 15) ORDER BY dates";

        Cursor listCursor = m_db.rawQuery(sql, null);
        // The activity manages this cursor's lifecycle; the other cursors here are closed by hand.
        startManagingCursor(listCursor);
        // Column names map by position onto the view ids below, so both arrays must keep the same
        // order and length.
        String[] from = new String[]{"dates", "totaltext", "misstype", "totaltime", "totalchar", "ime_type"};
        setListAdapter(new SimpleCursorAdapter(this, R.layout.stat_viewer_content, listCursor, from,
                new int[]{R.id.stat_date, R.id.stat_totaltext, R.id.stat_misstype, R.id.stat_totaltime, R.id.stat_totalchar, R.id.stat_imetype}));

        sql = "SELECT * FROM (SELECT dates, sum(totaltext) as s1, sum(misstype) as s2, sum(totaltime) as s3, sum(totalchar) as s4 " +
                "FROM stat " +
                "WHERE language=" + sLanguage + " " +
                "GROUP BY dates " +
                "ORDER BY dates DESC " +
                "LIMIT 15) ORDER BY dates";

        // Grouped per date, the latest 15 dates in ascending order.
        Cursor dataCursor = m_db.rawQuery(sql, null);
        // Determines the size of each array; the loop then advances the cursor exactly count
        // times.
        int count = dataCursor.getCount();

        if (count > 0) {
        	String[] dates = new String[count];
        	float[] speedData = new float[count];
        	float[] correctData = new float[count];
            
        	int i=0;
        	while (i < count) {
        		dataCursor.moveToNext();

        		// Drops the first four characters; for dates stored as yyyyMMdd, as the today
        		// query below assumes, the label becomes MMdd.
        		dates[i] = (dataCursor.getString(0)).substring(4);
            
        		int nTotalTexts = dataCursor.getInt(1);
        		int nTotalErrs = dataCursor.getInt(2);
        		int nTotalTime = dataCursor.getInt(3);
        		int nTotalChars = dataCursor.getInt(4);
            
        		// Characters per minute, with time in milliseconds and the result truncated to a
        		// whole number: 300 chars in 60000 ms gives 300 / 60 * 60 = 300.
        		float dTypeSpeed = (int)((float)nTotalChars / ((float)nTotalTime / 1000) * 60);
        		// Percentage of texts without errors, kept to one decimal: 8 texts with 1 error
        		// gives 7/8 = 0.875, then 875, then 87.5.
        		float dCorrectRate = (int)(((float)(nTotalTexts - nTotalErrs) / nTotalTexts)*1000) / 10f;
            
        		speedData[i] = dTypeSpeed;
        		correctData[i] = dCorrectRate;
            
        		i++;
        	}
            
        	dataCursor.close();
            
        	// Gives each date 100 pixels of chart width, so the chart widens with the number of
        	// days and scrolls horizontally.
        	int nWidth = 100 * count;
        	float spdMin = getMin(speedData);
        	float spdMax = getMax(speedData);
            
        	// A flat series, such as a single day at 200, would give a zero range, so it is
        	// widened to 150..250.
        	if (spdMin == spdMax) {
        		spdMin = spdMin - 50;
        		spdMax = spdMax + 50;
        	}
            
        	// Accuracy labels run top to bottom over a fixed 0..100 range, and their count also
        	// sets the number of speed labels and grid rows.
        	String[] correctLabels = { "100", "75", "50", "25", "0" };
        	String[] speedLabels = new String[correctLabels.length];
            
        	float[] correctRange = { 0, 100 };
        	float[] speedRange = { spdMin, spdMax };
            
            // Four gaps between five labels: a range of 150..250 gives a step of 25 and the labels
            // 250, 225, 200, 175, 150.
            float spdDiff = (spdMax - spdMin) / (correctLabels.length-1);
            for(int j=0; j<correctLabels.length; j++){
                speedLabels[j] = Integer.toString((int)(spdMax - (j*spdDiff)));
            }
            
            TextView todayText = (TextView) findViewById(R.id.stat_today_accuracy);
            TextView avgText = (TextView) findViewById(R.id.stat_average_accuracy);
            
            sql = "SELECT sum(totaltime), sum(totalchar) " +
            	  "FROM stat " +
            	  "WHERE language=" + sLanguage; 
            
            // Defaults to 1 when the sum query returns no row, so that case never divides by zero
            // in the rate below.
            float dAvgSpeed = 1;
            dataCursor = m_db.rawQuery(sql, null);
            if(dataCursor.moveToNext()) {
            	int nTotalTime = dataCursor.getInt(0);
            	int nTotalChars = dataCursor.getInt(1);
                
            	dAvgSpeed = (int)(nTotalChars / (nTotalTime / 1000.0f) * 60);
            	avgText.setText(dAvgSpeed + getString(R.string.spd_unit));
            }
            dataCursor.close();

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDate1 = new SimpleDateFormat("yyyyMMdd");
            Date now = calendar.getTime();
            // Today's key in the same yyyyMMdd form used for the dates column.
            String sDateTime = simpleDate1.format(now);
            
            sql = "SELECT totaltime, totalchar " +
	  			  "FROM stat " +
	  			  "WHERE language=" + sLanguage +
	  			  " and dates='" + sDateTime + "'";
            
            dataCursor = m_db.rawQuery(sql, null);
            
            // Only the first matching row for today is read.
            if(dataCursor.moveToNext()) {
               	int nTotalTime = dataCursor.getInt(0);
               	int nTotalChars = dataCursor.getInt(1);
               	
            	float dTodaySpeed = (int)(nTotalChars / (nTotalTime / 1000.0f) * 60);
            	// Percentage change from the average, kept to one decimal: today 450 against an
            	// average of 300 gives (1.5 - 1) * 1000 = 500, then 50.0.
            	float rate = (int)((dTodaySpeed / dAvgSpeed - 1 ) * 1000) / 10f;
        		if (dTodaySpeed == dAvgSpeed) {
        			todayText.setText(dTodaySpeed + getString(R.string.spd_unit));
        		}
        		else {
        			String sRate;
	        		if (dTodaySpeed > dAvgSpeed) {
	                	todayText.setTextColor(Color.GREEN);
	        			sRate = "\u25B2" + rate + "%";
	        		}
	        		else {
	        			todayText.setTextColor(Color.RED);
	        			// Negated so a drop shows as a positive number after the down arrow.
	        			sRate = "\u25BC" + (-rate) + "%";
	        		}
	        		
	           		todayText.setText(dTodaySpeed + getString(R.string.spd_unit) + "   " + sRate);
        		}
            }
            else {
            	// Semi-transparent white marks the missing value.
            	todayText.setTextColor(0x77ffffff);
            	todayText.setText("No Today Data");
            }
            dataCursor.close();
            
            FrameLayout chartLayout = (FrameLayout) findViewById(R.id.chart);
            DailyGraph graphView = new DailyGraph(this, correctData, correctRange, speedData, speedRange, dates, correctLabels.length);
            chartLayout.addView(graphView, new ViewGroup.LayoutParams(nWidth, ViewGroup.LayoutParams.FILL_PARENT));
            
            FrameLayout chartLabelLayout = (FrameLayout) findViewById(R.id.chart_label);
            DailyGraphLabel labelView = new DailyGraphLabel(this, correctLabels, speedLabels);
            chartLabelLayout.addView(labelView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            
            final HorizontalScrollView scroll = (HorizontalScrollView) findViewById(R.id.chart_scroll);
            // Posted with a 200 ms delay so the scroll runs after layout and shows the newest
            // dates at the right edge.
            new Handler().postDelayed(new Runnable() {
    			public void run() {
    				scroll.fullScroll(View.FOCUS_RIGHT);
    			}}, 200);
        }
        else {
            // With no rows, no chart is built and only the chart message is shown.
            dataCursor.close();
            TextView messageView = (TextView) findViewById(R.id.chart_message);
            messageView.setVisibility(View.VISIBLE);
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_dbHelper.close();
	}
    
	/**
	 * Starts from Integer.MIN_VALUE, so an empty array returns that value; this class calls it
	 * only with count > 0.
	 */
	private float getMax(float[] data) {
		float fMax = Integer.MIN_VALUE;
		for (int i=0; i<data.length; i++) {
			if (data[i] > fMax)
				fMax = data[i];
		}
		return fMax;
	}

	/**
	 * Mirror of getMax: starts from Integer.MAX_VALUE and keeps the smallest element.
	 */
	private float getMin(float[] data) {
		float fMin = Integer.MAX_VALUE;
		for (int i=0; i<data.length; i++) {
			if (data[i] < fMin)
				fMin = data[i];
		}
		return fMin;
	}
}

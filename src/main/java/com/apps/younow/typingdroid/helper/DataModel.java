package com.apps.younow.typingdroid.helper;

import android.content.Context;

import com.apps.younow.typingdroid.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DataModel {
	public String m_sRank;
	public String m_sDevice;
	public String m_sImeType;
	public int m_nMode;
	public String m_sTypingTitle;
	public int m_nTypingTime;
	public String m_sUserID;
	public String m_sUserCmt;
	public String m_sDateTime;
	public String m_sOriginalTime; 
	
	/**
	 * Any exception in the conversion below, such as an unparsable sDateTime or a null title, is
	 * caught and leaves m_sDateTime and m_sOriginalTime null.
	 */
	DataModel(Context ctxt, String sRank, String sDateTime, String sDevice, String sImeType, int nMode, String sTypingTitle, int nTypingTime, String sUserID, String sUserCmt)
	{
		m_sRank = sRank;
		m_sDevice = sDevice;
		m_sImeType = sImeType;
		m_nMode = nMode;
		m_sTypingTitle = sTypingTitle;
		m_nTypingTime = nTypingTime;
		m_sUserID = sUserID;
		m_sUserCmt = sUserCmt;
		
	    try{
	    
	    //서버의 날짜시간 - GMT시간대이므로 이를 기기의 시간대로 변경
	    
	    //날짜를 TimeZone에 맞춰서 파싱하는 Formatter
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    //입력된 sDateTime이 GMT시간대임을 명시한다
	    formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
	    //파싱하는 데에 쓰인 Formatter를 이용 - 서버의 날짜시각을 GMT시간대임을 고려해서 파싱
	    Date GMTDate = formatter.parse(sDateTime);
	    
	    //기기 시간대 표시용 Formatter
	    SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    //기기의 기본 시간대를 사용할 것을 명시
	    formatter2.setTimeZone(TimeZone.getDefault());
	    //Formatter를 통해 Date에서 문자열로 변경 - 출력 부분에서는 기기의 시간대를 표시할 수 있다.
	    m_sOriginalTime =  formatter2.format(GMTDate);
        
	    //하루가 지났는지 아닌지를 판단해서 시간값을 출력
	    Calendar cal1 = formatter2.getCalendar();
	    // format() left formatter2's calendar set to the record time in the device zone. cal2
	    // holds the current time.
	    Calendar cal2 = Calendar.getInstance();
	    // On the same calendar day only the time is kept. With the pattern above, substring(11,
	    // 19) is HH:mm:ss and substring(2, 10) is yy-MM-dd.
	    int y1 = cal1.get(Calendar.YEAR);
	    int m1 = cal1.get(Calendar.MONTH);
	    int d1 = cal1.get(Calendar.DAY_OF_MONTH);
	    int y2 = cal2.get(Calendar.YEAR);
	    int m2 = cal2.get(Calendar.MONTH);
	    int d2 = cal2.get(Calendar.DAY_OF_MONTH);
	    //제출한 날과 오늘 날짜가 같다면 HH:mm:ss
	    //제출한 날과 오늘 날짜가 다르면 yy-MM-dd
	    if (y1 == y2 && m1 == m2 && d1 == d2) 
	    	m_sDateTime = m_sOriginalTime.substring(11, 19);
	    else
	    	m_sDateTime = m_sOriginalTime.substring(2, 10);
	    
	    //Korean/English 기록은 경과 시간(분 또는 시간)으로 표시
	    
	    if (m_sTypingTitle.equals("Korean") || m_sTypingTitle.equals("English")) {
		    
	    	long server_time = GMTDate.getTime();
	    	// Minutes elapsed since the record. 135 minutes shows as 2 hours because of integer
	    	// division. A server time in the future gives a negative count and stays in minutes.
	    	long term = (cal2.getTimeInMillis() - server_time) / (1000 * 60);
	    	if (term < 60)
	    		m_sDateTime = term+ctxt.getString(R.string.record_today_min_postfix);
	    	else
	    		m_sDateTime = term/(60)+ctxt.getString(R.string.record_today_hour_postfix);
		
	    }
		}
	    catch (Exception e)
	    {
	    }
	    	}
		
	
	
	@Override
	public String toString()
	{
		String ret = "";
		// One comma-separated line. Rank, comment and the original time are left out.
		ret = ret + m_sDateTime+","+m_sDevice+","+m_sImeType+","+m_nMode+","+m_sTypingTitle+","+m_nTypingTime+","+m_sUserID+"\n";
		return ret;
	}
}

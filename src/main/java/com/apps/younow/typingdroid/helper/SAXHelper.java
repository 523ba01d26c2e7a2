/*
 * Fetches a ranking document from a server by posting form-encoded where and language fields, then
 * walks the returned XML with a pull parser and sorts each element into lists and a map held as
 * fields. Each call to parseContent first resets the lists through init, so the getters hand out
 * the lists filled by the latest parse, returning the field objects themselves. The public
 * m_bIsValid and m_bReload flags are read by callers to decide whether another fetch is needed.
 */
package com.apps.younow.typingdroid.helper;

import android.content.Context;
import android.os.Handler;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SAXHelper
{
	URLConnection m_conn;

	Context m_ctxt;

	private ArrayList<DataModel> m_dataList;
	/**
	 * Maps a record's first attribute to its time; init never clears it, so entries from earlier
	 * parses stay and a repeated title overwrites its previous value.
	 */
	public Map<String, Integer> m_recordMap;

	/**
	 * Reset to false by init and again after the whole document has been read without an
	 * exception.
	 */
	public boolean m_bReload;
	/**
	 * False until parseContent has run once; it is set true at the end whether or not the fetch
	 * succeeded, so it marks a finished attempt, not good data.
	 */
	public boolean m_bIsValid;

	private ArrayList<String> m_titleList;
	private ArrayList<String> m_deviceList;
	private ArrayList<String> m_imeList;

	public ArrayList<String> getTitleList()
	{
		return m_titleList;
	}

	public ArrayList<String> getDeviceList()
	{
		return m_deviceList;
	}

	public ArrayList<String> getImeList()
	{
		return m_imeList;
	}

	public ArrayList<DataModel> getDataList()
	{
		return m_dataList;
	}

	public SAXHelper( Context ctxt  )
	{
		m_ctxt = ctxt;

		m_titleList = new ArrayList<String>();
		m_deviceList = new ArrayList<String>();
		m_imeList = new ArrayList<String>();
		m_dataList = new ArrayList<DataModel>();
		
		m_recordMap = new HashMap<String, Integer>();

		init();
	}

	/**
	 * Each of the three name lists keeps one header entry at index 0, so server entries start at
	 * index 1, while the data list is emptied entirely.
	 */
	private void init()
	{
		m_titleList.clear();
		m_deviceList.clear();
		m_imeList.clear();
		m_dataList.clear();

		m_titleList.add( "Title" );
		m_deviceList.add( "Device" );
		m_imeList.add( "Keyboard" );
		
		m_bReload = false;
		m_bIsValid = false;
	}

	/**
	 * Returns true only when at least one data element was read and no exception occurred; on
	 * failure, entries added before the exception stay in the lists.
	 */
	public boolean parseContent( Handler handler, String strURL, String strWhere, int nLang )
	{
		boolean isSuccess = false;

		init();

		InputStream in = null;
		try
		{
			m_conn = new URL( strURL ).openConnection();
			m_conn.setConnectTimeout(5000);

			// With strWhere "" and nLang 2 the body is "where=&language=2".
			String data = URLEncoder.encode("where", "UTF-8") + "=" + URLEncoder.encode( strWhere, "UTF-8" );
			data += "&" + URLEncoder.encode("language", "UTF-8") + "=" + URLEncoder.encode( nLang+"", "UTF-8" );

			// Enabling output makes the request a POST carrying this body, which has to be written
			// before getInputStream is called.
			m_conn.setDoOutput(true);
			try ( OutputStreamWriter wr = new OutputStreamWriter( m_conn.getOutputStream() ) )
			{
				wr.write(data);
				wr.flush();
			}

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware( true );
			XmlPullParser xpp = factory.newPullParser();

			in = m_conn.getInputStream();
			xpp.setInput( in, "UTF-8" );

			int eventType = xpp.getEventType();
			// Fallback rank: it counts data elements, so rows without a rank attribute get 1, 2, 3
			// in document order.
			int nRank=0;
			while( eventType != XmlPullParser.END_DOCUMENT )
			{
				if ( eventType == XmlPullParser.START_TAG )
				{
					if ( xpp.getName().equals( "record" ) )
					{
						// Attributes are read by position, not by name, so the server must emit
						// them in a fixed order.
						String sTitle = xpp.getAttributeValue( 0 );
						// A non-numeric time throws NumberFormatException, which ends the whole
						// parse through the outer catch.
						Integer nTypingTime = new Integer( xpp.getAttributeValue( 1 ) );

						m_recordMap.put( sTitle, nTypingTime );
					}
					else if ( xpp.getName().equals( "title" ) )
					{
						String sTitle = xpp.getAttributeValue( 0 );
						m_titleList.add( sTitle );
					}
					else if ( xpp.getName().equals( "device" ) )
					{
						String sDevice = xpp.getAttributeValue( 0 );
						m_deviceList.add( sDevice );
					}
					else if ( xpp.getName().equals( "ime" ) )
					{
						String sIme = xpp.getAttributeValue( 0 );
						m_imeList.add( sIme );
					}
					else if ( xpp.getName().equals( "data" ) )
					{
						// Only data elements mark success, so a document with titles but no data
						// rows returns false.
						isSuccess = true;
						
						String sDateTime = xpp.getAttributeValue( 0 );
						String sDevice = xpp.getAttributeValue( 1 );
						String sImeType = xpp.getAttributeValue( 2 );
						int nMode = Integer.parseInt( xpp.getAttributeValue( 3 ) );
						String sTypingTitle = xpp.getAttributeValue( 4 );
						int nTypingTime = Integer.parseInt( xpp.getAttributeValue( 5 ) );
						String sUserID = xpp.getAttributeValue( 6 );
						
						// comment and rank attributes are optional
						String sUserCmt = "";
						// getAttributeValue throws for an index past the attribute count, and the
						// empty catch keeps the default.
						try { sUserCmt = xpp.getAttributeValue( 7 ); } catch( Exception ex ){}
						
						// The counter advances even when the server supplies a rank, so it always
						// equals the row's position.
						String sRank = ( ++nRank ) + "";
						try { sRank = xpp.getAttributeValue( 8 ); } catch( Exception ex ){}
						
						m_dataList.add( new DataModel( m_ctxt, sRank, sDateTime, sDevice, sImeType, nMode, sTypingTitle, nTypingTime, sUserID, sUserCmt ) );
					}
				}
				eventType = xpp.next();
			}

			m_bReload = false;
		}
		catch ( Exception ex )
		{
			isSuccess = false;
		}
		finally
		{
			// Close errors are ignored so they cannot change the result.
			try { if ( in != null ) in.close(); } catch( Exception ex ){}
		}

		m_bIsValid = true;

		return isSuccess;
	}
}

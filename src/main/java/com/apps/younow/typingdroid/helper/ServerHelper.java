/*
 * Static helpers that talk to the score server over HTTP: post and postScore build form-encoded
 * bodies, add an MD5 pass key over a timestamp, the submitted value and a fixed per-endpoint
 * string, POST them and return the response text. getTodaySentence does a plain GET with the
 * language in the query string. Each public network method catches every exception and returns
 * "error" instead, so failure reaches callers only as that text. md5 and toHex turn a digest into
 * lowercase hex.
 */
package com.apps.younow.typingdroid.helper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class ServerHelper
{
	/**
	 * Lowercase hex digits indexed by nibble value 0 to 15.
	 */
	private static final String HEX = "0123456789abcdef";
	private static final String ADDR_INSERT = "http://scores.example/typingdroid/utf8_insert.php";
	private static final String ADDR_SCORE = "http://scores.example/typingdroid/utf8_score_insert.php";
	private static final String ADDR_TODAY = "http://scores.example/typingdroid/today_sentence.php?l=";
	
	/**
	 * sImeType needs at least two elements, type then package; a null string argument makes
	 * URLEncoder.encode throw, and the method returns "error".
	 */
	public static String post ( 
		int VERSION,
		String sDateTime,
		String sDevice,
		String[] sImeType,
		int nMode,
		String sTypingTitle,
		long nTypingTime,
		String sUserID,
		String sUserCmt,
		int nLang )
	{
		String ret = "error";
		
		try
		{
			String data = URLEncoder.encode("date_time", "UTF-8") + "=" + URLEncoder.encode( sDateTime, "UTF-8" );
			data += "&" + URLEncoder.encode("device", "UTF-8") + "=" + URLEncoder.encode( sDevice, "UTF-8" );	
			data += "&" + URLEncoder.encode("ime_type", "UTF-8") + "=" + URLEncoder.encode( sImeType[0], "UTF-8" );
			data += "&" + URLEncoder.encode("ime_package", "UTF-8") + "=" + URLEncoder.encode( sImeType[1], "UTF-8" );
			data += "&" + URLEncoder.encode("mode", "UTF-8") + "=" + URLEncoder.encode( nMode + "", "UTF-8" );
			data += "&" + URLEncoder.encode("typing_title", "UTF-8") + "=" + URLEncoder.encode( sTypingTitle, "UTF-8" );
			data += "&" + URLEncoder.encode("typing_time", "UTF-8") + "=" + URLEncoder.encode( nTypingTime + "", "UTF-8" );
			data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode( sUserID, "UTF-8" );
			data += "&" + URLEncoder.encode("user_cmt", "UTF-8") + "=" + URLEncoder.encode( sUserCmt, "UTF-8" );
			data += "&" + URLEncoder.encode("language", "UTF-8") + "=" + URLEncoder.encode( nLang + "", "UTF-8" );
			// With sDateTime "X" and nTypingTime 1234, the digest input is "X1234" followed by the
			// fixed string.
			data += "&" + URLEncoder.encode("pass_key", "UTF-8") + "=" + URLEncoder.encode( md5( sDateTime + nTypingTime + "PASS_KEY_SALT_INSERT" ), "UTF-8" );
			data += "&" + URLEncoder.encode("version", "UTF-8") + "=" + URLEncoder.encode( VERSION + "", "UTF-8" );
			
			URLConnection conn = getUrlConnection( ADDR_INSERT );
			conn.setConnectTimeout(5000);
	
			sendToServer( conn, data );
			ret = getFromServer(conn);
		}
		catch ( Exception ex )
		{
		}

		return ret;
	}
	
	public static String postScore ( 
		int VERSION,
		String sDevice,
		String[] sImeType,
		String sUserID,
		String sLang,
		int nScore )
	{
		String ret = "error";
		
		try
		{
			// Formatted in GMT as 14 digits, and the same string feeds both date_time and the pass
			// key, so the two fields agree.
			Calendar gmt = Calendar.getInstance();
			SimpleDateFormat ds = new SimpleDateFormat( "yyyyMMddHHmmss" );
			ds.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
			String sDateTime = ds.format( gmt.getTime() );
			
			String data = URLEncoder.encode("date_time", "UTF-8") + "=" + URLEncoder.encode( sDateTime, "UTF-8" );
			data += "&" + URLEncoder.encode("device", "UTF-8") + "=" + URLEncoder.encode( sDevice, "UTF-8" );	
			data += "&" + URLEncoder.encode("ime_type", "UTF-8") + "=" + URLEncoder.encode( sImeType[0], "UTF-8" );
			data += "&" + URLEncoder.encode("ime_package", "UTF-8") + "=" + URLEncoder.encode( sImeType[1], "UTF-8" );
			data += "&" + URLEncoder.encode("score", "UTF-8") + "=" + URLEncoder.encode( nScore+"", "UTF-8" );
			data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode( sUserID, "UTF-8" );
			data += "&" + URLEncoder.encode("language", "UTF-8") + "=" + URLEncoder.encode( sLang, "UTF-8" );
			data += "&" + URLEncoder.encode("pass_key", "UTF-8") + "=" + URLEncoder.encode( md5( sDateTime + nScore + "PASS_KEY_SALT_SCORE" ), "UTF-8" );
			data += "&" + URLEncoder.encode("version", "UTF-8") + "=" + URLEncoder.encode( VERSION + "", "UTF-8" );
			
			URLConnection conn = getUrlConnection( ADDR_SCORE );
			conn.setConnectTimeout(5000);
	
			sendToServer( conn, data );
			ret = getFromServer(conn);
		}
		catch ( Exception ex )
		{
		}

		return ret;
	}
	
	public static String getTodaySentence( int nLang )
	{
		String ret = "error";
		
		try
		{		
			URLConnection conn = getUrlConnection( ADDR_TODAY + nLang );
			// Shorter 3-second connect timeout; with no body written the request stays a GET.
			conn.setConnectTimeout(3000);
	
			ret = getFromServer(conn);
		}
		catch ( Exception ex )
		{
		}

		return ret;
	}
	
	private static URLConnection getUrlConnection( String strURL )
		throws Exception	
	{
		URL url = new URL( strURL );
		URLConnection conn = url.openConnection();

		return conn;	
	}
	
	private static void sendToServer( URLConnection conn, String data )
		throws Exception	
	{
		// Must be set before getOutputStream; for HTTP connections it switches the request to
		// POST.
		conn.setDoOutput(true);

		try ( OutputStreamWriter wr = new OutputStreamWriter( conn.getOutputStream() ) )
		{
			wr.write(data);
			wr.flush();
		}
	}
	
	/**
	 * Joins lines with "\n" but drops the last line terminator, so "a\nb\n" comes back as "a\nb";
	 * an empty body gives "".
	 */
	private static String getFromServer( URLConnection conn )
		throws Exception	
	{
		String ret = "";

		try ( BufferedReader rd = new BufferedReader( new InputStreamReader( conn.getInputStream(), "UTF-8" ) ) )
		{
			String line;
			boolean isFirst = true;
			while ( ( line = rd.readLine() ) != null )
			{
				if( !isFirst ){ ret += "\n";}
				
				ret += line;
				isFirst = false;
			}
		}
		
		return ret;
	}
	
	public static String md5( String strData )
		throws Exception
	{
		MessageDigest md = MessageDigest.getInstance("MD5");
		// getBytes uses the platform default charset, so non-ASCII input hashes according to the
		// device's encoding.
		byte[] bytData = strData.getBytes();
		md.update(bytData);
		
		byte[] digest = md.digest();
		
		return toHex( digest );
	}
	
	public static String toHex( String txt )
	{
		return toHex( txt.getBytes() );
	}
	
	public static String toHex( byte[] buf )
	{
		if ( buf != null )
		{
			// Capacity is two characters per byte; a null buffer returns "".
			StringBuffer result = new StringBuffer(2*buf.length);
			
			for( int i = 0; i < buf.length; ++i )
			{
				appendHex( result, buf[i] );
			}
			return result.toString();
		}		
		else
		{
			return "";
		}
	}
	
	private static void appendHex( StringBuffer sb, byte b )
	{
		// Masking undoes sign extension: for byte -1, b >> 4 is -1, and & 0x0f gives 15, so the
		// output is "ff".
		sb.append( HEX.charAt( ( b >> 4 ) & 0x0f ) ).append( HEX.charAt( b & 0x0f ) );
	}
	
	public static int getTimeOffset()
	{
		TimeZone local = TimeZone.getDefault();
		
		// Whole hours of the current offset, daylight saving included; integer division truncates
		// toward zero, so +5:30 (19800000 ms) gives 5 and -3:30 gives -3.
		return local.getOffset( System.currentTimeMillis() ) / 3600000;
	}
}

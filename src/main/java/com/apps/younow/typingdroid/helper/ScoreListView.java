/*
 * Shows the server's score ranking in a ListView: construction installs an adapter and posts a
 * delayed reload message to a Handler bound to the constructing thread's looper. The handler
 * starts a background thread that runs SAXHelper.parseContent, and that thread reports back with a
 * message, so list updates happen on the handler's thread. After a refresh, m_dataList is the very
 * list SAXHelper fills, and the adapter reads it directly for counts and rows.
 */
package com.apps.younow.typingdroid.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.younow.typingdroid.R;

import java.util.ArrayList;

public class ScoreListView
{
	private RecordAdapter m_dataAdapter;
	public ListView m_vList;

	private SAXHelper m_sax = null;
	private ArrayList<DataModel> m_dataList;

	Activity mAtvt;
	Toast mToast;

	boolean m_bIsSuccess;

	final String URL_SCORE = "http://scores.example/typingdroid/utf8_score.php";
	private String VIEW_URL = "http://scores.example/typingdroid/utf8_score.php";
	/**
	 * Stays -1 when the language string is not an integer, and is then sent as language=-1.
	 */
	private int LANGUAGE = -1;
	
	final int MENU_HELP = 0;

	/**
	 * 1 requests a fetch (any unmatched code does the same), 11 reports the worker's end and 12
	 * redraws the list.
	 */
	final int MSG_RELOAD = 1;
	final int MSG_END_THREAD = 11;
	final int MSG_REFRESH = 12;

	DataThread m_thread;

	public ScoreListView(Activity atvt, ListView vList, String sLang )
	{
		mAtvt = atvt;
		m_vList = vList;
		
		try
		{
			LANGUAGE = Integer.parseInt( sLang );
		}
		catch( Exception ex )
		{}
		init();
	}
	
	private void init()
	{
		m_dataAdapter = new RecordAdapter();
		m_vList.setAdapter( m_dataAdapter );
		
		// The SAXHelper is created once and kept if init runs again.
		if( m_sax == null )
		{
			m_sax = new SAXHelper(mAtvt);
		}
		
		// One Toast is reused, so a new message replaces the shown text instead of queuing another
		// toast.
		mToast = Toast.makeText(mAtvt, "", Toast.LENGTH_SHORT);
		 
		// The 100 ms delayed message is handled by the handler's final branch, which starts the
		// first fetch.
		m_Handler.sendEmptyMessageDelayed( MSG_RELOAD, 100 );
	}
	
	private void Toasting( String msg )
	{
		mToast.setText( msg );
		mToast.show();
	}
	
	private Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage( Message msg )
		{
			if ( msg.what == MSG_END_THREAD )
			{
				if ( !m_bIsSuccess )
				{
					Toasting( "Connection Error!" );
				}
				else
				{
					Toasting("reload");
				}

				m_Handler.sendEmptyMessage( MSG_REFRESH );
			}
			else if ( msg.what == MSG_REFRESH )
			{
				// Takes SAXHelper's own list object, so its later clears and additions change what
				// the adapter shows.
				m_dataList = m_sax.getDataList();
				m_dataAdapter.notifyDataSetChanged();
				m_vList.scrollTo( 0, 0 );
			}
			else
			{
				// Fetches only if no parse has finished yet or a reload is requested; since
				// parseContent sets m_bIsValid, later reload messages do nothing unless m_bReload
				// is true.
				if ( !m_sax.m_bIsValid || m_sax.m_bReload )
				{
					// m_dataList is null before the first refresh; otherwise the list is emptied
					// so old rows vanish while loading.
					if ( m_dataList != null )
					{
						m_dataList.clear();
						m_dataAdapter.notifyDataSetChanged();
					}

					m_thread = new DataThread();
					// As a daemon, the worker does not keep the VM alive on its own.
					m_thread.setDaemon( true );
					m_thread.start();
				}
			}
		}
	};
	
	/**
	 * Cached in the row's tag so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	private class DataWrapper
	{
		public TextView	m_vRank;
		public TextView	m_vScore;
		public TextView	m_vUserID;
		public TextView	m_vDateTime;
		public TextView	m_vDevice;
		public TextView	m_vImeType;
		
		public DataWrapper( TextView vRank, TextView vScore, TextView vUserID, TextView vDateTime, TextView vDevice, TextView vImeType )
		{
			m_vRank = vRank;
			m_vScore = vScore;
			m_vUserID = vUserID;
			m_vDateTime = vDateTime;
			m_vDevice = vDevice;
			m_vImeType = vImeType;
		}
	}
	
	private class RecordAdapter extends BaseAdapter
	{
		LayoutInflater m_inf;

		public RecordAdapter()
		{
			m_inf = mAtvt.getLayoutInflater();
		}

		public int getCount()
		{
			// Before the first refresh there is no list, giving an empty view.
			return ( m_dataList == null ) ? 0 : m_dataList.size();
		}

		public Object getItem( int position )
		{
			return ( m_dataList == null ) ? null : m_dataList.get( position );
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView( int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			DataWrapper wrapper;
			TextView vRank;
			TextView vScore;
			TextView vUserID;
			TextView vDateTime;
			TextView vDevice;
			TextView vImeType;
			
			DataModel model;

			model = m_dataList.get( position );
			// A recycled row with no tag is treated like a new one and inflated again.
			if ( row == null || row.getTag() == null )
			{
				row = m_inf.inflate( R.layout.score_view_content, null );

				vRank = (TextView) row.findViewById( R.id.score_content_rank );
				vScore = (TextView) row.findViewById( R.id.score_content_score );
				vUserID = (TextView) row.findViewById( R.id.score_content_id );
				vDateTime = (TextView) row.findViewById( R.id.score_content_datetime );
				vDevice = (TextView) row.findViewById( R.id.score_content_device );
				vImeType = (TextView) row.findViewById( R.id.score_content_ime );

				wrapper = new DataWrapper( vRank, vScore, vUserID, vDateTime, vDevice, vImeType );
				row.setTag( wrapper );
			}
			else
			{
				wrapper = (DataWrapper) row.getTag();

				vRank = wrapper.m_vRank;
				vScore = wrapper.m_vScore;
				vUserID = wrapper.m_vUserID;
				vDateTime = wrapper.m_vDateTime;
				vDevice = wrapper.m_vDevice;
				vImeType = wrapper.m_vImeType;
			}

			vRank.setText( model.m_sRank );
			vScore.setText( model.m_nTypingTime+"" );
			vUserID.setText( model.m_sUserID );
			vDateTime.setText( model.m_sDateTime );
			vDevice.setText( model.m_sDevice );
			vImeType.setText( model.m_sImeType );

			return row;
		}
	}
	
	private class DataThread extends Thread
	{
		public void run()
		{
			// m_bIsSuccess is written on this worker thread, and the message sent right after is
			// what tells the handler to read it.
			m_bIsSuccess = m_sax.parseContent( m_Handler, VIEW_URL, "", LANGUAGE );
			m_Handler.sendEmptyMessage( MSG_END_THREAD );
		}
	}
}

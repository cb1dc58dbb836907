/*
 * Keeps one shared countdown: getInstance lazily creates the single instance, init starts a
 * CountDownTickTimer and records the total as whole seconds in currCount, and release cancels the
 * timer and drops the instance. getCount and getCountDownText both read currCount, and the stored
 * callback is the hook for update and finish events.
 */
package com.tencent.midas.oversea.data.mp;

import android.os.CountDownTimer;

public class APCountDown
{

	public interface CallBack
	{
		void update();
		void finished() ;
	}
	private static CountDownTimer cdTimer ;
	
	/**
	 * 实例对象
	 */
	private static APCountDown instance ;
	
	/**
	 * 更新回调<br/>
	 */
	CallBack callback ;
	
	public void setCallback( CallBack callback )
	{
		this.callback = callback ;
	}
	
	// 当前的秒数
	long currCount = -1 ;

	
	private APCountDown()
	{
	}
	
	
	public static APCountDown getInstance()
	{
		if( instance == null )
		{
			instance = new APCountDown() ;
		}
		
		return instance ;
	}
	
	
	public void init( long totalMillis , long intervalMillis )
	{
		// Only an instance whose currCount is still -1 starts a timer, so repeated init calls
		// don't stack timers; after release, a fresh instance can start again. For example, 90000
		// ms gives 90.
		if( currCount == -1 )
		{
			currCount = totalMillis / 1000 ;

			cdTimer = new CountDownTickTimer(
					this , totalMillis ,intervalMillis ) ;
			cdTimer.start() ;
		}
	}
	
	public static void release()
	{
		if (cdTimer != null)
		{
			cdTimer.cancel();
			cdTimer = null;
		}
		
		instance = null ;
	}
	
	public String getCount()
	{
		return "" + currCount ;
	}
	
	public String getCountDownText()
	{
		final long DAY = 86400 ;
		final long HOUR = 3600 ;
		final long MINUTE = 60 ;
		long days = 0 ;
		long hours = 0 ;
		long minutes = 0 ;
		long seconds = 0 ;
		
		// Splits the seconds into parts, so 90061 gives 1 day, 1 hour, 1 minute and 1 second.
		days = currCount / DAY ;
		hours = (currCount % DAY)/ HOUR ;
		minutes = (currCount%HOUR)/MINUTE ;
		seconds = currCount % MINUTE ;
		
		if( days >= 1 )
		{
			return "" + days + ""
				+ String.format("", hours)
				+ "";
		}
		
		// Under a day but over 120 seconds shows hours, minutes and seconds; 120 seconds or fewer
		// returns an empty string.
		if( currCount > 120 )
		{
			return "" + String.format("", hours) + ":"
					+ String.format("", minutes) + ":"
					+ String.format("", seconds) ;
		}
		return "" ;
	}
	
}

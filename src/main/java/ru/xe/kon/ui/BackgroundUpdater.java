/*
 * Polls the clock once a minute and calls back an Updateble: updateByDay when the day of month
 * differs from the last update, otherwise updateByMinute when the minute differs. The loop runs
 * until the thread is interrupted.
 */
package ru.xe.kon.ui;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BackgroundUpdater implements Runnable{
	private Updateble updateble;
	private Calendar lastUpdatedTime;
	private long SLEEP_TIME=60*1000;
	/**
	 * Static, set by every construction and never cleared, so isRun reports whether any updater
	 * was ever created.
	 */
	private static boolean wasRun=false;
	
	public BackgroundUpdater(Updateble updateble,Date lastUpdatedTime){
		this.updateble=updateble;
		this.lastUpdatedTime=new GregorianCalendar();
		this.lastUpdatedTime.setTime(lastUpdatedTime);
		wasRun=true;
	}
	
	public static boolean isRun(){
		return wasRun;
	}
	
	public void run(){
		while(true){
			Calendar currentTime=new GregorianCalendar();
			currentTime.setTime(new Date());
			// Day check comes first, so a day change triggers only updateByDay and not
			// updateByMinute as well.
			if(currentTime.get(Calendar.DAY_OF_MONTH)!=lastUpdatedTime.get(Calendar.DAY_OF_MONTH)){
				updateble.updateByDay();
				lastUpdatedTime=currentTime;
			}else{
				if(currentTime.get(Calendar.MINUTE)!=lastUpdatedTime.get(Calendar.MINUTE)){
					updateble.updateByMinute();
					lastUpdatedTime=currentTime;
				}
			}
			try {
				Thread.sleep(SLEEP_TIME);
			} catch (InterruptedException e) {
				// Interruption is the only way out of the loop.
				break;
			}
		}
	}
}

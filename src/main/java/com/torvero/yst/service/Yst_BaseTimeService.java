/*
 * Runs a subclass's exec on a background Timer thread, first 10 s after onCreate and then every
 * CONST_SECOND seconds. Alongside the timer it registers a screen off/on/user-present receiver in
 * code. onDestroy undoes both. Because the period is read once in onCreate, a subclass must set
 * CONST_SECOND before calling super.onCreate.
 */
package com.torvero.yst.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.torvero.yst.broadcast.Yst_ScreenReceiver;
import com.torvero.yst.utils.Lg;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时轮询的Service
 *
 */
public abstract class Yst_BaseTimeService extends Service {
	protected static final boolean DEBUG = false;
	/**
	 * Default 60 s period; changing it after onCreate has no effect on the running timer.
	 */
	protected int CONST_SECOND = 60;//second
	Timer timer;
	
	public static boolean hasRegSyscreen = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		if (timer == null) {
			debug("_______________ start service timer ____________________");
			timer = new Timer();
			// At a fixed rate, runs that start late are followed by quick catch-up runs; with
			// CONST_SECOND 3 the period is 3000 ms.
			timer.scheduleAtFixedRate(new RefreshTask(), 10000, CONST_SECOND * 1000);
		}
		regScreenReceive();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	//代码注册屏幕变化广播
	private Yst_ScreenReceiver mScreenReceiver = null;
	private void regScreenReceive(){
			debug("reg screen receive[代码注册屏幕事件]");
			IntentFilter filter = new IntentFilter();  
	        filter.addAction(Intent.ACTION_SCREEN_OFF);  
	        filter.addAction(Intent.ACTION_SCREEN_ON);  
	        filter.addAction(Intent.ACTION_USER_PRESENT);
	        mScreenReceiver = new Yst_ScreenReceiver();
	        // A new receiver is registered on each onCreate, and unRegScreenReceive only releases
	        // the most recent one.
	        registerReceiver(mScreenReceiver, filter);
	}
	private void unRegScreenReceive(){
		 if(mScreenReceiver!=null){
	        // Exceptions are swallowed, for example when the receiver was already unregistered.
	        try{
	        	this.unregisterReceiver(mScreenReceiver);
	        	debug("unreg screen receive");
	        }catch(Exception e){
	        }
		}
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegScreenReceive();
		// timer is non-null here only because onCreate created it.
		timer.cancel();
		timer = null;
		debug("_______________stop service timer ______________");
	}

	public abstract void exec();

	class RefreshTask extends TimerTask {
		@Override
		public void run() {
			// Catching everything matters: an uncaught exception in a TimerTask ends the Timer
			// thread and cancels every later run.
			try{
				exec();
			}catch(Exception e){
				Lg.error(e);
			}
		}
	}
	
	// 日志钩子，当前不输出
	protected void debug(String msg) {
	}

	protected void info(String msg) {
	}

	protected void error(String msg) {
	}
}

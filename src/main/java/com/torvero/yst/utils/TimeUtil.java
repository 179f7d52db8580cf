/*
 * Runs exec repeatedly on a daemon Timer, starting one period after start. Exceptions are logged,
 * so later runs continue.
 */
package com.torvero.yst.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时执行 exec(), 在定时器线程里运行
 */
public abstract class TimeUtil {
	private int mPeriodSec;

	public TimeUtil(int periodSec){
		this.mPeriodSec = periodSec;
	}

	public abstract void exec();

	public void start(){
		// Each call to start creates a separate timer.
		long period = mPeriodSec * 1000L;
		new Timer(true).scheduleAtFixedRate(new TimerTask(){
			@Override
			public void run() {
				try {
					exec();
				} catch (Exception e) {
					Lg.error(e);
				}
			}
		}, period, period);
	}
}

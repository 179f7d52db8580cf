/*
 * Base for started services: binding returns null, and subclasses get the service itself as
 * context after onCreate.
 */
package com.torvero.yst.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 普通启动的Service基类
 */
public abstract class Yst_BaseService extends Service {
	protected Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

/*
 * Singleton that answers whether the device has a connected active network, keeping only the
 * application context.
 */
package com.torvero.yst.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
	private static NetUtils instance;
	private Context mContext;

	private NetUtils(Context context){
		this.mContext = context.getApplicationContext();
	}

	public static synchronized NetUtils getInstance(Context context){
		if(instance == null){
			instance = new NetUtils(context);
		}
		return instance;
	}

	/**
	 * 网络是否连接
	 */
	public boolean isNetworkConnected(){
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as not connected.
		return info != null && info.isConnected();
	}
}

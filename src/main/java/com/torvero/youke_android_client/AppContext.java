/*
 * Application start-up. After MainApp runs its own onCreate, this sets up the global ImageLoader
 * with ImageLoaderConfig.normal as its default display options, then calls YoukeApi's onAppStart.
 */
package com.torvero.youke_android_client;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torvero.android.yst.YoukeApi;
import com.torvero.youke_android_client.util.ImageLoaderConfig;

/**
 * AppContext
 * @Description 应用的Application：初始化MainApp、图片加载器和聊天SDK
 */
public class AppContext extends com.rennevan.applib.MainApp {

	@Override
	public void onCreate() {
		super.onCreate();
		// 图片加载器（全局只初始化一次）
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(ImageLoaderConfig.normal)
				.build());
		// 聊天SDK要求在Application中启动
		YoukeApi.getInstance(this).onAppStart();
	}
}

package com.torvero.youke_android_client.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.torvero.youke_android_client.R;

/**
 * 图片加载配置
 */
public class ImageLoaderConfig {

	/** 头像：加载中、地址为空、加载失败都显示默认头像 */
	public static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_useravatar)
			.showImageForEmptyUri(R.drawable.default_useravatar)
			.showImageOnFail(R.drawable.default_useravatar)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	/** 同上，但加载中不显示默认图 */
	public static final DisplayImageOptions normal = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_useravatar)
			.showImageOnFail(R.drawable.default_useravatar)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

}

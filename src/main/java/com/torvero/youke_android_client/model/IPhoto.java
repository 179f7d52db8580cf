/*
 * Describes a photo that can be given either as a path or as an int resource, and can be
 * serialized.
 */
package com.torvero.youke_android_client.model;

import java.io.Serializable;

public interface IPhoto extends Serializable {
	/** 图片名称，可以为空 */
	public String getPhotoPath();

	/** 图片资源 */
	public int getPhotoRes();
}

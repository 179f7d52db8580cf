/*
 * Holds an image width and height, both 0 until assigned.
 */
package com.torvero.youke_android_client.model;

public class ImageInfo {
	public int width;
	public int height;

	public ImageInfo() {
		width = 0;
		height = 0;
	}
}

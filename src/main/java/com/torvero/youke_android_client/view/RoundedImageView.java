/*
 * An ImageView that draws only inside a circle centered in the view, whose diameter is the shorter
 * side. It does this by clipping the canvas before the normal image drawing.
 */
package com.torvero.youke_android_client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：按控件中心裁成圆形后再绘制
 */
public class RoundedImageView extends ImageView {
	private final Path mClipPath = new Path();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The circle is recomputed on every draw, so size changes are picked up, and the path
		// object is reset and reused rather than created each frame. For example, a 200x120 view
		// gives a 60-pixel radius centered at (100,60).
		float radius = Math.min(getWidth(), getHeight()) / 2.0f;
		mClipPath.reset();
		mClipPath.addCircle(getWidth() / 2.0f, getHeight() / 2.0f, radius, Path.Direction.CW);
		// save and restore keep the clip limited to this view's drawing.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}

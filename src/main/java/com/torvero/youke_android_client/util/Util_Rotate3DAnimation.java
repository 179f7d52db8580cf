/*
 * A view Animation that turns its target around the vertical axis between two angles while moving
 * it along the Z axis. initialize creates the Camera that applyTransformation uses on every frame,
 * so the framework must initialize the animation before it runs, which it does when the animation
 * starts on a view.
 */
package com.torvero.youke_android_client.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴旋转的3D翻转动画
 */
public class Util_Rotate3DAnimation extends Animation {
	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private final boolean mReverse;
	private Camera mCamera;

	/**
	 * @param fromDegrees 起始角度
	 * @param toDegrees 结束角度
	 * @param centerX 旋转中心X
	 * @param centerY 旋转中心Y
	 * @param depthZ Z轴深度
	 * @param reverse true：逐渐远离；false：逐渐靠近
	 */
	public Util_Rotate3DAnimation(float fromDegrees, float toDegrees,
			float centerX, float centerY, float depthZ, boolean reverse) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mReverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear interpolation from the start angle: going from 0 to 90 at interpolatedTime 0.5
		// gives 45 degrees.
		float degrees = mFromDegrees + ((mToDegrees - mFromDegrees) * interpolatedTime);
		final Matrix matrix = t.getMatrix();

		// save and restore stop each frame's translate and rotate from adding up on the shared
		// Camera.
		mCamera.save();
		// With reverse set, depth moves from 0 at the start to depthZ at the end; otherwise it
		// moves from depthZ down to 0.
		if (mReverse) {
			mCamera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
		} else {
			mCamera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
		}
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();

		// 以中心点为轴
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}

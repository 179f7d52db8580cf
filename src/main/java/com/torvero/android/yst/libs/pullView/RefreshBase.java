/*
 * Stacks an inflated refresh header above a content view made by the subclass and drives a
 * pull-to-refresh cycle through four states. The header is measured once and hidden by setting
 * this layout's top padding to minus its height. While the subclass reports isReadyForPull, a
 * downward drag raises that padding by half the finger movement, switching from pull to release
 * once the whole header shows. Releasing in the release state shows the spinner, pins the header
 * and calls the listener; any other release hides the header again. Touches are ignored while
 * refreshing, until onRefreshComplete resets the header.
 */
package com.torvero.android.yst.libs.pullView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvero.yst.utils.ResUtils;

/**
 * 下拉刷新基类：上面是刷新头(yst_util_pull_to_refresh_header)，下面是可刷新的内容。
 * 刷新头平时藏在顶部(负的 paddingTop)，在内容顶部往下拉时露出来。
 */
public abstract class RefreshBase<T extends View> extends LinearLayout {

	public static interface OnRefreshListener {
		public void onRefresh();
	}

	static final int STATE_IDLE = 0;
	static final int STATE_PULL = 1;
	static final int STATE_RELEASE = 2;
	/**
	 * The refreshing state blocks all touch handling; only onRefreshComplete leaves it.
	 */
	static final int STATE_REFRESHING = 3;

	/** 手指移动距离与头部露出距离之比 */
	static final float FRICTION = 2.0f;

	private int mState = STATE_IDLE;
	private int mTouchSlop;
	private float mInitialY, mLastY;
	private boolean mIsBeingDragged = false;

	private View mHeader;
	private int mHeaderHeight;
	private TextView mHeaderText;
	private ProgressBar mHeaderProgress;
	private ImageView mHeaderImage;

	private String mPullLabel, mReleaseLabel, mRefreshingLabel;

	private OnRefreshListener mOnRefreshListener;

	/**
	 * Created by the subclass during this constructor, so the subclass's own fields are not yet
	 * initialised when createRefreshableView runs.
	 */
	T mRefreshableView;

	public RefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mPullLabel = context.getString(ResUtils.getStringId(context, "pull_to_refresh_pull_label"));
		mReleaseLabel = context.getString(ResUtils.getStringId(context, "pull_to_refresh_release_label"));
		mRefreshingLabel = context.getString(ResUtils.getStringId(context, "pull_to_refresh_refreshing_label"));

		mHeader = LayoutInflater.from(context).inflate(ResUtils.getLayoutId(context, "yst_util_pull_to_refresh_header"), this, false);
		mHeaderText = (TextView) mHeader.findViewById(ResUtils.getId(context, "pull_to_refresh_text"));
		mHeaderProgress = (ProgressBar) mHeader.findViewById(ResUtils.getId(context, "pull_to_refresh_progress"));
		mHeaderImage = (ImageView) mHeader.findViewById(ResUtils.getId(context, "pull_to_refresh_image"));
		addView(mHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mRefreshableView = createRefreshableView(context, attrs);
		// Zero height with weight 1 makes the content take all the space left below the header.
		addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		// 量出头部高度，然后藏起来
		mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The header is measured unconstrained before any layout pass, so its natural height is
		// known both for hiding it and for the release threshold.
		mHeaderHeight = mHeader.getMeasuredHeight();
		resetHeader();
	}

	/** 生成可刷新的内容 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容已在顶部，可以下拉 */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setPullLabel(String label) {
		mPullLabel = label;
		// The pull label is only visible in the idle and pull states, so only then is the text
		// changed at once.
		if (mState == STATE_IDLE || mState == STATE_PULL) {
			mHeaderText.setText(label);
		}
	}

	public void setReleaseLabel(String label) {
		mReleaseLabel = label;
		if (mState == STATE_RELEASE) {
			mHeaderText.setText(label);
		}
	}

	public void setRefreshingLabel(String label) {
		mRefreshingLabel = label;
		if (mState == STATE_REFRESHING) {
			mHeaderText.setText(label);
		}
	}

	/** 刷新完成：收起头部 */
	public void onRefreshComplete() {
		if (mState != STATE_IDLE) {
			resetHeader();
		}
	}

	private void resetHeader() {
		mState = STATE_IDLE;
		mHeaderText.setText(mPullLabel);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderImage.setRotation(0);
		// Negative top padding shifts the header above the visible area.
		setHeaderTop(-mHeaderHeight);
	}

	private void setHeaderTop(int top) {
		setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
	}

	private void setRefreshing() {
		mState = STATE_REFRESHING;
		mHeaderText.setText(mRefreshingLabel);
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		setHeaderTop(0);
		// A listener must be set before a pull can complete, because it is called here directly.
		mOnRefreshListener.onRefresh();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, touches pass straight to the content so that it can scroll.
		if (mState == STATE_REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = mLastY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mInitialY;
			// 只在内容到顶且往下拉时接管
			if (dy > mTouchSlop && isReadyForPull()) {
				mLastY = event.getY();
				mIsBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		// Once this is true, the rest of the gesture is delivered to onTouchEvent instead of the
		// content.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mState == STATE_REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Accepting a down only when ready lets empty or top-aligned content start a pull even
			// if no child consumed the touch.
			if (isReadyForPull()) {
				mInitialY = mLastY = event.getY();
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mIsBeingDragged || (event.getY() - mInitialY > mTouchSlop && isReadyForPull())) {
				mIsBeingDragged = true;
				mLastY = event.getY();
				// Finger travel is divided by FRICTION and clamped at 0, so moving back above the
				// start point keeps the header hidden. For example, 200 px down reveals 100 px of
				// header.
				pullBy(Math.max(0, (int) ((mLastY - mInitialY) / FRICTION)));
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// Only a release with the header fully shown starts a refresh; any shorter pull
				// hides the header again.
				if (mState == STATE_RELEASE) {
					setRefreshing();
				} else {
					resetHeader();
				}
				return true;
			}
			return false;
		}
		return false;
	}

	/** 头部露出 distance 像素：超过头部高度就是“松开刷新” */
	private void pullBy(int distance) {
		// Top padding runs from minus the header height at distance 0, to 0 when the header is
		// fully revealed, and above 0 when overpulled. With a 120 px header, a distance of 100
		// gives -20 and a distance of 150 gives 30.
		setHeaderTop(distance - mHeaderHeight);
		if (distance >= mHeaderHeight) {
			// The label and arrow change only on a state transition, not on every move. The arrow
			// is rotated 180 degrees in the release state.
			if (mState != STATE_RELEASE) {
				mState = STATE_RELEASE;
				mHeaderText.setText(mReleaseLabel);
				mHeaderImage.setRotation(180);
			}
		} else if (mState != STATE_PULL) {
			mState = STATE_PULL;
			mHeaderText.setText(mPullLabel);
			mHeaderImage.setRotation(0);
		}
	}
}

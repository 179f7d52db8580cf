/*
 * Wraps a single child view and turns a vertical drag past the child's top edge, or in BOTH mode
 * past its bottom edge, into a refresh or load callback. onInterceptTouchEvent takes over the
 * touch stream once checkDrag sees movement beyond the touch slop in a direction the child can no
 * longer scroll. onTouchEvent then tracks the pull and fires the listener on release if the pull
 * exceeded the trigger distance. dispatchDraw paints a bar over the child that grows with the
 * pull, and while refreshing or loading it cycles through four colours on every frame. Touch
 * handling stops while either flag is set, until the caller clears it.
 */
package com.rennevan.applib.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 下拉刷新 / 上拉加载布局，只包含一个子控件（ListView、ScrollView 等）。
 * 子控件在顶部时下拉超过一定距离触发 onRefresh；Mode.BOTH 时子控件在底部上拉触发 onLoad。
 * 刷新或加载中时在顶部/底部画一条循环变色的进度条。
 */
public class SwipeRefreshLayout extends ViewGroup {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public enum Mode {
		PULL_FROM_START, BOTH
	}

	private static final int DRAG_NONE = 0;
	private static final int DRAG_REFRESH = 1;
	private static final int DRAG_LOAD = 2;
	/**
	 * Pull length in dp that triggers a callback; at density 2 this is 128 px.
	 */
	private static final int TRIGGER_DP = 64;
	private static final int BAR_DP = 4;
	/**
	 * Each colour is shown for this many milliseconds before the bar moves on to the next one.
	 */
	private static final int COLOR_MS = 250;

	private OnRefreshListener mRefreshListener;
	private OnLoadListener mLoadListener;
	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mRefreshing;
	private boolean mLoading;

	private int mTouchSlop;
	private float mTriggerDistance;
	private float mBarHeight;
	private float mInitialY;
	private float mPullDistance;
	private int mDrag = DRAG_NONE;

	/**
	 * Four slots cycled by dispatchDraw; the first slot also colours the bar during a drag.
	 */
	private int[] mColors = { 0xFF888888, 0xFF888888, 0xFF888888, 0xFF888888 };
	private final Paint mPaint = new Paint();

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTriggerDistance = TRIGGER_DP * density;
		mBarHeight = BAR_DP * density;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mLoadListener = listener;
	}

	/**
	 * 进度条的四种颜色（颜色资源 id）
	 */
	public void setColor(int c1, int c2, int c3, int c4) {
		// The arguments are colour resource ids, resolved here to ARGB values.
		mColors = new int[] { getResources().getColor(c1), getResources().getColor(c2),
				getResources().getColor(c3), getResources().getColor(c4) };
		invalidate();
	}

	public void setMode(Mode mode) {
		mMode = mode;
		// Leaving BOTH mode clears an active load flag, so touches are no longer blocked by it.
		if (mode != Mode.BOTH) {
			mLoading = false;
		}
	}

	/**
	 * 只显示/隐藏刷新进度，不回调监听
	 */
	public void setRefreshing(boolean refreshing) {
		if (mRefreshing == refreshing) {
			return;
		}
		mRefreshing = refreshing;
		invalidate();
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * 只显示/隐藏加载进度，不回调监听；仅 Mode.BOTH 有效
	 */
	public void setLoading(boolean loading) {
		// Turning loading on is refused outside BOTH mode; turning it off always goes through
		// unless it is already off.
		if (mLoading == loading || (loading && mMode != Mode.BOTH)) {
			return;
		}
		mLoading = loading;
		invalidate();
	}

	public boolean isLoading() {
		return mLoading;
	}

	private View getTarget() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View target = getTarget();
		if (target != null) {
			// The child is forced to exactly the padded inner size, so it fills the layout
			// whatever its own layout params say. Only the first child is measured and laid out.
			target.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft()
					- getPaddingRight(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
					getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View target = getTarget();
		if (target != null) {
			target.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t
					- getPaddingBottom());
		}
	}

	/** 子控件还能向上滚（不在顶部） */
	private boolean canChildScrollUp() {
		View target = getTarget();
		return target != null && target.canScrollVertically(-1);
	}

	/** 子控件还能向下滚（不在底部） */
	private boolean canChildScrollDown() {
		View target = getTarget();
		return target != null && target.canScrollVertically(1);
	}

	/** 判断这次移动是否开始下拉或上拉 */
	private void checkDrag(float y) {
		float dy = y - mInitialY;
		// A movement above the slop with the child at its top starts a refresh drag. A movement
		// below minus the slop with the child at its bottom starts a load drag, but only in BOTH
		// mode. In every other case mDrag keeps its value.
		if (dy > mTouchSlop && !canChildScrollUp()) {
			mDrag = DRAG_REFRESH;
		} else if (mMode == Mode.BOTH && dy < -mTouchSlop && !canChildScrollDown()) {
			mDrag = DRAG_LOAD;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a refresh or load is running, touches go straight to the child and no new drag can
		// start.
		if (!isEnabled() || mRefreshing || mLoading) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mDrag = DRAG_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			checkDrag(ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDrag = DRAG_NONE;
			break;
		}
		// Returning true takes the rest of the gesture from the child, so later moves arrive in
		// onTouchEvent.
		return mDrag != DRAG_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mRefreshing || mLoading) {
			return false;
		}
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = y;
			mDrag = DRAG_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDrag == DRAG_NONE) {
				checkDrag(y);
			}
			// Distance from the down point in either direction, including the slop. It feeds only
			// the drag bar; the release check below uses the signed difference.
			mPullDistance = mDrag == DRAG_NONE ? 0 : Math.abs(y - mInitialY);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// Triggers only if the signed movement still exceeds the trigger distance at release.
			// At density 2, a 150 px downward pull refreshes and a 100 px pull just resets.
			if (mDrag == DRAG_REFRESH && y - mInitialY > mTriggerDistance) {
				setRefreshing(true);
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			} else if (mDrag == DRAG_LOAD && mInitialY - y > mTriggerDistance) {
				setLoading(true);
				if (mLoadListener != null) {
					mLoadListener.onLoad();
				}
			}
			mDrag = DRAG_NONE;
			mPullDistance = 0;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			mDrag = DRAG_NONE;
			mPullDistance = 0;
			invalidate();
			break;
		}
		// Consuming every event, including a down that the child ignored, keeps later moves coming
		// here.
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children so that the bar sits on top of the content.
		super.dispatchDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		// The colour index is uptime divided by COLOR_MS, modulo the colour count: at 1,100 ms
		// that is 4 mod 4, colour 0; at 1,300 ms it is 5 mod 4, colour 1.
		if (mRefreshing || mLoading) {
			// 进行中：整条循环变色
			mPaint.setColor(mColors[(int) (SystemClock.uptimeMillis() / COLOR_MS % mColors.length)]);
			if (mRefreshing) {
				canvas.drawRect(0, 0, w, mBarHeight, mPaint);
			}
			if (mLoading) {
				canvas.drawRect(0, h - mBarHeight, w, h, mPaint);
			}
			// Requests another frame so the colour keeps cycling until both flags are cleared.
			postInvalidateOnAnimation();
		} else if (mDrag != DRAG_NONE) {
			// 拖动中：进度条长度随拉动距离增长，到触发距离时占满
			float len = w * Math.min(1f, mPullDistance / mTriggerDistance);
			mPaint.setColor(mColors[0]);
			if (mDrag == DRAG_REFRESH) {
				// The bar is centred on the width. With width 1080 and a pull of 64 of 128 px, the
				// length is 540 and the bar spans x 270 to 810. From the trigger distance on, it
				// spans the full width.
				canvas.drawRect((w - len) / 2, 0, (w + len) / 2, mBarHeight, mPaint);
			} else {
				canvas.drawRect((w - len) / 2, h - mBarHeight, (w + len) / 2, h, mPaint);
			}
		}
	}
}

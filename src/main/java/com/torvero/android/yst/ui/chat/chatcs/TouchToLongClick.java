/*
 * Turns the raw touch stream on a chat row's bubble, image and video views into either a tap
 * callback or a long-press callback. setLongClickEvent gives each view its own listener. All
 * listeners share this instance's state: the last press point, a pending-press counter, and the
 * released and moved flags. A press schedules a runnable 800 ms later, and a release before that
 * reports a click. The runnable reports a long press only if the finger is still down, has stayed
 * within the slop, and no newer press is pending; it then clears itself so the following release
 * sends no click.
 */
package com.torvero.android.yst.ui.chat.chatcs;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.torvero.android.yst.ui.chat.adapter.ChatAdapter;
import com.torvero.yst.dao.beans.ChatMsgBean;
import com.torvero.yst.utils.Lg;

public class TouchToLongClick {
	
	ITouchCallback callback;
	Context context;
	
	public interface ITouchCallback {
		void onClickEvent(ChatAdapter.AdaWrap vAdaWrap,View v, ChatMsgBean info, int position);
		void onLongClickEvent(ChatAdapter.AdaWrap vAdaWrap,View v, ChatMsgBean info, int position);
	}

	public TouchToLongClick(Context c,ITouchCallback l) {
		this.context = c;
		this.callback = l;
	}

	/**
	 * Every left and right view of the row is bound to the same message and position, so the
	 * callbacks get this row's data whichever view is touched; the listeners capture these values,
	 * so this must be called again whenever the holder shows another row.
	 */
	public void setLongClickEvent(ChatAdapter.AdaWrap vAdaWrap,ChatMsgBean info, int position) {
		vAdaWrap.yst_layout_left.setOnTouchListener(getOnTouchListener(vAdaWrap,info, position));
		vAdaWrap.yst_layout_right.setOnTouchListener(getOnTouchListener(vAdaWrap,info, position));
		
		
		vAdaWrap.yst_img_left_1.setOnTouchListener(getOnTouchListener(vAdaWrap,info, position));
		vAdaWrap.yst_img_right.setOnTouchListener(getOnTouchListener(vAdaWrap,info, position));
		
		vAdaWrap.yst_contain_left.setOnTouchListener(getOnTouchListener(vAdaWrap, info, position));
		vAdaWrap.yst_contain_right.setOnTouchListener(getOnTouchListener(vAdaWrap, info, position));
		vAdaWrap.yst_iv_img_left.setOnTouchListener(getOnTouchListener(vAdaWrap, info, position));
		vAdaWrap.yst_iv_img_right.setOnTouchListener(getOnTouchListener(vAdaWrap, info, position));
		
		vAdaWrap.yst_video_play_left.setOnTouchListener(getOnTouchListener(vAdaWrap, info, position));
		vAdaWrap.yst_video_play_right.setOnTouchListener(getOnTouchListener(vAdaWrap, info, position));
	}
	
	private View.OnTouchListener getOnTouchListener(
			final ChatAdapter.AdaWrap vAdaWrap, final ChatMsgBean info,
			final int position) {
		
		return new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				int x = (int) event.getX();
		        int y = (int) event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The press point is the reference for the slop test in ACTION_MOVE;
					// coordinates are relative to the touched view.
					mLastMotionX = x;
		            mLastMotionY = y;
		            // Counts presses whose runnable has not run yet; each runnable takes one off,
		            // so only the last of several quick presses can bring it back to zero.
		            mCounter++;
		            isReleased = false;
		            isMoved = false;
					postDelayed(getRunable(vAdaWrap,info, v, position,event), 800); //然后延迟800ms后再执行

					break;

				case MotionEvent.ACTION_MOVE:
					if (isMoved) {
						break;
					}
					// Example: a press at (100, 100) that reaches (125, 100) differs by 25 > 20 on
					// x, so it counts as moved and no long press follows; the flag then stays set
					// until the next press.
					if (Math.abs(mLastMotionX - x) > TOUCH_SLOP || Math.abs(mLastMotionY - y) > TOUCH_SLOP) {
						isMoved = true;
					}
					break;

				case MotionEvent.ACTION_UP:
					// Runs before isReleased is set, and reports a click only while a runnable is
					// still recorded, meaning no long press has fired for this press.
					getUpEvent(vAdaWrap,info, v, position);
					isReleased = true;
					//等于null表示，已仔细执行过runable了
					
					break;
				case MotionEvent.ACTION_CANCEL:
					isReleased = true;
					// 这个时候实际上是没有 执行up事件的,只是相当于一个中途cancel掉了
					break;
				}

				// Consuming every event keeps the rest of the gesture coming here and bypasses the
				// view's own touch handling, so taps and long presses come only through this
				// class.
				return true;
			}

			
		};
	}
	
	/**
	 * The handler is created on first use on the calling thread, which for touch events is the UI
	 * thread, so the long-press runnables run there too.
	 */
	protected void postDelayed(final Runnable runable, int longPressTimeout) {
		if(hander == null) {
			hander = new Handler();
		}
		hander.postDelayed(runable,longPressTimeout);
	}
	
	protected void removeCallbacks() {
		if(mLongPressRunnable != null) {
			hander.removeCallbacks(mLongPressRunnable);
			mLongPressRunnable = null;
		}
	}
	/**
	 * 
	 * 创建一个runable,用于判断是否执行了长按事件
	 * 
	 * @param vAdaWrap
	 * @param info 
	 * @param v
	 * @param position
	 * @param event
	 * @return
	 */
	 protected Runnable getRunable(final ChatAdapter.AdaWrap vAdaWrap,final ChatMsgBean info,final View v,final int position,final MotionEvent event) {
		 mLongPressRunnable = new  Runnable() {
			
			@Override
			public void run() {
				// The newest runnable ends by clearing mLongPressRunnable. A later release then
				// sends no click.
				mCounter--;
				// Example: two quick presses raise the counter to 2; the first runnable leaves 1
				// and does nothing, while the second leaves 0 and fires if the finger is still
				// down and still.
				if (mCounter > 0 || isReleased || isMoved) {
					// 如果计数大于0，说明我们点击过一次以上，
					//为了防止手抖动，不断地点击，不断的出现长按事件，添加次数判断来避免这个bug
					//只清掉自己: 较新的按下还有它自己的runable在等, 要它去把计数减回0
					if (mLongPressRunnable == this) removeCallbacks();
				} else {
					//添加一个颜色方面的渐隐效果，这样看起来就知道点击了
					showBgColorTmp(vAdaWrap.yst_layout_left);
					showBgColorTmp(vAdaWrap.yst_layout_right);
					
					performLongClick(vAdaWrap,info, v, position, event,true);

					removeCallbacks();
				}
			}

			
		};
		return mLongPressRunnable;
	}

	 
	 
	 /**
	 * 
	 * 回调长按事件。
	 * 
	 * @param v  View
	 * @param event 
	 * @param longClick
	 */
	protected void performLongClick(ChatAdapter.AdaWrap vAdaWrap,ChatMsgBean info,View v, int position, MotionEvent event,boolean longClick) {
		callback.onLongClickEvent(vAdaWrap,v,info,position);
	}
	
	/**
	 * Marks the view selected and unmarks it 300 ms later, so a selector background can show a
	 * brief highlight.
	 */
	private void showBgColorTmp( final View view) {
		view.setSelected(true);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				view.setSelected(false);
			}
		}, 300);
	}
	 
	 protected boolean getUpEvent(ChatAdapter.AdaWrap vAdaWrap,ChatMsgBean info,View v,int position) {

			//如果为null的时候，说明执行了长按事件
			if(mLongPressRunnable != null) {
				callback.onClickEvent(vAdaWrap,v,info,position);
			}
			return true;
	 }
	 
	 private void debug(String value){
		 Lg.debug(value);
	 }
	 
	 /**
	  * Created lazily by postDelayed and shared by every listener of this instance.
	  */
	 private Handler hander;
	 private Runnable mLongPressRunnable;
	 /**
	  * How far, in the event's coordinate units, a finger may drift on either axis before the
	  * press stops counting toward a long press.
	  */
	 private static final int TOUCH_SLOP = 20;
	 private int mCounter; //按捺次数标志位  
	 private int mLastMotionX,mLastMotionY;
	 private boolean isReleased,isMoved;
	 
	 
}

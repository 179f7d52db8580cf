/*
 * Plays a chat voice message while a frame animation runs on the left or right bubble icon, and
 * stops both after the clip's recorded length. play() toggles: a call while playing only stops,
 * otherwise it bumps mPlayNo and starts the player, the animation and a one-second timer thread.
 * The timer thread and its Handler compare their captured number with mPlayNo, so a timer left
 * from an earlier play cannot stop a newer one.
 */
package com.torvero.android.yst.ui.chat.chatcs;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.torvero.android.yst.ui.chat.adapter.ChatAdapter;
import com.torvero.yst.dao.beans.ChatMsgBean;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.xmpp.ChatProtocol;

public class AudioSoundPlay {


	Context context;
	MediaPlayerDownload mPlay;
	public AudioSoundPlay(Context context) {
		this.context = context;
	}

	boolean mPlaying = false;
	volatile int mPlayNo = 0; //每次播放加一, 计时线程只管自己那一次
	AnimationDrawable frameAnimation;
	ChatAdapter.AdaWrap adaWrap;

	/**
	 * adaWrap is replaced on every call, even one that only stops, so the next play draws on the
	 * views of the row passed last.
	 */
	public void play(ChatMsgBean info,ChatAdapter.AdaWrap vAdaWrap) {
		adaWrap = vAdaWrap;
		if (mPlaying) {
			stop();
		} else {
			mPlaying = true;
			mPlayNo++;
			doPlay(info);
		}
	}

	private void stop() {
		mPlaying = false;

		if (frameAnimation != null && frameAnimation.isRunning()) {
			frameAnimation.stop();  
		}
		if (mPlay != null) {
			mPlay.stop();
		}
	}

	private void doPlay(ChatMsgBean info) {
		mPlay = new MediaPlayerDownload(context);
		mPlay.play(ChatProtocol.getAudioFile(info.message));
		// Type 2 uses the left-hand view and animation; every other type uses the right-hand ones.
		if (info.type == 2) {
			play_left(info);
		} else {
			play_right(info);
		}
	}

	private void play_left(ChatMsgBean info) {
		ImageView v_audio = adaWrap.yst_iv_aud_left;
		v_audio.setImageDrawable(null);
		v_audio.setBackgroundResource(ResUtils.getAnimId(context, "yst_chat_audio_left_xml"));  
		// The cast needs the resource found by ResUtils.getAnimId to be a frame animation;
		// frameAnimation keeps it so stop() can halt it.
		frameAnimation = (AnimationDrawable) v_audio.getBackground(); 
		frameAnimation.start();  
		setAnimaPlayCircle(v_audio, frameAnimation, info.soundTime, info.type);
	}

	private void play_right(ChatMsgBean info) {
		ImageView v_audio = adaWrap.yst_iv_aud_right;
		v_audio.setImageDrawable(null);
		v_audio.setBackgroundResource(ResUtils.getAnimId(context, "yst_chat_audio_right_xml"));  
		frameAnimation = (AnimationDrawable) v_audio.getBackground(); 
		frameAnimation.start();  
		setAnimaPlayCircle(v_audio, frameAnimation, info.soundTime, info.type);
	}

	private void setAnimaPlayCircle(final ImageView v_audio,final AnimationDrawable frameAnimation,final int times,final int type) {
		// stops playback and restores the static icon once the timer thread finishes or fails
		final int no = mPlayNo;
		// new Handler() binds to the calling thread's Looper, so handleMessage runs there and
		// play() has to be called from a Looper thread.
		Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg){ 
				// 已换成新的一次播放: 不停它, 它正用着这个图标时也不动图标
				if (no != mPlayNo && v_audio.getBackground() == AudioSoundPlay.this.frameAnimation) {
					return;
				}
				if (mPlaying && no == mPlayNo) {
					stop();
				}
				if (type == 2) {
					v_audio.setBackgroundResource(ResUtils.getDrawableId(context, "yst_chat_audio_left_3"));
				}else {
					v_audio.setBackgroundResource(ResUtils.getDrawableId(context, "yst_chat_audio_right_3"));
				}
			} 
		};
		new Thread(){
			@Override
			public void run() {
				int cnt = 0;
				try {
					// With soundTime 3 the thread sleeps at most three times, about 3 s, and
					// leaves early once stop() clears mPlaying or a newer play changes mPlayNo; a
					// soundTime of 0 or less sends the message at once.
					while (cnt ++ < times && mPlaying && no == mPlayNo) {
						Thread.sleep(1000);
					}
					handler.sendMessage(handler.obtainMessage(0,null));
				} catch (Exception e) {
					Lg.error(e );
					handler.sendMessage(handler.obtainMessage(1,e.toString()));
				}
			}
		}.start();
	}



}

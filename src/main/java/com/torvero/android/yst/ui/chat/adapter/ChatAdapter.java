/*
 * Binds a list of ChatMsgBean messages to recycled two-sided chat rows. getView reuses an AdaWrap
 * holder per row, and initView picks the side from the message type and the kind from the message
 * text. initView then sets every visibility, content, progress and resend state anew, because
 * recycled rows still carry the previous message's settings. Images go through ImageLoader, and
 * each target view is tracked so freeeBmp can cancel and clear it. Taps reach the adapter through
 * TouchToLongClick, whose callback from getTouchCallback plays audio or video or opens the
 * settings info, while the resend button calls callback.exec.
 */
package com.torvero.android.yst.ui.chat.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.android.yst.ui.chat.chatcs.AudioSoundPlay;
import com.torvero.android.yst.ui.chat.chatcs.FaceImageUtils;
import com.torvero.android.yst.ui.chat.chatcs.TouchToLongClick;
import com.torvero.android.yst.ui.video.VideoPlayerUtils;
import com.torvero.yst.dao.beans.ChatMsgBean;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.xmpp.ChatProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息列表：type 为 2 的是收到的(左边)，其它是发出的(右边)。
 * 消息种类按内容判断：文本(含表情)、图片、语音、位置、视频。
 */
public class ChatAdapter extends BaseAdapter {

	public interface ICallback_chat {
		void exec(AdaWrap adaWrap, View view, ChatMsgBean info, int index);
		void showSettingInfo();
		void onSendFileMsg(AdaWrap adaWrap, View view, ChatMsgBean info, int index);
		void reSend(String msgId, String msg, ChatMsgBean info);
	}

	/**
	 * Internal message kinds; they are not stored but recomputed from the text on each bind and on
	 * each tap.
	 */
	static final int KIND_TEXT = 0;
	static final int KIND_IMAGE = 1;
	static final int KIND_AUDIO = 2;
	static final int KIND_POS = 3;
	static final int KIND_VIDEO = 4;

	Activity context;
	List<ChatMsgBean> mList;
	ICallback_chat callback;
	String mUserImg;
	LayoutInflater mInflater;
	AudioSoundPlay mAudioPlay;
	TouchToLongClick mTouch;
	/** 显示过图片的控件，freeeBmp 时释放 */
	List<ImageView> mImageViews = new ArrayList<ImageView>();

	public ChatAdapter(Activity context, List<ChatMsgBean> list, ICallback_chat callback, String userImg) {
		super();
		this.context = context;
		this.mList = list;
		this.callback = callback;
		this.mUserImg = userImg;
		mInflater = LayoutInflater.from(context);
		mAudioPlay = new AudioSoundPlay(context);
		// Created once per adapter, so one audio player and one touch handler serve every row.
		mTouch = new TouchToLongClick(context, getTouchCallback());
	}

	public void setUserImg(String userImg) {
		mUserImg = userImg;
		notifyDataSetChanged();
	}

	/**
	 * 释放列表中显示的图片
	 */
	public void freeeBmp() {
		for (ImageView iv : mImageViews) {
			// Pending loads are cancelled before the drawable is cleared, so a late load cannot
			// refill the view. Rows register again when they are bound again.
			ImageLoader.getInstance().cancelDisplayTask(iv);
			iv.setImageDrawable(null);
		}
		mImageViews.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ChatMsgBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdaWrap vAdaWrap = null;
		// A recycled row keeps its holder in the tag, so its views are looked up only once per
		// inflated row.
		if (convertView == null) {
			convertView = mInflater.inflate(ResUtils.getLayoutId(context, "yst_activity_chat_new_item"), parent, false);
			vAdaWrap = new AdaWrap();
			vAdaWrap.initView(convertView);
			convertView.setTag(vAdaWrap);
		} else {
			vAdaWrap = (AdaWrap) convertView.getTag();
		}
		initView(vAdaWrap, position);
		// Touch handling is rebound with the current item and position each time, since the row
		// may have shown another message before.
		mTouch.setLongClickEvent(vAdaWrap, getItem(position), position);
		return convertView;
	}

	private int getKind(String msg) {
		// The checks run in this order and the first match wins; text that matches none is shown
		// as plain text with faces.
		if (ChatProtocol.isImgFile(msg)) {
			return KIND_IMAGE;
		} else if (ChatProtocol.isAudioFile(msg)) {
			return KIND_AUDIO;
		} else if (ChatProtocol.isMapPos(msg)) {
			return KIND_POS;
		} else if (ChatProtocol.isVideoFile(msg)) {
			return KIND_VIDEO;
		}
		return KIND_TEXT;
	}

	private void initView(final AdaWrap w, final int pos) {
		final ChatMsgBean info = getItem(pos);
		// A null message is treated as empty text.
		String msg = info.message == null ? "" : info.message;
		int kind = getKind(msg);

		// 一段对话开头(累计时长归零)显示时间
		if ((pos == 0 || info.sumTime == 0) && info.modifyDate != null) {
			w.yst_txt_date.setVisibility(View.VISIBLE);
			// Longer timestamps keep their first 16 characters, so a 19-character one loses its
			// last 3; shorter ones are shown whole.
			w.yst_txt_date.setText(info.modifyDate.length() >= 16 ? info.modifyDate.substring(0, 16) : info.modifyDate);
		} else {
			w.yst_txt_date.setVisibility(View.GONE);
		}

		// Type 2 is the incoming side; every other type is drawn on the right.
		boolean left = info.type == 2;
		w.yst_layout_left.setVisibility(left ? View.VISIBLE : View.GONE);
		w.yst_layout_right.setVisibility(left ? View.GONE : View.VISIBLE);

		TextView txt = left ? w.yst_txt_left : w.yst_txt_right;
		ImageView img = left ? w.yst_iv_img_left : w.yst_iv_img_right;
		ImageView aud = left ? w.yst_iv_aud_left : w.yst_iv_aud_right;
		TextView audTime = left ? w.txt_aud_time_left : w.txt_aud_time_right;
		View video = left ? w.yst_video_play_left : w.yst_video_play_right;

		// Every content view is set visible or gone on each bind, so nothing from a recycled row
		// leaks through.
		txt.setVisibility(kind == KIND_TEXT || kind == KIND_POS ? View.VISIBLE : View.GONE);
		img.setVisibility(kind == KIND_IMAGE ? View.VISIBLE : View.GONE);
		aud.setVisibility(kind == KIND_AUDIO ? View.VISIBLE : View.GONE);
		audTime.setVisibility(kind == KIND_AUDIO ? View.VISIBLE : View.GONE);
		video.setVisibility(kind == KIND_VIDEO ? View.VISIBLE : View.GONE);

		if (kind == KIND_TEXT) {
			SpannableString ss = FaceImageUtils.getImageFromSDCARD(context, msg);
			// Falls back to the raw text when face parsing returns null.
			txt.setText(ss != null ? ss : msg);
		} else if (kind == KIND_POS) {
			txt.setText("[位置] " + ChatProtocol.getPosLat(msg) + "," + ChatProtocol.getPosLng(msg));
		} else if (kind == KIND_IMAGE) {
			String file = ChatProtocol.getImgFile(msg);
			if (!file.startsWith("http")) {
				file = "file://" + file;
			}
			displayImage(file, img);
		} else if (kind == KIND_AUDIO) {
			// The duration is soundTime followed by a double quote mark, so 5 shows as 5 followed
			// by that mark.
			audTime.setText(info.soundTime + "\"");
		}

		// Only incoming rows show the peer avatar, and only when an image url is set.
		if (left && mUserImg != null && mUserImg.length() > 0) {
			displayImage(mUserImg, w.yst_img_left_1);
		}

		// 上传中显示进度；发送失败(不在处理中)显示重发
		boolean isFile = kind == KIND_IMAGE || kind == KIND_AUDIO || kind == KIND_VIDEO;
		// Upload progress shows only for outgoing image, audio or video rows that are still in
		// progress, as doPercent with a percent sign, for example 40%.
		if (!left && info.isDoing == 1 && isFile) {
			w.txt_progress.setVisibility(View.VISIBLE);
			w.txt_progress.setText(info.doPercent + "%");
		} else {
			w.txt_progress.setVisibility(View.GONE);
		}
		// Unsent outgoing messages that are not being processed show the resend button. Its
		// listener is replaced on each bind with the current item and position.
		if (!left && info.sendOK == 0 && info.isDoing == 0) {
			w.yst_btn_send.setVisibility(View.VISIBLE);
			w.yst_btn_send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.exec(w, v, info, pos);
				}
			});
		} else {
			w.yst_btn_send.setVisibility(View.GONE);
		}
	}

	private void displayImage(String uri, ImageView iv) {
		// Each view is tracked once, however many times it is rebound.
		if (!mImageViews.contains(iv)) {
			mImageViews.add(iv);
		}
		ImageLoader.getInstance().displayImage(uri, iv);
	}

	private TouchToLongClick.ITouchCallback getTouchCallback() {
		return new TouchToLongClick.ITouchCallback() {
			@Override
			public void onClickEvent(AdaWrap w, View v, ChatMsgBean info, int position) {
				String msg = info.message == null ? "" : info.message;
				int kind = getKind(msg);
				// A tap on the incoming avatar opens the settings info whatever the kind. Audio
				// plays on a container tap, and video plays from the container or its play icon.
				if (v == w.yst_img_left_1) {
					callback.showSettingInfo();
				} else if (kind == KIND_AUDIO && (v == w.yst_contain_left || v == w.yst_contain_right)) {
					mAudioPlay.play(info, w);
				} else if (kind == KIND_VIDEO && (v == w.yst_contain_left || v == w.yst_contain_right
						|| v == w.yst_video_play_left || v == w.yst_video_play_right)) {
					VideoPlayerUtils.play(context, ChatProtocol.getVideoFile(msg));
				}
			}

			@Override
			public void onLongClickEvent(AdaWrap w, View v, ChatMsgBean info, int position) {
			}
		};
	}

	/**
	 * Row holder. As an inner class it resolves ids through the adapter's activity, and its
	 * initView looks up both sides' views once per inflated row.
	 */
	public class AdaWrap {
		public TextView yst_txt_date;
		public View yst_layout_left, yst_layout_right;
		public ImageView yst_img_left_1, yst_img_right;
		public View yst_contain_left, yst_contain_right;
		public TextView yst_txt_left, yst_txt_right;
		public ImageView yst_iv_img_left, yst_iv_img_right;
		public ImageView yst_iv_aud_left, yst_iv_aud_right;
		public TextView txt_aud_time_left, txt_aud_time_right;
		public View yst_video_play_left, yst_video_play_right;
		public View yst_btn_send;
		public TextView txt_progress;

		public void initView(View convertView) {
			yst_txt_date = (TextView) convertView.findViewById(getId("yst_txt_date"));
			yst_layout_left = convertView.findViewById(getId("yst_layout_left"));
			yst_img_left_1 = (ImageView) convertView.findViewById(getId("yst_img_left_1"));
			yst_contain_left = convertView.findViewById(getId("yst_contain_left"));
			yst_txt_left = (TextView) convertView.findViewById(getId("yst_txt_left"));
			yst_iv_img_left = (ImageView) convertView.findViewById(getId("yst_iv_img_left"));
			yst_iv_aud_left = (ImageView) convertView.findViewById(getId("yst_iv_aud_left"));
			txt_aud_time_left = (TextView) convertView.findViewById(getId("txt_aud_time_left"));
			yst_video_play_left = convertView.findViewById(getId("yst_video_play_left"));

			yst_layout_right = convertView.findViewById(getId("yst_layout_right"));
			yst_img_right = (ImageView) convertView.findViewById(getId("yst_img_right"));
			yst_contain_right = convertView.findViewById(getId("yst_contain_right"));
			yst_txt_right = (TextView) convertView.findViewById(getId("yst_txt_right"));
			yst_iv_img_right = (ImageView) convertView.findViewById(getId("yst_iv_img_right"));
			yst_iv_aud_right = (ImageView) convertView.findViewById(getId("yst_iv_aud_right"));
			txt_aud_time_right = (TextView) convertView.findViewById(getId("txt_aud_time_right"));
			yst_video_play_right = convertView.findViewById(getId("yst_video_play_right"));

			yst_btn_send = convertView.findViewById(getId("yst_btn_send"));
			txt_progress = (TextView) convertView.findViewById(getId("txt_progress"));
		}

		public int getId(String id) {
			return ResUtils.getId(context, id);
		}
	}
}

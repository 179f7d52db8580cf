/*
 * Plays a voice clip from a local path or an http address. For an address it reuses the file at
 * FileUtils' local name if that file exists; otherwise it downloads on a new thread and posts
 * playback to the Handler of the thread that called play. mStopped is cleared by play and set by
 * stop, so a download that finishes after stop does not start playback.
 */
package com.torvero.android.yst.ui.chat.chatcs;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import com.torvero.yst.utils.FileDownloadUtils;
import com.torvero.yst.utils.FileUtils;
import com.torvero.yst.utils.Lg;

import java.io.File;

/**
 * 播放语音：网络地址先下载到本地(只下载一次)再播放，本地路径直接播放
 */
public class MediaPlayerDownload {

	Context context;
	MediaPlayer mPlayer;
	boolean mStopped = false;

	public MediaPlayerDownload(Context context) {
		this.context = context;
	}

	public void play(final String url) {
		mStopped = false;
		// Any url that does not start with "http" is treated as a local path, and https addresses
		// match this prefix too. url must not be null.
		if (!url.startsWith("http")) {
			playFile(url);
			return;
		}
		final String localFile = FileUtils.getLocalFileName(context, url);
		if (new File(localFile).exists()) {
			playFile(localFile);
			return;
		}
		// Created on the calling thread, so that thread needs a Looper, and playFile runs back
		// there after the download.
		final Handler handler = new Handler();
		new Thread() {
			public void run() {
				try {
					FileDownloadUtils.doDownlad_noThread(url, localFile, new FileDownloadUtils.ICallbackDownload() {
						@Override
						public void sucess(String msg) {
							handler.post(new Runnable() {
								public void run() {
									playFile(localFile);
								}
							});
						}

						@Override
						public void failed_noFindFile(String msg) {
							Lg.error(msg);
						}

						@Override
						public void failed(String msg) {
							Lg.error(msg);
						}

						@Override
						public void dowloading(String msg, int percent) {
						}

						@Override
						public void connecting(String msg) {
						}
					});
				} catch (Exception e) {
					Lg.error(e);
				}
			}
		}.start();
	}

	private void playFile(String path) {
		if (mStopped) {
			return;
		}
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			Lg.error(e);
		}
	}

	public void stop() {
		mStopped = true;
		if (mPlayer != null) {
			try {
				mPlayer.stop();
			} catch (Exception e) {
				Lg.error(e);
			}
			mPlayer.release();
			mPlayer = null;
		}
	}
}

/*
 * Checks that AudioRecordUtils still releases its recorder when recording is stopped before the
 * worker thread has created it. Robolectric's recorder shadow reports the state.
 */
package com.torvero.yst.utils.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaRecorder;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaRecorder;

/** 录音机是 Robolectric 的替身: 只看它的状态 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioRecordUtilsTest {

	@Test
	public void releasedBeforeTheRecorderStartedStillStopsIt() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final List<MediaRecorder> made = new CopyOnWriteArrayList<MediaRecorder>();
		// Collects every MediaRecorder that newMediaRec creates, so the test can see both how many
		// were made and their final state.
		AudioRecordUtils rec = new AudioRecordUtils(a, null) {
			@Override
			protected void newMediaRec() {
				super.newMediaRec();
				made.add(mRecorder);
			}
		};
		rec.setAudiFile(new File(a.getFilesDir(), "a.amr"));
		// 工作线程建录音机时要这把锁: 按下又松开都在它建好之前
		synchronized (AudioRecordUtils.lock1) {
			rec.beginRecord();
			rec.stopRecord();
		}
		long deadline = System.currentTimeMillis() + 5000;
		// Waits up to 5 s for exactly one recorder to reach the released state.
		while (!(made.size() == 1 && shadowOf(made.get(0)).getState() == ShadowMediaRecorder.STATE_RELEASED)
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		assertEquals(1, made.size());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(made.get(0)).getState());
		assertNull(rec.mRecorder);
	}
}

/*
 * Drives the video screens. Landscape ActivityVideo_hor and portrait ActivityVideoRecord record to
 * the path in their "path" extra and start ActivityVideoRecordPreView for a result. When Send is
 * pressed in the preview, they return "fileName" to their caller. ActivityVideoPlayer plays either
 * a URL or its local copy. record builds a screen, fires its surface callbacks and presses start.
 * It then waits until the recorder in the private field video reports recording, writes the file
 * and presses start again.
 */
package com.torvero.android.yst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.VideoView;

import com.torvero.android.yst.ui.video.ActivityVideoPlayer;
import com.torvero.android.yst.ui.video.ActivityVideoRecord;
import com.torvero.android.yst.ui.video.ActivityVideoRecordPreView;
import com.torvero.android.yst.ui.video.ActivityVideo_hor;
import com.torvero.android.yst.ui.video.VideoPlayerUtils;
import com.torvero.youke_android_client.AppTestSupport;
import com.torvero.youke_android_client.R;
import com.torvero.yst.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/** 录像(横屏/竖屏) -> 预览 -> 发送给调用者; 播放. 相机和录像机是 Robolectric 的替身, 不写文件: 测试交一个 */
@RunWith(RobolectricTestRunner.class)
public class SdkVideoTest extends AppTestSupport {
	/**
	 * Recording files go in the application's files directory.
	 */
	private File dir;

	@Before
	public void setUp() throws Exception {
		dir = RuntimeEnvironment.getApplication().getFilesDir();
	}

	@Test
	public void landscapeRecordingReturnsTheFileThroughThePreview() throws Exception {
		// 没录到东西: 直接关闭, 没有结果
		ActivityVideo_hor empty = record(ActivityVideo_hor.class, new File(dir, "none.mp4"), 0);
		AppTestSupport.await("closed", () -> empty.isFinishing());
		assertNull(shadowOf(empty).getResultIntent());

		File video = new File(dir, "v1.mp4");
		final ActivityVideo_hor hor = record(ActivityVideo_hor.class, video, 500);
		// The preview is started asynchronously after stopping, so the test waits for it.
		AppTestSupport.await("preview", () -> shadowOf(hor).peekNextStartedActivityForResult() != null);
		Intent toPreview = shadowOf(hor).getNextStartedActivityForResult().intent;
		ActivityVideoRecordPreView preview = Robolectric.buildActivity(ActivityVideoRecordPreView.class, toPreview).setup().get();
		// Tapping the thumbnail opens the player on the recorded path.
		preview.findViewById(R.id.iv_video_img).performClick();
		ActivityVideoPlayer player = AppTestSupport.follow(preview, ActivityVideoPlayer.class);
		assertEquals(video.getPath(), shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());
		preview.findViewById(R.id.btn_send).performClick();
		// The preview's result is passed back into the recording screen, which then finishes with
		// RESULT_OK.
		shadowOf(hor).receiveResult(toPreview, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
		assertTrue(hor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(hor).getResultCode());
		assertEquals(video.getPath(), shadowOf(hor).getResultIntent().getStringExtra("fileName"));
		// The "times" extra must be at least 1.
		assertTrue(shadowOf(hor).getResultIntent().getIntExtra("times", 0) >= 1);
	}

	@Test
	public void backWhileRecordingClosesWithoutAPreview() throws Exception {
		File video = new File(dir, "v3.mp4");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityVideo_hor.class).putExtra("path", video.getPath());
		ActivityVideo_hor hor = Robolectric.buildActivity(ActivityVideo_hor.class, i).setup().get();
		SurfaceView sv = (SurfaceView) hor.findViewById(R.id.surfaceview);
		// Robolectric never creates the surface itself, so the test calls each registered
		// surfaceCreated callback.
		SurfaceHolder holder = shadowOf(sv).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(holder);
		hor.findViewById(R.id.start).performClick();
		// The recorder is held in a private field named video and is read by reflection.
		Field f = ActivityVideo_hor.class.getDeclaredField("video");
		f.setAccessible(true);
		final Object rec = f.get(hor);
		AppTestSupport.await("recording", () -> recording(rec));
		write(video, 500);
		// Back is pressed while recording is still in progress, after the file has been written.
		hor.findViewById(R.id.yst_back_hor).performClick();
		assertTrue(hor.isFinishing());
		// 倒计时线程一秒内醒来结束
		AppTestSupport.waitMillis(1500);
		// No preview is started once the countdown thread has ended.
		assertNull(shadowOf(hor).peekNextStartedActivityForResult());
	}

	@Test
	public void portraitRecordingSavesAThumbnailAndReturnsTheFile() throws Exception {
		File video = new File(dir, "v2.mp4");
		// Registers a duration of 3000 and a frame at 1,000,000 microseconds for v2.mp4, so the
		// portrait screen can extract a thumbnail. That thumbnail lands in v2.jpg next to the
		// video.
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1000 * 1000, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
		final ActivityVideoRecord rec = record(ActivityVideoRecord.class, video, 2000);
		AppTestSupport.await("preview", () -> shadowOf(rec).peekNextStartedActivityForResult() != null);
		assertTrue(new File(dir, "v2.jpg").length() > 0);
		Intent toPreview = shadowOf(rec).getNextStartedActivityForResult().intent;
		ActivityVideoRecordPreView preview = Robolectric.buildActivity(ActivityVideoRecordPreView.class, toPreview).setup().get();
		preview.findViewById(R.id.btn_send).performClick();
		shadowOf(rec).receiveResult(toPreview, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(rec).getResultCode());
		assertEquals(video.getPath(), shadowOf(rec).getResultIntent().getStringExtra("fileName"));
	}

	@Test
	public void playerUsesTheLocalCopyWhenThereIsOneAndClosesAtTheEnd() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		String url = "http://api.chat-service.example/files/clip.mp4";
		// No local copy exists yet, so the player gets the URL itself.
		VideoPlayerUtils.play(host, url);
		ActivityVideoPlayer player = AppTestSupport.follow(host, ActivityVideoPlayer.class);
		assertEquals(url, shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());

		// FileUtils.getLocalFileName maps the URL to a local path; its parent directories are
		// created before the file is written.
		File local = new File(FileUtils.getLocalFileName(host, url));
		local.getParentFile().mkdirs();
		write(local, 100);
		VideoPlayerUtils.play(host, url);
		player = AppTestSupport.follow(host, ActivityVideoPlayer.class);
		VideoView vv = (VideoView) player.findViewById(R.id.videoView);
		assertEquals(local.getPath(), shadowOf(vv).getVideoPath());
		// Invoking the completion listener finishes the player.
		shadowOf(vv).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}

	/** 打开录像页(path), 界面建好后点开始, 录像机替身写下 size 字节(0: 不写), 再点一下停止 */
	private static <T extends Activity> T record(Class<T> screen, File video, int size) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("path", video.getPath());
		T a = Robolectric.buildActivity(screen, i).setup().get();
		SurfaceView sv = (SurfaceView) a.findViewById(R.id.surfaceview);
		SurfaceHolder holder = shadowOf(sv).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(holder);
		a.findViewById(R.id.start).performClick();
		Field f = screen.getDeclaredField("video");
		f.setAccessible(true);
		final Object rec = f.get(a);
		AppTestSupport.await("recording", () -> recording(rec));
		// Zero skips writing the file, so the screen sees an empty recording.
		if (size > 0)
			write(video, size);
		// A second click on the same start button stops recording.
		a.findViewById(R.id.start).performClick();
		return a;
	}

	/** 录像机已在录(横屏的在工作线程里建录像机) */
	private static boolean recording(Object video) {
		try {
			// isRecording is found and called reflectively because the field's type is taken as a
			// plain Object. Any reflection failure is rethrown unchecked.
			return (Boolean) video.getClass().getMethod("isRecording").invoke(video);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes size zero bytes, replacing any existing file.
	 */
	private static void write(File f, int size) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
	}
}

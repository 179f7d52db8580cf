/*
 * Lets the user take a photo or pick images from the gallery, copies each result into a local
 * file, and returns the absolute paths to the calling activity. onCreate reads the crop,
 * multi-select and current-count extras from the starting intent. onClick then launches either the
 * camera, which writes to a new file held in cameraFile, or the image picker. onActivityResult
 * turns the returned file or URIs into paths and ends the activity: a single path goes through
 * finishWithPath and may be cropped to a square, while a multi-select list is returned as is. Any
 * failure or cancel goes through cancel, which returns RESULT_CANCELED.
 */
package com.torvero.youke_android_client.ui.c;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.torvero.youke_android_client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * @describe 选择照片：拍照或从相册选取（可多选），结果为本地文件路径
 *
 */
public class TakePhotoActivity extends Activity implements View.OnClickListener {
	private static final String EXTRA_CROP = "crop";
	private static final String EXTRA_CHOOSE_MANY = "is_choose_many";
	private static final String EXTRA_CURRENT_COUNT = "choose_many_current_count";
	/**
	 * Result keys: a single path is stored under RESULT_PATH and a multi-select list under
	 * RESULT_PATH_ARR. Callers read them back through getDataPath and getDataPathArr.
	 */
	public static final String RESULT_PATH = "data_path";
	public static final String RESULT_PATH_ARR = "data_path_arr";
	/** 最多可选的照片数 */
	private static final int MAX_COUNT = 5;
	/** 头像裁剪后的最大边长 */
	private static final int CROP_SIZE = 640;

	/**
	 * Request codes for this activity's own camera and gallery launches. onActivityResult switches
	 * on them, so the two must differ.
	 */
	private static final int REQUEST_CAMERA = 0x71;
	private static final int REQUEST_GALLERY = 0x72;

	private Button tvCancel, tvPhoto, tvCamera;

	private boolean crop;
	private boolean chooseMany;
	/**
	 * Number of photos the caller already holds. In multi-select the gallery result is limited to
	 * MAX_COUNT minus this value, for example 5 - 2 = 3 files.
	 */
	private int currentCount;
	/** 拍照时相机写入的文件 */
	private File cameraFile;

	/**
	 * 选择单张照片
	 * @param crop true：裁成正方形（头像）
	 */
	public static void startActivityForSinglePhoto(Activity activity, int requestCode, boolean crop) {
		Intent intent = new Intent(activity, TakePhotoActivity.class);
		intent.putExtra(EXTRA_CROP, crop);
		activity.startActivityForResult(intent, requestCode);
	}

	/** 单张照片的路径，没有时返回null */
	public static String getDataPath(Intent data) {
		if (data == null) {
			return null;
		}
		return data.getStringExtra(RESULT_PATH);
	}

	/** 多选照片的路径列表，没有时返回null */
	public static ArrayList<String> getDataPathArr(Intent data) {
		// Reads the list that onActivityResult sets for multi-select. A single-photo result
		// carries only RESULT_PATH, so getStringArrayListExtra returns null for it.
		return data.getStringArrayListExtra(RESULT_PATH_ARR);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_photo);

		// All three extras default to off or zero, so startActivityForSinglePhoto, which sets only
		// crop, gives single selection.
		crop = getIntent().getBooleanExtra(EXTRA_CROP, false);
		chooseMany = getIntent().getBooleanExtra(EXTRA_CHOOSE_MANY, false);
		currentCount = getIntent().getIntExtra(EXTRA_CURRENT_COUNT, 0);

		tvCamera = (Button) findViewById(R.id.tvCamera);
		tvPhoto = (Button) findViewById(R.id.tvPhoto);
		tvCancel = (Button) findViewById(R.id.tvCancel);

		// 点击外面取消
		findViewById(R.id.pop_layout).setOnClickListener(this);

		// Sizes the window to full screen width and to the height of its content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tvCamera.setOnClickListener(this);
		tvPhoto.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCamera:
			// The file is kept in a field because the camera app writes to EXTRA_OUTPUT and
			// returns no path, so onActivityResult checks this file. The millisecond timestamp
			// gives each capture a new name.
			cameraFile = newPhotoFile(System.currentTimeMillis() + ".jpg");
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			startActivityForResult(camera, REQUEST_CAMERA);
			break;
		case R.id.tvPhoto:
			Intent gallery = new Intent(Intent.ACTION_PICK);
			gallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// EXTRA_ALLOW_MULTIPLE is only a request. The picker may still return one item, which
			// onActivityResult reads through getData.
			if (chooseMany) {
				gallery.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			}
			startActivityForResult(gallery, REQUEST_GALLERY);
			break;
		default:
			// tvCancel、pop_layout
			cancel();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK result, including the user backing out of the camera or picker, ends this
		// activity as canceled instead of leaving the chooser open.
		if (resultCode != RESULT_OK) {
			cancel();
			return;
		}
		switch (requestCode) {
		case REQUEST_CAMERA:
			// The camera reported OK, but the file is still checked so that the caller never
			// receives a path with no file behind it.
			if (cameraFile != null && cameraFile.exists()) {
				finishWithPath(cameraFile.getAbsolutePath());
			} else {
				cancel();
			}
			break;
		case REQUEST_GALLERY:
			ArrayList<Uri> uris = new ArrayList<Uri>();
			if (data != null) {
				// Multiple picks arrive in ClipData, while a single pick may come only through
				// getData, so both are read. If neither is present, uris stays empty and the
				// activity cancels below.
				ClipData clip = data.getClipData();
				if (clip != null) {
					for (int i = 0; i < clip.getItemCount(); i++) {
						uris.add(clip.getItemAt(i).getUri());
					}
				} else if (data.getData() != null) {
					uris.add(data.getData());
				}
			}
			// Caps how many files are copied: single mode always takes one, and multi mode takes
			// what is left of MAX_COUNT. If currentCount is already 5 or more, max is zero or
			// negative, nothing is copied, and the result is canceled.
			int max = chooseMany ? MAX_COUNT - currentCount : 1;
			long time = System.currentTimeMillis();
			ArrayList<String> paths = new ArrayList<String>();
			// The cap counts successful copies, not URIs, so a failed copy lets the next URI take
			// its place. All names share one timestamp and differ by index, as in <time>_0.jpg and
			// <time>_1.jpg.
			for (int i = 0; i < uris.size() && paths.size() < max; i++) {
				File file = newPhotoFile(time + "_" + i + ".jpg");
				if (copyToFile(uris.get(i), file)) {
					paths.add(file.getAbsolutePath());
				}
			}
			if (paths.isEmpty()) {
				cancel();
			} else if (chooseMany) {
				Intent result = new Intent();
				result.putStringArrayListExtra(RESULT_PATH_ARR, paths);
				setResult(RESULT_OK, result);
				finish();
			} else {
				finishWithPath(paths.get(0));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Ends with RESULT_OK and one path. When crop is set, the path becomes the new square file, or
	 * stays the original if cropSquare falls back.
	 */
	private void finishWithPath(String path) {
		if (crop) {
			path = cropSquare(path);
		}
		Intent result = new Intent();
		result.putExtra(RESULT_PATH, path);
		setResult(RESULT_OK, result);
		finish();
	}

	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/** 应用的图片目录下的新文件 */
	private File newPhotoFile(String name) {
		// getExternalFilesDir can return null when external storage is unavailable, so internal
		// storage is used instead. mkdirs makes sure the directory exists before a stream is
		// opened in it.
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = getFilesDir();
		}
		dir.mkdirs();
		return new File(dir, name);
	}

	/** 把相册返回的内容复制成本地文件 */
	private boolean copyToFile(Uri uri, File file) {
		// Returns true only after the whole stream has been copied. Any exception, such as an
		// unreadable URI, is logged and returns false, so the caller skips that item. Both streams
		// are closed in finally, and errors from close are ignored.
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 取中间的正方形并缩放到不超过CROP_SIZE，另存为JPEG；图片读不出时返回原路径
	 */
	private String cropSquare(String path) {
		// The first pass reads only the dimensions: with inJustDecodeBounds set, decodeFile fills
		// outWidth and outHeight without allocating pixels.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int side = Math.min(opts.outWidth, opts.outHeight);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		// Doubles the sample size while the halved side would still be at least CROP_SIZE, so the
		// decoded short side stays at or above 640. For example, with side 3000 the size goes 1,
		// then 2 (1500), then 4 (750), and stops because 3000/8 = 375 is below 640.
		while (side / (opts.inSampleSize * 2) >= CROP_SIZE) {
			opts.inSampleSize *= 2;
		}
		Bitmap src = BitmapFactory.decodeFile(path, opts);
		if (src == null) {
			return path;
		}
		// Takes the centered square of the decoded bitmap. For example, 750x1000 gives size 750 at
		// offset (0,125).
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - size) / 2, (src.getHeight() - size) / 2, size, size);
		// Scales down to CROP_SIZE but never up, so a 500-pixel square stays 500.
		int target = Math.min(size, CROP_SIZE);
		Bitmap scaled = Bitmap.createScaledBitmap(square, target, target, true);
		File out = newPhotoFile(System.currentTimeMillis() + "_crop.jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			// Saves as JPEG at quality 90. Success returns the new file, while a write failure
			// falls back to the uncropped path.
			scaled.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			return out.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return path;
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (Exception e) {
			}
		}
	}
}

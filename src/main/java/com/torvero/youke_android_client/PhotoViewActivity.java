/*
 * Shows a list of photos full screen in a ViewPager, one page per photo, opening at a chosen
 * index; tapping any page closes the screen. Callers go through the static startActivity, which
 * puts the list and index into the intent, and onCreate reads both back before handing the list to
 * the inner pager adapter. The adapter builds a new ImageView for each page it is asked for,
 * filled either from a local file through the shared ImageLoader or from a packaged drawable.
 */
package com.torvero.youke_android_client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.youke_android_client.model.IPhoto;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图：左右滑动浏览，点击图片关闭
 */
public class PhotoViewActivity extends BaseActivity {
	/**
	 * Keys shared by startActivity, which writes the extras, and onCreate, which reads them; both
	 * sides must use the same strings.
	 */
	private static final String EXTRA_PHOTOS = "photos";
	private static final String EXTRA_POSITION = "position";

	private ViewPager vPager;
	private List<IPhoto> photos;

	public static void startActivity(Activity activity, int position, List<IPhoto> photos) {
		Intent intent = new Intent(activity, PhotoViewActivity.class);
		// Copied into an ArrayList so the Serializable overload of putExtra applies whatever List
		// type the caller passed in.
		intent.putExtra(EXTRA_PHOTOS, new ArrayList<IPhoto>(photos));
		intent.putExtra(EXTRA_POSITION, position);
		activity.startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_view);
		vPager = (ViewPager) findViewById(R.id.vPager);

		photos = (List<IPhoto>) getIntent().getSerializableExtra(EXTRA_PHOTOS);
		vPager.setAdapter(new PhotoPagerAdapter());
		// Falls back to the first page when no position extra exists; it runs after setAdapter so
		// the pager already knows how many pages there are.
		vPager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
	}

	/**
	 * Each page object returned by instantiateItem is the ImageView itself, which is why
	 * isViewFromObject is an identity check and destroyItem can cast it back to a View.
	 */
	class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(PhotoViewActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			IPhoto photo = photos.get(position);
			if (TextUtils.isEmpty(photo.getPhotoPath())) {
				imageView.setImageResource(photo.getPhotoRes());
			} else {
				ImageLoader.getInstance().displayImage("file://" + photo.getPhotoPath(), imageView);
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}

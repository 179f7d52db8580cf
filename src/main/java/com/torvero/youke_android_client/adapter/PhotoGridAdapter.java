/*
 * Backs a grid of square photo cells kept in the adapter's own list, with an optional minus badge
 * on each file-backed photo. Callers change it through add, remove, setPhotoSize and setShowMinus,
 * and each of these calls notifyDataSetChanged so getView redraws the grid. getView loads a
 * file-backed item through the shared ImageLoader or shows the drawable of an item with no path,
 * then routes badge taps and cell taps to the two listeners with the item and its position.
 */
package com.torvero.youke_android_client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.model.IPhoto;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   :图片九宫格Adapter（带删除角标）
 * </pre>
 * A photo with a path is shown from the file; one without a path shows its drawable (the add cell).
 */
public class PhotoGridAdapter extends BaseAdapter {
	private Context context;
	private List<IPhoto> mList = new ArrayList<IPhoto>();
	/**
	 * Edge length in pixels, used as both width and height of every cell; it is 0 until
	 * setPhotoSize is called.
	 */
	private int photoSize;
	private boolean showMinus;
	private OnPhotoMunisClickListener onMinusClickListener;
	private OnPhotoClickListener onPhotoClickListener;

	public PhotoGridAdapter(Context context) {
		this.context = context;
	}

	/**
	 * @param columns 列数（由GridView的numColumns决定，这里只用边长）
	 * @param sizePx 每格的边长(px)
	 */
	public void setPhotoSize(int columns, int sizePx) {
		this.photoSize = sizePx;
		notifyDataSetChanged();
	}

	public void setShowMinus(boolean showMinus) {
		this.showMinus = showMinus;
		notifyDataSetChanged();
	}

	public void setOnMinusClickListener(OnPhotoMunisClickListener l) {
		this.onMinusClickListener = l;
	}

	public void setOnPhotoClickListener(OnPhotoClickListener l) {
		this.onPhotoClickListener = l;
	}

	public void add(IPhoto photo) {
		mList.add(photo);
		notifyDataSetChanged();
	}

	public void remove(int position) {
		mList.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list rather than a copy, so changes made through it bypass
	 * notifyDataSetChanged until something else triggers a redraw.
	 */
	public List<IPhoto> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so the id of every later item shifts down by one when remove
		// drops an earlier one.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_grid, parent, false);
		}
		// 正方形格子
		convertView.setLayoutParams(new AbsListView.LayoutParams(photoSize, photoSize));
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
		ImageView imageViewMinus = (ImageView) convertView.findViewById(R.id.imageViewMinus);
		final IPhoto item = mList.get(position);

		if (TextUtils.isEmpty(item.getPhotoPath())) {
			// Cancels any file load still pending on this reused ImageView so it cannot finish
			// later and replace the drawable; the badge is hidden because an item with no path is
			// not a removable photo.
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageResource(item.getPhotoRes());
			imageViewMinus.setVisibility(View.GONE);
		} else {
			ImageLoader.getInstance().displayImage("file://" + item.getPhotoPath(), imageView);
			imageViewMinus.setVisibility(showMinus ? View.VISIBLE : View.GONE);
		}

		// Both listeners are set again on each call and capture this call's item and position, so
		// a recycled cell reports the photo it shows now and not the one it showed before.
		imageViewMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMinusClickListener.onItemClick(item, position);
			}
		});
		// 点击整个格子
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPhotoClickListener.onItemClick(item, position);
			}
		});
		return convertView;
	}

	public interface OnPhotoMunisClickListener {
		void onItemClick(IPhoto item, int position);
	}

	public interface OnPhotoClickListener {
		void onItemClick(IPhoto item, int position);
	}
}

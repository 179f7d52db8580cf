/*
 * An activity for writing a reply that shows attachable photos in a grid backed by a
 * PhotoGridAdapter. The adapter's list holds real photos plus a placeholder tile with a null path
 * and the add_photo drawable, which the code keeps at the end. Tapping the placeholder starts
 * TakePhotoActivity for a result, and tapping a real photo opens PhotoViewActivity over the real
 * photos only. The minus-click listener and onActivityResult each remove or re-add the placeholder
 * after changing the list, so it reappears below the Constants.IMG_COUNT_MAX cap.
 */
package com.torvero.youke_android_client.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.GridView;

import com.torvero.youke_android_client.BaseActivity;
import com.torvero.youke_android_client.PhotoViewActivity;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.adapter.PhotoGridAdapter;
import com.torvero.youke_android_client.constants.Constants;
import com.torvero.youke_android_client.model.IPhoto;
import com.torvero.youke_android_client.ui.c.TakePhotoActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderReplayAty extends BaseActivity {
	
	

	/**
	 * Request code checked in onActivityResult to route the TakePhotoActivity result.
	 */
	public static final int REQUEST_PHOTO = 0x5A;
	
	private PhotoGridAdapter photoGridAdapter;
	private GridView gridView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replay_order);
		gridView = (GridView) findViewById(R.id.gridView);
		
		initActionBar("工单回复","发送");
		
		initData();
	}

	private void initData() {
		photoGridAdapter = new PhotoGridAdapter(this);
		float dp_5 = getResources().getDimension(R.dimen.db_5);
		// The size is 3*dp_5 + 6*dp_5, nine times db_5; for example, 90 px when db_5 resolves to
		// 10 px.
		photoGridAdapter.setPhotoSize(4, (int) (3*dp_5+dp_5*6));
		photoGridAdapter.setShowMinus(true);
		photoGridAdapter.setOnMinusClickListener(new PhotoGridAdapter.OnPhotoMunisClickListener() {
			
			@Override
			public void onItemClick(IPhoto item, int postion) {
				// When the grid was full there was no placeholder, so after a removal the last
				// item is a real photo and the add tile is appended again. If the list ends up
				// empty, nothing is added.
				photoGridAdapter.remove(postion);
				
				int count = photoGridAdapter.getCount();
				if (count>0) {
					IPhoto temp = (IPhoto) photoGridAdapter.getItem(count-1);
					if (!TextUtils.isEmpty(temp.getPhotoPath())) {
						photoGridAdapter.add(new Photo(null, R.drawable.add_photo));
					}
				}
				
			}
		});
		// A null path marks this item as the add tile in both click listeners.
		photoGridAdapter.add(new Photo(null, R.drawable.add_photo));
		photoGridAdapter.setOnPhotoClickListener(new PhotoGridAdapter.OnPhotoClickListener() {
			
			@Override
			public void onItemClick(IPhoto item, int postion) {
				// An item with a path is a real photo; otherwise the add tile was tapped.
				if (!TextUtils.isEmpty(item.getPhotoPath())) {
					// A copy is made so that dropping the placeholder below does not change the
					// adapter's own list.
					List<IPhoto> imgs = new ArrayList<IPhoto>(photoGridAdapter.getList());
					if (imgs!=null && imgs.size()>0) {
						IPhoto iPhoto = imgs.get(imgs.size()-1);
						if (TextUtils.isEmpty(iPhoto.getPhotoPath())) {
							imgs.remove(imgs.size()-1);
						}
						// The placeholder is only removed from the end, so postion still indexes
						// the same photo in imgs.
						PhotoViewActivity.startActivity(OrderReplayAty.this, postion, imgs);
					}
				} else {
					Intent intent = new Intent(OrderReplayAty.this, TakePhotoActivity.class);
					intent.putExtra("is_choose_many", true);
					// This is the number of real photos, excluding the trailing placeholder; for
					// example, 3 photos plus the tile passes 3.
					intent.putExtra("choose_many_current_count", photoGridAdapter.getCount()-1);
					startActivityForResult(intent, REQUEST_PHOTO);
				}
			}
		});
		gridView.setAdapter(photoGridAdapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PHOTO://照相、多选
				if (data != null) {
					// Single-photo result: the trailing placeholder is replaced by the photo. The
					// tile is re-added if the count before, which included the tile, was under the
					// cap; with a cap of 9, a count of 9 (8 photos plus the tile) gives 9 photos
					// and no tile.
					String dataPath = TakePhotoActivity.getDataPath(data);
					if (dataPath != null) {
						int count = photoGridAdapter.getCount();
						photoGridAdapter.remove(count-1);
						photoGridAdapter.add(new Photo(dataPath, 0));
						if (count<Constants.IMG_COUNT_MAX) {
							photoGridAdapter.add(new Photo(null, R.drawable.add_photo));
						}
					}
					
					// Multi-select result: the same replacement happens, but the cap is checked
					// against the count after adding. Both branches run if the Intent carries both
					// extras.
					ArrayList<String> pathArr = TakePhotoActivity.getDataPathArr(data);
					if (pathArr != null && pathArr.size()>0) {
						int count = photoGridAdapter.getCount();
						photoGridAdapter.remove(count-1);
						for (String path : pathArr) {
							photoGridAdapter.add(new Photo(path, 0));
						}
						if (photoGridAdapter.getCount()<Constants.IMG_COUNT_MAX) {
							photoGridAdapter.add(new Photo(null, R.drawable.add_photo));
						}
					}
				}
				break;

			default:
				break;
			}
		}
	}
	
	
	/**
	 * A grid item holds either a file path for a chosen photo or, with a null path, a drawable
	 * resource for the add tile.
	 */
	class Photo implements IPhoto {
		private static final long serialVersionUID = 1L;
		
		String path;
		int res;
		
		public Photo(String path, int res) {
			this.path = path;
			this.res = res;
		}

		@Override
		public String getPhotoPath() {
			return path;
		}

		@Override
		public int getPhotoRes() {
			return res;
		}
		
	}

	
	
	
	
}

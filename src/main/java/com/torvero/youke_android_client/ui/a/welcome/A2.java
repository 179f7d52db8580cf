/*
 * Shows a three-page first-run guide in a ViewPager. When the user taps the image on the last
 * page, it records that the guide has been seen and moves on to the login screen. onCreate fills
 * pages with the page layouts before initView runs; initView inflates one view and one indicator
 * image per entry and hands the views to the pager adapter. Page changes come back through
 * onPageSelected, which updates the indicator backgrounds and sets up the exit tap on page index
 * 2. Exiting writes First=false to the preferences from SharedConfig, starts B1_LoginAty with a
 * slide transition and finishes this activity.
 */
package com.torvero.youke_android_client.ui.a.welcome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torvero.youke_android_client.BaseActivity;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.ui.b.B1_LoginAty;

import java.util.ArrayList;

public class A2 extends BaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {
	private Button startButton;
	
	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	private ImageView iv_launcher_3;
	private LinearLayout indicatorLayout;
	private Context context;
	private RelativeLayout rl_layout ;

	/**
	 * Parallel to views and pages: index i holds the indicator for page i, so all three arrays
	 * have pages.length entries.
	 */
	private ImageView indicators[] = null;
 	private ArrayList<View> views;
	private int[] pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		setContentView(R.layout.activity_a2_guide);
 		context = this;
 		new CreateShut(this);
		
 		// Must be set before initView, which sizes views and indicators from this array.
 		pages = new int[] { R.layout.view_a2_guide1,
 				R.layout.view_a2_guide2, R.layout.view_a2_guide3 };
 		
 		initView() ;
	}
	
	
	
 
	/**
	 * Decodes a drawable scaled down by a whole-number factor so its height lands near 320 px. The
	 * first pass with inJustDecodeBounds only fills outHeight. The factor is outHeight / 320
	 * truncated, and never less than 1. For example, a 1280 px tall image gives 4, while a 300 px
	 * image gives 0, raised to 1, and decodes at full size.
	 */
	public Bitmap lessenUriImage(int imgId){  
	    BitmapFactory.Options options = new BitmapFactory.Options();  
	    options.inJustDecodeBounds = true;  
	    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imgId, options);  
         
	    options.inJustDecodeBounds = false;  
	    int hh = 320;
	    int be = (int)(options.outHeight / (float)hh);  
	    if (be <= 0)  
	        be = 1 ;  
	    options.inSampleSize = be;  
	    bitmap = BitmapFactory.decodeResource(getResources(), imgId, options);  
	    int w = bitmap.getWidth();
	    int h = bitmap.getHeight();
	    System.out.println(w+" "+h);
	    return bitmap ;   
	} 
	private void initView() {
		rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
		viewPager = (ViewPager) findViewById(R.id.viewpage);
		views = new ArrayList<View>();
		indicators = new ImageView[pages.length];

		for (int i = 0; i < pages.length; i++) {
			final View view  = LayoutInflater.from(this).inflate(pages[i], null);
			views.add(view);

			indicators[i] = new ImageView(this.context);
 			indicators[i].setBackgroundResource(R.drawable.a2_guide_indicators_default);
			// The first indicator starts highlighted, matching the pager's initial item 0.
			if(i==0)indicators[i].setBackgroundResource(R.drawable.a2_guide_indicators_now);  ;

		}
	 
		pagerAdapter = new BasePagerAdapter(views);
		viewPager.setAdapter(pagerAdapter);

		viewPager.setOnPageChangeListener(this);
		
		if(viewPager.getCurrentItem()==2){  
 			viewPager.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View v) {  
          	  SharedConfig config = new SharedConfig(A2.this) ;
          	  SharedPreferences preferences = config.GetConfig();
          	  SharedPreferences.Editor editor = preferences.edit();
          	  editor.putBoolean("First", false);
          	  editor.commit();
      		Intent intent = new Intent(A2.this, B1_LoginAty.class);
      		startActivity(intent);
      		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
              finish(); 
                } 
   		});
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < indicators.length; i++) {
			indicators[position].setBackgroundResource(R.drawable.a2_guide_indicators_now);
 			if (position != i) {
				indicators[i].setBackgroundResource(R.drawable.a2_guide_indicators_default);
			}
		}
		// Index 2 is the last of the three pages. Its image gets a new exit listener each time
		// that page is selected, replacing any earlier one.
		if(position==2){
			iv_launcher_3 = (ImageView) views.get(2).findViewById(R.id.iv_launcher_3);
			iv_launcher_3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		        	  SharedConfig config = new SharedConfig(A2.this) ;
		        	  SharedPreferences preferences = config.GetConfig();
		        	  SharedPreferences.Editor editor = preferences.edit();
		        	  editor.putBoolean("First", false);
		        	  editor.commit();
		        	  
					Intent intent = new Intent(A2.this, B1_LoginAty.class);
					startActivity(intent);
					 overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			         finish(); 
				}
 			});
		}
	}

}

/*
 * Shows one work order in a pager of two fragments, switched by a two-segment radio group, with
 * the order number from the launching intent in the title. onCreate fills the fragment list before
 * attaching the adapter, because the adapter reads that list for its count and its pages. Each
 * segment change restyles both buttons, sets the page and starts a two-stage 3D flip.
 * applyRotation turns the pager away, DisplayNextView waits for that half to end and posts
 * SwapViews, and SwapViews sets the page again and turns the pager back to face the user.
 */
package com.torvero.youke_android_client.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torvero.youke_android_client.BaseActivity;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.util.Util_Rotate3DAnimation;
import com.torvero.youke_android_client.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailAty extends BaseActivity implements View.OnClickListener{
	
	private RadioGroup rg_group;
	private RadioButton rb_attr;
	private RadioButton rb_replay;
	private ViewPager view_pager;
	private ImageView iv_replay;
	
	/**
	 * Backs the pager. Index 0 is OrderReplayFragment and index 1 is OrderAttrFragment, in the
	 * order initFragment adds them.
	 */
	private List<Fragment> fragments   = new ArrayList<Fragment>();
	private OrderReplayFragment orfFragment= new OrderReplayFragment();
	private OrderAttrFragment oafFragment=new OrderAttrFragment();
	private String order_no;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		order_no=getIntent().getStringExtra("order_no");
		// A missing extra gives null, which string concatenation prints as "null" in the title.
		initActionBar("#"+order_no+"工单详情");
		initView();
		initFragment();
		iv_replay.setOnClickListener(this);
		FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
		view_pager.setAdapter(adapter);
		view_pager.setCurrentItem(0);
		rg_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_order_attr:
					rb_attr.setBackgroundResource(R.drawable.segment_right_blue);;
					rb_attr.setTextColor(getResources().getColor(R.color.app_backgroud_white));
					rb_replay.setBackgroundResource(R.drawable.segment_left_white);;
					rb_replay.setTextColor(getResources().getColor(R.color.tab_bar_switch_color));
					view_pager.setCurrentItem(0);
					// The first segment flips to -90 with zheng false, and the second flips to 90
					// with zheng true. That flag decides which page SwapViews shows at the end.
					applyRotation(false,0,-90);
					break;
				case R.id.rb_order_replay:
					rb_attr.setBackgroundResource(R.drawable.segment_right_white);;
					rb_attr.setTextColor(getResources().getColor(R.color.tab_bar_switch_color));
					rb_replay.setBackgroundResource(R.drawable.segment_left_blue);
					rb_replay.setTextColor(getResources().getColor(R.color.app_backgroud_white));
					view_pager.setCurrentItem(1);
					applyRotation(true,0,90);
					break;
				default:
					break;
				}
			}
		});
	}

	private void initView() {
		view_pager=(ViewPager) findViewById(R.id.view_pager);
		rb_attr=(RadioButton) findViewById(R.id.rb_order_attr);
		rb_replay=(RadioButton) findViewById(R.id.rb_order_replay);
		iv_replay=(ImageView) findViewById(R.id.iv_replay);
		rg_group=(RadioGroup) findViewById(R.id.rg_group);
	}
	
   private void initFragment() {
		fragments.add(orfFragment);
		fragments.add(oafFragment);
	}
   
   public void applyRotation( boolean zheng,float start, float end) {

       // Find the center of the container
	    final float centerX = view_pager.getWidth() / 2.0f;
	    final float centerY = view_pager.getHeight() / 2.0f;
	    final Util_Rotate3DAnimation  rotation = new Util_Rotate3DAnimation(start, end, centerX, centerY, 310.0f, true);

	    rotation.setDuration(120L);
	    // Keeps the last frame, so the pager stays turned away until SwapViews starts the return
	    // half.
	    rotation.setFillAfter(true);
	    rotation.setInterpolator(new AccelerateInterpolator());
	    // The listener carries zheng over to the second half. Each half lasts 120 ms, so a full
	    // flip takes 240 ms.
	    rotation.setAnimationListener(new DisplayNextView(zheng));

	    view_pager.startAnimation(rotation);
    }

    /**
     * An inner class, so it can read the activity's fragments list. It hands back the same
     * fragment instances on every call instead of creating new ones.
     */
    class FragmentAdapter extends FragmentPagerAdapter{

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_replay:
			// The replay icon opens OrderReplayAty with no extras.
			startActivity(new Intent(this,OrderReplayAty.class));
			break;
		
		}
	}
    
	private final class DisplayNextView implements Animation.AnimationListener {
	    private final boolean mPosition;

	    private DisplayNextView(boolean zheng) {
	        mPosition = zheng;
	    }

	    public void onAnimationStart(Animation animation) {
	    }

	    public void onAnimationEnd(Animation animation) {
	        // Posting to the pager's queue starts the return half after this end callback has
	        // finished, not inside it.
	        view_pager.post(new SwapViews(mPosition));
	    }

	    public void onAnimationRepeat(Animation animation) {
	    }
	}
	
	private final class SwapViews implements Runnable {
	    private final boolean mPosition;

	    public SwapViews(boolean position) {
	        mPosition = position;
	    }

	    public void run() {
	        // The centre is measured again, so a size change during the first half is picked up.
	        final float centerX = view_pager.getWidth() / 2.0f;
	        final float centerY = view_pager.getHeight() / 2.0f;
	        Util_Rotate3DAnimation rotation;

	        // With true, page 0 is shown and the rotation starts from -90. With false, page 1 is
	        // shown and it starts from 90. Both end at 0, facing the user.
	        if (mPosition) {
	            rotation = new Util_Rotate3DAnimation(-90, 0, centerX, centerY, 310.0f, false);
	            view_pager.setCurrentItem(0);
	        } else {
	            rotation = new Util_Rotate3DAnimation(90, 0, centerX, centerY, 310.0f, false);
	            view_pager.setCurrentItem(1);
	        }

	        rotation.setDuration(120L);
	        rotation.setFillAfter(true);
	        rotation.setInterpolator(new DecelerateInterpolator());

	        view_pager.startAnimation(rotation);
	    }
	}

}

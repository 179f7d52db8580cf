/*
 * Builds each row of a private-message conversation list from a list of ChatUserBean. getView
 * inflates a row, shows the sender's name, avatar, online icon, time, unread badge and a one-line
 * preview of the last message. A long press opens a dialog whose delete button marks the
 * conversation in the local DAO. The same button lowers the shared unread counters on MainActivity
 * and B2_MessageListAty and drops the row. A tap opens ActivityChat when logged in, otherwise the
 * login screen.
 */
package com.torvero.youke_android_client.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvotor.xmpp.ActivityChat;
import com.norvotor.xmpp.dao.ChatUserBean;
import com.norvotor.xmpp.dao.impl.ChatUserListDaoImpl;
import com.torvero.android.yst.ui.chat.chatcs.FaceImageUtils;
import com.torvero.youke_android_client.BaseActivity;
import com.torvero.youke_android_client.MainActivity;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.ui.b.B1_LoginAty;
import com.torvero.youke_android_client.ui.b.B2_MessageListAty;
import com.torvero.youke_android_client.util.DateUtils;
import com.torvero.youke_android_client.util.DeviceUtil;
import com.torvero.youke_android_client.util.ImageLoaderConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <pre>
 *     desc   :私信列表Adapter
 * </pre>
 */

public class MessageAdapter extends BaseAdapter {
	/**
	 * Replaced by the constructor argument, so the adapter reads and edits the caller's list
	 * itself rather than a private copy.
	 */
	private List<ChatUserBean> mData = new ArrayList<ChatUserBean>();
	private Context context;

	/**
	 * Keeps the list reference, so setData and addData below also change the list the caller
	 * passed in.
	 */
	public MessageAdapter(List<ChatUserBean> mData,Context context) {
		this.mData = mData;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Empties and refills the shared list in place; neither this nor addData calls
	 * notifyDataSetChanged, so the caller must do it for the rows to redraw.
	 */
	public void setData(List<ChatUserBean> data) {
		this.mData.clear();
		this.mData.addAll(data);
	}
	public void addData(List<ChatUserBean> data) {
		this.mData.addAll(data);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so each row gets new
		// views and new listeners.
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_msg_list,null);
		ImageView iv_header = (ImageView) itemView.findViewById(R.id.iv_header);
		final TextView tv_no_read_count = (TextView) itemView.findViewById(R.id.tv_noread_count);
		final TextView tv_name = (TextView) itemView.findViewById(R.id.tv_name);
		final TextView tv_content = (TextView) itemView.findViewById(R.id.tv_content);
		TextView tv_time = (TextView) itemView.findViewById(R.id.tv_time);
		RelativeLayout rl_content = (RelativeLayout) itemView.findViewById(R.id.rl_content);
		LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.ll_item_layout);
		final ImageView iv_status = (ImageView) itemView.findViewById(R.id.iv_status);
		// Captured final so the delete and click listeners below use this row's conversation.
		final ChatUserBean item = mData.get(position);
		
		// Returning true from the long-click handler consumes the press, so the row's ordinary
		// click does not also fire.
		rl_content.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				LinearLayout.LayoutParams params;
				View view = LayoutInflater.from(context).inflate(R.layout.layout_delete_msg_dialog, null);
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(view);
				dialog.show();
				
				final TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
				// Makes the delete button as wide as the screen, with height fitted to its text.
				params = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(DeviceUtil.getScreenWidth(context),
						LinearLayout.LayoutParams.WRAP_CONTENT));
				tv_delete.setLayoutParams(params);
				
				tv_delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ChatUserListDaoImpl daoImpl = new ChatUserListDaoImpl(context);
						// Marks this conversation's uid in the local chat-user store; the row is
						// then removed from memory below.
						daoImpl.updateDelState(item.uid, 1, 0);
						
						// Lowers the global unread badge by this row's count only when the badge
						// text is non-empty and not "0". For example, a badge of "5" and msgCnt 2
						// leaves "3", and the static B2_MessageListAty.noReadCount drops by 2 as
						// well.
						if(!TextUtils.isEmpty(MainActivity.tv_no_read_count.getText().toString())){
							String noReadCountStr = MainActivity.tv_no_read_count.getText().toString();
								if(!"0".equals(noReadCountStr)){
									int noReadCount = Integer.parseInt(noReadCountStr) - item.msgCnt;
									B2_MessageListAty.noReadCount = B2_MessageListAty.noReadCount - item.msgCnt;
									// When the subtraction reaches zero the badge is hidden; its
									// text is still set to "0" on the next line.
									if(noReadCount == 0){
										MainActivity.tv_no_read_count.setVisibility(View.GONE);
									}
									MainActivity.tv_no_read_count.setText(noReadCount+"");
							}
						}
						
						mData.remove(position);
						// When the last row goes, the list screen is told through its static
						// updateView(true).
						if(mData.size() == 0){
							B2_MessageListAty.updateView(true);
						}
						notifyDataSetChanged();
						dialog.dismiss();
					}
				});
				
				return true;
			}
		});
		
		// Renders the message with face images first; the chain below then overwrites this text in
		// every branch.
		Spannable span = FaceImageUtils.getImageFromSDCARD(context,
				item.sendMsg);
		tv_content.setText(span, TextView.BufferType.SPANNABLE);
		
		// Checks for message-type markers in a fixed order: image, audio, video, goods, order. The
		// first match replaces the preview with a short bracketed label.
		if(item.sendMsg.contains("\"image\":{")){
			tv_content.setText("[图片]");
		}else if(item.sendMsg.contains("\"audio\":{")){
			tv_content.setText("[语音]");
		}else if(item.sendMsg.contains("\"video\":{")){
			tv_content.setText("[视频]");
		}else if(item.sendMsg.contains("\"type\":\"goods\"")){
			tv_content.setText("[商品]");
		}else if(item.sendMsg.contains("\"type\":\"order\"")){
			tv_content.setText("[订单]");
		}else if(item.sendMsg.indexOf("[") == -1){
			tv_content.setText(item.sendMsg);
		}else{
			tv_content.setText(FaceImageUtils.getImageFromSDCARD(context, item.sendMsg));
		}
		tv_name.setText(item.sendUName);
		ImageLoader.getInstance().displayImage(item.sendUImg, iv_header,ImageLoaderConfig.options);
		// Any value other than "0", including an empty string, shows the online icon; a null
		// online value would throw here.
		if(item.online.equals("0")){
			iv_status.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_offline));
		}else{
			iv_status.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_online));
		}
		try {
			// A 13-digit value is read as epoch milliseconds and formatted by DateUtils. Any other
			// length is shown raw. A parse failure is swallowed and leaves the layout's default
			// time text.
			if(item.sendDate.length() == 13){
				tv_time.setText(DateUtils.getTimestampString(new Date(Long.parseLong(item.sendDate)),context));
			}else{
				tv_time.setText(item.sendDate);
			}
		} catch (Exception e) {

		}
		
        // A count of 0 hides the per-row badge; any other value, including a negative one, is
        // shown as a number.
        if(item.msgCnt == 0){
        	tv_no_read_count.setVisibility(View.GONE);
        }else{
        	tv_no_read_count.setVisibility(View.VISIBLE);
        	tv_no_read_count.setText(item.msgCnt+"");
        }
        
        
        rl_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 /** 处理登录逻辑 */
		        if (BaseActivity.isLoginForContext()) {
		        	Intent intent = new Intent(context, ActivityChat.class);
			        intent.putExtra("name", mData.get(position).sendUName);
					intent.putExtra("img", mData.get(position).sendUImg);
					// The peer uid is passed under both the "touid" and "no" keys.
					intent.putExtra("touid",mData.get(position).uid);
					intent.putExtra("no", mData.get(position).uid);
					context.startActivity(intent);
		      } else {
		            Toast.makeText(context, "请先登录...", Toast.LENGTH_SHORT).show();
		             context.startActivity(new Intent(context, B1_LoginAty.class));
             }
			}
		});
		return itemView;
	}

    /**
     * A 4x5 colour matrix laid out row by row, with the fifth column added as an offset. This one
     * keeps each colour channel and subtracts 25 from red, green and blue, leaving alpha
     * unchanged.
     */
    public static final float[] BT_SELECTED=new float[]{
        1,0,0,0,-25,
        0,1,0,0,-25,
        0,0,1,0,-25,
        0,0,0,1,0};
 
    /**
     * Each of red, green and blue becomes 0.2R + 0.5G + 0.1B + 40.8, so all three come out equal;
     * alpha is kept.
     */
    public static final float[] colormatrix_huajiu=new float[]{
        0.2f,0.5f,0.1f,0,40.8f,
        0.2f,0.5f,0.1f,0,40.8f,
        0.2f,0.5f,0.1f,0,40.8f,
        0,0,0,1,0};
 
    /**
     * Subtracts 66.6 from every colour channel after scaling green by 1.1; alpha is kept.
     */
    public static final float[] colormatrix_yese=new float[]{
        1.0f,0,0,0,-66.6f,
        0,1.1f,0,0,-66.6f,
        0,0,1.0f,0,-66.6f,
        0,0,0,1.0f,0};
 
    /**
     * Sets red, green and blue to the same 0.8R + 1.6G + 0.2B − 163.9, with alpha kept.
     */
    public static final float[] colormatrix_heibai=new float[]{
        0.8f,1.6f,0.2f,0,-163.9f,
        0.8f,1.6f,0.2f,0,-163.9f,
        0.8f,1.6f,0.2f,0,-163.9f,
        0,0,0,1.0f,0};
 
}

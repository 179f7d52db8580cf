/*
 * Lists the user's one-to-one conversations from YoukeApi.getMyMessageDataList and opens
 * ActivityChat for a tapped row. mList is the single data source: onResume replaces its contents,
 * the inner adapter reads rows from it, and the click listener indexes it by position, so all
 * three stay aligned. Rows reuse recycled views through an AdaWrap tag.
 */
package com.torvero.android.yst.ui.users;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvotor.xmpp.ActivityChat;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.android.yst.YoukeApi;
import com.torvero.android.yst.ui.base.BaseActivity;
import com.torvero.yst.dao.ChatUserListDao;
import com.torvero.yst.dao.beans.ChatUserListBean;
import com.torvero.yst.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 点对点会话列表：名字、头像、最后一条消息、未读数；点一行进入与该用户的聊天
 */
public class ActivityChatList extends BaseActivity {

	/**
	 * Only page 1 is requested, with this size, on each resume.
	 */
	static final int PAGE_SIZE = 20;

	ListView mListView;
	ChatListAdapter mAdapter;
	List<ChatUserListBean> mList = new ArrayList<ChatUserListBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtils.getLayoutId(this, "yst_activity_serviceusers"));
		initViews();
	}

	@Override
	protected void initViews() {
		super.initViews();
		mListView = (ListView) findViewById(getId("yst_listView"));
		mAdapter = new ChatListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mList directly, because the adapter's rows are mList in the
				// same order.
				openChat(mList.get(position));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从聊天回来时未读数、最后消息都可能变了：重读
		YoukeApi.getInstance(this).getMyMessageDataList(1, PAGE_SIZE, new ChatUserListDao.IUserMessageList() {
			@Override
			public void exec(boolean isOk, List<ChatUserListBean> list) {
				// On failure the previous list stays on screen unchanged.
				if (!isOk) {
					return;
				}
				// The contents are replaced rather than the field reassigned, because the adapter
				// reads this same mList object.
				mList.clear();
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	protected void openChat(ChatUserListBean info) {
		Intent intent = new Intent(this, ActivityChat.class);
		// The peer's openfireId goes out under both sendUserId and no, and opId goes out under
		// touid.
		intent.putExtra("sendUserId", info.openfireId);
		intent.putExtra("no", info.openfireId);
		intent.putExtra("name", info.name);
		intent.putExtra("img", info.userPhoto);
		intent.putExtra("tell", info.tell);
		intent.putExtra("online", "0");//0表示离线，1表示在线
		intent.putExtra("1", "1");//是否是点对点聊天
		intent.putExtra("touid", info.opId);
		startActivity(intent);
	}

	class ChatListAdapter extends BaseAdapter {
		Context context;
		LayoutInflater mInflater;

		ChatListAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public ChatUserListBean getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AdaWrap w;
			if (convertView == null) {
				// Inflated with attachToRoot false so the ListView adds the row itself, while the
				// parent still supplies layout params.
				convertView = mInflater.inflate(ResUtils.getLayoutId(context, "yst_activity_serviceusers_item"), parent, false);
				w = new AdaWrap();
				w.iv_header = (ImageView) convertView.findViewById(getId("iv_header"));
				w.tv_name = (TextView) convertView.findViewById(getId("tv_name"));
				w.tv_content = (TextView) convertView.findViewById(getId("tv_content"));
				w.tv_noread_count = (TextView) convertView.findViewById(getId("tv_noread_count"));
				// Keeps the drawable the row layout starts with, so a recycled row can be reset to
				// it when a user has no photo.
				w.defaultHeader = w.iv_header.getDrawable();
				convertView.setTag(w);
			} else {
				w = (AdaWrap) convertView.getTag();
			}
			ChatUserListBean info = getItem(position);
			w.tv_name.setText(info.name);
			w.tv_content.setText(info.lastMsg);
			if (info.msgCnt > 0) {
				w.tv_noread_count.setVisibility(View.VISIBLE);
				// A zero or negative count hides the badge, so a recycled row does not keep an old
				// count.
				w.tv_noread_count.setText(info.msgCnt + "");
			} else {
				w.tv_noread_count.setVisibility(View.GONE);
			}
			if (ActivityChatList.this.isEmpty(info.userPhoto)) {
				// Cancelling first stops a still-pending load for an earlier user of this recycled
				// view from replacing the default avatar.
				ImageLoader.getInstance().cancelDisplayTask(w.iv_header);
				w.iv_header.setImageDrawable(w.defaultHeader);
			} else {
				ImageLoader.getInstance().displayImage(info.userPhoto, w.iv_header);
			}
			return convertView;
		}
	}

	/**
	 * Per-row holder kept in the row view's tag, so the findViewById lookups run once per inflated
	 * row and not on every getView.
	 */
	static class AdaWrap {
		ImageView iv_header;
		TextView tv_name, tv_content, tv_noread_count;
		Drawable defaultHeader;
	}
}

/*
 * Shows chat conversations stored in a local database, merges in the list from the server, and
 * keeps the unread badge in MainActivity in step. On creation and on each resume, initDao builds
 * the DAO, the adapter and the message listener once the user is logged in, and reload then reads
 * up to 100 conversations plus the unread total. Creation and pull-to-refresh fetch the server
 * list, pass each entry to the DAO and reload. Incoming chat and presence messages are posted to
 * the main looper and handled only while the fragment that registered them is the one held in
 * instance.
 */
package com.torvero.youke_android_client.ui.b;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvotor.xmpp.dao.ChatUserBean;
import com.norvotor.xmpp.dao.impl.ChatUserListDaoImpl;
import com.rennevan.applib.swipe.SwipeRefreshLayout;
import com.torvero.android.yst.YoukeApi;
import com.torvero.framework.net.NetResponse;
import com.torvero.framework.net.RequestCallBack;
import com.torvero.youke_android_client.BaseActivity;
import com.torvero.youke_android_client.MainActivity;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.adapter.MessageAdapter;
import com.torvero.youke_android_client.model.LoginInfo;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.listener.NotiListener;
import com.torvero.yst.xmpp.ChatProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表（首页第一页）：本地会话列表 + 服务器同步 + 新消息未读数
 */
public class B2_MessageListAty extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	/** 未读消息总数 */
	public static int noReadCount = 0;
	/** 当前显示的实例，供updateView和消息监听使用 */
	private static B2_MessageListAty instance;

	private SwipeRefreshLayout refreshLayout;
	private ListView lv_container;
	private TextView tv_no_data;

	private BaseActivity baseAty;
	private ChatUserListDaoImpl dao;
	private MessageAdapter adapter;
	private List<ChatUserBean> mData = new ArrayList<ChatUserBean>();
	/**
	 * Login name and company id copied from the XMPP login info in initDao, then used for the
	 * server request and for the unread total.
	 */
	private String opid, comid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_b2_msg_list, container, false);
		instance = this;
		baseAty = (BaseActivity) getActivity();

		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
		lv_container = (ListView) view.findViewById(R.id.lv_container);
		tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColor(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		refreshLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);

		// Without a login no DAO or adapter is built, so only the empty view is shown.
		if (initDao()) {
			reload();
			loadNetData();
		} else {
			updateView(true);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从聊天页返回时未读数和最后一条消息已改变
		if (initDao()) {
			reload();
		}
	}

	/**
	 * 已登录时建立DAO和Adapter（未登录时不建：ChatUserListDaoImpl会提示并打开登录页）
	 * @return 是否已登录
	 */
	private boolean initDao() {
		// Once built, the DAO is reused, so the adapter and the message listener are created at
		// most once for each fragment object.
		if (dao != null) {
			return true;
		}
		if (!BaseActivity.isLoginForContext()) {
			return false;
		}
		LoginInfo info = baseAty.getXmppInfo();
		opid = info.loginname;
		comid = info.comid;
		dao = new ChatUserListDaoImpl(baseAty);
		// context必须是Activity（MessageAdapter用它建DAO和显示表情）
		adapter = new MessageAdapter(mData, baseAty);
		lv_container.setAdapter(adapter);
		addMessageListener();
		return true;
	}

	/** 从服务器同步会话列表，存入本地后刷新 */
	private void loadNetData() {
		baseAty.serverDao.getMsgList(opid, System.currentTimeMillis() + "", comid, "1",
				new RequestCallBack<List<ChatUserBean>>() {
					@Override
					public void start() {
					}

					@Override
					public void finish(NetResponse<List<ChatUserBean>> result) {
						// The spinner is stopped whether or not the request succeeded; on failure
						// or null content the local list stays as it was and no reload happens.
						if (refreshLayout.isRefreshing()) {
							refreshLayout.setRefreshing(false);
						}
						if (result.netMsg.success && result.content != null) {
							for (ChatUserBean bean : result.content) {
								// All returned conversations go to the DAO before a single reload,
								// so the list redraws once per response instead of once per entry.
								dao.analyseInfo(bean);
							}
							reload();
						}
					}
				});
	}

	/** 从本地数据库重新读取会话列表，更新列表、空视图和未读数 */
	private void reload() {
		// Reads at most 100 conversations, first page; the empty check then uses mData, the list
		// the adapter was created with.
		adapter.setData(dao.loadData(100, 1));
		adapter.notifyDataSetChanged();
		updateView(mData.isEmpty());

		// The badge shows the count and is hidden at zero; for example 3 unread messages show "3",
		// while 0 hides it.
		noReadCount = dao.getTotalNoReadCount(opid);
		MainActivity.tv_no_read_count.setText(noReadCount + "");
		MainActivity.tv_no_read_count.setVisibility(noReadCount > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 列表为空时显示"暂无消息"
	 */
	public static void updateView(boolean isEmpty) {
		// Returns without effect before the first onCreateView, when there are no views to change.
		if (instance == null) {
			return;
		}
		instance.tv_no_data.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		instance.lv_container.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onRefresh() {
		if (initDao()) {
			loadNetData();
		} else {
			// Without a login there is nothing to fetch, so the spinner is stopped at once.
			refreshLayout.setRefreshing(false);
		}
	}

	/** 收到单聊消息：更新会话的最后一条消息，聊天页没打开时未读数加1 */
	private void onNewMsg(String sendUser, String msgId, String msgBody) {
		// 正在输入的预览、命令和渠道埋点消息不计入（与ActivityChat相同）
		if (msgId.startsWith("_")
				|| (msgBody.startsWith("<") && msgBody.endsWith(">"))
				|| ChatProtocol.isHideProtocol(msgBody)
				|| msgBody.contains("{\"data\"")
				|| msgBody.contains("{\"position\"")
				|| msgBody.contains("{\"p\":")
				|| msgBody.contains("\"data\":[")
				|| msgBody.contains("{\"lat\":")) {
			return;
		}
		// A sender equal to the open chat's notification id counts as read: an existing
		// conversation keeps its unread count, and a new one is inserted with 0 unread instead of
		// 1.
		boolean chatOpen = sendUser.equals(NotiListener.mChatNotiID);
		String now = System.currentTimeMillis() + "";
		if (dao.existsUser(sendUser)) {
			if (!chatOpen) {
				dao.incNum(sendUser, msgBody);
			}
			// 同时恢复已删除的会话
			dao.updateNewMsg(sendUser, msgBody, now);
		} else {
			dao.insertNewUser(sendUser, msgBody, now, chatOpen ? 0 : 1);
		}
		// Reloads after every counted message, so the list order, the last message and the badge
		// all update together.
		reload();
	}

	/** 好友上线/下线 */
	private void onOnlineMsg(String sendUser, String msgBody) {
		// Any other body is ignored and triggers no reload.
		if (ChatProtocol.CHAT_PRO_ONLINE.equals(msgBody)) {
			dao.setOnlineState(sendUser, "1");
			reload();
		} else if (ChatProtocol.CHAT_PRO_OFFLINE.equals(msgBody)) {
			dao.setOnlineState(sendUser, "0");
			reload();
		}
	}

	/** ListenerManager不能单独移除一个监听：旧实例的监听留着，只有当前实例处理 */
	private void addMessageListener() {
		final B2_MessageListAty self = this;
		// Posting to the main looper means onNewMsg, onOnlineMsg and reload touch the views and
		// the DAO on the UI thread, whatever thread the library calls back on.
		final Handler handler = new Handler(Looper.getMainLooper());
		YoukeApi.getInstance(baseAty).addMessageListener(new BaseApi.MessageListener() {
			@Override
			public void onSingleChatMsg(final String sendUser, String sendMD5Id, final String msgId,
					final String msgBody, String msgDate, String fullMsg) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked when the runnable runs, not when it is posted, so a message
						// queued just before a newer fragment takes over is dropped.
						if (instance == self) {
							onNewMsg(sendUser, msgId, msgBody);
						}
					}
				});
			}

			@Override
			public void onOtherMsg(String type, final String sendUser, String msgId,
					final String msgBody, String msgDate, String fullMsg) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (instance == self) {
							onOnlineMsg(sendUser, msgBody);
						}
					}
				});
			}

			// Group messages and send failures do not change this list.
			@Override
			public void onGroupChatMsg(String sendUser, String groupId, String msgId,
					String msgBody, String msgDate, String fullMsg) {
			}

			@Override
			public void onFailed(String msgId, String fullMsg) {
			}
		});
	}
}

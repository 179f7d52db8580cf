/*
 * Lists the logged-in user's customers, fetched from the server on every resume and on
 * pull-to-refresh, and filters them locally as the search text changes. loadData stores the full
 * result in mAll, and showData builds a filtered copy from mAll and the search box and gives it to
 * the adapter; every change to mAll or to the text goes through showData. Tapping a row opens
 * D1_ClientDataAty with the customer's id and photo, while a long press opens a delete dialog, and
 * after a successful server delete the customer leaves mAll and the list is filtered again.
 */
package com.torvero.youke_android_client.ui.b;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennevan.applib.swipe.SwipeRefreshLayout;
import com.rennevan.applib.util.NetUtil;
import com.torvero.framework.net.NetResponse;
import com.torvero.framework.net.RequestCallBack;
import com.torvero.youke_android_client.BaseActivity;
import com.torvero.youke_android_client.BaseHolder;
import com.torvero.youke_android_client.BaseSimpleAdapter;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.model.Customer;
import com.torvero.youke_android_client.ui.d.D1_ClientDataAty;
import com.torvero.youke_android_client.util.DeviceUtil;
import com.torvero.youke_android_client.util.ImageLoaderConfig;
import com.torvero.yst.api.Const;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户列表（首页第二页）：按关键字在本地筛选，点击查看客户资料，长按删除
 */
public class CustomerListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	private EditText filter_edit;
	private SwipeRefreshLayout refreshLayout;
	private ListView lv_container;
	private TextView tv_no_data;

	private BaseActivity baseAty;
	/**
	 * Only ever holds the filtered list built by showData, so positions in the click callbacks
	 * refer to filtered rows, not to mAll.
	 */
	private CustomerAdapter mAdapter;
	/** 服务器返回的全部客户 */
	private List<Customer> mAll = new ArrayList<Customer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_customer_list, container, false);
		baseAty = (BaseActivity) getActivity();

		filter_edit = (EditText) view.findViewById(R.id.filter_edit);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
		lv_container = (ListView) view.findViewById(R.id.lv_container);
		tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);

		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColor(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		refreshLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);

		mAdapter = new CustomerAdapter(getActivity());
		lv_container.setAdapter(mAdapter);
		lv_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Customer item = mAdapter.getItem(position);
				Intent intent = new Intent(getActivity(), D1_ClientDataAty.class);
				intent.putExtra("uid", item.getId());
				intent.putExtra("img", item.getUserPhoto());
				startActivity(intent);
			}
		});
		lv_container.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showDeleteDialog(mAdapter.getItem(position));
				// Returning true consumes the long press so the normal item click does not fire as
				// well.
				return true;
			}
		});
		filter_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Filters again on every edit; deleting the text back to empty shows the whole
				// list again.
				showData();
			}
		});
		// Runs once before any data arrives, so the empty view shows until the first load fills
		// mAll.
		showData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetches again each time the fragment comes back to the foreground, not only when it is
		// first shown.
		loadData();
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	private void loadData() {
		// Clearing mAll and filtering again drops any customers loaded earlier, so nothing is
		// shown while logged out.
		if (!BaseActivity.isLoginForContext()) {
			// 未登录：不请求
			refreshLayout.setRefreshing(false);
			mAll.clear();
			showData();
			return;
		}
		// Without a network the current list is kept and only a toast is shown.
		if (!NetUtil.isAvailable(getActivity())) {
			refreshLayout.setRefreshing(false);
			Toast.makeText(getActivity(), getResources().getString(R.string.text_check_net),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 第三个参数服务器作为actionTime使用，关键字只在本地筛选
		baseAty.serverDao.getCustomerList(Const.comId, baseAty.getOpid(),
				System.currentTimeMillis() + "", new RequestCallBack<List<Customer>>() {
					@Override
					public void start() {
					}

					@Override
					public void finish(NetResponse<List<Customer>> result) {
						if (refreshLayout.isRefreshing()) {
							refreshLayout.setRefreshing(false);
						}
						// A failure with an empty description shows no toast at all.
						if (result.netMsg.success) {
							// The server list replaces mAll outright rather than being merged into
							// it.
							mAll = result.content;
							showData();
						} else if (!TextUtils.isEmpty(result.netMsg.desc)) {
							// 请求失败：保留原来的列表
							Toast.makeText(baseAty, result.netMsg.desc, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/** 按关键字（不区分大小写）筛选姓名、备注、ID；关键字为空时显示全部 */
	private void showData() {
		// The keyword is trimmed and lower-cased once; for example input " Li " matches a name
		// "LILY", a note containing "li" or an id containing "li".
		String keyword = filter_edit.getText().toString().trim().toLowerCase();
		List<Customer> list = new ArrayList<Customer>();
		for (Customer c : mAll) {
			// A customer is kept when any of its three fields contains the keyword, and an empty
			// keyword keeps every customer.
			if (keyword.length() == 0 || contains(c.getUserName(), keyword)
					|| contains(c.getOtherText(), keyword) || contains(c.getId(), keyword)) {
				list.add(c);
			}
		}
		mAdapter.setData(list);
		tv_no_data.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private static boolean contains(String text, String keyword) {
		// A null field never matches, so a customer with no note can only be found by name or id.
		return text != null && text.toLowerCase().contains(keyword);
	}

	/** 长按删除：与消息列表相同的删除对话框 */
	private void showDeleteDialog(final Customer item) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_delete_msg_dialog, null);
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.show();
		TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
		// The delete item is sized to the full screen width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtil.getScreenWidth(getActivity()),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tv_delete.setLayoutParams(params);
		tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the request starts, so it does not wait on the
				// network.
				dialog.dismiss();
				deleteCustomer(item);
			}
		});
	}

	private void deleteCustomer(final Customer item) {
		baseAty.serverDao.doDelCustomer(item.getId(), baseAty.getOpid(), new RequestCallBack<String>() {
			@Override
			public void start() {
			}

			@Override
			public void finish(NetResponse<String> result) {
				if (result.netMsg.success) {
					// The same object is removed from mAll and the list refiltered only on
					// success; otherwise the server's message is shown as a toast.
					mAll.remove(item);
					showData();
				} else {
					Toast.makeText(baseAty, result.netMsg.desc, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Rows show the customer's photo, name and note; the outer class supplies the rows through
	 * setData after each filter.
	 */
	class CustomerAdapter extends BaseSimpleAdapter<Customer> {

		public CustomerAdapter(Context context) {
			super(context);
		}

		@Override
		protected BaseHolder<Customer> getHolder() {
			return new BaseHolder<Customer>() {
				ImageView iv_header;
				TextView tv_name;
				TextView tv_other_text;

				@Override
				public void bindViews(View view) {
					iv_header = (ImageView) view.findViewById(R.id.iv_header);
					tv_name = (TextView) view.findViewById(R.id.tv_name);
					tv_other_text = (TextView) view.findViewById(R.id.tv_other_text);
				}

				@Override
				public void bindData(Customer item, int position) {
					// The photo address is passed unchanged to the image loader together with the
					// shared display options.
					ImageLoader.getInstance().displayImage(item.getUserPhoto(), iv_header, ImageLoaderConfig.options);
					// 没有姓名时显示ID
					tv_name.setText(TextUtils.isEmpty(item.getUserName()) ? item.getId() : item.getUserName());
					tv_other_text.setText(item.getOtherText());
				}
			};
		}

		@Override
		protected int getLayoutResource() {
			return R.layout.item_customer;
		}
	}
}

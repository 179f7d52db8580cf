/*
 * Implements the app's server calls over HTTP POST, one method per backend action. Each method
 * builds a RequestParams form from its arguments and posts it through the shared NetHttpClient. It
 * also passes an anonymous MyResponse subclass that wraps the caller's RequestCallBack. Each
 * subclass overrides getContent to turn the response text it is given into the callback's result
 * type: a raw string, a model from a static parser, or lists built field by field from org.json or
 * Gson. Parsing failures mostly end as an empty list or null rather than an exception. No method
 * returns a value directly; results arrive only through the callback.
 */
package com.torvero.framework.dao;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.norvotor.xmpp.dao.ChatUserBean;
import com.rennevan.applib.MainApp;
import com.torvero.framework.base.LogOut;
import com.torvero.framework.net.NetHttpClient;
import com.torvero.framework.net.RequestCallBack;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.model.CRMInfo;
import com.torvero.youke_android_client.model.ClientDataInfo;
import com.torvero.youke_android_client.model.CommonLang;
import com.torvero.youke_android_client.model.Customer;
import com.torvero.youke_android_client.model.Faq;
import com.torvero.youke_android_client.model.LoginInfo;
import com.torvero.youke_android_client.model.Order;
import com.torvero.youke_android_client.model.OrderDetail;
import com.torvero.youke_android_client.model.UserInfo;
import com.torvero.yst.api.Const;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据服务层接口实现类
 */
public class ServerDaoImpl implements ServerDao {
	/**
	 * Created once in the constructor with the service base address and shared by every request
	 * this instance makes.
	 */
	private NetHttpClient httpClient;
	/**
	 * Kept for building MyResponse wrappers, for reading string resources and for showing Toasts
	 * from doUploadFile, so it must stay valid for as long as requests can still be issued.
	 */
	private Context context;

	/**
	 * The client must exist before any request method runs, so an instance is only usable after
	 * this constructor has completed.
	 */
	public ServerDaoImpl(Context context) {
		this.context = context;
		httpClient = new NetHttpClient(context, "https://api.chat-service.example/mobileapi.php?");
	}

	/**
	 * Always returns null; nothing in this class stores a user id.
	 */
	@Override
	public String getUserId() {
		return null;
	}

	/**
	 * Always returns null, like getUserId; callers pass opid explicitly into each request method
	 * instead.
	 */
	@Override
	public String getOpid() {
		return null;
	}

	/**
	 * 登录
	 * 
	 * @param loginname
	 *            登录名
	 * @param password
	 *            登录密码
	 * @param actionTime
	 *            络交互的动作时间
	 * @param responseCallback
	 *            网络请求返回的回调方法
	 */
	@Override
	public void doLogin(String loginname, String password, String actionTime,
			final RequestCallBack<LoginInfo> responseCallback) {
		// Unlike the methods that send only an action string, this passes the full address with
		// the action query already attached.
		String url = "https://api.chat-service.example/mobileapi.php?action=login";
		RequestParams params = new RequestParams();
		params.put("loginname", loginname);
		params.put("password", password);
		params.put("actionTime", actionTime);
		// The response is handed to LoginInfo.parseLoginInfo; the callback's result type is
		// LoginInfo.
		httpClient.post(
				url,
				params,
				new MyResponse<LoginInfo>(context, responseCallback) {

					@Override
					public LoginInfo getContent(String json) {
						try {
							// A JSONException from the parser is caught and turned into a null
							// result, so callers must handle a null LoginInfo.
							return LoginInfo.parseLoginInfo(json);
						} catch (JSONException e) {
							e.printStackTrace();
							return null;
						}
					}
				});
	}

	/**
	 * 修改密码
	 * 
	 * @param opid
	 *            用户ID
	 * @param actionTime
	 *            网络交互动作时间
	 * @param oldpassword
	 *            原密码
	 * @param newpassword
	 *            新密码
	 * @param newpassword2
	 *            重复新密码
	 * @param responseCallback
	 *            网络请求返回的回调方法
	 */
	@Override
	public void doChangePassword(String opid, String actionTime,
			String oldpassword, String newpassword, String newpassword2,
			RequestCallBack<String> responseCallback) {
		String url = "https://api.chat-service.example/mobileapi.php?action=editPassword";
		RequestParams params = new RequestParams();
		params.put("opid", opid);
		params.put("actionTime", actionTime);
		// The old password and the repeated new password travel as pwd and repwd; nothing here
		// checks that newpassword and newpassword2 match.
		params.put("pwd", oldpassword);
		params.put("newpwd", newpassword);
		params.put("repwd", newpassword2);
		httpClient.post(url, params,
				new MyResponse<String>(context, responseCallback) {

					@Override
					public String getContent(String json) {
						// The response text is discarded and null is passed on as the content, so
						// callers learn only whatever MyResponse reports besides the content.
						return null;
					}
				});
	}

	/**
	 * 获取用户信息
	 * 
	 * @param opid
	 *            用户ID
	 * @param actionTime
	 *            网络交互动作时间
	 * @param responseCallback
	 *            网络请求返回的回调方法
	 */
	@Override
	public void doUserInfo(String opid, String actionTime,
			RequestCallBack<UserInfo> responseCallback) {
		String url = "https://api.chat-service.example/mobileapi.php?action=personalinfo";
		RequestParams params = new RequestParams();
		params.put("opid", opid);
		params.put("actionTime", actionTime);
		httpClient.post(url, params,
				new MyResponse<UserInfo>(context, responseCallback) {

					@Override
					public UserInfo getContent(String json) {
						try {
							// Same pattern as doLogin: on a JSONException the stack trace is
							// printed and the callback's content is null.
							return UserInfo.parseUserInfo(json);
						} catch (JSONException e) {
							e.printStackTrace();
							return null;
						}
					}
				});
	}

	/**
	 * 修改用户信息
	 * 
	 * @param opid
	 *            用户ID
	 * @param actionTime
	 *            网络交互动作时间
	 * @param key
	 *            新用户信息项的key，比如修改电话号码，则就传电话号码的key，以此类推
	 * @param newUserInfoData
	 *            新用户信息
	 * @param responseCallback
	 *            网络请求返回的回调方法
	 */
	@Override
	public void doEditInfo(String opid, String actionTime, String key,
			String newUserInfoData, RequestCallBack<String> responseCallback) {
		String url = "https://api.chat-service.example/mobileapi.php?action=editInfo";
		RequestParams params = new RequestParams();
		params.put("opid", opid);
		params.put("actionTime", actionTime);
		// The form field name comes from the caller, so one method can update any single profile
		// field; for example, passing a phone key with a new number sends exactly that pair
		// alongside opid and actionTime.
		params.put(key, newUserInfoData);
		httpClient.post(url, params,
				new MyResponse<String>(context, responseCallback) {

					@Override
					public String getContent(String json) {
						// Returns the response text unchanged, leaving interpretation to the
						// caller.
						return json;
					}
				});
	}

	/**
	 * 修改用户头像地址
	 * 
	 * @param opid
	 *            用户ID
	 * @param actionTime
	 *            网络交互动作时间
	 * @param url
	 *            新的用户图像地址
	 * @param responseCallback
	 *            网络请求返回的回调方法
	 */
	@Override
	public void doEditPhoto(String opid, String actionTime, String url,
			RequestCallBack<String> responseCallback) {
		// Named _url because the parameter url already holds the new photo address, which is sent
		// as the form field url.
		String _url = "https://api.chat-service.example/mobileapi.php?action=editPhoto";
		RequestParams params = new RequestParams();
		params.put("opid", opid);
		params.put("actionTime", actionTime);
		params.put("url", url);
		httpClient.post(_url, params,
				new MyResponse<String>(context, responseCallback) {

					@Override
					public String getContent(String json) {
						// As in doChangePassword, the response body is dropped and null is
						// delivered as content.
						return null;
					}
				});
	}

	/**
	 * 上传文件
	 * 
	 * @param opid
	 *            用户ID
	 * @param actionTime
	 *            网络交互动作时间
	 * @param type
	 *            文件类型
	 * @param format
	 *            文件格式
	 * @param fileUrl
	 *            本地文件路径
	 * @param responseCallback
	 *            网络请求返回的回调方法
	 */
	@Override
	public void doUploadFile(String opid, String actionTime, String type,
			String format, String fileUrl,
			RequestCallBack<String> responseCallback) {
		String _url = "https://api.chat-service.example/mobileapi.php?action=upfile";
		RequestParams params = new RequestParams();
		params.put("opid", opid);
		params.put("actionTime", actionTime);
		params.put("type", type);
		params.put("format", format);
		// The local path is checked before anything is sent; isFile is false both for a missing
		// path and for a directory.
		File file = new File(fileUrl);
		if (!file.isFile()) {
			// In that case a Toast is shown and the method returns without posting, so the
			// callback is never invoked; callers waiting on it get no result.
			Toast.makeText(context,
					context.getResources().getString(R.string.text_c2_edit_photo_error),
					1000).show();
			return;
		}
		try {
			// RequestParams.put with a File declares FileNotFoundException, which is why the post
			// sits inside this try.
			params.put("fileData", file);
			httpClient.post(_url, params,
					new MyResponse<String>(context, responseCallback) {

						@Override
						public String getContent(String json) {
							return json;
						}
					});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// If the file vanishes between the isFile check and the put, the same error Toast is
			// shown and again the callback is not called.
			Toast.makeText(context,
					context.getResources().getString(R.string.text_c2_edit_photo_error),
					1000).show();
		}

	}

	/**
	 * 获取客服消息记录列表信息
	 * 
	 * @param opid
	 *            用户ID
	 * @param actionTime
	 *            网络交互动作时间
	 * @param comid
	 *            公司ID
	 * @param page
	 *            页码
	 * @param responseCallback
	 *            网络请求返回的回调方法
	 */
	@Override
	public void getMsgList(String opid, String actionTime, String comid,
			String page, RequestCallBack<List<ChatUserBean>> responseCallback) {
		// Only the action query is passed as the url argument here, not the full address.
		String url = "action=chatList";
		RequestParams params = new RequestParams();
		params.put("opid", opid);
		params.put("actionTime", actionTime);
		params.put("comid", comid);
		params.put("page", page);
		httpClient.post(url, params,
				new MyResponse<List<ChatUserBean>>(context, responseCallback) {

					@Override
					public List<ChatUserBean> getContent(String json) {
						try {
							List<ChatUserBean> list = new ArrayList<ChatUserBean>();
							// Expects the body to be a top-level JSON array of chat records, one
							// object per conversation.
							JSONArray mData = new JSONArray(json);
							for (int i = 0; i < mData.length(); i++) {
								JSONObject me = mData.optJSONObject(i);
								ChatUserBean userBean = new ChatUserBean();
								userBean.uid = me.optString("uid");
								// optString returns an empty string for a missing comid, and
								// parseInt then throws NumberFormatException. The catch below then
								// replaces the whole list, so one bad record empties the result.
								userBean.comid = Integer.parseInt(me
										.optString("comid"));
								// Server keys are mapped to differently named bean fields: msg
								// becomes sendMsg, userName becomes sendUName, userPhoto becomes
								// sendUImg and endtime becomes sendDate.
								userBean.sendMsg = me.optString("msg");
								userBean.sendUName = me.optString("userName");
								userBean.sendUImg = me
										.optString("userPhoto");
								userBean.sendDate = me.optString("endtime");
								userBean.online = me.optString("is_online");
								list.add(userBean);
							}
							return list;
						} catch (Exception e) {
							// Any failure, including a non-array body or a null element from
							// optJSONObject, yields an empty list rather than a partial one.
							return new ArrayList<ChatUserBean>();
						}
					}
				});
	}

	/**
	 * 获取客户资料
	 * 
	 * @param uid
	 *            用户ID
	 * @param actionTime
	 *            网络交互动作时间
	 * @param comid
	 *            公司ID
	 * @param opid
	 *            客服ID
	 * @param responseCallback
	 *            网络请求返回的回调方法
	 */
	@Override
	public void doGuestPosition(String uid, String actionTime, String comid,
			String opid, RequestCallBack<ClientDataInfo> responseCallback) {
		String url = "https://api.chat-service.example/mobileapi.php?action=guestposition";
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("opid", opid);
		params.put("actionTime", actionTime);
		// This endpoint takes the company id under the key comId, while getMsgList sends it as
		// comid.
		params.put("comId", comid);
		httpClient.post(url, params,
				new MyResponse<ClientDataInfo>(context, responseCallback) {

					@Override
					public ClientDataInfo getContent(String json) {
						// An empty or null body yields a ClientDataInfo built from an empty
						// CRMInfo and two empty lists, so callers always get a non-null object on
						// this path.
						if (TextUtils.isEmpty(json)) {
							LogOut.d("MyResponse", "doGuestPosition.getContent.json is null");
							return new ClientDataInfo(new CRMInfo(),
									new ArrayList(),
									new ArrayList());
						} else {
							// Non-empty text goes straight to ClientDataInfo.parseClientData; no
							// exception is caught here, unlike the other parsers in this class.
							return ClientDataInfo.parseClientData(json);
						}
					}
				});
	}

	/**
	 * 获取常用语列表信息
	 * 
	 * @param comid
	 *            公司ID
	 * @param actionTime
	 *            网络交互动作时间
	 * @param responseCallback
	 *            网络请求返回的回调方法
	 */
	@Override
	public void getCommonLangList(String comid, String actionTime,
			RequestCallBack<List<CommonLang>> responseCallback) {
		String url = "action=getCommonLang";
		RequestParams params = new RequestParams();
		params.put("comId", comid);
		params.put("actionTime", actionTime);
		httpClient.post(url, params,
				new MyResponse<List<CommonLang>>(context, responseCallback) {

					@Override
					public List<CommonLang> getContent(String json) {
						try {
							// The raw response is saved to the preference key common before
							// parsing, so it is stored even when the parse below fails and an
							// empty list is returned.
							MainApp.savePref("common", json);
							List<CommonLang> list = new ArrayList<CommonLang>();
							JSONObject jsonobj = new JSONObject(json);
							// If the object has no commonlangs array, optJSONArray returns null.
							// The length call then throws, which the catch turns into an empty
							// list.
							JSONArray mData = jsonobj
									.optJSONArray("commonlangs");
							for (int i = 0; i < mData.length(); i++) {
								JSONObject obj = mData.optJSONObject(i);
								CommonLang bean = new CommonLang();
								bean.setComID(obj.optString("comID"));
								bean.setContent(obj.optString("content"));
								bean.setId(obj.optString("id"));
								// sort_no is copied as a string; no ordering is applied here, so
								// the list keeps the order of the server's array.
								bean.setSort_no(obj.optString("sort_no"));
								list.add(bean);
							}
							return list;
						} catch (Exception e) {
							return new ArrayList<CommonLang>();
						}
					}
				});
	}

	/**
	 * 获取客户列表信息
	 * 
	 * @param comId
	 *            公司ID
	 * @param opId
	 *            客服ID
	 * @param actionTime
	 *            网络交互动作时间
	 * @param responseCallback
	 *            网络请求返回的回调方法
	 */
	@Override
	public void getCustomerList(String comId, String opId, String actionTime,
			RequestCallBack<List<Customer>> responseCallback) {
		String url = "action=getCustomers";
		RequestParams params = new RequestParams();
		params.put("comId", comId);
		params.put("opId", opId);
		params.put("actionTime", actionTime);
		httpClient.post(url, params,
				new MyResponse<List<Customer>>(context, responseCallback) {

					@Override
					public List<Customer> getContent(String json) {
						try {
							List<Customer> list = new ArrayList<Customer>();
							JSONObject jsonobj = new JSONObject(json);
							// Same shape as getCommonLangList, with the records under customers. A
							// missing key or non-object body ends in the empty list from the
							// catch.
							JSONArray mData = jsonobj.optJSONArray("customers");
							for (int i = 0; i < mData.length(); i++) {
								JSONObject obj = mData.optJSONObject(i);
								Customer bean = new Customer();
								bean.setId(obj.optString("id"));
								bean.setOtherText(obj.optString("otherText"));
								bean.setUserPhoto(obj.optString("userPhoto"));
								bean.setUserName(obj.optString("userName"));
								list.add(bean);
							}
							return list;
						} catch (Exception e) {
							return new ArrayList<Customer>();
						}
					}
				});
	}

	/**
	 * 新增常用语
	 * 
	 * @param comId
	 *            公司ID
	 * @param actionTime
	 *            网络交互动作时间
	 * @param content
	 *            常用语内容
	 * @param responseCallback
	 *            网络请求返回的回调方法
	 */
	@Override
	public void doAddCommonLang(String comId, String actionTime,
			String content, RequestCallBack<String> responseCallback) {
		String url = "action=addCommonLang";
		RequestParams params = new RequestParams();
		params.put("comId", comId);
		params.put("actionTime", actionTime);
		params.put("content", content);
		httpClient.post(url, params,
				new MyResponse<String>(context, responseCallback) {

					@Override
					public String getContent(String json) {
						// The raw response is returned for the caller to interpret, as in the
						// other add, delete and update calls.
						return json;
					}
				});
	}

	/**
	 * 删除常用语
	 * 
	 * @param comId
	 *            公司ID
	 * @param cid
	 *            所要删除的常用语ID
	 * @param actionTime
	 *            网络交互动作时间
	 * @param responseCallback
	 *            网络请求返回的回调方法
	 */
	@Override
	public void doDeleteCommonLang(String comId, String cid, String actionTime,
			RequestCallBack<String> responseCallback) {
		// cid identifies the entry to remove; comId and actionTime accompany it as in
		// doAddCommonLang.
		String url = "action=delCommonLang";
		RequestParams params = new RequestParams();
		params.put("comId", comId);
		params.put("actionTime", actionTime);
		params.put("cid", cid);
		httpClient.post(url, params,
				new MyResponse<String>(context, responseCallback) {

					@Override
					public String getContent(String json) {
						return json;
					}

				});
	}

	/**
	 * 获取faq列表
	 * 
	 * @param comId
	 *            公司ID
	 */
	@Override
	public void getFaqList(String comId, RequestCallBack<List<Faq>> responseCallback) {
		String url = "action=getFaqQuestions";
		RequestParams params = new RequestParams();
		params.put("comId", comId);
		// actionTime is generated here from the current time in milliseconds instead of being
		// supplied by the caller; for example, 1500000000000 is sent as the string 1500000000000.
		params.put("actionTime", System.currentTimeMillis()+"");
		httpClient.post(url, params,
				new MyResponse<List<Faq>>(context, responseCallback) {

					@Override
					public List<Faq> getContent(String json) {
						try {
							List<Faq> list = new ArrayList<Faq>();
							JSONObject jsonobj = new JSONObject(json);
							// Questions are read from the questions array. The same catch-all
							// turns any parse failure into an empty list.
							JSONArray mData = jsonobj.optJSONArray("questions");
							for (int i = 0; i < mData.length(); i++) {
								JSONObject obj = mData.optJSONObject(i);
								Faq bean = new Faq();
								bean.setId(obj.optString("id"));
								bean.setClassid(obj.optString("classid"));
								bean.setContent(obj.optString("content"));
								bean.setTitle(obj.optString("title"));
								list.add(bean);
							}
							return list;
						} catch (Exception e) {
							return new ArrayList<Faq>();
						}
					}
				});
	}
	/**
	 * 删除客户
	 * 
	 * @param id
	 *            客户ID
	 * @param opid
	 *            用户ID
	 */
	@Override
	public void doDelCustomer(String id, String opid, RequestCallBack<String> responseCallback) {
		String url = "action=deleteCRM";
		RequestParams params = new RequestParams();
		// The customer id argument is sent under the key uid.
		params.put("uid", id);
		// The company id comes from Const.comId rather than from an argument, so this call always
		// targets that configured company.
		params.put("comId", Const.comId);
		params.put("opid", opid);
		httpClient.post(url, params,
				new MyResponse<String>(context, responseCallback) {

					@Override
					public String getContent(String json) {
						return json;
					}
				});
	}
	
	/**
	 * 更新CRM资料
	 * 
	 * @param comId
	 *            公司ID
	 * @param uid
	 *            用户ID
	 * @param opid
	 *            客服ID
	 * @param userName	用户姓名
	 * @param callNumber	电话号码
	 * @param email	电子邮箱
	 * @param actionTime　动作时间
	 * @param QQ　QQ号码
	 * @param otherText　其他信息
	 */
	@Override
	public void doUpdateCrm(String comId, String uid, String opid,
			String userName, String callNumber, String email,
			String actionTime, String QQ, String otherText, RequestCallBack<String> responseCallback) {
		// comId, uid, opid and actionTime are always sent; the descriptive fields that follow are
		// optional.
		String url = "action=updateCRM";
		RequestParams params = new RequestParams();
		params.put("comId", comId);
		params.put("uid", uid);
		params.put("opid", opid);
		params.put("actionTime", actionTime);
		// Each descriptive field is added only when non-empty. With userName "Li" and email empty,
		// the form carries userName but no email key at all.
		if(!TextUtils.isEmpty(userName))
		params.put("userName", userName);
		if(!TextUtils.isEmpty(callNumber))
		params.put("callNumber", callNumber);
		if(!TextUtils.isEmpty(email))
		params.put("email", email);
		if(!TextUtils.isEmpty(QQ))
		params.put("QQ", QQ);
		if(!TextUtils.isEmpty(otherText))
		params.put("otherText", otherText);
		httpClient.post(url, params,
				new MyResponse<String>(context, responseCallback) {

					@Override
					public String getContent(String json) {
						return json;
					}
				});
	}
	/**
	 * 绑定jpush推送平台
	 * 
	 * @param comId
	 *            公司ID
	 */
	@Override
	public void doBindJpush(String comId, String c, String ofid, RequestCallBack<String> responseCallback) {
		String url = "action=putDeviceToken";
		RequestParams params = new RequestParams();
		// actionTime is generated locally from the current millisecond clock, as in getFaqList.
		params.put("actionTime", System.currentTimeMillis()+"");
		params.put("comId", comId);
		// tableType is fixed to op for every binding made through this method.
		params.put("tableType", "op");
		params.put("c", c);
		// The ofid argument is sent under the key ofId, with a capital I.
		params.put("ofId", ofid);
		httpClient.post(url, params,
				new MyResponse<String>(context, responseCallback) {

					@Override
					public String getContent(String json) {
						return json;
					}
				});
	}
	
	/**
	 * 公司注册
	 * 
	 * @param company	公司名称
	 * @param email	邮箱
	 * @param phone	电话号码
	 * @param pass	密码
	 */
	@Override
	public void doRegist(String company, String email, String phone,
			String pass, RequestCallBack<String> responseCallback) {
		String url = "action=registerAdmint";
		RequestParams params = new RequestParams();
		// Unlike most calls, no actionTime is sent with this registration form.
		params.put("company", company);
		params.put("email", email);
		params.put("phone", phone);
		params.put("pass", pass);
		httpClient.post(url, params,
				new MyResponse<String>(context, responseCallback) {

					@Override
					public String getContent(String json) {
						return json;
					}
				});
	}
	
	/**
	 * 获取工单总数
	 * 
	 * @param comId	公司ID
	 * @param opid	用户ID
	 * @param responseCallback	网络回调对象
	 */
	@Override
	public void getWorksCount(String comId, String opid, RequestCallBack<String> responseCallback) {
		String url = "action=getWorksCount";
		RequestParams params = new RequestParams();
		// Const.comId is sent and the comId argument is not used, so the count always refers to
		// the configured company.
		params.put("comId", Const.comId);
		params.put("opid", opid);
		httpClient.post(url, params,
				new MyResponse<String>(context, responseCallback) {

					@Override
					public String getContent(String json) {
						return json;
					}
				});
	}
	
	/**
	 * 获取工单列表
	 * 
	 * @param comId	公司ID
	 * @param opid	用户ID
	 * @param p	状态
	 * @param page	页码
	 * @param countnum	未使用，每页固定请求10条
	 * @param responseCallback	网络回调对象
	 */
	@Override
	public void getWorksList(String comId, String opid, String p, int page,
			int countnum, RequestCallBack<List<Order>> responseCallback) {
		String url = "action=getWorksList";
		RequestParams params = new RequestParams();
		// As in getWorksCount, the company id comes from Const.comId, and p is sent under the key
		// type.
		params.put("comId", Const.comId);
		params.put("opid", opid);
		params.put("type", p);
		// page is an int and is turned into its decimal string, so page 2 is sent as 2.
		params.put("page", page + "");
		// The page size is fixed at 10 regardless of countnum, matching the note on that
		// parameter.
		params.put("countnum", "10");
		httpClient.post(url, params,
				new MyResponse<List<Order>>(context, responseCallback) {

					@Override
					public List<Order> getContent(String json) {
						try {
							List<Order> list = new ArrayList<Order>();
							// Expects a top-level JSON array of work-order objects, one Order per
							// element, read field by field with optString.
							JSONArray jsonobj = new JSONArray(json);
							for (int i = 0; i < jsonobj.length(); i++) {
								JSONObject obj = jsonobj.optJSONObject(i);
								Order bean = new Order();
								bean.setId(obj.optString("id"));
								bean.setWnum(obj.optString("wnum"));
								bean.setComId(obj.optString("comId"));
								bean.setContent(obj.optString("content"));
								bean.setTitle(obj.optString("title"));
								bean.setUid(obj.optString("uid"));
								bean.setUserName(obj.optString("userName"));
								bean.setCtime(obj.optString("ctime"));
								bean.setAssign(obj.optString("assign"));
								bean.setDname(obj.optString("dname"));
								bean.setOname(obj.optString("oname"));
								bean.setAtime(obj.optString("atime"));
								bean.setFromWhere(obj.optString("fromWhere"));
				                // Every value, including flags such as is_star and is_del and the
				                // star rating, is kept as a string on the bean; missing keys
				                // become empty strings.
				                bean.setIs_star(obj.optString("is_star"));
				                bean.setStar(obj.optString("star"));
				                bean.setState(obj.optString("state"));
				                bean.setIs_del(obj.optString("is_del"));
				                bean.setUtime(obj.optString("utime"));
				                bean.setTypeName(obj.optString("typeName"));
				                bean.setLevelName(obj.optString("levelName"));
								list.add(bean);
							}
							return list;
						} catch (Exception e) {
							// Any exception, such as a non-array body or a null element, discards
							// the partial list and returns an empty one.
							return new ArrayList<Order>();
						}
					}
				});
	}
	
	/**
	 * 获取工单详情
	 * 
	 * @param comId	公司ID
	 * @param opid	用户ID
	 * @param wid	工单ID
	 * @param responseCallback	网络回调对象
	 */
	@Override
	public void getWorksDetail(String comId, String opid, String wid,
			RequestCallBack<OrderDetail> responseCallback) {
		String url = "action=getWorksDetail";
		RequestParams params = new RequestParams();
		params.put("comId", comId);
		params.put("opid", opid);
		params.put("wid", wid);
		httpClient.post(url, params,
				new MyResponse<OrderDetail>(context, responseCallback) {

					@Override
					public OrderDetail getContent(String json) {
						// The bean is created before the try so that fields set before a failure
						// would otherwise remain; the catch replaces it with null instead.
						OrderDetail bean = new OrderDetail();
						try {
							// The detail is read from a single top-level JSON object. Missing keys
							// become empty strings through optString and do not raise errors.
							JSONObject obj = new JSONObject(json);
							bean.setId(obj.optString("id"));
							bean.setWnum(obj.optString("wnum"));
							bean.setTitle(obj.optString("title"));
							bean.setContent(obj.optString("content"));
							bean.setUid(obj.optString("uid"));
							bean.setUserName(obj.optString("userName"));
							bean.setDeptID(obj.optString("deptID"));
							bean.setOpid(obj.optString("opid"));
							bean.setState(obj.optString("state"));
							bean.setIs_star(obj.optString("is_star"));
							bean.setPromoterID(obj.optString("promoterID"));
							bean.setFromWhere(obj.optString("fromWhere"));
							bean.setEmail(obj.optString("email"));
							bean.setPhone(obj.optString("phone"));
							bean.setIs_read(obj.optString("is_read"));
							bean.setCtime(obj.optString("ctime"));
						} catch (Exception e) {
							// Only a body that is not a JSON object reaches here; the callback
							// then receives null, not a partially filled OrderDetail.
							bean = null;
						}
						return bean;
					}
				});
	}
	
	/**
	 * 获取工单回复列表
	 * @param comId	公司ID
	 * @param opid	用户ID
	 * @param wid	工单ID
	 * @param page	页码
	 * @param responseCallback	 网络回调对象
	 */
	@Override
	public void getWorksReplyList(String comId, String opid, String wid,
			int page, RequestCallBack<List<OrderDetail>> responseCallback) {
		String url = "action=getWorksReply";
		RequestParams params = new RequestParams();
		params.put("comId", comId);
		params.put("opid", opid);
		params.put("wid", wid);
		// Paging works as in getWorksList: page goes as a string and countnum is fixed at 10.
		params.put("page", page + "");
		params.put("countnum", "10");
		httpClient.post(url, params,
				new MyResponse<List<OrderDetail>>(context, responseCallback) {

					@Override
					public List<OrderDetail> getContent(String json) {
						List<OrderDetail> list = new ArrayList<OrderDetail>();
						try {
							// 先校验返回内容是JSON数组
							new JSONArray(json);
							// Once the array check passes, Gson maps each element onto OrderDetail
							// by matching JSON keys to field names. That differs from
							// getWorksDetail, which copies fields through setters.
							Gson gson = new Gson();
							list = gson.fromJson(json,
									new TypeToken<List<OrderDetail>>(){}.getType()); 
						} catch (Exception e) {
							// A body that is not an array, or one Gson cannot map, gives an empty
							// list rather than null.
							list = new ArrayList<OrderDetail>();
						}
						return list;
					}
				});
	}
	
	/**
	 * 获取客服状态
	 * @param comId	公司ID
	 * @param uids	用户ID的字符串
	 * @param responseCallback	 网络回调对象
	 */
	@Override
	public void getOnlineStatus(String comId, String uids,
			RequestCallBack<List<String>> responseCallback) {
		String url = "action=getOnlineStatus";
		RequestParams params = new RequestParams();
		params.put("comId", comId);
		// uids is sent as a single string exactly as the caller built it; this method does no
		// splitting or joining.
		params.put("uids", uids);
		httpClient.post(url, params,
				new MyResponse<List<String>>(context, responseCallback) {
					@Override
					public List<String> getContent(String json) {
						List<String> list = new ArrayList<String>();
						try {
							// Each element of the top-level array is converted with optString, so
							// numeric or boolean statuses also arrive as strings in the same order
							// as the array.
							JSONArray jsonArray = new JSONArray(json);
							for(int i = 0 ; i < jsonArray.length() ; i++){
								list.add(jsonArray.optString(i));
							}
						} catch (Exception e) {
							// Any parse failure yields an empty list, which callers cannot tell
							// apart from a valid empty array.
							list = new ArrayList<String>();
						}
						return list;
					}
				});
	}
}

package com.torvero.framework.dao;

import com.norvotor.xmpp.dao.ChatUserBean;
import com.torvero.framework.net.RequestCallBack;
import com.torvero.youke_android_client.model.ClientDataInfo;
import com.torvero.youke_android_client.model.CommonLang;
import com.torvero.youke_android_client.model.Customer;
import com.torvero.youke_android_client.model.Faq;
import com.torvero.youke_android_client.model.LoginInfo;
import com.torvero.youke_android_client.model.Order;
import com.torvero.youke_android_client.model.OrderDetail;
import com.torvero.youke_android_client.model.UserInfo;

import java.util.List;

/**
 * 与网络接口<br>
 */
public interface ServerDao {
	/**
	 * 登入
	 * @param account
	 * @param password 
	 * @param device_token 
	 * @param loginCallBack 回调
	 */
	public void doLogin(String account, String password,String device_token,RequestCallBack<LoginInfo> loginCallBack);
	
	/**
	 * 注册
	 * @param mobile 手机号
	 * @param password 
	 * @param verify_code 验证码
	 * @param username 
	 * @param mCallBack 回调
	 */
	public void doRegist(String mobile, String password, String verify_code,String username, RequestCallBack<String> mCallBack);
	
	/**
	 * 保存极光推送ID
	 *
	 * @param mCallBack
	 */
	public void doBindJpush(String callerId, String opid, String jpush_id, RequestCallBack<String> mCallBack);
	
	/**
	 * 获取客户列表
	 * @param mCallBack 回调
	 */
	public void getCustomerList(String caller_id, String opid, String keyword,RequestCallBack<List<Customer>> mCallBack);
	
	/**
	 * 用户编辑信息
	 * @param callerId
	 * @param infoName
	 * @param keyWord 
	 * @param mCallBack 回调
	 */
	public void doEditInfo(String callerId, String opid, String infoName,String keyWord, RequestCallBack<String> mCallBack);
	
	/**
	 * 用户修改密码
	 * @param caller_id
	 * @param oldPassword
	 * @param newPassword 
	 * @param rNewPassword
	 * @param mCallBack 回调
	 */
	public void doChangePassword(String caller_id, String opid, String oldPassword,String newPassword, String rNewPassword, RequestCallBack<String> mCallBack);
	
	/**
	 * 用户信息拉取
	 * @param caller_id
	 * @param mCallBack 回调
	 */
	public void doUserInfo(String caller_id, String opid, RequestCallBack<UserInfo> mCallBack);
	
	/**
	 * 编辑头像
	 * @param caller_id
	 * @param logo_base64 
	 * @param mCallBack 回调
	 */
	public void doEditPhoto(String caller_id, String opid, String logo_base64,RequestCallBack<String> mCallBack);
	
	/**
	 * 新增常用语
	 * @param caller_id
	 * @param content 
	 * @param mCallBack 回调
	 */
	public void doAddCommonLang(String caller_id, String opid, String content,RequestCallBack<String> mCallBack);
	
	/**
	 * 新增CRM客户
	 * @param caller_id
	 * @param opid 
	 * @param name
	 * @param mobile
	 * @param email 
	 * @param company
	 * @param remark 
	 * @param status 
	 * @param mCallBack 回调
	 */
	public void doUpdateCrm(String caller_id, String opid,String id, String name, String mobile,String email, String company,String remark,String status,RequestCallBack<String> mCallBack);

	/**
	 * 获取常用语列表
	 * @param caller_id
	 * @param opid
	 * @param mCallBack 回调
	 */
	public void getCommonLangList(String caller_id, String opid, RequestCallBack<List<CommonLang>> mCallBack);

	/**
	 * 删除常用语
	 * @param caller_id
	 * @param opid
	 * @param id
	 * @param mCallBack 回调
	 */
	public void doDeleteCommonLang(String caller_id, String opid, String id, RequestCallBack<String> mCallBack);

	/**
	 * 获取客户登记位置
	 * @param caller_id
	 * @param opid
	 * @param longitude
	 * @param latitude
	 * @param mCallBack 回调
	 */
	public void doGuestPosition(String caller_id, String opid , String longitude, String latitude, RequestCallBack<ClientDataInfo> mCallBack);

	/**
	 * 客户列表获取工单信息
	 * @param caller_id
	 * @param mCallBack
	 */
	public void getWorksList(String caller_id, String opid, String customer_id, int page, int page_size, RequestCallBack<List<Order>> mCallBack);

	/**
	 * 获取CRM工单详情
	 * @param caller_id
	 * @param opid
	 * @param order_id
	 * @param mCallBack 回调
	 */
	public void getWorksDetail(String caller_id, String opid, String order_id, RequestCallBack<OrderDetail> mCallBack);

	/**
	 * 获取CRM回复工单列表
	 * @param caller_id
	 * @param opid
	 * @param order_id
	 * @param page
	 * @param mCallBack
	 */
	public void getWorksReplyList(String caller_id, String opid, String order_id, int page, RequestCallBack<List<OrderDetail>> mCallBack);
	
	/**
	 * 上传文件
	 * @param caller_id
	 * @param opid
	 * @param file
	 * @param filename
	 * @param content
	 * @param mCallBack 回调
	 */
	public void doUploadFile(String caller_id, String opid, String file,String filename, String content,RequestCallBack<String> mCallBack);
	
	/**
	 * 删除常联系人
	 * @param caller_id
	 * @param guest_id
	 * @param mCallBack 回调
	 */
	public void doDelCustomer(String caller_id,String guest_id,RequestCallBack<String> mCallBack);
	
	/**
	 * 检测好友是否在线
	 * @param caller_id
	 * @param opid
	 * @param mCallBack
	 */
	public void getOnlineStatus(String caller_id, String opid, RequestCallBack<List<String>> mCallBack);
	
	/**
	 * Unlike the other requests, this takes a single string and no caller_id or opid. The list
	 * arrives through the callback as List<Faq>.
	 */
	public void getFaqList(String string, RequestCallBack<List<Faq>> mCallBack);
	
	/**
	 * The count is delivered as a String through the callback, not as an int, so it must be parsed
	 * before it is used as a number.
	 */
	public void getWorksCount(String caller_id, String opid, RequestCallBack<String> mCallBack);
	
	/**
	 * page and pageSize are Strings here, while getWorksList takes int page values. The result
	 * comes back as a list of ChatUserBean.
	 */
	public void getMsgList(String caller_id, String opid, String page, String pageSize, RequestCallBack<List<ChatUserBean>> mCallBack);
	
	/**
	 * Returns its value directly instead of through a RequestCallBack, unlike the request methods
	 * above.
	 */
	public String getOpid();
	
	/**
	 * Returns its value directly, like getOpid, with no network callback involved.
	 */
	public String getUserId();
}

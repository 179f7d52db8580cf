/*
 * Acts as the SDK entry point that a host app creates with a Context and then drives through
 * lifecycle calls. The constructor stores the new object in the static instance field. onAppStart
 * then sets debug flags, opens the database, loads the app key into Const.comId, may auto-login
 * over XMPP, starts a timer service, registers with the server and schedules periodic stats posts.
 * Many actions first check hasInit, which is true only when Const.comId is non-empty; without a
 * key they show a toast and, where a listener is given, call its onFailed. The class also holds
 * listener references and a static loading dialog.
 */
package com.torvero.yst.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.torvero.yst.api.app.ApiKey;
import com.torvero.yst.api.app.DevTool;
import com.torvero.yst.api.app.RegServer;
import com.torvero.yst.dao.ChatUserListDao;
import com.torvero.yst.dao.PutTmtDao;
import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.dao.beans.SendHideChatTools;
import com.torvero.yst.dao.sys.AppConnDao;
import com.torvero.yst.dao.sys.AppStartInfoDao;
import com.norvotor.xmpp.db.DBHelper;
import com.norvotor.xmpp.db.DBManager;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.listener.ServiceUserList;
import com.torvero.yst.service.Yst_TimeService;
import com.torvero.yst.utils.ApkUtils;
import com.torvero.yst.utils.JustRunUtils;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.Md5Util;
import com.torvero.yst.utils.NetUtils;
import com.torvero.yst.utils.ResUtils;
import com.rennevan.applib.view.RoundProgressDialog;
import com.torvero.yst.utils.StringUtils;
import com.torvero.yst.utils.TimeUtil;
import com.torvero.yst.utils.ToastUtils;
import com.torvero.yst.utils.XmlUtils;
import com.torvero.yst.xmpp.XmppConnUtils;
import com.torvero.yst.xmpp.XmppLogin;
import com.torvero.yst.xmpp.XmppSendMsg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SDK基类,项目中需要定义变量<字符串>值:zpf_yst_app_key
 * 
 */
public class BaseApi {


	/**
	 * Set by each constructor call, so it points at the most recently created BaseApi and stays
	 * null until one exists.
	 */
	public static BaseApi instance;
	public Context mContext;

	
	
	/**
	 * Tick counter for the timer in onAppStart; it runs from 1 up and goes back to 1 once it
	 * passes 10.
	 */
	private int cnt_appStartInfo = 1;
	/**
	 * 是否全局使用长连接
	 */
	public static boolean mLongConnectServer = true; //true:使用长连接

	
	public Context getContext(){
		return mContext;
	}
	/**
	 * @param context
	 */
	public BaseApi(Context context) {
		this.mContext=context;
		instance=this;
	}

	/**
	 * 需要在Application里面调用：onAppStart, 应用开始
	 */
	public void onAppStart(){
		System.out.println("onYouKeAppStart...3.1.1");
	
		// A folder named youkedebug under the storage root turns on all log flags and XMPP debug
		// output, so creating that folder on a device enables debug mode.
		String debugPath = Const.getSDCardPath(mContext) + File.separator + "youkedebug";
		File file = new File(debugPath);
		if(file.exists()){
			setDebugModel(true);
			Const.setDebugXmpp(true);
		}
		// Runs first, so the database manager is initialized before initKey, the login and the DAO
		// objects created later in this method.
		initDb();
		initKey();
		// Auto-login runs here only when the stored background flag is "0"; with the default "1"
		// it is skipped.
		if(!isRunInBackGround()){
			Lg.debug("不使用推送模式");
			System.out.println("不使用推送模式");
			XmppLogin.getInstance(mContext).autoLoginServer(null); // 自动登录
		}
		
		mContext.startService(new Intent(mContext, Yst_TimeService.class)); 
		// Registration is posted only while XmppLogin reports no earlier registration.
		if(!XmppLogin.getInstance(mContext).hasReg()) {
			new RegServer(mContext).regToServer(); // 提交服务器注册信息
		}
		AppConnDao appDao = new AppConnDao(mContext);
		appDao.insertConn(); // 保存应用打开时间
		
		AppStartInfoDao.getInstance(mContext).onInitStart();
		//定时获取数据
		//每10分运行
		new TimeUtil(60){

			@Override
			public void exec() {
				cnt_appStartInfo ++;
				if(cnt_appStartInfo > 10){
					cnt_appStartInfo = 1;
					// Posting to a Handler built on the main looper makes postAppStatInfo run on
					// the main thread.
					new Handler(mContext.getMainLooper()).post(new Runnable(){

						@Override
						public void run() {
							postAppStatInfo();
						}});
					
				}
				
			}}.start();
	}
	
	/**
	 * Reads the key named by Const.API_KEY through ApiKey and stores it in Const.comId, which
	 * hasInit checks. An empty key only logs and leaves comId as it was. An exception clears comId
	 * and shows a toast.
	 */
	public void initKey(){

		try{
    		String appKey = ApiKey.getApiKey_app(mContext, Const.API_KEY );
    		Lg.info(Const.API_KEY+":" + appKey);
			if(StringUtils.isEmpty(appKey)){
				System.out.println("AndroidManifest.xml没定义："+Const.API_KEY);
				Lg.error("AndroidManifest.xml没定义："+Const.API_KEY);
			}else{
				Const.comId = appKey;
				Lg.debug(">>>appkey[compId]:" + Const.API_KEY + "," + Const.comId);
			}
    	}catch(Exception e){
    		Lg.error(e);
    		this.showMsg("AndroidManifest.xml没定义："+Const.API_KEY);
    		Const.comId = "";
    	}
		// Computed after either branch, so vilden is set whether or not the key lookup succeeded.
		Const.vilden = Md5Util.getMD5Str(DevTool.getImei(mContext) + ApkUtils.getPackageName(mContext));
		
	}
	
	/**
	 * 初始化数据库
	 */
	public void initDb(){
		DBManager.initializeInstance(DBHelper.getHelper(mContext));		
	}
	
	
	/**
	 * 需要在Application里面调用：onAppDestroy, 应用销毁
	 */
	public void onAppDestroy(){
		
		AppConnDao appDao = new AppConnDao(mContext);
		appDao.updateConn(); // 保存应用关闭时间
		
		// With mLongConnectServer true, the default, the XMPP session is left open; only the close
		// time is recorded.
		if(!mLongConnectServer) {
    		loginOut();
    	}
		
	}
	
	/**
	 * 需要在主Activity onResume 调用，可以手动调用
	 */
	public void onResume(){
		AppStartInfoDao.getInstance(mContext).onResume();
	}
	
	/**
	 * 需要在主Activity onPause 调用，可以手动调用
	 */
	public void onPause(){
		
		AppStartInfoDao.getInstance(mContext).onPause();
	}
	
	
	/**
	 * <<重要>> 需要手动调用<强制断开>服务器连接，在登出前调用
	 * 
	 */
	public void loginOut(){
		
		// Without an app key this only shows a toast and does not disconnect.
		if(!hasInit()){
			showMsg("没初始化AppKey");
		}else{
			XmppLogin.getInstance(mContext).loginOut();
		}
	}
	
	
	/**
	 * <<重要>> 设置是否在后台推送(默认:true)
	 */
	public void setRunInBackGround(boolean onBack){
		// The flag is stored as "1" or "0" and read back by isRunInBackGround, which onAppStart
		// uses to decide on auto-login.
		if(onBack) {
			XmlUtils.saveToXml(mContext, Const.XMPP_RUN_IN_BACKGROUND, "1");
			Lg.error("你关闭了推送功能!");
		} else {
			XmlUtils.saveToXml(mContext, Const.XMPP_RUN_IN_BACKGROUND, "0");
		}
	}
	
	public boolean isRunInBackGround(){
		// A missing value defaults to "1", so background mode counts as on until
		// setRunInBackGround(false) stores "0".
		return "1".equals(XmlUtils.getFromXml(mContext, Const.XMPP_RUN_IN_BACKGROUND, "1"));
	}
	
	/**
	 * <<不必调用>> 输入服务器地址(不带端口号)
	 * 
	 */
	public void setServerIp(String serverIp) {
		XmppConnUtils.getInstance(mContext).setServerIp(serverIp);
	}
	/**
	 * <<不必调用>> 输入服务器端口号
	 * 
	 */
	public void setServerPort(int port) {
		XmppConnUtils.getInstance(mContext).setServerPort(port);

	}
 
	
	protected void postAppStatInfo() {
		Lg.info( " 每10分钟提交一次");
		//每10分钟提交一次
		if(!NetUtils.getInstance(mContext).isNetworkConnected()){
			
			// The report is not kept for later; the counter was already reset, so the next try
			// comes ten timer ticks later.
			return;
		}
		
		String info =SendHideChatTools.getIntance(mContext).getAppStartInfo();
		// Concatenating with "" turns a null result into the text "null", so info is never null.
		info = "" + info;
		Lg.info(info);
		// The callback ignores isOk and obj, so the outcome of the post has no effect here.
		PutTmtDao.getIntance(mContext).postData(  PutTmtDao.TmtType.total, info, new Yst_BaseDao.IDaoCallback(){

			@Override
			public void exec(boolean isOk, Object obj) {
			
			}});
		
	}
	
	

	/**
	 * <<不必调用>> 注册用户
	 */
	public void setRegisterListener(Map<String,String> uidMap, RegisterListener registerListener) {
		
		if(!hasInit()){
			showMsg("没初始化AppKey");
			registerListener.onFailed(0, "没初始化AppKey");
			return;
		}
		
	}

	public interface RegisterListener {

		public void onSucess();
		public void onFailed(int what , String msg);
	}

	private static RoundProgressDialog mRoundProgressDialog;


	/**
	 * <<必须调用>> 登录服务器
	 * *密码
	 */
	public void login(String userNo , String pwd,Map<String,String> uidMap, LoginListener loginListener) {
		// Both login overloads stop here with onFailed(0, ...) when no app key is loaded.
		if(!hasInit()){
			showMsg("没初始化AppKey");
			loginListener.onFailed(0, "没初始化AppKey");
			return;
		}
		// Stored before the login call, so sta_userNo holds the new user number even if the login
		// later fails.
		Const.sta_userNo = userNo;
		XmppLogin.getInstance(mContext).login(userNo, pwd, loginListener);


		
	}
	public interface LoginListener {

		public void onSucess();
		public void onFailed(int what , String msg);
	}
	
	/**
	 * <<必须调用>> 咨询登录
	 */
	public void login(LoginListener loginListener) {
		if(!hasInit()){
			showMsg("没初始化AppKey");
			loginListener.onFailed(0, "没初始化AppKey");
			return;
		}
		
		// The current connection is closed before autoLoginServer runs, so these two calls must
		// stay in this order.
		XmppLogin.getInstance(mContext).disconnect();// 先关闭连接
		XmppLogin.getInstance(mContext).autoLoginServer(loginListener);  // 自动登录
		
	}
	
	
	/**
	 * 发送消息
	 */
	public void sendMsg(String msgId,String toUser, String msgBody,String subject, SendMessageListener sendMessageListener){

		if(!hasInit()){
			showMsg("没初始化AppKey");
			// The failure callback gets empty strings for msgId, toUser and msgBody, not the
			// caller's values.
			sendMessageListener.onFailed("", "", "", "没初始化AppKey");
			return;
		}
		
		XmppSendMsg.getInstance(mContext).sendMsg(msgId, toUser, msgBody, subject, sendMessageListener);
		
		
	}
	
	
	public interface SendMessageListener{
		void onBeforeSend(String msgId,String toUser,String msgBody);
		void onSucess(String msgId,String toUser,String msgBody);
		void onFailed(String msgId,String toUser,String msgBody,String errMsg);
	}
	
	/**
	 * <<可选调用>> 查询咨询人员列表
	 */
	public void getServiceUserList(ServiceUserList serviceUserList) {
		if(!hasInit()){
			showMsg("没初始化AppKey");
			serviceUserList.onFailed(0, "没初始化AppKey");
			return;
		}
		
		
		
	}
	
	

	/**
	 * <<可选调用>> 发送轨迹信息<br/>
	 */
	public void sendTrackMessage(Map<String,String> msgMap) {
		
		if(!hasInit()){
			showMsg("没初始化AppKey");
		}
		
	}

	/**
	 * <<可选调用>> 发送订单信息<br/>
	 */
	public void sendOrderMessage(Map<String,String> msgMap) {
		if(!hasInit()){
			showMsg("没初始化AppKey");
			return;
		}
		
	}	
	
	// --------------------------
	// ----回调接口
	//---------------------
	public static interface IDot2DotNewMessageListener{
		void setNoReadCount(int cnt);
	}

	/**
	 * 监听消息
	 */
	public void addMessageListener(MessageListener mListener) {
		// Delegates to ListenerManager.getInstance(); this object keeps no reference to the
		// listener.
		ListenerManager.getInstance().addMessageListener(mListener);
		
	}

	public interface MessageListener {

		void onFailed(String msgId, String fullMsg);

		void onGroupChatMsg(String from, String mucId, String msgId, String msg, String stamp, String fullMsg);

		void onSingleChatMsg(String from, String sendMD5Id, String msgId, String msg, String stamp, String fullMsg);

		void onOtherMsg(String type, String from, String msgId, String msg, String stamp, String fullMsg);
	}
	

	
	/**
	 * 监听消息更新
	 */
	public void addListenerMsgUpdate(ListenerManager.ListenerMsgUpdate mListener) {
		ListenerManager.getInstance().addListenerMsgUpdate(mListener);
		
	}
	
	/**
	 * 监听网络状态
	 */
	public void addListenerNetworkStatus(ListenerManager.ListenerNetworkStatus mListener) {
		ListenerManager.getInstance().addListenerNetworkStatus(mListener);
		
	}

	// ------------------------------
	// ----  控制事件
	
	LocalListener mLocalListener;
	
	
	public static interface LocalListener {
		/**
		 * @param latitude 纬度
		 * @param longitude 经度
		 * @param address 地址
		 */
		void onSucess(double latitude, double longitude, String address);
		
		void onExec(LocalListener local);
	}
	
	/**
	 * @param listenerLocal 设置本地定位(Lat,Lon)
	 */
	public void setListenerLocal(LocalListener listenerLocal) {
		this.mLocalListener = listenerLocal;
	}
	
	/**
	 * @return 本地定位(Lat,Lon)监听
	 */
	public LocalListener getListenerLocal() {
		return this.mLocalListener;
	}
	// -------------------------------
	// ---- 辅助方法
	//
	
	
	
	/**
	 * 获取未读消息数量
	 */
	public int getTotalNoReadCount(){
		 
		// Each call builds a new ChatUserListDao instead of reusing mChatUserListDao.
		return new ChatUserListDao(mContext).getTotalNoReadCount();
	}

	public int getTotalUsersCount() {
		return new ChatUserListDao(mContext).getCnt();
	}
	
	// 聊天消息回调 ，只能接收单点
	private List<IDot2DotNewMessageListener> mDot2DotNewMessageListenerList = new ArrayList<BaseApi.IDot2DotNewMessageListener>();
	/**
	 * Duplicates are kept, so adding one listener twice puts it in the returned list twice; the
	 * getter hands out this same list object.
	 */
	public void addDot2DotNewMessageListener(IDot2DotNewMessageListener listener) {
		mDot2DotNewMessageListenerList.add(listener);
	}
	public List<IDot2DotNewMessageListener> getDot2DotNewMessageListenerList() {
		return mDot2DotNewMessageListenerList;
	}
	
	
	//============获取咨询列表====================================
	private ChatUserListDao mChatUserListDao ;
	
	public void getMyMessageDataList(final int pageIndex, final int pageSize, final ChatUserListDao.IUserMessageList callback ){

		// Created on first use and kept in a field that deleteRegUser shares.
		if(mChatUserListDao == null){
			mChatUserListDao = new ChatUserListDao(mContext);
		}
		//1:检查一下本地超过时效没有，60秒更新一次列表
		if(JustRunUtils.justHasRunSec(mContext, "refresh_msg_userlist", 60)){
			
			// This branch loads the requested page at once. The else branch first calls the
			// loadData overload without paging and loads the page only in its callback, whatever
			// isOk was.
			mChatUserListDao.loadData(pageIndex, pageSize, callback);
		}else{
			mChatUserListDao.loadData(new Yst_BaseDao.IDaoCallback(){

				@Override
				public void exec(boolean isOk, Object obj) {
					mChatUserListDao.loadData(pageIndex, pageSize, callback);
				}}
			);
			
		}
		
		
	}

	/**
	 * 删除一个用户
	 * @param ofId
	 */
	public  void deleteRegUser(String ofId, ChatUserListDao.IDeleteUserMessage callback){
		if(mChatUserListDao == null){
			mChatUserListDao = new ChatUserListDao(mContext);
		}
		mChatUserListDao.deleteUser(ofId, callback);
	}

	
	// -------------------------------
	// ---- 按钮事件回调
	

	//==========监听点击访问订单事件======================================
	private IOrderClickListener mOrderClickListener;
	
	/**
	 * 回调事件<br/>
	 */
	public interface IOrderClickListener{
		public void onClick(String type, String orderID,String url, String token);
	}

	public void setOrderClickListener( IOrderClickListener clickListener){
		mOrderClickListener = clickListener;
	}
	public IOrderClickListener getOrderClickListener(){
		return mOrderClickListener;
	}	
	
	
	//============监听别人登陆================================
	private ILoginOnOtherDeviceListener mLoginOnOtherDeviceListener;
	public interface ILoginOnOtherDeviceListener{
		/**
		 * msg:错误信息
		 */
		void onLoginOnOtherError(Exception ex,String msg);
	}
	
	public void setLoginOnOtherDeviceListener(ILoginOnOtherDeviceListener listener){
		mLoginOnOtherDeviceListener = listener;
	}
	public ILoginOnOtherDeviceListener getLoginOnOtherDeviceListener(){
		return mLoginOnOtherDeviceListener;
	}
	
	
	// -------------------------------
	// ---- method
	//
	public boolean hasInit(){
		// Depends only on Const.comId, which initKey fills, so calls made before initKey has
		// stored a key see false.
		return !StringUtils.isEmpty(Const.comId);
	}
		
	public void showMsg(String hints) {
		// A null context makes this do nothing, while showToast passes its context on without a
		// check.
		if(mContext != null){
			ToastUtils.showInThread(mContext, hints);
		}
    	
	}
	
	public static void showToast(Context context, String msg) {
		ToastUtils.showInThread(context, msg);
    	
	}
	public static String getMsg(Context context,String msg){
		// Treats msg as a string resource name: a null context returns msg itself, otherwise the
		// id comes from ResUtils and the resource's text is returned.
		if(context == null) return msg;
		int resid = ResUtils.getStringId(context, msg);
		return context.getResources().getString(resid);
	}
	
	public void showLoading(String msg){
		// When the context is an Activity that is finishing, the method returns before creating or
		// showing the dialog.
		if(this.mContext instanceof Activity){
			Activity jumpCon = ((Activity)mContext);
			if(jumpCon.isFinishing()){
				Lg.info("Api/hideLoading()>>Activity is finishing!");
				return;
			}
		}
		// The dialog is static, so all BaseApi objects share it; a later call only changes its
		// message and shows it if it is hidden.
		if(mRoundProgressDialog == null) {
			mRoundProgressDialog = RoundProgressDialog.getInstance(mContext, msg,true,null);
		} else {
			mRoundProgressDialog.setMessage(msg);
		}
		if(!mRoundProgressDialog.isShowing()) {
			mRoundProgressDialog.show();
		}
	}

	public void hideLoading() {
		if(this.mContext instanceof Activity){
			Activity jumpCon = ((Activity)mContext);
			if(jumpCon.isFinishing()){
				Lg.info("Api/hideLoading()>>Activity is finishing!");
				return;
			}
		}
		// Clearing the static field after cancel makes the next showLoading build a new dialog
		// with the current context.
		if (mRoundProgressDialog != null && mRoundProgressDialog.isShowing()) {
			mRoundProgressDialog.cancel();
			mRoundProgressDialog = null;
		}
	}
	
		//----手动调试用--------------
	public void setDebugModel(boolean isDebug){
		// Sets the three log flags together; the XMPP debug flag is separate and is set through
		// Const.setDebugXmpp.
		Const.debug = isDebug;
		Const.info= isDebug;
		Const.error = isDebug;
	}
	
}

/*
 * Acts as the app-facing entry point for chat and notifications on top of BaseApi, held as a
 * shared singleton. onAppStart hooks callbacks into NotiListener, TipsListener and the location
 * listener, so incoming messages and tips become system notifications or the ActivityTips screen.
 * Notification sound and vibrate settings come from stored XML values, and an optional
 * INotiSoundVibrate can override and persist them. The binding methods link a shop user to the
 * chat system, and the chat-opening methods first check registration (hasRegSucess) and binding
 * before starting ActivityChatList or ActivityChat.
 */
package com.torvero.android.yst;

import android.content.Context;
import android.content.Intent;

import com.amap.api.location.AMapLocation;
import com.torvero.android.yst.libs.amap.AMapLoc;
import com.norvotor.xmpp.ActivityChat;
import com.torvero.android.yst.ui.tips.ActivityTips;
import com.torvero.android.yst.ui.users.ActivityChatList;
import com.torvero.android.yst.ui.utils.NotificationManagerUtil;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.api.Const;
import com.torvero.yst.dao.Chat_BindDao;
import com.torvero.yst.dao.Chat_GetOPInfoDao;
import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.listener.NotiListener;
import com.torvero.yst.listener.TipsListener;
import com.torvero.yst.utils.DateUtils;
import com.torvero.yst.utils.JustRunUtils;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.Md5Util;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.XmlUtils;

import java.text.ParseException;

public class YoukeApi extends BaseApi {
	
	protected YoukeApi(Context vContext) {
		super(vContext);
	}
	/**
	 * Double-checked creation of the shared instance field inherited from BaseApi: an existing
	 * YoukeApi only gets its context replaced, while a null or different BaseApi subclass is
	 * replaced by a new YoukeApi inside the class lock.
	 */
	public static YoukeApi getInstance( Context vContext ) {  
        if (instance != null && instance instanceof YoukeApi) {  
        	instance.mContext = vContext;
        } else {
            synchronized (YoukeApi.class) {
                if (instance == null || !(instance instanceof YoukeApi) ) {  
                    instance = new YoukeApi(vContext);
                }  
            }  
        }
        return (YoukeApi) instance;
    }
	/**
	 * Runs the setup steps before super.onAppStart, so the notification and tips callbacks and the
	 * location listener are already in place when the base start logic runs.
	 */
	@Override
	public void onAppStart(){
		if(Const.debug){
			initError();
		}
		initActNoti();
		initSysNoti();
		// The listener's onExec starts an AMap request through initLocal, and its onSucess does
		// nothing here.
		YoukeApi.getInstance(mContext).setListenerLocal(new LocalListener(){
			@Override
			public void onExec(LocalListener listener) {
				initLocal( listener);
			}
			
			@Override
			public void onSucess(double x, double y,String addr) {}
		});//定位
		super.onAppStart();
	}
	public void initSysNoti(){
		NotiListener.setNotiListener(new NotiListener.INotiCallback() {
			@Override
			public void noti(String sendUserId ,String fromMD5User, String sendUserName,String msg,NotiListener.Noti_type type) {
					// An empty or null message is only printed to stdout and posts no
					// notification.
					if( msg != null && msg.length()>0 ){
						 showNotification( mContext, sendUserId , fromMD5User , sendUserName, msg,type);
					}else{
						System.out.println("错误： 内容为空！");
					}
			}
			
			@Override
			public void clear() {
				 clearNotification( mContext );
			}
		});
	}
	
	private void initError() {
	}
	 /**
	  * Copied once when the class is initialized, and passed as clearNotiId to every notification
	  * intent this class builds.
	  */
	 public static int notiId = NotificationManagerUtil.notiId  ;
	 /**
	  * A non-null sendUserId opens ActivityChat with the sender's details, and a null one opens
	  * ActivityTips with only the message. The title always comes from the yst_app_name string
	  * resource.
	  */
	 public void showNotification(Context context, String sendUserId , String fromMD5User , String sendUserName,String message ,NotiListener.Noti_type type ) {
		 String title = context.getString(ResUtils.getStringId(context, "yst_app_name"));
		 Intent vIntent = null;
		 if( sendUserId != null ){//如果是客服OP消费者聊天，跳到编辑页面
			 vIntent = new Intent(context, ActivityChat.class);
				vIntent.putExtra("no", sendUserId );
				vIntent.putExtra("name", sendUserName );
				vIntent.putExtra("sendUserId", sendUserId );
				vIntent.putExtra("touid", fromMD5User );
				vIntent.putExtra("clearNotiId", notiId );
				Lg.debug("  _____Send to notification intent:"+sendUserId+","+sendUserName+","+message );
				// The "1" extra is "0" for ids starting with "op" or for CHAT_SERVER messages, and
				// "1" otherwise. For example, sendUserId "op7" gives "0" and "u7" gives "1".
				if( sendUserId.startsWith("op") || type == NotiListener.Noti_type.CHAT_SERVER ){
					vIntent.putExtra("1", "0");//是否是点对点聊天
				}else{
					vIntent.putExtra("1", "1");//如果是商家与消费者聊天，跳到列表页面
				}
				vIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 }else{
				vIntent = new Intent(context, ActivityTips.class);
				vIntent.putExtra("msg", message);
				vIntent.putExtra("img", "" );
				vIntent.putExtra("clearNotiId", notiId );
				vIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 }
		 // Each stored value defaults to "1", and any other stored value turns that option off.
		 String _sound = XmlUtils.getFromXml(mContext, "sound", "1");
		 String _vibrate = XmlUtils.getFromXml(mContext, "vibrate", "1");
		 boolean sound = "1".equals(_sound);
		 boolean vibrate = "1".equals(_vibrate);
		 // When a provider is set, its values win, and they are written back only when they
		 // differ. For example, with stored sound "1" and getSound() false, sound becomes false
		 // and "0" is saved.
		 if( getNotiSoundVibrate() != null ){
			  boolean sound2 = getNotiSoundVibrate().getSound();
			  boolean vibrate2 = getNotiSoundVibrate().getVibrate();
			  if( sound2 != sound || vibrate2 != vibrate ){
				  sound = sound2;
				  vibrate = vibrate2;
				  //保存设置
				  if(sound){
					  XmlUtils.saveToXml(mContext, "sound", "1");
				  }else{
					  XmlUtils.saveToXml(mContext, "sound", "0");
				  }
				  if(vibrate){
					  XmlUtils.saveToXml(mContext, "vibrate", "1");
				  }else{
					  XmlUtils.saveToXml(mContext, "vibrate", "0");
				  }
			  }
		 }
		 postPushNotification( vIntent , message , title , sound , vibrate );
	 }
	 public void postPushNotification( Intent vIntent , String msg , String title, boolean sound , boolean vibrate ) {
		 NotificationManagerUtil.getInstance(mContext).postPushNotification(vIntent, msg, title, sound, vibrate);
	 }
	 public void clearNotification(Context context) {
		 NotificationManagerUtil.getInstance(mContext).cancelAll();
	 }
	
	 /**
	  * Lets the host app choose sound and vibrate per notification; when set, its answers replace
	  * and overwrite the stored settings.
	  */
	 public interface INotiSoundVibrate{
		boolean getSound();
		boolean getVibrate();
	 } 
	 private INotiSoundVibrate mNotiSoundVibrate;
	 public void setNotiSoundVibrate(INotiSoundVibrate notiSoundVibrate) {
		mNotiSoundVibrate = notiSoundVibrate;
	 }
	 public INotiSoundVibrate getNotiSoundVibrate() {
		return mNotiSoundVibrate;
	 }

	protected void initActNoti(){
		// Both callbacks ignore an event only when msg and img are both empty by isEmpty's rules.
		TipsListener.addActivityNotiCallback(new TipsListener.IActivityNotiCallback(){
			@Override
			public void onShowTips(String msg, String img) {
				if( !isEmpty(img) || !isEmpty(msg) ){
					showTips(msg, img);
				}
			}
			
			@Override
			public void onShowRegAct(String msg, String img) {
				if( !isEmpty(img) || !isEmpty(msg) ){
					showRegTips(msg, img);
				}
			}
			
		});
	}
	/**
	 * Treats null, whitespace-only text and the literal word "null" in any case as empty; for
	 * example, " NULL " returns true.
	 */
	protected boolean isEmpty(String msg){
		return msg == null || msg.trim().length() == 0 || "null".equalsIgnoreCase(msg.trim());
	}
	/**
	 * Unlike showTips, this always opens ActivityTips directly, and any exception from starting it
	 * is logged and swallowed.
	 */
	public void showGoodsTips(String msg, String img) {
			try {
				Lg.debug("showGoodsTips/start ActivityTips.class>>>>"+msg+","+img);
				Intent intent = new Intent(mContext, ActivityTips.class);
				intent.putExtra("msg", msg);
				intent.putExtra("img", img);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} catch (Exception e) {
				Lg.error(e);
			}
	}
	public void showTips(String msg, String img) {
		try {
			Lg.debug("showTips>>>>"+msg+","+img);
			// A real message becomes a tips notification, since sendUserId is null. Only
			// image-only tips open ActivityTips straight away.
			if( !isEmpty(msg)  ){
				showNotification(mContext, null, null, null, msg, NotiListener.Noti_type.CHAT_DOT2DOT);
			}else{
				Lg.debug("showTips/start ActivityTips.class>>>>"+msg+","+img);
				Intent intent = new Intent(mContext, ActivityTips.class);
				intent.putExtra("msg", msg);
				intent.putExtra("img", img);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		} catch (Exception e) {
			Lg.error(e);
		}
	}
	/**
	 * Set by the host; while true, showRegTips does nothing.
	 */
	protected boolean mHasRegUserInfo;
	public void setHasRegUserInfo(boolean value){
		mHasRegUserInfo = value;
	}
	protected void showRegTips(String msg, String img) {
		if( !mHasRegUserInfo ){
			try {
				Lg.debug("showRegTips/start ActivityTips.class>>>>"+msg+","+img);
				// Only a null check here, so an empty or "null" message still posts a
				// notification.
				if(msg != null ){
					//弹出notification
					showNotification(mContext, null, null, null, msg, NotiListener.Noti_type.CHAT_DOT2DOT);
				}else{
					Intent intent = new Intent(mContext, ActivityTips.class);
					intent.putExtra("msg", msg);
					intent.putExtra("img", img);
					intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			} catch (Exception e) {
				Lg.error(e);
			}
		}
	}
	/**
	 * 把自己商城登录的用户，在本聊天系统中建立对应关系，
	 * 用来实现点对点聊天
	 * @param myCommodityUserNumber 商城系统中的用户号码
	 * @param myImName 商城系统中的用户名
	 * @param myImImg  商城系统中的用户头像地址
	 * @param myImTell  商城系统中的用户手机
	 */
	public void bindUid(final String myCommodityUserNumber, String myImName,String myImImg,String myImTell,String myImQQ,String myImWeixin,String myImEmail,Yst_BaseDao.IDaoCallback listener){
		Lg.debug("点对点--绑定..."+myCommodityUserNumber);
		if( mContext != null ){
			// Both the user number and the name are required; a failure shows a message and skips
			// the server call, and the listener is not called.
			if( myCommodityUserNumber == null || myCommodityUserNumber.length() == 0){
				showMsg("绑定失败：用户id不能为空！");
				return;
			}
			if( myImName == null || myImName.length() == 0){
				showMsg("绑定失败：用户名称不能为空！");
				return;
			}
			// The goods cache and notifications are cleared before posting, so data from a
			// previously bound user does not carry over.
			clearGoodsCache();
			clearNotification( mContext );
			Chat_BindDao.getIntance(mContext).postData(myCommodityUserNumber, myImName, myImImg, myImTell,myImQQ,myImWeixin,myImEmail,listener);
		}
	}
	/**
	 * 解除自己商城登录的用户在本聊天系统中的绑定关系
	 */
	public void unBindUid(){
		Lg.debug("点对点--解除绑定...");
		if( mContext != null ){
			// Drops the stored binding locally, then clears the same cache and notifications as
			// bindUid.
			Chat_BindDao.unBindUid( mContext );//把绑定关系去掉
			clearGoodsCache();
			clearNotification( mContext );
		}
	}
	/**
	 * 清掉商品列表的缓存，并重置聊天用户列表的刷新时间
	 */
	public void clearGoodsCache(){
		XmlUtils.saveToXml(mContext, "GOODS_TITLE", "");
		XmlUtils.saveToXml(mContext, "ORDER_TITLE", "");
		try {
			// Sets the recorded run time of "refresh_msg_userlist" to 1900-01-01. A ParseException
			// from the date parse leaves that time unchanged.
			JustRunUtils.setJustHasRun(mContext,"refresh_msg_userlist" , DateUtils.parseDateTime("1900-01-01") );
		} catch (ParseException e) {
		}
	}
	/**
	 * 进入聊天的列表界面
	 */
	public void showDot2DotChatUserList(){
		Lg.debug("打开点对点列表...");
		if( mContext != null ){
			// Registration is checked before binding, so an unregistered device gets the
			// registration message even when a user is bound.
			if(!hasRegSucess()){
				showMsg("本手机还没注册到服务器，无法打开聊天列表!");
			}else{
				if( !Chat_BindDao.isBindUid( mContext ) ){
					showMsg("你的手机登录用户还没绑定到服务器哦,必须先绑定好自己的登录用户，才可以打开聊天列表!");
				}else{
					Intent intent =  new Intent(mContext, ActivityChatList.class);
					mContext.startActivity(intent);
				}
			}
		}
	}
	/**
	 * 打开与指定用户的点对点聊天界面
	 * @param toUserId 对方在商城系统中的用户号码
	 */
	public void showDot2DotChatUserMsg(final String toUserId ){
		Lg.debug("打开点对点聊天界面..."+toUserId);
		if( mContext != null ){
			if(!hasRegSucess()){
				showMsg("本手机还没注册到服务器，无法和对方聊天!");
			}else{
				if( !Chat_BindDao.isBindUid( mContext ) ){
					showMsg("你的手机登录用户还没绑定到服务器哦,必须先绑定好自己的登录用户，才可以和对方聊天!");
				}else{
					// Derives the peer's chat key by hashing Const.comId concatenated with
					// toUserId; for example, comId "c1" and user "42" hash the string "c142".
					final String md5User = Md5Util.getMD5Str(Const.comId+toUserId);
					// The loading indicator shown here is hidden at the start of the callback, on
					// both the success and failure paths.
					showLoading("");
					Chat_GetOPInfoDao.getIntance(mContext).postData(md5User , new Yst_BaseDao.IDaoCallback(){
						@Override
						public void exec(boolean isSuccess, Object data_obj) {
							hideLoading();
							if( isSuccess ){
								// Results are read from fields of the Chat_GetOPInfoDao singleton
								// after a successful post, not from data_obj.
								String ret_no = Chat_GetOPInfoDao.getIntance(mContext).mRet_OpenfireId;
								String ret_name = Chat_GetOPInfoDao.getIntance(mContext).mRet_UserName;
								String ret_img = Chat_GetOPInfoDao.getIntance(mContext).mRet_UserPhoto;
								
								Intent intent = new Intent(mContext,ActivityChat.class);
								intent.putExtra("sendUserId", ret_no);
								intent.putExtra("no", ret_no );
								intent.putExtra("name", ret_name );
								intent.putExtra("img", ret_img);
								intent.putExtra("tell", "" );
								// The peer's status is not known here, so it is passed as offline
								// ("0").
								intent.putExtra("online", "0");//0表示离线，1表示在线
								intent.putExtra("1", "1");//是否是点对点聊天
								intent.putExtra("touid", md5User );
								
								mContext.startActivity(intent);
							}else{
								Lg.error(""+data_obj);
								showToast(mContext, toUserId+":不存在，应该是没绑定到服务器!");
							}
						}
					});
				}
			}
		}
	}

	
	 AMapLoc aaLoc;
	 boolean isFirstLoc = true;
	 /**
	  * Each call resets isFirstLoc and replaces aaLoc with a new AMapLoc, so only the latest
	  * request's callback can unregister its own updates.
	  */
	 protected void initLocal(final LocalListener listener){
//		 本地高德模式
		            isFirstLoc = true;
		            aaLoc = new AMapLoc(mContext, new AMapLoc.AACallback(){
						@Override
						public void exec(AMapLocation loc,double x, double y ,String addr) {
							// Only the first fix of each request is reported, after which
							// updates are unregistered; initLocal sets isFirstLoc back to true.
							if(isFirstLoc){
							   isFirstLoc = false;
							   Lg.error("高德定位成功:"+loc.getLatitude()+","+loc.getLongitude());
							   if( listener != null ){
								  listener.onSucess( y,x , addr );
							   }
							   aaLoc.unRegLocation(); 
							}
						}
		            });
	}
	 /**
	  * 检测本机是否已注册到服务器，如果没注册，就不能进行聊天
	  */
	 public boolean hasRegSucess(){
		 // Lazily fills the static Const.sta_userNo from the stored "xmpp_loginUser" value, so
		 // later calls skip the XML read once it is set.
		 if( isEmpty(Const.sta_userNo)  ){
			 Const.sta_userNo = XmlUtils.getFromXml(mContext, "xmpp_loginUser", "");
			 if(isEmpty(Const.sta_userNo)){
				 Lg.error("登录帐号还没初始化好，检查是否注册失败了! ");
			 }
		 }
		 return !isEmpty( Const.sta_userNo );
	 }
	 
}

/*
 * Central constants for the client: request endpoint pieces, preference keys, parameter names,
 * photo handling limits and mode codes, and screen size. WEB_SITE ends with "?" and each WEB_*
 * value has the form "action=...", so joining the base with one action string gives a full request
 * address, for example WEB_SITE + WEB_LOGIN ends in "mobileapi.php?action=login". Almost every
 * member is a compile-time literal. PHOTO_TEMP_NAME instead calls MainApp.getPagename() once, when
 * the class is first loaded. SCREEN_WIDTH and SCREEN_HEIGHT are the only mutable state.
 */
package com.torvero.youke_android_client.constants;

import com.rennevan.applib.MainApp;

public class Constants {
	public static final String MAIN_TITLE = "有客云";
	/**
	 * Number of items requested per page when a list is loaded in pages.
	 */
	public static final int PAGE_SIZE = 15;
	
	/**web请求网址*/
	public final static String WEB_SITE = "https://api.service.example/mobileapi.php?";
	/**登录*/
	public final static String WEB_LOGIN = "action=login";
	/**注册*/
	public final static String WEB_REGIST = "action=registerAdmint";
	/**获取CRM客户列表*/
	public final static String WEB_CUSTOMER_LIST = "action=getCustomers";
	/**获取个人信息*/
	public final static String WEB_USER_INFO = "action=personalinfo";
	/**消息列表*/
	public static final String WEB_MSG_LIST = "action=chatList";
	/**QA列表*/
	public static final String WEB_FAQ_LIST = "action=getFaqQuestions";	
	/**获取在线客户列表*/
	public static final String WEB_ONLINE_STATUS = "action=getOnlineStatus";
	/**修改用户信息*/
	public static final String WEB_EDIT_INFO = "action=editInfo";
	/**修改图片*/
	public static final String WEB_EDIT_PHOTO = "action=editPhoto";
	/**修改密码*/
	public static final String WEB_EDIT_PASSWORD = "action=editPassword";
	/**客户轨迹信息*/
	public static final String WEB_GUEST_POSITION = "action=guestposition";
	/**删除在线客户*/
	public static final String WEB_CUSTOMER_DELETE = "action=deleteCRM"; 
	/**修改CRM*/
	public static final String WEB_UPDATE_CRM = "action=updateCRM";
	/**常用语列表*/
	public static final String WEB_COMMONLANG_LIST = "action=getCommonLang";
	/**添加常用语*/
	public static final String WEB_COMMONLANG_ADD = "action=addCommonLang";
	/**删除常用语*/
	public static final String WEB_COMMONLANG_DELETE = "action=delCommonLang";
	/**工单列表*/
	public static final String WEB_ORDER_LIST = "action=getWorksList";
	/**工单详情*/
	public static final String WEB_ORDER_DETAIL = "action=getWorksDetail";
	/**工单回复列表*/
	public static final String WEB_ORDER_DETAIL_REPLY_LIST = "action=getWorksReply";
	
	/**未接回话数量*/
	public static final String WEB_ORDER_COUNT = "action=getWorksCount";
	/**上传文件*/
	public static final String WEB_UPLOAD_DATA = "action=upfile";
	/**绑定jpush设备*/
	public static final String WEB_BIND_JPUSH = "action=putDeviceToken";
	
	
	/**保存SharePreferences 登录用户信息*/
	public static final String SAVE_LOGIN_USER = "loginInfo_user";
	/**保存SharePreferences 登入XMPP信息*/
	public static final String SAVE_LOGIN_XMPP = "loginInfo_xmpp";
	
	/**********个人信息点传递参数**********/
	public static final String PARAM_KEY_TELL = "tell";
	/**
	 * Key names for personal-info fields; they match keys that UserInfo.parseUserInfo reads, such
	 * as "tell", "qq", "helloText", "name" and "position".
	 */
	public static final String PARAM_KEY_QQ = "qq";
	public static final String PARAM_KEY_HELLO_TEXT = "helloText";
	public static final String PARAM_KEY_NAME = "name";
	public static final String PARAM_KEY_POSITION = "position";
	
	/**PHOTO OPERATION PART*/
	public final static String PHOTO_TEMP_NAME = MainApp.getPagename() + "_temp_photo";
	/**
	 * Appended to a temporary photo base name to form a JPEG file name.
	 */
	public final static String PHOTO_TEMP_SUFFIX = ".jpg";
	/**
	 * Mode codes 101, 102, 103 and 110 are all distinct, so one int is enough to tell which photo
	 * or video operation a result belongs to.
	 */
	public final static int PHOTO_MODEL_TAKE = 101;
	public final static int PHOTO_MODEL_ALBUM = 102;
	public final static int PHOTO_MODEL_CROP = 103;
	public final static int VIDEO_MODEL_TAKE = 110;
	
	public final static float COLLECT_IMG_RATIO = 1.256f;
	/**
	 * Size bounds for scaled images; 640 by 960 keeps a 2:3 width-to-height shape.
	 */
	public final static int IMG_ZOOM_WIDTH_MAX = 640;
	public final static int IMG_ZOOM_HEIGHT_MAX = 960;
	/**
	 * Caps how many images can be handled at once.
	 */
	public final static int IMG_COUNT_MAX = 5;//最多5张图片
	public final static int IMG_ZOOM_QUALITY = 80;
	public final static String UPLOAD_IMG_SPIT = "|";
	
	public static final String DEFAULT_INTENT_KEY = "default_intent_key";
	/**********Screen SIZE**************/
	public static int SCREEN_WIDTH;
	/**
	 * Neither screen field is final and both start at 0, so any read before some code assigns them
	 * sees 0.
	 */
	public static int SCREEN_HEIGHT;
	
}

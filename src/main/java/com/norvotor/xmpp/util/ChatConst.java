/*
 * Holds shared settings for the chat code: preference keys, log switches, server addresses and the
 * on-device folder layout. The storage root and the project folder are worked out on first use and
 * cached in static fields, so later calls skip the storage check.
 */
package com.norvotor.xmpp.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ChatConst {
	public static final String CONST_XML_MY_NO = "my_head_no";
	public  static final String CONST_XML_MY_NAME = "my_name";
	public  static final String CONST_XML_MY_HEAD_IMG = "my_head_img";
	public static final String mFiles = ".files";   //文件夹各种文件段字根
	/**
	 * Also used as the tag for every Lg log line.
	 */
	public static  String mProjectName = ".youke";
	public static  String mDbName = ".youke"; 
	public static  String sta_userNo ;
	
	/*
	 * LOG
	 */
	public static boolean debug = false;   //调试模式
	public static boolean info  = false;   //记录其它信息
	public static boolean error  = false;  //记录错误信息
	
	
	public static String TOKEN = "YOUR_TOKEN";
	
	public static String m_url_root =  "http://203.0.113.10/php_bwm/carpool/index.php";
	/**
	 * Built once when the class loads, so changing m_url_root later does not change this value.
	 */
	public static String m_image_url =  m_url_root+"/caif/files/allImages/";
	public static String m_UploadServlet = "http://upload.example:80/caif/us"; //uploadServlet
	
	public static String SD_PATH = null;
	private static String projectPath = null;
	
	/*
	 * 返回...mFiles的目录
	 */
	public static String getFileLocalPath(Context context) {
		// The result ends in a separator, as in root/.youke/.files/, so a file name can be
		// appended directly.
		return getProjectPath(context) + File.separator+ mFiles + File.separator;
	}
	
	public static String getSDCardPath(Context context) {
		// Once set, this choice stays fixed for the process, even if the card is mounted or
		// removed later.
		if (SD_PATH != null)
			return SD_PATH;
		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) // 检测sd是否可用
		{
			File path = Environment.getExternalStorageDirectory(); // 取得sd卡文件路径
			SD_PATH = path.toString();
		} else {
			// With no card mounted, it falls back to the app's private files folder.
			SD_PATH = context.getFilesDir().toString();
		}
		return SD_PATH;
	}
	
	public static String getProjectPath(Context context) {
		if (SD_PATH != null && projectPath != null) {
			return projectPath;
		}
		ChatConst.projectPath = getSDCardPath(context) + File.separator + mProjectName;
		File pref = new File(projectPath);
		if (!pref.exists()) {
			pref.mkdirs();
		}
		// The files subfolder is created here too, so the path from getFileLocalPath exists after
		// its first call.
		File pref2= new File(ChatConst.projectPath+ File.separator+ mFiles);
		if (!pref2.exists()) {
			pref2.mkdirs();
		}
		return projectPath;
	}
}

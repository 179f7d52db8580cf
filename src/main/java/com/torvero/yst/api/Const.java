/*
 * Holds process-wide settings as static fields: log flags, the app key in comId, the user number,
 * key names and storage paths. getSDCardPath works out the storage root once and caches it in
 * SD_PATH. It picks external storage when that is mounted and the app's internal files directory
 * otherwise. getProjectPath builds the projectName folder under that root, creates it if absent,
 * and caches the result as well.
 */
package com.torvero.yst.api;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Const {
	
	public static String projectName = ".ichat_sdk";
    public static final String INSTALL_TIME = "inTime";
    public static final String sdkVerNo = "3.1.1";// SDK版本号
    
	public static boolean debug = false;
	public static boolean info = false;
	public static boolean error = false;
	public static boolean _debug_xmpp = false;
	public static void setDebugXmpp(boolean isDebug){
		_debug_xmpp = isDebug;
	}
	
	public static boolean getDebugXmpp(){
		return _debug_xmpp;
	}

	public static String m_url_file_upload = "http://api.chatsdk.example/mobileapi.php";
	
	
	
	/** 定义用户唯一标示 */
	public static String sta_userNo;
	/** 公司KEY ＝ 申请服务商后分配 */
	public static String comId;
	/** 关联申请，用于防冲放的keyid = md5(imei+PkgName)*/
	public static String vilden;	

	
	

    public final static String API_KEY = "zpf_yst_app_key";
    public final static String ACTION_NETWORK_STATUS = "com.torvero.yst.NETWORK_STATUS";
    public final static String ACTION_NETWORK_STATUS_KEY = "com.torvero.yst.NETWORK_STATUS_KEY";
    public final static String XMPP_RUN_IN_BACKGROUND = "xmpp_run_inbackground";// 推送记录
	/**
	 * Public and not final, so a value assigned before the first getSDCardPath call is returned as
	 * is instead of the detected root.
	 */
	public static String SD_PATH = null;
	

	private static String projectPath = null;
	/**
	 * 获取sd卡的路径
	 * 
	 * @param context
	 * @return
	 */
	public static String getSDCardPath(Context context) {
		if (SD_PATH != null) {
			return SD_PATH;
		} else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdDir = null;
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
			SD_PATH = sdDir.toString();
			return SD_PATH;
		}
		// Cached like the external path, so once the internal directory is chosen, storage mounted
		// later is not used while SD_PATH stays set.
		SD_PATH = context.getFilesDir().toString();
		return SD_PATH;

	}
	

    /**
     * 获得app存放在外存储卡中的位置<br/>
     * 
     * @param context
     * @return
     */
    public static String getProjectPath(Context context) {
            // Both caches must be set to skip rebuilding; on the first call projectPath is null,
            // so the path is built and mkdirs runs if the folder is missing.
            if ((SD_PATH != null) && (projectPath != null)) {
                    return projectPath;
            }
            projectPath = getSDCardPath(context) + File.separator + projectName;
            File file = new File(projectPath);
            if (!file.exists()) {
                    file.mkdirs();
            }
            return projectPath;

    }

}

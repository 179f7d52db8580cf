/*
 * Reads the small JSON bodies that carry image and audio messages inside chat text, and holds
 * templates for building them from a bare file name and, for audio, a seconds count. Callers test
 * a message with isImgFile or isAudioFile first. getJsonValue then pulls out the nested object as
 * text, and that text is parsed again to read one field. Parse errors are logged and turned into
 * an empty string.
 */
package com.norvotor.xmpp.util;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 聊天协议的json:
 * {"image":{"fileName":"%s"}}           //image(图片)fileName(不带路径)
 * {"audio":{"fileName":"%s","times": %s}}         //audio:语音， fileName:不带路径,times:声音秒数， 
 */

public class IChatProtol {
	public static  String CHAT_PRO_IMAGE_0 = "{\"image\":{\"fileName\":\"%s\"}}";
	public static  String CHAT_PRO_AUDIO_0 = "{\"audio\":{\"fileName\":\"%s\",\"times\": %s}}";
	
	public static boolean isChatPro(String msg){
		// This only checks the shape, so text such as {hi} passes even though it is not valid
		// JSON.
		return msg != null &&  msg.trim().startsWith("{")  && msg.trim().endsWith("}");
	}
	public static boolean isImgFile(String msg){
		return isChatPro(msg)
				&&  msg.indexOf("\"image\"") != -1;
	}
	public static String getImgFile(String msg){
		String name ="";
		if(!isImgFile(msg)){
			return name;
		}
		
		// Returns the inner object as text, for example {"fileName":"a.jpg"}, which the next call
		// parses again.
		String json = getJsonValue(msg, "image");
		try{
			name = getJsonValue(json, "fileName");
		}catch(Exception e){
			Lg.error(e);
		}
		return name;
	}
	
	public static boolean isAudioFile(String msg){
		return isChatPro(msg)
				&&  msg.indexOf("\"audio\"") != -1;
	}
	
	public static String getAudioFile(String msg){
		String name ="";
		if(!isAudioFile(msg)){
			return name;
		}
		
		String json = getJsonValue(msg, "audio");
		try{
			name = getJsonValue(json, "fileName");
		}catch(Exception e){
			Lg.error(e);
		}
		return name;
	}
	
	public static String getAudioTimes(String msg){
		String times ="";
		if(!isAudioFile(msg)){
			return times;
		}
		
		String json = getJsonValue(msg, "audio");
		try{
			// times is a bare number in the template, and optString returns its text form, so 5
			// comes back as "5".
			times = getJsonValue(json, "times");
		}catch(Exception e){
			Lg.error(e);
			times ="0";
		}
		return times;
	}
	
	
	

	public static boolean isHideProtocol(String msg){
		return false;
	}
	/**
	 * 把json转成string, 找不到或其它异常返回""
	 * @param json
	 * @param name
	 * @return
	 */
	public static String getJsonValue(String json, String name){
		try {
			JSONObject obj = new JSONObject(json);
			return getJsonValue(obj, name);
		} catch (JSONException e) {
			Lg.error(e);
			return "";
		}
	}
	/**
	 * 把节点Object转成string, 找不到或其它异常返回""
	 * @param obj
	 * @param name
	 * @return
	 */
	public static String getJsonValue(JSONObject obj, String name){
		// optString gives "" when the key is absent, and then the upper-case key is tried, for
		// example FILENAME for fileName. A JSON null comes back as the text "null", which both
		// branches turn into "".
		String val = obj.optString(name);
		if(val == null || val.length() == 0){
			if(obj.has(name.toUpperCase())){
				val = obj.optString(name.toUpperCase());
			}else{
				if(obj.toString().toUpperCase().indexOf(name.toUpperCase()) >-1 ){
					Lg.error(obj.toString() +" >>>getJsonValue/设计错误,没找到:"+ name);
				}
				
			}
			if("null".equals(val)){
				val = "";
			}
		}else if("null".equals(val)){
			val = "";
		}
		return val;
	}
}

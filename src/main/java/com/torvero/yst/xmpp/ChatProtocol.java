package com.torvero.yst.xmpp;

import com.torvero.yst.api.Const;
import com.torvero.yst.utils.Lg;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatProtocol {
	public static final String CHAT_GET_TRACK = "getTrack";
	public static final String CHAT_getAppTotal = "getAppTotal";
	public static final String CHAT_getLocal = "getLocation";
	public static final String CHAT_getPositionTrack = "getPositionTrack";
	public static final String CHAT_PRO_LOCAL = "{\"type\":\"location\",\"data\":\"lat:%s,lng:%s\"}";
	public static final String CHAT_PRO_POSITION_B = "{lat";// 位置固定前缀标志
	public static final String CHAT_PRO_POSITION = "{lat:%s,lng:%s}";// 位置

	public static final String CHAT_PRO_IMAGE = "{\"image\":{\"fileName\":\"%s\"}}";// 图片
	public static final String CHAT_PRO_AUDIO = "{\"audio\":{\"fileName\":\"%s\",\"times\": %s}}";// 语音
	public static final String CHAT_PRO_VIDEO = "{\"video\":{\"fileName\":\"%s\",\"imgFile\":\"%s\",\"times\": %s}}";// 视频

	public static final String CHAT_PRO_SERVICE_SEARCH = "[查询]";
	public static final String CHAT_PRO_OFFLINE = "[离线]";
	public static final String CHAT_PRO_ONLINE = "[在线]";

	public static final String ONLINE_SERVER_USER = "online_server_user";// 在线服务人员

	/**
	 * 是否为约定的消息协议内容
	 * 
	 * @param msg
	 * @return
	 */
	public static boolean isChatPro(String msg) {
		// Only checks that the trimmed text is wrapped in braces, not that it is valid JSON. Null
		// gives false.
		return msg != null && msg.trim().startsWith("{")
				&& msg.trim().endsWith("}");
	}

	public static boolean isImgFile(String msg) {
		// Text that contains a "type" key is a notification message, not a media message, even if
		// it also mentions "image".
		return isChatPro(msg) && msg.indexOf("\"image\"") != -1
				&& msg.indexOf("\"type\"") == -1;
	}

	public static String getImgFile(String msg) {
		if (!isImgFile(msg)) {
			return "";
		} else {
			msg = getJsonValue(msg, "image");
			return getJsonValue(msg, "fileName");
		}
	}

	public static boolean isAudioFile(String msg) {
		return isChatPro(msg) && msg.indexOf("\"audio\"") != -1
				&& msg.indexOf("\"type\"") == -1;
	}

	public static String getAudioFile(String msg) {
		if (!isAudioFile(msg)) {
			return "";
		} else {
			msg = getJsonValue(msg, "audio");
			return getJsonValue(msg, "fileName");
		}
	}

	/**
	 * 语音长度时间,单位:秒
	 * 
	 * @param msg
	 * @return
	 */
	public static String getAudioTimes(String msg) {
		if (!isAudioFile(msg)) {
			return "";
		} else {
			msg = getJsonValue(msg, "audio");
			msg = getJsonValue(msg, "times");
			if (msg == null || msg.length() == 0) {
				msg = "0";
			}
			return msg;
		}
	}

	public static boolean isVideoFile(String msg) {
		return isChatPro(msg) && msg.indexOf("\"video\"") != -1
				&& msg.indexOf("\"type\"") == -1;
	}

	public static String getVideoFile(String msg) {
		if (!isVideoFile(msg)) {
			return "";
		} else {
			msg = getJsonValue(msg, "video");
			return getJsonValue(msg, "fileName");
		}
	}

	/**
	 * 秒
	 * 
	 * @param msg
	 * @return
	 */
	public static String getVideoTimes(String msg) {
		if (!isVideoFile(msg)) {
			return "";
		} else {
			msg = getJsonValue(msg, "video");
			return getJsonValue(msg, "times");
		}
	}

	public static boolean isMapPos(String msg) {
		if (!isChatPro(msg))
			return false;
		// Unlike isChatPro, this test uses the untrimmed text. A position message with leading
		// whitespace is therefore not recognised.
		return msg.startsWith(CHAT_PRO_POSITION_B);
	}

	public static String getPosLat(String msg) {
		if (!isMapPos(msg)) {
			return "";
		} else {
			return getJsonValue(msg, "lat");
		}
	}

	public static String getPosLng(String msg) {
		if (!isMapPos(msg)) {
			return "";
		} else {
			return getJsonValue(msg, "lng");
		}
	}

	// *********************** 位置消息 *****************

	/**
	 * 服务端请求手机报轨迹
	 * 
	 * @param msg
	 * @return
	 */
	public static boolean isGetTrack(String msg) {
		// "> 0" is enough here because a message that passes isChatPro starts with "{", so the
		// name can never be at index 0.
		return isChatPro(msg) && msg.indexOf(CHAT_GET_TRACK) > 0;
	}

	/**
	 * 请求发送当前位置
	 * 
	 * @param msg
	 * @return
	 */
	public static boolean isGetLocal(String msg) {
		return isChatPro(msg) && msg.indexOf(CHAT_getLocal) > 0;
	}

	/**
	 * 请求行走轨迹
	 * 
	 * @param msg
	 * @return
	 */
	public static boolean isGetPositionTrack(String msg) {
		return isChatPro(msg) && msg.indexOf(CHAT_getPositionTrack) > 0;
	}

	/**
	 * 请求app统计
	 * 
	 * @param msg
	 * @return
	 */
	public static boolean isGetAppTotal(String msg) {
		return isChatPro(msg) && msg.indexOf(CHAT_getAppTotal) > 0;
	}

	// *********************** 位置消息 end **************

	// *********************** 商品消息 *****************

	public static final String GOODS_INFO = "\"type\":\"goods\"";

	/**
	 * 是否为 商品
	 * 
	 * @param msg
	 * @return
	 */
	public static boolean isGoods(String msg) {
		return isChatPro(msg) && msg.indexOf(GOODS_INFO) >= 0;
	}

	/**
	 * 商品名称
	 * 
	 * @param msg
	 * @return
	 */
	public static String getGoodsTitle(String msg) {
		return getDataKey(msg, "title");
	}

	/**
	 * 商品价格
	 * 
	 * @param msg
	 * @return
	 */
	public static String getGoodsPrice(String msg) {
		return getDataKey(msg, "price");
	}

	/**
	 * 商品的图片地址
	 * 
	 * @param msg
	 * @return
	 */
	public static String getGoodsImgUrl(String msg) {
		return getDataKey(msg, "image");
	}

	// *********************** 商品消息 end **************

	// *********************** 订单消息 *****************
	/**
	 * 订单类型
	 */
	public static final String ORDER_INFO = "\"type\":\"order\"";

	/**
	 * 是否为 订单
	 */
	public static boolean isOrder(String msg) {
		return isChatPro(msg) && msg.indexOf(ORDER_INFO) >= 0;
	}

	/**
	 * 订单id
	 */
	public static String getOrderId(String msg) {
		return getDataKey(msg, "orderid");
	}

	/**
	 * 订单标题
	 */
	public static String getOrderTitle(String msg) {
		return getDataKey(msg, "title");
	}

	/**
	 * 订单价格
	 */
	public static String getOrderPrice(String msg) {
		return getDataKey(msg, "price");
	}

	/**
	 * 订单商品图片地址
	 */
	public static String getOrderImgUrl(String msg) {
		return getDataKey(msg, "image");
	}

	/**
	 * 订单提交时间
	 */
	public static String getOrderTime(String msg) {
		return getDataKey(msg, "time");
	}

	// *********************** 订单消息 end **************

	// *********************** 隐藏消息 *****************

	/**
	 * 需要隐藏的通知类型消息
	 * 
	 * @param msg
	 * @return
	 */
	public static boolean isHideProtocol(String msg) {
		// Null is hidden. Typed messages are hidden except goods, orders and the exact hello text.
		// Untyped messages are shown.
		if (msg != null) {
			if (isTypeProtocol(msg)) {
				// 商品、订单、打招呼消息不隐藏
				if (isGoods(msg) || isOrder(msg)
						|| msg.equals("{\"type\":\"hello\"}")) {
					return false;
				}
				return true;
			}
			return false;
		}
		return true;
	}

	// *********************** 隐藏消息 end ***************

	/**
	 * 通知类型消息
	 * 
	 * @param msg
	 * @return
	 */
	public static boolean isTypeProtocol(String msg) {
		// Null counts as a typed notification, which makes isHideProtocol hide it.
		if (msg == null)
			return true;
		return isChatPro(msg) && msg.indexOf("\"type\"") >= 0;
	}

	/**
	 * Text that does not parse yields "". The error is logged only when Const.debug is on.
	 */
	public static String getJsonValue(String json, String key) {
		String res = "";
		try {
			JSONObject jObj = new JSONObject(json);
			res = getJsonValue(jObj, key);
		} catch (JSONException e) {
			error(e);
		}
		return res;
	}

	/**
	 * Reads the "data" member as text, then looks up key inside it. A missing "data" gives "",
	 * which fails to parse, so the result is "".
	 */
	public static String getDataKey(String json, String key) {
		String res = null;
		try {
			res = getJsonValue(json, "data");
		} catch (Exception e) {
			error(e);
		}
		try {
			res = (res == null) ? "" : getJsonValue(res, key);
		} catch (Exception e) {
			error(e);
			res = "";
		}
		return res;
	}

	public static String getJsonValue(JSONObject jObj, String key) {
		// optString turns a nested object into its JSON text. This is what lets getImgFile and
		// getDataKey read one level deeper.
		String res = jObj.optString(key);
		if (res == null || res.length() == 0) {
			// The upper-case key is tried only when the key text appears anywhere in the JSON,
			// compared case-insensitively. Example: key "lat" in {"LAT":"1"} returns "1".
			if (jObj.toString().toUpperCase().indexOf(key.toUpperCase()) == -1) {
				error(jObj.toString()
						+ " >>>getJsonValue/设计错误,没找到:" + key);
			} else {
				res = jObj.optString(key.toUpperCase());
			}
			// A JSON null read as the text "null" is returned as "".
			if ("null".equals(res)) {
				return "";
			}
		} else if ("null".equals(res)) {
			return "";
		}
		return res;
	}

	protected static void debug(String string) {
		if (Const.debug) {
			Lg.debug(string);
		}
	}

	protected static void info(String string) {
		if (Const.debug) {
			Lg.info(string);
		}
	}

	protected static void error(String string) {
		if (Const.debug) {
			Lg.error(string);
		}
	}

	protected static void error(Exception e) {
		if (Const.debug) {
			Lg.error(e);
		}
	}
}

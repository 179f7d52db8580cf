/*
 * Parses the server's JSON replies for MAsyncHttpResponseHandler: getBaseNetMessage reads the
 * "status" object into a NetMessage, getData pulls the "data" member as a string, and getDesc and
 * getResult read "resultText" and "resultCode" from a JSON string. Parse failures are logged and
 * give null or an error NetMessage; network failures and a malformed status also show a toast
 * through the stored Context.
 */
package com.torvero.framework.dao;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.torvero.framework.base.LogOut;
import com.torvero.framework.net.MAsyncHttpResponseHandler;
import com.torvero.framework.net.NetMessage;
import com.torvero.framework.net.RequestCallBack;

import org.json.JSONObject;

/**
 * 自定义返回数据处理
 */
public abstract class MyResponse<T> extends MAsyncHttpResponseHandler<T> {
	public static final String TAG = "MyResponse";
	protected Context context;

	public MyResponse(Context ctx, RequestCallBack<T> callback) {
		super(callback, ctx);
		context = ctx;
	}

	@Override
	public NetMessage getBaseNetMessage(String msg) {
		JSONObject object;
		NetMessage netMessage = new NetMessage();
		try {
			object = new JSONObject(msg);

			JSONObject status = object.getJSONObject("status");

			String code = status.optString("succeed");
			String error_code = status.optString("error_code");
			String desc = status.optString("error_desc");
			netMessage.code = code;
			// Success only when succeed is the string "1"; optString gives an empty string for a
			// missing key, which counts as failure.
			netMessage.success = "1".equals(code);
			netMessage.desc = desc;
			netMessage.error_code = error_code;
			
		} catch (Exception e) {
			e.printStackTrace();
			// Bad JSON or a missing "status" object lands here; the exception text goes into
			// error_code.
			netMessage.desc =  "服务器返回数据异常";
			netMessage.error_code = e.toString();
			Log.e("getBaseNetMessage", e.toString());
			Toast.makeText(context, "服务器返回数据异常", Toast.LENGTH_SHORT).show();
		}
		return netMessage;
	}
	
	@Override
	public String getData(String msg) {
		String data = null;
		try {
			JSONObject object = new JSONObject(msg);
			// A nested object or array comes back as its JSON text; null is returned only when msg
			// itself fails to parse.
			data = object.optString("data");
			if(data!=null){
				LogOut.d(TAG, "getData="+data);
			}else{
				LogOut.d(TAG, "getData==null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	public void onFailure(Throwable error, String content) {
		super.onFailure(error, content);
		Toast.makeText(context, "网络服务连接失败", Toast.LENGTH_SHORT).show();
	}
	
	
	@Override
	public String getDesc(String dataStr){
		String desc = null;
	
		try {
			JSONObject object = new JSONObject(dataStr);
			desc = object.optString("resultText");
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return desc;
	}
	
	@Override
	public String getResult(String dataStr){
		String result = null;
		try {
			JSONObject object = new JSONObject(dataStr);
			result = object.optString("resultCode");
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return result;
	}

}

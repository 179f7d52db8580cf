/*
 * Turns bracketed face codes in chat text into images or into other face names. getImageFromSDCARD
 * maps each code through FaceImageConvert, finds its drawable in FaceCacheTool or by reflection on
 * a resource class, and lays an ImageSpan over the bracketed text. convertFaceToChinse rewrites
 * the name between the brackets using FaceImageConvertChinese. mDs caches the screen density used
 * to size the images.
 */
package com.torvero.android.yst.ui.chat.chatcs;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;

import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.faces.FaceCacheTool;

import java.lang.reflect.Field;

public class FaceImageUtils {

	/**
	 * Zero until calcDs runs, then reused by every later call, so it is only recalculated while it
	 * is still 0.
	 */
	private static float mDs = 0;
	public  static float calcDs(Activity context){
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		mDs = metric.density;
		return mDs;
	}

	public static SpannableString getImageFromSDCARD(Context context,  String str) {
		SpannableString ss = new SpannableString(str);
		int k = 0,j = 0,i=0;
		// While mDs is unset, context has to be an Activity, otherwise this cast throws outside
		// the try.
		if (mDs == 0) {
			calcDs((Activity) context);
		}
		while(k<str.length()){
			// k only drives the loop; when no complete "[...]" pair remains, i, j and k step one
			// character per pass until k reaches the end. For "a[x]b", i=1 and j=3, so strsub is
			// "[x]".
			if(str.indexOf("[",i)!=-1 && str.indexOf("]", str.indexOf("[",i))!=-1){
				i = str.indexOf("[",i);
				j = str.indexOf("]",i);
				String strsub = str.substring(i, j+1);
				String tmp = FaceImageConvert.getInstance().get(strsub);
				try {
					if(tmp!=null){
						strsub = tmp;
					}else{
						strsub = strsub.replace("[", "").replace("]", "");
					}
					int flag = 0;
					// cached drawable first, otherwise look the resource up by name
					Drawable drawable = FaceCacheTool.getInstance().get(strsub);
					if(drawable==null){
						try {
							// Reflection reads the int field named strsub from the class ResUtils
							// returns; a missing field lands in the catch and leaves drawable
							// null.
							Class<?> clazz = ResUtils.getClassByName(context,"drawable",strsub);
							Field field = clazz.getDeclaredField(strsub);
							int  resourceId = field.getInt(clazz);
							drawable = context.getResources().getDrawable(resourceId);
							FaceCacheTool.getInstance().put(strsub, drawable);
							flag = 3;
						} catch (Exception e) {
							Lg.error("ConvertFaceImage>>>表情没找到...."+strsub);
						}
					}else{ flag = 3; }

					if (drawable != null) {
						if (flag == 3) {
							// Bounds scale with density: at 2.0 this gives (0, 4, 48, 52), an
							// image 48 px wide and 48 px tall.
							drawable.setBounds(0, (int) (1 * mDs*2), (int) (24 * mDs), (int) (26 * mDs));
						}
						ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
						ss.setSpan(span, i, j + 1,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}else{
						Lg.error("no find file:" + strsub);
					}

				} catch (Exception e) {
					Lg.error("___ConvertFaceImage error:" + e.toString());
					// Any other exception abandons the whole text and returns null rather than a
					// partly spanned string.
					return null;
				}
				k = j;
				i=j;
				j++;
			}else{
				i++;
				j++;
				k=j;
			}
		}
		return ss;
	}

	public static SpannableString convertFaceToChinse(Context context, String str) {
		SpannableString ss = new SpannableString(str);
		int k = 0,j = 0,i=0;

		while(k<str.length()){
			if(str.indexOf("[",i)!=-1 && str.indexOf("]", str.indexOf("[",i))!=-1){
				i = str.indexOf("[",i);
				j = str.indexOf("]",i);
				String strsub = str.substring(i, j+1);
				strsub = strsub.replace("[", "").replace("]", "");
				String tmp = FaceImageConvertChinese.getInstance().get(strsub);
				try {
					if(tmp!=null){
						// "[emoji_2]" becomes "[微笑]", the form the chat types for that face
						str = str.substring(0, i + 1) + tmp + str.substring(j);
						ss = new SpannableString(str);
						// j moves to the new closing bracket: a two-character name at i=0 gives
						// j=3, so the scan resumes after the rewritten code.
						j = i + tmp.length() + 1;
					}

				} catch (Exception e) {
					Lg.error("___ConvertFaceImage error:" + e.toString());
					return null;
				}

				k = j;
				i=j;
				j++;
			}else{
				i++;
				j++;
				k=j;
			}
		}
		return ss;
	}


}

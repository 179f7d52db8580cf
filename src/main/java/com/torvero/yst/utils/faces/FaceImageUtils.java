/*
 * Turns a string into a SpannableString in which each [name] tag that matches a drawable resource
 * is drawn as that image. Drawables are found by reflection, cached in FaceCacheTool and sized
 * from the screen density that calcDs stores in mDs.
 */
package com.torvero.yst.utils.faces;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;

import com.torvero.yst.utils.ResUtils;

import java.lang.reflect.Field;

public class FaceImageUtils {
	private static float  mDs = 0;
	
	public static float calcDs(Activity context){
		DisplayMetrics metric  = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric); 
		mDs = metric.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
		return mDs;
	}
	
	public static SpannableString getImageFromSDCARD(Context context, String str) {
		SpannableString spUn = new SpannableString(str);

		int starts = 0;
		int end = 0;
		int len = 0;

		// On first use, context must be an Activity, because it is cast to read the density.
		if(mDs == 0)calcDs((Activity)context);

		while (len < str.length()) {
			if(str.indexOf("[", starts) != -1 && str.indexOf("]", str.indexOf("[", starts)) != -1){
				starts = str.indexOf("[", starts);
				end = str.indexOf("]", starts);// 找这个 [ 之后的 ]

				// The brackets are stripped, so "[smile]" looks up "smile"; a name that fails to
				// load is not cached and is tried again at each occurrence.
				String facestr = str.subSequence(starts, end + 1).toString().replace("[", "").replace("]", "");
				
				if(FaceCacheTool.getInstance().get(facestr) == null){
					try {
						Class drawableClass = ResUtils.getClassByName(context, "drawable", facestr);
						Field field = drawableClass.getDeclaredField(facestr);
						int resourceId = field.getInt(drawableClass);
						Drawable d = context.getResources().getDrawable(resourceId);
						FaceCacheTool.getInstance().put(facestr, d);
						// This is a 24x24 dp box lowered by 2 dp, so at density 2.0 the bounds are
						// (0,4,48,52).
						d.setBounds(0,(int)(2*mDs),(int)(24*mDs),(int)(26*mDs));//(24,24)
					} catch (Exception e) { 
						System.out.println("ConvertFaceImage>>>表情没找到...." + facestr);
					}
				}
				// 找到图片时, 用它替换 [名称]
				Drawable face = FaceCacheTool.getInstance().get(facestr);
				if (face != null)
					spUn.setSpan(new ImageSpan(face, ImageSpan.ALIGN_BOTTOM), starts, end + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				// For "a[smile]b" the span covers 1..8, then the search resumes at 7, the else
				// branch moves len to 9 and the loop ends.
				starts = end;
				len = end;
				end = end + 1;
			}else{
				starts++;
				end++;
				len = end;
			}
		}
		return spUn;
	}

}

/*
 * Checks that FaceImageUtils turns a face tag into one ImageSpan over exactly the tag's
 * characters, even when a stray "]" comes before the "[".
 */
package com.torvero.yst.utils.faces;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceImageUtilsTest {

	@Test
	public void faceTagsBecomeImages_evenAfterAStrayClosingBracket() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SpannableString s = FaceImageUtils.getImageFromSDCARD(a, "好[emoji_2]的");
		ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		// In "好[emoji_2]的" the tag starts at index 1 and is 9 characters long, so the span covers
		// 1 to 10.
		assertEquals(1, s.getSpanStart(spans[0]));
		assertEquals(10, s.getSpanEnd(spans[0]));

		// "]" 在 "[" 之前
		s = FaceImageUtils.getImageFromSDCARD(a, "a] b[emoji_2]");
		spans = s.getSpans(0, s.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		// The stray "]" at index 1 is skipped. The tag runs from the "[" at index 4 to the end,
		// 13.
		assertEquals(4, s.getSpanStart(spans[0]));
		assertEquals(13, s.getSpanEnd(spans[0]));
	}
}

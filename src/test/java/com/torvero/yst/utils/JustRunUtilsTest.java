/*
 * Checks JustRunUtils.justHasRunSec. It returns false and records the time when the key has not
 * run within the period, and true on a repeat within 60 s.
 */
package com.torvero.yst.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JustRunUtilsTest {

	@Test
	public void justHasRunSec_trueWithinPeriod_falseAfterReset() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// 第一次: 没运行过, 记下时间
		assertFalse(JustRunUtils.justHasRunSec(ctx, "refresh_msg_userlist", 60));
		assertTrue(JustRunUtils.justHasRunSec(ctx, "refresh_msg_userlist", 60));
		// YoukeApi 用 1900-01-01 强制下次刷新
		JustRunUtils.setJustHasRun(ctx, "refresh_msg_userlist", DateUtils.parseDateTime("1900-01-01"));
		assertFalse(JustRunUtils.justHasRunSec(ctx, "refresh_msg_userlist", 60));
		assertTrue(JustRunUtils.justHasRunSec(ctx, "refresh_msg_userlist", 60));
	}
}

/*
 * Robolectric tests of the chat session after login. When the same account logs in from a second
 * XMPP connection, the app must open the error page, clear the stored XMPP login and stay logged
 * out. A destroyed main screen must be gone from NetBroadcastReceiver's listener list. Losing the
 * network must show the connecting title, and getting it back must log in again. Tests that need a
 * session start from loggedIn().
 */
package com.torvero.youke_android_client.ui.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.rennevan.applib.MainApp;
import com.torvero.youke_android.receiver.NetBroadcastReceiver;
import com.torvero.youke_android_client.AppTestSupport;
import com.torvero.youke_android_client.MainActivity;
import com.torvero.youke_android_client.R;
import com.torvero.yst.xmpp.ProsodyServer;
import com.torvero.yst.xmpp.XmppLogin;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** 登录之后: 帐号在别处登录被挤下线; 网络断开又恢复时重新登录 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AppTestSupport.WithXmpp {

	/**
	 * Waits on both the chat login flag and the main title, so callers start only once the session
	 * and the screen both show the logged-in state.
	 */
	private static MainActivity loggedIn() throws Exception {
		final MainActivity main = AppTestSupport.login(AppTestSupport.AGENT, AppTestSupport.PASSWORD);
		AppTestSupport.await("chat login", () -> XmppLogin.getInstance(main).hasLogin()
				&& "有客云".equals(MainActivity.tv_title.getText().toString()));
		return main;
	}

	@Test
	public void loginElsewhereOpensTheErrorPageAndStaysLoggedOut() throws Exception {
		final MainActivity main = loggedIn();
		// First account of the agents group: index 0 is the user name and index 1 the password for
		// the competing login.
		String[] account = ProsodyServer.account("agents", 0);
		XMPPConnection other = new XMPPConnection(new ConnectionConfiguration("xmpp.example", 5222, "xmpp.example"));
		try {
			// A second login of the same account, with resource android, is what should push the
			// app's own session off.
			other.connect();
			other.login(account[0], account[1], "android");
			// Peeking leaves the started activity queued, so follow can still take it as the next
			// one.
			AppTestSupport.await("kicked out", () -> shadowOf(main).peekNextStartedActivity() != null);
			LoginErrorAty error = AppTestSupport.follow(main, LoginErrorAty.class);
			assertEquals("该账号在其他设备登录了", ((TextView) error.findViewById(R.id.tv_desc)).getText().toString());
			// Being pushed off must also wipe the saved XMPP login.
			assertEquals("", MainApp.getPref("loginInfo_xmpp", ""));
			assertFalse(XmppLogin.getInstance(main).hasLogin());
			// Runs fifteen seconds of main-looper time so any delayed reconnect would have fired.
			// The other connection still being authenticated shows the app did not log back in.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
			assertTrue(other.isAuthenticated());

			// Confirming the error page must lead to the login screen.
			error.findViewById(R.id.tv_ok).performClick();
			AppTestSupport.follow(error, B1_LoginAty.class);
		} finally {
			// Disconnects in finally, so a failed assertion does not leave the second session
			// open.
			other.disconnect();
		}
	}

	@Test
	public void aClosedMainScreenNoLongerHearsNetworkChanges() throws Exception {
		// setup then destroy runs the whole lifecycle. After that, the activity must no longer be
		// held in the receiver's static listener list.
		MainActivity closed = Robolectric.buildActivity(MainActivity.class).setup().destroy().get();
		assertFalse(NetBroadcastReceiver.mListeners.contains(closed));
	}

	@Test
	public void networkLossShowsConnectingAndItsReturnLogsInAgain() throws Exception {
		final MainActivity main = loggedIn();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the current network so it can be restored below.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network plus a CONNECTIVITY_ACTION broadcast simulates the loss. Idling
		// the main looper delivers the broadcast before the title is checked.
		shadowOf(cm).setActiveNetworkInfo(null);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("连接中...", MainActivity.tv_title.getText().toString());

		// Restoring the saved network and broadcasting again should trigger a new login. await
		// polls because that login goes over the network.
		shadowOf(cm).setActiveNetworkInfo(network);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppTestSupport.await("logged in again", () -> XmppLogin.getInstance(main).hasLogin()
				&& "有客云".equals(MainActivity.tv_title.getText().toString()));
	}
}

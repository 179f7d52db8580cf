/*
 * Singleton that builds Smack XMPP connection objects from a configurable host and port and keeps
 * the latest one. getConnectObj reuses that object, and newConnection replaces it.
 */
package com.torvero.yst.xmpp;

import android.content.Context;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 保存当前的Xmpp连接对象(xmpp.example:5222)
 */
public class XmppConnUtils {
	public static final String SERVICE_NAME = "xmpp.example";

	private static XmppConnUtils instance;

	private String serverIp = SERVICE_NAME;
	/**
	 * 5222 is the standard XMPP client port.
	 */
	private int serverPort = 5222;
	/**
	 * A replaced object is not disconnected here; XmppLogin.disconnect closes the previous one
	 * before asking for a new one.
	 */
	private XMPPConnection connection;

	private XmppConnUtils() {
	}

	/**
	 * The context argument is not used.
	 */
	public static synchronized XmppConnUtils getInstance(Context context) {
		if (instance == null) {
			instance = new XmppConnUtils();
		}
		return instance;
	}

	/**
	 * 服务器地址，下次连接时生效
	 */
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	/**
	 * 服务器端口，下次连接时生效
	 */
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	/**
	 * 当前连接对象，不连接；没有时创建一个未连接的对象
	 */
	public synchronized XMPPConnection getConnectObj() {
		if (connection == null) {
			connection = createConnection();
		}
		return connection;
	}

	/**
	 * 新建连接对象，替换当前的(每次登录调用)
	 */
	public synchronized XMPPConnection newConnection() {
		connection = createConnection();
		return connection;
	}

	private XMPPConnection createConnection() {
		// 服务名固定为 xmpp.example；只给一个参数时Smack会查DNS SRV
		ConnectionConfiguration config = new ConnectionConfiguration(serverIp, serverPort, SERVICE_NAME);
		// The host and port set above are used for the socket, while the service name stays fixed.
		config.setSecurityMode(SecurityMode.disabled);
		config.setSASLAuthenticationEnabled(true);
		config.setCompressionEnabled(false);
		// 断线重连由SDK自己的定时服务负责
		config.setReconnectionAllowed(false);
		// The returned object is not connected; callers still call connect and login.
		return new XMPPConnection(config);
	}
}

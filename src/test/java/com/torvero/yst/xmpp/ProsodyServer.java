package com.torvero.yst.xmpp;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs the XMPP server stand-in (stubs/prosody/start.sh) in a temp folder for tests; stop() sends SIGTERM.
 */
public class ProsodyServer {
	private static final String DATA_FILE = "stubs/api-data.json";

	private final Process process;

	private ProsodyServer(Process process) {
		this.process = process;
	}

	public static ProsodyServer start() throws Exception {
		File dir = Files.createTempDirectory("prosody").toFile();
		ProcessBuilder pb = new ProcessBuilder("sh", new File("stubs/prosody/start.sh").getAbsolutePath(),
				dir.getAbsolutePath(), new File(DATA_FILE).getAbsolutePath());
		// 监听 hosts 设置给 xmpp.example 的地址
		String ip = InetAddress.getByName("xmpp.example").getHostAddress();
		pb.environment().put("PROSODY_IP", ip);
		File out = new File(dir, "start.out");
		pb.redirectErrorStream(true).redirectOutput(out);
		Process p = pb.start();
		// API 替身注册新公司时用这个 prosody 注册 XMPP 帐号
		System.setProperty("api.prosodyConfig", new File(dir, "prosody.cfg.lua").getAbsolutePath());
		long deadline = System.currentTimeMillis() + 20000;
		while (!portOpen(ip)) {
			if (!p.isAlive() || System.currentTimeMillis() > deadline) {
				p.destroy();
				throw new IllegalStateException("prosody did not start: "
						+ new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
			}
			Thread.sleep(50);
		}
		return new ProsodyServer(p);
	}

	private static boolean portOpen(String ip) {
		try (Socket s = new Socket(ip, 5222)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void stop() throws InterruptedException {
		process.destroy();
		process.waitFor(10, TimeUnit.SECONDS);
	}

	/** A test client logged in as user (no reconnection); messages it receives go into inbox when one is given. */
	public static XMPPConnection connect(String user, String pwd, String resource, final BlockingQueue<Message> inbox) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("xmpp.example", 5222, "xmpp.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		XMPPConnection c = new XMPPConnection(config);
		c.connect();
		if (inbox != null) {
			c.addPacketListener(p -> inbox.add((Message) p), new PacketTypeFilter(Message.class));
		}
		c.login(user, pwd, resource);
		return c;
	}

	/** {user, password} of entry i of "agents" (xmppUser) or "visitors" (uid) in the data file. */
	public static String[] account(String section, int i) throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(DATA_FILE).toPath()), StandardCharsets.UTF_8));
		JSONObject o = data.getJSONArray(section).getJSONObject(i);
		return new String[] { o.has("xmppUser") ? o.getString("xmppUser") : o.getString("uid"), o.getString("xmppPassword") };
	}
}

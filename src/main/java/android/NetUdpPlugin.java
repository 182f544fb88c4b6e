/*
 * Starts a UDP listener thread and a TCP server thread, and each one pushes the messages it
 * receives into its own blocking deque. Callers drain those deques with the timed next*Message
 * methods. The UDP server is stopped through shared GlobalVariable state, not through the thread
 * that startUdpServer returns: stopUdpServer clears the listen flag and closes the socket stored
 * there.
 */
package android;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * <b>功能描述：插件入口，启动udp和tcp服务并交出收到的消息 </b><br>
 */

public class NetUdpPlugin {

	/**
	 * Filled by the server threads and drained by callers. It is created without a capacity, so it
	 * is unbounded and messages pile up if nobody polls.
	 */
	private final LinkedBlockingDeque<String> udpMsgDeque = new LinkedBlockingDeque<>();
	private final LinkedBlockingDeque<String> tcpMsgDeque = new LinkedBlockingDeque<>();

	/**
	 * @return 已启动的udp服务线程
	 */
	public UdpServerSocket startUdpServer(Context context, int port) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		UdpServerSocket server = new UdpServerSocket(udpMsgDeque, port, wifi);
		server.start();
		return server;
	}

	/**
	 * Also works when no UDP server was ever started, because the null check skips the close.
	 */
	public void stopUdpServer() {
		GlobalVariable.isUdpServerListen = false;
		if (GlobalVariable.UdpServerSocket != null) {
			GlobalVariable.UdpServerSocket.close();
		}
	}

	public void startTcpServer(int port) {
		new ServiceSocket(tcpMsgDeque, port).start();
	}

	/**
	 * @return 下一条udp消息，等待timeoutMillis仍没有时返回null
	 */
	public String nextUdpMessage(long timeoutMillis) throws InterruptedException {
		// poll returns null when the wait runs out. A zero or negative timeout returns at once
		// without blocking.
		return udpMsgDeque.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	/**
	 * @return 下一条tcp消息，等待timeoutMillis仍没有时返回null
	 */
	public String nextTcpMessage(long timeoutMillis) throws InterruptedException {
		return tcpMsgDeque.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}
}

/*
 * Runs a UDP listener thread on a broadcast-enabled socket kept in GlobalVariable. Each datagram's
 * brace-delimited body is escaped and wrapped with the sender's IP and port, logged to a file, and
 * queued on a shared deque. A Wi-Fi multicast lock is held around each receive. The loop ends on a
 * "close" datagram, a cleared listen flag, or an error once the socket is closed, and the socket
 * is closed on exit.
 */
package android;

import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * <b>功能描述：udpServer </b><br>
 */

public class UdpServerSocket extends Thread {

	private LinkedBlockingDeque<String> udpMsgDeque;
	private int port;
	/**
	 * Static, so every instance uses the lock created by the most recent constructor.
	 */
	private static WifiManager.MulticastLock lock;

	public UdpServerSocket(int port, final WifiManager wifi) {
		this(new LinkedBlockingDeque<>(), port , wifi);
	}

	public UdpServerSocket(LinkedBlockingDeque<String> udpMsgDeque, final int port, final WifiManager wifi) {
		try {
			this.udpMsgDeque = udpMsgDeque;
			this.port = port;
			lock = wifi.createMulticastLock("UDPwifiServer");
			GlobalVariable.UdpServerSocket = new DatagramSocket(this.port);
			GlobalVariable.UdpServerSocket.setBroadcast(true);
			GlobalVariable.isUdpServerListen = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		if(GlobalVariable.UdpServerSocket==null){
			try {
				GlobalVariable.UdpServerSocket =new DatagramSocket(this.port);
				GlobalVariable.UdpServerSocket.setBroadcast(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// One buffer and packet are reused for every receive, so only dp.getLength() bytes belong
		// to the current datagram.
		byte[] buf = new byte[10240];
		DatagramPacket dp = new DatagramPacket(buf, buf.length);
		while (GlobalVariable.isUdpServerListen) {
			try {
				lock.acquire();
				GlobalVariable.UdpServerSocket.receive(dp);
				String str = new String(buf, 0, dp.getLength());
				if ("close".equals(str)) {
					GlobalVariable.UdpServerSocket.close();
					break;
				}
				// Keeps the text from the first '{' to the last '}' and escapes it to fit inside a
				// JSON string. Backslashes are doubled first, so the ones added later for quotes
				// and line breaks are not doubled again; for example, {"a":1} becomes {\"a\":1}.
				int startIndex = str.indexOf("{");
				int endIndex = str.lastIndexOf("}");
				String data = str.substring(startIndex, endIndex+1).replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replaceAll("\"", "\\\\\"");
				String msg = "{\"ip\":" + "\"" + dp.getAddress().getHostAddress() + "\"" + ",\"port\":" + "\"" + dp.getPort() + "\"" + ",\"msg\":" + "\"" + data + "\"" + "}";
				writeUdpLog("UDP-MESSAGE:" + data);

				this.udpMsgDeque.add(msg);
			} catch (Exception e) {
				e.printStackTrace();
				// A missing or closed socket ends the loop, while any other error moves on to the
				// next datagram.
				if (GlobalVariable.UdpServerSocket == null || GlobalVariable.UdpServerSocket.isClosed()) {
					break;
				}
				continue;
			} finally {
				lock.release();
			}
		}
		if(GlobalVariable.UdpServerSocket!=null){
			GlobalVariable.UdpServerSocket.close();
		}

	}


	public void writeUdpLog(String log) {
		try{
			String path = Environment.getExternalStoragePublicDirectory("") + "/IEZ/";
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			File fp = new File(path);
			if (!fp.exists()) {
				fp.mkdir();
			}
			File file = new File(path + "iez-udp-log.txt");
			if (!file.exists()) {
				file.createNewFile();
			}
			// Once the log passes 20 MB it is deleted and started over, which keeps its size
			// bounded.
			if(file.length() > 20 * 1024 * 1024){
				file.delete();
				file.createNewFile();
			}
			FileWriter fw = new FileWriter(path + "iez-udp-log.txt", true);
			BufferedWriter bufWriter = new BufferedWriter(fw);
			bufWriter.append(df.format(new Date()));
			bufWriter.append(log + "\r\n");
			bufWriter.close();
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

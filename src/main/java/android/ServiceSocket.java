/*
 * Runs a TCP server thread that handles one client per loop. For each client it reads once, prints
 * the text, replies with the byte "1", then adds the text to a deque that the caller may share.
 * The server socket opens in the constructor and is retried in run if that failed.
 */
package android;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * <b>功能描述：tcpServer </b><br>
 */

public class ServiceSocket extends Thread {

	private ServerSocket socket;
	private LinkedBlockingDeque<String> blockingDeque;
	private int port;


	public ServiceSocket(int port) {
		this(new LinkedBlockingDeque<>(), port);
	}

	public ServiceSocket(LinkedBlockingDeque<String> blockingDeque, int port) {
		try {
			this.blockingDeque = blockingDeque;
			this.port = port;
			this.socket = new ServerSocket(port);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void run() {
		// Only a failed reopen ends the thread; errors on a single client are printed and the loop
		// accepts the next one.
		while (true) {
			if(this.socket==null){
				try {
					this.socket=new ServerSocket(port);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			try (Socket client = this.socket.accept();
				 OutputStream outputStream = client.getOutputStream();
				 InputStream inputStream = client.getInputStream()) {
				byte[] bytes = new byte[10240];
				int len = inputStream.read(bytes);
				String s = new String(bytes, 0, len);
				System.out.println(s);
				outputStream.write("1".getBytes());
				this.blockingDeque.add(s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

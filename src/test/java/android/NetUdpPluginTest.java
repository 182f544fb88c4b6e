/*
 * Exercises NetUdpPlugin against real loopback sockets under Robolectric. Each test finds a free
 * port by opening and closing a probe socket, starts a server on that port, sends from a client
 * socket and reads what the plugin queued. Together the tests pin down the UDP server's behavior:
 * it queues only the JSON object inside a datagram, wrapped with the sender's address and port,
 * and logs it to a file. It ends when stopped, when sent "close", or when its port is taken, and
 * holds no Wi-Fi lock afterwards. The TCP server answers '1' and queues the raw text.
 */
package android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetUdpPluginTest {

    private final NetUdpPlugin plugin = new NetUdpPlugin();

    @Test
    public void udpServerQueuesAndLogsEachMessageUntilStopped() throws Exception {
        int port;
        // The probe is closed before the server binds, which frees the port, though another
        // process could take it in between.
        try (DatagramSocket probe = new DatagramSocket()) {
            port = probe.getLocalPort();
        }
        UdpServerSocket server = plugin.startUdpServer(RuntimeEnvironment.getApplication(), port);
        try (DatagramSocket client = new DatagramSocket()) {
            // The first payload has no braces and queues nothing. The assertion below expects the
            // next message to come from the second payload, with only its object kept and the
            // surrounding text dropped.
            for (String payload : new String[] {"no object here", "head {\"cmd\":\"on\"} tail"}) {
                byte[] bytes = payload.getBytes();
                client.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), port));
            }
            // Expected form: the sender's ip and port as strings, and msg holding the extracted
            // object with its quotes escaped. So msg is a JSON string, not a nested object.
            assertEquals("{\"ip\":\"127.0.0.1\",\"port\":\"" + client.getLocalPort() + "\",\"msg\":\"{\\\"cmd\\\":\\\"on\\\"}\"}",
                    plugin.nextUdpMessage(5000));
        } finally {
            // Stopping in finally keeps the server thread and port from outliving a failed
            // assertion.
            plugin.stopUdpServer();
        }
        // The server appends each message to this file under the public external storage
        // directory, as UDP-MESSAGE: followed by the escaped object and CRLF.
        File log = new File(Environment.getExternalStoragePublicDirectory(""), "IEZ/iez-udp-log.txt");
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("UDP-MESSAGE:{\\\"cmd\\\":\\\"on\\\"}\r\n"));
        // join waits at most 5 seconds. isAlive being false afterwards shows that stopUdpServer
        // really ended the thread.
        server.join(5000);
        assertFalse(server.isAlive());
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // A count of 0 shows that any Wi-Fi lock the server took was released when it stopped.
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
    }

    @Test
    public void udpServerEndsOnCloseAndWhenItsPortIsTaken() throws Exception {
        int port;
        try (DatagramSocket probe = new DatagramSocket()) {
            port = probe.getLocalPort();
        }
        try (DatagramSocket client = new DatagramSocket()) {
            UdpServerSocket server = plugin.startUdpServer(RuntimeEnvironment.getApplication(), port);
            // A datagram reading exactly "close" makes the server thread end by itself, without
            // stopUdpServer.
            byte[] bytes = "close".getBytes();
            client.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), port));
            server.join(5000);
            assertFalse(server.isAlive());

            // The client socket still holds this port, so binding fails, and the thread is
            // expected to end within 5 seconds rather than hang.
            server = plugin.startUdpServer(RuntimeEnvironment.getApplication(), client.getLocalPort());
            server.join(5000);
            assertFalse(server.isAlive());
        }
    }

    @Test
    public void tcpServerAnswersOneAndQueuesTheMessage() throws Exception {
        int port;
        // Port 0 lets the system pick a free port, which is freed again when the probe closes.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        plugin.startTcpServer(port);
        try (Socket client = new Socket(InetAddress.getLoopbackAddress(), port)) {
            client.getOutputStream().write("hello".getBytes());
            InputStream in = client.getInputStream();
            // The server replies with the single byte '1' after reading the message.
            assertEquals('1', in.read());
        }
        // Unlike UDP, the queued TCP text is exactly what was sent, with no wrapping.
        assertEquals("hello", plugin.nextTcpMessage(5000));
    }
}

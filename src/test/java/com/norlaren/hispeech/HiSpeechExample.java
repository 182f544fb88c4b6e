/*
 * Runnable walk-through of every public job in one test, printing each result instead of asserting
 * it. It runs a semantic query, a device report and a tips fetch against the local
 * SemanticServerStub. Then it does a UDP and a TCP round trip through NetUdpPlugin and a resource
 * id lookup. The latch makes the run wait, at most 10 seconds, for onResult before moving on, and
 * the semantic part finishes before the stub is stopped.
 */
package com.norlaren.hispeech;

import android.MResource;
import android.NetUdpPlugin;
import android.content.Context;

import com.norlaren.hispeech.semantics.SemanticConfig;
import com.norlaren.hispeech.semantics.SemanticRecognizer;
import com.norlaren.hispeech.semantics.SemanticServerStub;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * README example: one short run of every job, with Robolectric as the host app.
 * Run: mvn -B test -Dtest=HiSpeechExample -Dsurefire.failIfNoSpecifiedTests=false [-Dquery="..."]
 */
@RunWith(RobolectricTestRunner.class)
public class HiSpeechExample {

    @Test
    public void run() throws Exception {
        // Constructing the stub starts it and points SemanticInfo's server property at it. So it
        // must come before the recognizer sends anything.
        SemanticServerStub server = new SemanticServerStub();
        SemanticConfig config = new SemanticConfig();
        // The tests show that getTips answers for "smarthomeapp" but returns null for the default
        // "television".
        config.setTerminalType("smarthomeapp");
        config.setDeviceId("example-device");
        SemanticRecognizer recognizer = new SemanticRecognizer();
        CountDownLatch done = new CountDownLatch(1);
        // -Dquery on the command line replaces the default query text.
        recognizer.start(System.getProperty("query", "turn on the light"), new SemanticRecognizer.RecognizerListener() {
            @Override
            public void onResult(boolean isEmpty, String result) {
                System.out.println("onResult: " + result);
                done.countDown();
            }

            @Override
            public void onException(Exception e) {
                // There is no countDown here, so a failed query makes await run its full 10
                // seconds.
                System.out.println("onException: " + e);
            }
        }, config);
        // The await result is ignored: on timeout the run simply continues.
        done.await(10, TimeUnit.SECONDS);
        System.out.println("reportDevices: " + recognizer.reportDevices("[{\"id\":\"lamp\"}]", config));
        System.out.println("getTips: " + recognizer.getTips(config));
        recognizer.release();
        server.stop();

        Context context = RuntimeEnvironment.getApplication();
        NetUdpPlugin plugin = new NetUdpPlugin();
        int udpPort;
        int tcpPort;
        // Both probes close at the end of the try, freeing their ports before the servers bind
        // them.
        try (DatagramSocket udpProbe = new DatagramSocket(); ServerSocket tcpProbe = new ServerSocket(0)) {
            udpPort = udpProbe.getLocalPort();
            tcpPort = tcpProbe.getLocalPort();
        }
        plugin.startUdpServer(context, udpPort);
        try (DatagramSocket client = new DatagramSocket()) {
            byte[] bytes = "udp {\"cmd\":\"on\"}".getBytes();
            client.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), udpPort));
        }
        // Prints the wrapped form with ip, port and msg, where msg holds only the braces part of
        // the datagram.
        System.out.println("UDP message: " + plugin.nextUdpMessage(5000));
        // Stops the UDP server before the TCP part, so its thread and socket end here.
        plugin.stopUdpServer();
        plugin.startTcpServer(tcpPort);
        try (Socket client = new Socket(InetAddress.getLoopbackAddress(), tcpPort)) {
            client.getOutputStream().write("tcp hello".getBytes());
            InputStream in = client.getInputStream();
            // Casts the single reply byte to a char, which NetUdpPluginTest expects to be '1'.
            System.out.println("TCP answer: " + (char) in.read());
        }
        System.out.println("TCP message: " + plugin.nextTcpMessage(5000));
        // Prints the R id for app_name, or 0 if the name were not found.
        System.out.println("app_name id: " + MResource.getIdByName(context, "string", "app_name"));
    }
}

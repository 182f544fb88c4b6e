/*
 * Drives SemanticRecognizer against a fresh SemanticServerStub in each test. Every listener
 * callback goes into one queue, so each test can read results and exceptions in the order they
 * arrived. query starts a request and waits at most 10 seconds for the first event, returning null
 * on timeout. The stub echoes retext and terminaltype, so a matching string proves that the text
 * and the type made the round trip.
 */
package com.norlaren.hispeech.semantics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SemanticRecognizerTest {

    private SemanticServerStub server;
    private final SemanticRecognizer recognizer = new SemanticRecognizer();
    /**
     * Holds the Strings "isEmpty:result" from onResult and the Exception objects from onException,
     * in arrival order. JUnit builds a new test instance per method, so no events carry over
     * between tests.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private final SemanticRecognizer.RecognizerListener listener = new SemanticRecognizer.RecognizerListener() {
        @Override
        public void onResult(boolean isEmpty, String result) {
            events.add(isEmpty + ":" + result);
        }

        @Override
        public void onException(Exception e) {
            events.add(e);
        }
    };

    @Before
    public void startServer() throws Exception {
        // A new stub per test sets the server property again, which undoes the absent-server
        // test's override.
        server = new SemanticServerStub();
    }

    @After
    public void stopServer() {
        // Released before the server stops, so no request is still in flight when the stub goes
        // away.
        recognizer.release();
        server.stop();
    }

    private static SemanticConfig config(String terminalType) {
        SemanticConfig config = new SemanticConfig();
        config.setTerminalType(terminalType);
        // deviceId feeds the stub's rekey check and comes back in the tips text.
        config.setDeviceId("dev-1");
        return config;
    }

    private Object query(String terminalType, String text) throws InterruptedException {
        recognizer.start(text, listener, config(terminalType));
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void queryComesBackThroughOnResult() throws Exception {
        assertEquals("false:{\"retext\":\"turn on the light\",\"terminaltype\":\"smarthomeapp\"}",
                query("smarthomeapp", "turn on the light"));
        assertEquals("false:{\"retext\":\"hello\",\"terminaltype\":\"mobilephone\"}", query("mobilephone", "hello"));
        // &, =, + and % all have meaning in form encoding, and the space does too. Since they come
        // back intact, the request must encode the text and the stub decode it.
        assertEquals("false:{\"retext\":\"a&b=c+d 100%\",\"terminaltype\":\"mobilephone\"}",
                query("mobilephone", "a&b=c+d 100%"));
    }

    @Test
    public void reportsDevices() {
        assertEquals(0, recognizer.reportDevices("[{\"id\":\"lamp\"}]", config("smarthomeapp")));
    }

    @Test
    public void fetchesTips() {
        assertEquals("tips for dev-1", recognizer.getTips(config("smarthomeapp")));
    }

    @Test
    public void rejectsBadParams() {
        // Both calls return their failure values, null and -1, rather than throwing.
        assertNull(recognizer.getTips(config("television")));
        assertEquals(-1, recognizer.reportDevices(null, config("smarthomeapp")));
    }

    @Test
    public void queryToAbsentServerReportsException() throws Exception {
        int port;
        // Binding port 0 and then closing it yields a port that nothing listens on, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // This override lasts until the next stub is constructed in @Before.
        System.setProperty(SemanticInfo.SERVER_PROPERTY, "http://localhost:" + port);
        assertTrue(query("smarthomeapp", "hello") instanceof Exception);
        // The exception is followed by onResult with isEmpty true and a null result, so a listener
        // can get both callbacks for one query.
        assertEquals("true:null", events.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void cancelledQueryCallsNoOnResult() throws Exception {
        recognizer.start("hello", listener, config("smarthomeapp"));
        recognizer.cancel();
        // One second with no event is taken as proof that cancel kept onResult from being called.
        assertNull(events.poll(1, TimeUnit.SECONDS));
    }
}

/*
 * Stand-in for the maker's semantic server, which can't be had here. A small HTTP server on this
 * machine (a free port) that does the server's part of each request as SemanticRequester sends it:
 * it checks the rekey signature, decrypts what came encrypted, and answers from the request itself.
 * Starting it points SemanticInfo's server setting at it.
 */
package com.norlaren.hispeech.semantics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SemanticServerStub {

    private final HttpServer server;

    public SemanticServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty(SemanticInfo.SERVER_PROPERTY, "http://localhost:" + server.getAddress().getPort());
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = HttpURLConnection.HTTP_OK;
        String answer = "";
        try {
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            String key = form.get("k");
            if (key != null) {
                form = parse(AesCipher.decrypt(form.get("p"), key));
            }
            if (path.endsWith("/devicesupload")) {
                Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
                AesCipher.decrypt(form.get("devicelist"), "");
                status = md5(query.get("deviceid") + "<SIGNING_SALT>").equals(query.get("rekey"))
                        ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_FORBIDDEN;
            } else {
                String type = form.get("terminaltype");
                boolean galamic = "mobilephone".equalsIgnoreCase(type)
                        || ("galamicsh".equalsIgnoreCase(type) && !path.endsWith("/saphone"));
                String signed = form.get("deviceid") + (galamic
                        ? SemanticInfo.getTvModeGalamic() + SemanticInfo.getAccessKeySmartHome()
                        : SemanticInfo.getTvMode() + SemanticInfo.getAccessKey());
                if (!md5(signed).equals(form.get(SemanticInfo.getReKey()))) {
                    status = HttpURLConnection.HTTP_FORBIDDEN;
                } else if (path.endsWith("/tips")) {
                    answer = "tips for " + form.get("deviceid");
                } else {
                    answer = "{\"retext\":\"" + form.get("retext") + "\",\"terminaltype\":\"" + type + "\"}";
                    if (key != null) {
                        answer = AesCipher.encrypt(deflate(answer), key);
                    }
                }
            }
        } catch (Exception e) {
            status = HttpURLConnection.HTTP_BAD_REQUEST;
        }
        byte[] bytes = answer.getBytes(UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return map;
    }

    private static String md5(String text) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes()));
    }

    private static String deflate(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
            out.write(text.getBytes(UTF_8));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}

/*
 * Stand-in for the SDK's server (groups, config, stats, push, creative downloads), which cannot
 * be had here: a small HTTP server on this machine's loopback, at the port that the URLs of the
 * bundled config (src/main/assets/sdk_config.json) name. A GET gets the file of that path in the
 * server's data folder (groups.json, config.json, files/...); a POST is recorded with its fields
 * and appended to records.log in that folder.
 * Run: java -cp target/classes com.support.server.SdkServer <data folder>
 */
package com.support.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SdkServer implements HttpHandler {
    public static final int PORT = 47831;

    private final File root;
    private final HttpServer http;
    private final List<String> paths = new ArrayList<>();
    private final List<Map<String, String>> records = new ArrayList<>();

    public SdkServer(File root) throws IOException {
        this.root = root.getCanonicalFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        http.createContext("/", this);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        new SdkServer(new File(args.length > 0 ? args[0] : "."));
        System.out.println("SDK server on http://127.0.0.1:" + PORT + "/");
    }

    public void stop() {
        http.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        int code = 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
            record(path, query, body);
            answer = "ok".getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(root, path).getCanonicalFile();
            if (file.isFile() && file.toPath().startsWith(root.toPath())) {
                answer = Files.readAllBytes(file.toPath());
            } else {
                code = 404;
                answer = "not found".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(code, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] read(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = input.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void record(String path, String query, String body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String form : new String[]{query, body}) {
            for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        synchronized (this) {
            try (OutputStream log = new FileOutputStream(new File(root, "records.log"), true)) {
                log.write((path + (query == null ? "" : "?" + query) + " " + body + "\n").getBytes(StandardCharsets.UTF_8));
            }
            paths.add(path);
            records.add(fields);
            notifyAll();
        }
    }

    /**
     * The fields of the first POST to path whose field has the value given, waiting for it up to
     * about ten seconds; null when none came.
     */
    public synchronized Map<String, String> await(String path, String field, String value) throws InterruptedException {
        for (int tries = 0; tries <= 100; tries++) {
            for (int i = 0; i < paths.size(); i++) {
                if (paths.get(i).equals(path) && value.equals(records.get(i).get(field))) {
                    return records.get(i);
                }
            }
            wait(100);
        }
        return null;
    }
}

// Stand-in for the SDK's ad server (the maker's API hosts cannot be had). It serves the SDK's
// endpoints on 127.0.0.1 from a data folder:
//   GET /                      200 (host reachability)
//   /sdk/v4/credentials        credentials.json
//   GET /sdk/v4/ad?format=F    ad-F.json, or {"status":"no fill"}
//   PUT /sdk/v4/stat           {"status":"ok"}
//   any other GET              the file at that path under the data folder, else 404
// "${SERVER}" in a served text file becomes this server's base URL. Every request is printed as
// one line: method, path with query, the Authorization header in brackets, and the body. Start: java -cp stubs/target/stubs-2.1.5.jar com.torneren.stubs.StandInAdServer PORT DATA_DIR
package com.torneren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public final class StandInAdServer {

    private static final String API = "/sdk/v4/";

    private final HttpServer server;
    private final File dataDir;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private StandInAdServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /**
     * Starts on 127.0.0.1; port 0 takes a free one.
     */
    public static StandInAdServer start(int port, File dataDir) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final StandInAdServer adServer = new StandInAdServer(httpServer, dataDir);
        httpServer.createContext("/", exchange -> {
            try {
                adServer.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        httpServer.setExecutor(Executors.newCachedThreadPool());
        httpServer.start();
        return adServer;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Every request so far, as printed.
     */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String line = method + " " + exchange.getRequestURI() + (auth == null ? "" : " [" + auth + "]")
                + (body.isEmpty() ? "" : " " + body);
        requests.add(line);
        System.out.println("[stand-in server] " + line);

        if (path.equals("/")) {
            send(exchange, 200, "ok");
        } else if (path.equals(API + "credentials")) {
            sendFile(exchange, new File(dataDir, "credentials.json"));
        } else if (path.equals(API + "ad") && method.equals("GET")) {
            File ad = new File(dataDir, "ad-" + queryParameter(query, "format") + ".json");
            if (ad.isFile()) {
                sendFile(exchange, ad);
            } else {
                send(exchange, 200, "{\"status\":\"no fill\"}");
            }
        } else if (path.equals(API + "stat") && method.equals("PUT")) {
            send(exchange, 200, "{\"status\":\"ok\"}");
        } else if (method.equals("GET") && !path.contains("..") && new File(dataDir, path).isFile()) {
            sendFile(exchange, new File(dataDir, path));
        } else {
            send(exchange, 404, "not found");
        }
    }

    private static String queryParameter(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }

    private void sendFile(HttpExchange exchange, File file) throws IOException {
        byte[] content = Files.readAllBytes(file.toPath());
        String name = file.getName();
        if (name.endsWith(".json") || name.endsWith(".xml") || name.endsWith(".html")) {
            String text = new String(content, StandardCharsets.UTF_8).replace("${SERVER}", getBaseUrl());
            content = text.getBytes(StandardCharsets.UTF_8);
        }
        send(exchange, 200, content);
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        send(exchange, code, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] content) throws IOException {
        // A length of -1 tells HttpServer that there is no body.
        exchange.sendResponseHeaders(code, content.length == 0 ? -1 : content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: StandInAdServer PORT DATA_DIR");
            System.exit(2);
        }
        StandInAdServer adServer = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("[stand-in server] serving " + args[1] + " at " + adServer.getBaseUrl());
    }
}

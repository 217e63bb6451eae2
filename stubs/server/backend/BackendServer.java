/*
 * Stand-in for the app's backend (api.parenting.example and its sibling hosts), which can't be had here.
 * An HTTP server on 127.0.0.1 at a free port: it answers each request path with the JSON body it was
 * given for that path (by a test's own call, or from files under a data folder: data/v2/X/Y.json answers
 * /v2/X/Y), records every request (method, path, query and form parameters) and answers 404 to any other
 * path. It computes nothing for the app. The JVM's http(s).proxyHost/proxyPort point the app at it,
 * so no URL in the app changes.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /** One request as the app sent it. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private static final Pattern PART = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?[^\\r\\n]*\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*?)\\r\\n--", Pattern.DOTALL);

    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    /** Starts on a free port of 127.0.0.1 and points the JVM's HTTP proxy setting at it. */
    public BackendServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        // https goes here too, so no request leaves this machine (the stand-in refuses the tunnel).
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /** Answers requests to this path (any host) with this JSON body; null takes the answer away (404). */
    public BackendServer answer(String path, String json) {
        if (json == null) {
            answers.remove(path.toLowerCase());
        } else {
            answers.put(path.toLowerCase(), json);
        }
        return this;
    }

    /** Loads every *.json file under dir as the answer for its relative path without ".json". */
    public BackendServer answerFrom(File dir) throws IOException {
        for (File f : Files.walk(dir.toPath()).map(p -> p.toFile()).filter(f -> f.getName().endsWith(".json")).toArray(File[]::new)) {
            String rel = dir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
            answer("/" + rel.substring(0, rel.length() - 5), new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
        return this;
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The requests made to this path, oldest first. */
    public List<Request> requests(String path) {
        List<Request> result = new ArrayList<>();
        for (Request r : requests()) {
            if (r.path.equalsIgnoreCase(path)) {
                result.add(r);
            }
        }
        return result;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            Matcher m = PART.matcher(body);
            while (m.find()) {
                params.put(m.group(1), m.group(2) != null ? m.group(2)
                        : new String(m.group(3).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else {
            parseForm(body, params);
        }
        requests.add(new Request(ex.getRequestMethod(), path, params));
        String answer = answers.get(path.toLowerCase());
        byte[] out = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer == null ? "text/plain" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

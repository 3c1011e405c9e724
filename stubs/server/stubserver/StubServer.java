// Stand-in for the app's backend host, Xiaomi MIMC's service and WeChat's token service: the JDK's HTTP
// server on 127.0.0.1; parses forms, multipart uploads and JSON, hands the logic to Backend.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves every path through one handler that reads the query string, then either splits a
 * multipart body (writing file parts into a temporary directory and recording their /files/ URLs)
 * or keeps the body as text, parsing it as a form when it is urlencoded. Paths shaped /Api/x/y
 * first wait on the held latch and answer 503 while down is set, then go to Backend.api. A few
 * fixed paths go to other Backend methods, saved uploads and /chufang/<number> pages are served
 * directly, and anything else gets a JSON 404. stop sets stopping first, so exceptions from
 * exchanges cut short during shutdown are dropped instead of being answered with 500.
 */
public class StubServer {

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Backend backend = new Backend();
    private final File dir;
    private final AtomicInteger fileSeq = new AtomicInteger();
    private volatile boolean stopping;
    /** While set, the app's API answers 503, as an unreachable server does to the app. */
    public volatile boolean down;
    /** While set, the app's API answers only once the latch opens, as over a slow network. */
    public volatile CountDownLatch held;

    /** One request: form/query fields, uploaded files (field name -> URL), JSON body, base URL. */
    static class Req {
        final Map<String, String> form = new HashMap<>();
        final Map<String, String> files = new LinkedHashMap<>();
        String body = "", base = "";

        String p(String k) {
            String v = form.get(k);
            return v == null || v.equals("null") ? "" : v.trim();
        }

        int n(String k) {
            try {
                return Integer.parseInt(p(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        double d(String k) {
            try {
                return Double.parseDouble(p(k));
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }
    }

    private StubServer(int port) throws IOException {
        dir = Files.createTempDirectory("stubserver-files").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        http.setExecutor(pool);
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                if (stopping) return;
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        stopping = true;
        backend.stop();
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(Integer.getInteger("stub.port", 8080));
        System.out.println("Stub server (backend, MIMC, WeChat token) on " + s.getBaseUrl() + "; seeded doctor 13800000001 / 123456");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws Exception {
        Req q = new Req();
        String host = ex.getRequestHeaders().getFirst("Host");
        q.base = host == null ? getBaseUrl() : "http://" + host;
        String query = ex.getRequestURI().getRawQuery(), type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = readAll(ex.getRequestBody());
        if (query != null) form(query, q);
        if (type.startsWith("multipart/form-data")) multipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", ""), q);
        else q.body = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("application/x-www-form-urlencoded")) form(q.body, q);
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("(.)/$", "$1"), token = ex.getRequestHeaders().getFirst("token");
        String[] seg = path.split("/");
        CountDownLatch latch = held;
        boolean api = seg.length == 4 && seg[1].equals("Api");
        if (latch != null && api) latch.await();
        if (down && api) {
            log(ex, path, 503);
            send(ex, 503, "text/plain", new byte[0]);
            return;
        }
        // The real WeChat /sns/oauth2/access_token endpoint also requires appid, secret and
        // grant_type, but this stub passes only the code field to Backend.wxToken and ignores the
        // others.
        Object out;
        if (api) out = backend.api(seg[2], seg[3], q);
        else if (path.equals("/api/account/token")) out = backend.mimcToken(json(q), q.base);
        else if (path.equals("/api/msg/p2p/send")) out = backend.mimcSend(token, json(q));
        else if (path.equals("/api/msg/p2p/receive")) out = backend.mimcReceive(token, q.p("after"), q.form.containsKey("wait") ? q.n("wait") : 20);
        else if (path.equals("/sns/oauth2/access_token")) out = backend.wxToken(q.p("code"));
        else if (path.equals("/sms/last")) out = backend.lastSms(q.p("mobile"));
        else if (path.equals("/app/version")) out = backend.version();
        else if (path.startsWith("/files/") && new File(dir, seg[2]).isFile()) {
            log(ex, path, 200);
            send(ex, 200, URLConnection.guessContentTypeFromName(seg[2]), Files.readAllBytes(new File(dir, seg[2]).toPath()));
            return;
        } else if (path.matches("/chufang/\\d+") && (out = backend.chufangPage(Integer.parseInt(seg[2]))) != null) {
            log(ex, path, 200);
            send(ex, 200, "text/html; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            return;
        } else {
            log(ex, path, 404);
            send(ex, 404, "application/json; charset=utf-8", "{\"result\":false,\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String text = out.toString();
        log(ex, path + " " + (text.length() > 160 ? text.substring(0, 160) + "..." : text), 200);
        send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject json(Req q) {
        try {
            return JsonParser.parseString(q.body).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static void log(HttpExchange ex, String what, int code) {
        System.out.println("[stub] " + ex.getRequestMethod() + " " + what + " -> " + code);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void form(String s, Req q) throws UnsupportedEncodingException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int k = pair.indexOf('=');
            q.form.put(URLDecoder.decode(k < 0 ? pair : pair.substring(0, k), "UTF-8"), k < 0 ? "" : URLDecoder.decode(pair.substring(k + 1), "UTF-8"));
        }
    }

    private void multipart(byte[] body, String boundary, Req q) throws IOException {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0 && pos + delim.length + 2 <= body.length && body[pos + delim.length] != '-') {
            int start = pos + delim.length + 2, next = indexOf(body, delim, start), head = indexOf(body, crlf2, start);
            if (next < 0 || head < 0) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8), name = attr(headers, "name"), file = attr(headers, "filename");
            byte[] content = Arrays.copyOfRange(body, head + crlf2.length, Math.max(head + crlf2.length, next - 2));
            if (file == null) q.form.put(name, new String(content, StandardCharsets.UTF_8));
            else if (content.length > 0) {
                String saved = fileSeq.incrementAndGet() + "_" + file.replaceAll("[^A-Za-z0-9._-]", "_");
                Files.write(new File(dir, saved).toPath(), content);
                q.files.put(name, q.base + "/files/" + saved);
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int k = from; k <= a.length - b.length; k++) {
            for (int j = 0; j < b.length; j++) if (a[k + j] != b[j]) continue outer;
            return k;
        }
        return -1;
    }
}

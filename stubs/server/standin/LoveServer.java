// Stand-in for the app's server (which can't be had here): HTTP on 127.0.0.1:80 and HTTPS on :443, answering by
// path whatever the host, with the state and endpoints of Love. Plain JDK (com.sun.net.httpserver) plus fastjson.
package standin;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.*;

import java.io.*;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LoveServer {
    private static HttpServer http, https;
    private static int count;
    private static final List<String> cleartext = new ArrayList<>();

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in server on http://127.0.0.1:80 and https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    // Idempotent; the first start in a JVM sets up a clean state, a start after stop() keeps it.
    public static synchronized void start() {
        if (away()) { fwd("start"); return; }
        if (http != null) return;
        try {
            if (Love.things == null) {
                Love.load();
                Love.reset();
            }
            HttpsConfigurator tls = new HttpsConfigurator(ssl());
            http = up(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50));
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            s.setHttpsConfigurator(tls);
            https = up(s);
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stand-in server did not start: " + e, e);
        }
    }

    // Started at once: a server bound but never started keeps its port after stop().
    private static HttpServer up(HttpServer h) {
        h.createContext("/", LoveServer::serve);
        h.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "love-server"); t.setDaemon(true); return t; }));
        h.start();
        return h;
    }

    public static synchronized void stop() {
        if (away()) { fwd("stop"); return; }
        for (HttpServer h : new HttpServer[]{http, https}) if (h != null) h.stop(0);
        http = https = null;
    }

    public static synchronized void reset() {
        if (away()) { fwd("reset"); return; }
        Love.reset();
        count = 0;
        cleartext.clear();
    }

    // Requests answered since the last reset.
    public static synchronized int requestCount() {
        return away() ? (int) fwd("requestCount") : count;
    }

    // Paths under /api/ requested over plain HTTP since the last reset.
    @SuppressWarnings("unchecked")
    public static synchronized List<String> cleartext() {
        return away() ? (List<String>) fwd("cleartext") : new ArrayList<>(cleartext);
    }

    // The live user of a device (made on first sight, as a request would): keys UserId, DeviceId, NickName, BirthDay,
    // AvatarUrl, Manifesto, Gender, LoverCode, CodeUntil (ms), CreateDT, LoverInfoId. A java.util.Map; cast to no more.
    @SuppressWarnings("unchecked")
    public static synchronized Map<String, Object> user(String deviceId) {
        return away() ? (Map<String, Object>) fwd("user", deviceId) : Love.user(deviceId);
    }

    // Runs an endpoint in-process as if requested, e.g. call("LoverInfo/BindLover", "DeviceId", "d2", "LoverCode", c).
    public static synchronized String call(String path, String... keyValues) {
        if (away()) return (String) fwd("call", path, keyValues);
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) p.put(keyValues[i], keyValues[i + 1]);
        return Love.api(path, p, null, null);
    }

    // The last reports posted under /te/tk/, oldest first: their form fields plus "path" (e.g. "report").
    @SuppressWarnings("unchecked")
    public static synchronized List<Map<String, String>> reports() {
        if (away()) return (List<Map<String, String>>) fwd("reports");
        List<Map<String, String>> r = new ArrayList<>();
        for (Map<String, String> m : Love.reports) r.add(new HashMap<>(m));
        return r;
    }

    // Robolectric loads this class once per sandbox: every copy hands over to the one of the system class loader.
    private static Class<?> home() {
        try {
            return Class.forName(LoveServer.class.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            return LoveServer.class;
        }
    }

    private static boolean away() { return home() != LoveServer.class; }

    private static Object fwd(String name, Object... args) {
        try {
            for (Method m : home().getMethods()) if (m.getName().equals(name)) return m.invoke(null, args);
            throw new NoSuchMethodException(name);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SSLContext ssl() throws Exception {
        char[] pw = System.getProperty("store.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(System.getProperty("store.dir", "target"), "server.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext c = SSLContext.getInstance("TLS", "SunJSSE");
        c.init(kmf.getKeyManagers(), null, null);
        return c;
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = ex.getRequestBody().readAllBytes(), out;
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            String[] fileName = {null};
            byte[][] file = {null};
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.contains("multipart/") && b.find()) multipart(body, b.group(1), p, fileName, file);
            else if (type.contains("json") || new String(body, StandardCharsets.UTF_8).trim().startsWith("{")) {
                Map<String, Object> j = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                if (j != null) j.forEach((k, v) -> { if (v != null) p.put(k, String.valueOf(v)); });
            } else form(new String(body, StandardCharsets.ISO_8859_1), p);
            String ct = "application/json; charset=utf-8", text;
            synchronized (LoveServer.class) {
                count++;
                if (!(ex instanceof HttpsExchange) && path.startsWith("/api/")) cleartext.add(path);
                if (path.startsWith("/files/")) {
                    out = Love.files.get(path.substring(7));
                    ct = Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(path), "application/octet-stream");
                } else {
                    text = path.startsWith("/te/tk/") ? Love.report(path.substring(7), p)
                            : path.startsWith("/api/") ? Love.api(path.substring(5), p, fileName[0], file[0]) : null;
                    out = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
                }
            }
            int status = out == null ? 404 : 200;
            if (out == null) out = "{\"Code\":404,\"Msg\":\"not found\",\"Success\":false}".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", status == 404 ? "application/json; charset=utf-8" : ct);
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    // multipart/form-data: text parts into p, the (last) file part into fileName/file.
    private static void multipart(byte[] body, String boundary, Map<String, String> p, String[] fileName, byte[][] file) {
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || h < 0) continue;
            String head = part.substring(0, h), data = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head), fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (fn.find()) {
                fileName[0] = new String(fn.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                file[0] = data.getBytes(StandardCharsets.ISO_8859_1);
            } else p.put(name.group(1), new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }
}

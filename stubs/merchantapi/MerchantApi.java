// Stand-in for the merchant API server: a small HTTP proxy on 127.0.0.1 that answers every host
// the app calls (plain requests in absolute form, https through CONNECT + TLS on the same socket),
// routes each call by its path and wraps the answer in the app's envelope.
package merchantapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509ExtendedKeyManager;

public final class MerchantApi {
    /** every host the app names; the TLS key's SAN lists them */
    static final String[] HOSTS = {"appapi.vendor.example", "api.example", "appapi.example",
            "appapi.shop.example", "api.vendor.example", "wx.vendor.example", "wx.shop.example",
            "qr.shop.example"};
    static final String KEY_ALIAS = "merchantapi";
    static final String KEY_PASSWORD = "merchantapi";

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final File baseDir;       // the project folder (holds stubs/ and target/)
    private final JsonObject seed;
    private final Merchant merchant;
    private final AppInfo appInfo;
    private final Bills bills;
    private final Map<String, Route> routes = new HashMap<>();
    /** one lock for all routes: the state is shared by them */
    private final Object stateLock = new Object();

    private ServerSocket serverSocket;
    private volatile String selfUrl = "";
    private File keyFile;
    private SSLSocketFactory tls;      // server side, built on the first CONNECT
    private final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());
    /** paths of the API calls that came in plain HTTP, not through CONNECT and TLS */
    private final List<String> plainCalls = Collections.synchronizedList(new ArrayList<String>());

    /** seed from stubs/merchantapi/seed.json of the project found from the working folder */
    public MerchantApi() throws IOException {
        this(findSeed());
    }

    public MerchantApi(File seedFile) throws IOException {
        File dir = seedFile.getAbsoluteFile().getParentFile();
        // stubs/merchantapi/seed.json -> the project folder two levels up
        baseDir = dir.getParentFile() != null && dir.getParentFile().getParentFile() != null
                ? dir.getParentFile().getParentFile() : dir;
        try (Reader in = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        merchant = new Merchant(seed);
        new Accounts(merchant, seed).register(routes);
        appInfo = new AppInfo(merchant, seed);
        appInfo.register(routes);
        bills = new Bills(merchant, seed);
        bills.register(routes);
    }

    private static File findSeed() throws IOException {
        String given = System.getProperty("merchantapi.seed");
        if (given != null && !given.isEmpty()) {
            return new File(given);
        }
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null;
             dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/merchantapi/seed.json");
            if (f.isFile()) {
                return f;
            }
        }
        throw new IOException("stubs/merchantapi/seed.json not found from " + System.getProperty("user.dir"));
    }

    /** binds 127.0.0.1 on a free port and serves in background threads */
    public synchronized void start() throws IOException {
        if (serverSocket != null) {
            return;
        }
        keyFile = makeKey();
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        selfUrl = "http://127.0.0.1:" + serverSocket.getLocalPort();
        final ServerSocket listening = serverSocket;
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop(listening);
            }
        }, "merchantapi-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    /** "http://127.0.0.1:PORT" */
    public String selfUrl() {
        return selfUrl;
    }

    public synchronized void stop() {
        if (serverSocket == null) {
            return;
        }
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        serverSocket = null;
        synchronized (open) {
            for (Socket s : open) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            open.clear();
        }
    }

    /**
     * Points this JVM's HTTP(S) at the stand-in and trusts its key. Only sets system properties:
     * no SSL context is made here (see DESIGN.md, Conscrypt under Robolectric).
     */
    public void useAsProxy() {
        if (serverSocket == null) {
            throw new IllegalStateException("start() first");
        }
        String port = String.valueOf(port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("javax.net.ssl.trustStore", keyFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", KEY_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public Merchant merchant() {
        return merchant;
    }

    /** the bills and refunds, and the paying customer's side (Bills.pay etc.) */
    public Bills bills() {
        return bills;
    }

    /** launches recorded by v2/vnd/launchRecord, oldest first (a copy) */
    public List<Map<String, String>> launchRecords() {
        return appInfo.launchRecords();
    }

    /** feedback sent by v2/vnd/feedback, oldest first (a copy) */
    public List<Map<String, String>> feedbacks() {
        return appInfo.feedbacks();
    }

    /** paths of the API calls that came in plain HTTP, oldest first (a copy) */
    public List<String> plainCalls() {
        synchronized (plainCalls) {
            return new ArrayList<>(plainCalls);
        }
    }

    /** publishes a new latest app version (what v2/vnd/appVersion compares with) */
    public void publishVersion(String versionNo, int internalVersionNo, int minInternalVersionNo,
                               String description) {
        synchronized (stateLock) {
            appInfo.publishVersion(versionNo, internalVersionNo, minInternalVersionNo, description);
        }
    }

    // ---------------------------------------------------------------- key

    /** target/merchantapi.p12: made by keytool when absent (written aside, then moved in place) */
    private File makeKey() throws IOException {
        File target = new File(baseDir, "target");
        File file = new File(target, "merchantapi.p12");
        if (file.isFile() && file.length() > 0) {
            return file;
        }
        if (!target.isDirectory() && !target.mkdirs()) {
            throw new IOException("cannot make " + target);
        }
        File tmp = new File(target, "merchantapi-" + System.nanoTime() + ".p12");
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : HOSTS) {
            san.append("dns:").append(host).append(',');
        }
        san.append("ip:127.0.0.1");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        ProcessBuilder pb = new ProcessBuilder(keytool, "-genkeypair", "-alias", KEY_ALIAS,
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=merchantapi",
                "-ext", san.toString(), "-storetype", "PKCS12", "-keystore", tmp.getPath(),
                "-storepass", KEY_PASSWORD, "-keypass", KEY_PASSWORD);
        pb.redirectErrorStream(true);
        Process p = pb.start();
        byte[] out = readAll(p.getInputStream());
        try {
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
                throw new IOException("keytool failed: " + new String(out, StandardCharsets.UTF_8));
            }
        } catch (InterruptedException e) {
            throw new IOException("keytool interrupted", e);
        }
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
        return file;
    }

    /** the server side of TLS, made on the first CONNECT with whatever provider is first then */
    private synchronized SSLSocketFactory tls() throws Exception {
        if (tls == null) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyFile)) {
                ks.load(in, KEY_PASSWORD.toCharArray());
            }
            PrivateKey key = (PrivateKey) ks.getKey(KEY_ALIAS, KEY_PASSWORD.toCharArray());
            Certificate[] certs = ks.getCertificateChain(KEY_ALIAS);
            X509Certificate[] chain = Arrays.copyOf(certs, certs.length, X509Certificate[].class);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(new KeyManager[]{new OneKey(key, chain)}, null, null);
            tls = ctx.getSocketFactory();
        }
        return tls;
    }

    /** a key manager holding the one RSA key (no KeyManagerFactory, so no provider is pinned) */
    private static final class OneKey extends X509ExtendedKeyManager {
        private final PrivateKey key;
        private final X509Certificate[] chain;

        OneKey(PrivateKey key, X509Certificate[] chain) {
            this.key = key;
            this.chain = chain;
        }

        private String alias(String keyType) {
            return keyType == null || "RSA".equalsIgnoreCase(keyType) ? KEY_ALIAS : null;
        }

        @Override
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            return alias(keyType);
        }

        @Override
        public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
            return alias(keyType);
        }

        @Override
        public String[] getServerAliases(String keyType, Principal[] issuers) {
            String a = alias(keyType);
            return a == null ? null : new String[]{a};
        }

        @Override
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return null;
        }

        @Override
        public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
            return null;
        }

        @Override
        public X509Certificate[] getCertificateChain(String alias) {
            return KEY_ALIAS.equals(alias) ? chain.clone() : null;
        }

        @Override
        public PrivateKey getPrivateKey(String alias) {
            return KEY_ALIAS.equals(alias) ? key : null;
        }
    }

    // ---------------------------------------------------------------- connections

    private void acceptLoop(ServerSocket listening) {
        while (!listening.isClosed()) {
            final Socket socket;
            try {
                socket = listening.accept();
            } catch (IOException e) {
                return;   // closed by stop()
            }
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(socket);
                }
            }, "merchantapi-conn");
            t.setDaemon(true);
            t.start();
        }
    }

    /** one connection: one request, or CONNECT then one request over TLS */
    private void serve(Socket socket) {
        open.add(socket);
        Socket current = socket;
        try {
            socket.setSoTimeout(30000);
            InputStream in = socket.getInputStream();
            Request req = Request.read(in);
            if (req == null) {
                return;
            }
            if ("CONNECT".equals(req.method)) {
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String host = req.target.contains(":")
                        ? req.target.substring(0, req.target.lastIndexOf(':')) : req.target;
                SSLSocket ssl = (SSLSocket) tls().createSocket(socket, host, socket.getPort(), true);
                ssl.setUseClientMode(false);
                current = ssl;
                open.add(ssl);
                ssl.startHandshake();
                req = Request.read(ssl.getInputStream());
                if (req == null) {
                    return;
                }
                req.host = host;
                req.secure = true;
            }
            answer(req, current.getOutputStream());
        } catch (SocketException e) {
            // the client went away
        } catch (Exception e) {
            System.out.println("[merchantapi] connection failed: " + e);
        } finally {
            try {
                current.close();
            } catch (IOException ignored) {
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            open.remove(current);
            open.remove(socket);
        }
    }

    private void answer(Request req, OutputStream out) throws IOException {
        String path = req.path();
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(req.query(), params);
        String type = req.headers.getOrDefault("content-type", "").toLowerCase(Locale.ROOT);
        if (req.body.length > 0 && (type.isEmpty() || type.startsWith("application/x-www-form-urlencoded"))) {
            parseForm(new String(req.body, StandardCharsets.UTF_8), params);
        }
        Route route = routes.get(path);
        if (route == null) {
            if ("GET".equals(req.method) && path.endsWith(".html")) {
                send(out, 200, "text/html;charset=UTF-8", page(path).getBytes(StandardCharsets.UTF_8));
                log(req, path, "page");
            } else {
                send(out, 404, "application/json;charset=UTF-8", envelope(404, "接口不存在", null));
                log(req, path, "404");
            }
            return;
        }
        if (!req.secure) {
            plainCalls.add(path);
        }
        Call call = new Call(path, params, selfUrl);
        Object result;
        int code = 0;
        String message = "成功";
        try {
            synchronized (stateLock) {
                result = route.answer(call);
            }
        } catch (Refused r) {
            send(out, 200, "application/json;charset=UTF-8", envelope(r.code, r.getMessage(), r.data));
            log(req, path, r.code + " " + r.getMessage());
            return;
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
            send(out, 500, "application/json;charset=UTF-8", envelope(500, "服务器内部错误", null));
            log(req, path, "500");
            return;
        }
        if (result instanceof Raw) {
            Raw raw = (Raw) result;
            send(out, 200, raw.contentType, raw.body);
            log(req, path, raw.contentType + " " + raw.body.length + " bytes");
            return;
        }
        if (result instanceof Answer) {
            message = ((Answer) result).message;
            result = ((Answer) result).data;
        }
        send(out, 200, "application/json;charset=UTF-8", envelope(code, message, result));
        log(req, path, code + " " + message);
    }

    /**
     * {"results":{"returncode":N,"message":"..."},"data":...}; absent data goes out as {} so that
     * callers reading data.optX(...) find an object.
     */
    static byte[] envelope(int code, String message, Object data) {
        JsonObject results = new JsonObject();
        results.addProperty("returncode", code);
        results.addProperty("message", message);
        JsonObject env = new JsonObject();
        env.add("results", results);
        JsonElement d = data == null ? new JsonObject() : GSON.toJsonTree(data);
        env.add("data", d);
        return GSON.toJson(env).getBytes(StandardCharsets.UTF_8);
    }

    /** a page the app opens in a web view, from the seed's "pages" when it names the file */
    private String page(String path) {
        String file = path.substring(path.lastIndexOf('/') + 1);
        String title = file;
        String body = "<p>" + file + "</p>";
        JsonObject pages = seed.has("pages") ? seed.getAsJsonObject("pages") : null;
        if (pages != null && pages.has(file)) {
            JsonObject p = pages.getAsJsonObject(file);
            title = p.get("title").getAsString();
            body = p.get("body").getAsString();
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static void send(OutputStream out, int status, String type, byte[] body) throws IOException {
        String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : "Internal Server Error";
        String head = "HTTP/1.1 " + status + " " + reason + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static void log(Request req, String path, String outcome) {
        System.out.println("[merchantapi] " + req.method + " " + (req.host == null ? "" : req.host + " ")
                + path + " -> " + outcome);
    }

    static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                params.put(name, value);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    /** one HTTP request as read from a connection */
    private static final class Request {
        String method;
        String target;      // as on the request line
        String host;        // from an absolute target, a CONNECT, or the Host header
        boolean secure;     // read over TLS after a CONNECT
        final Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];

        /** null when the connection closed before a request line */
        static Request read(InputStream in) throws IOException {
            String line = readLine(in);
            while (line != null && line.isEmpty()) {
                line = readLine(in);
            }
            if (line == null) {
                return null;
            }
            String[] parts = line.split(" ");
            if (parts.length < 2) {
                throw new IOException("bad request line: " + line);
            }
            Request r = new Request();
            r.method = parts[0].toUpperCase(Locale.ROOT);
            r.target = parts[1];
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                }
            }
            if (r.target.startsWith("http://") || r.target.startsWith("https://")) {
                String rest = r.target.substring(r.target.indexOf("://") + 3);
                int slash = rest.indexOf('/');
                r.host = slash < 0 ? rest : rest.substring(0, slash);
            } else if (!"CONNECT".equals(r.method)) {
                r.host = r.headers.get("host");
            }
            if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
                r.body = readChunked(in);
            } else if (r.headers.containsKey("content-length")) {
                int len = Integer.parseInt(r.headers.get("content-length").trim());
                r.body = readFully(in, len);
            }
            return r;
        }

        /** the path without scheme, host, query and leading slashes; repeated slashes collapsed */
        String path() {
            String t = target;
            if (t.startsWith("http://") || t.startsWith("https://")) {
                String rest = t.substring(t.indexOf("://") + 3);
                int slash = rest.indexOf('/');
                t = slash < 0 ? "" : rest.substring(slash);
            }
            int q = t.indexOf('?');
            if (q >= 0) {
                t = t.substring(0, q);
            }
            t = t.replaceAll("/+", "/");
            while (t.startsWith("/")) {
                t = t.substring(1);
            }
            while (t.endsWith("/")) {
                t = t.substring(0, t.length() - 1);
            }
            return t;
        }

        String query() {
            int q = target.indexOf('?');
            return q < 0 ? "" : target.substring(q + 1);
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1) {
                if (c == '\n') {
                    break;
                }
                if (c != '\r') {
                    buf.write(c);
                }
                if (buf.size() > 65536) {
                    throw new IOException("header line too long");
                }
            }
            if (c == -1 && buf.size() == 0) {
                return null;
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }

        private static byte[] readFully(InputStream in, int len) throws IOException {
            byte[] b = new byte[len];
            int off = 0;
            while (off < len) {
                int n = in.read(b, off, len - off);
                if (n < 0) {
                    throw new IOException("body cut short");
                }
                off += n;
            }
            return b;
        }

        private static byte[] readChunked(InputStream in) throws IOException {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                if (size == null) {
                    throw new IOException("chunk cut short");
                }
                int semi = size.indexOf(';');
                int n = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
                if (n == 0) {
                    for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
                        // trailers are ignored
                    }
                    return buf.toByteArray();
                }
                buf.write(readFully(in, n));
                readLine(in);
            }
        }
    }

    /** starts the stand-in for a manual run and prints its port */
    public static void main(String[] args) throws Exception {
        MerchantApi api = new MerchantApi();
        api.start();
        System.out.println("merchantapi listening on 127.0.0.1:" + api.port());
        System.out.println("port " + api.port());
        while (true) {
            Thread.sleep(TimeUnit.HOURS.toMillis(1));
        }
    }
}

/* Stand-in for the app's cloud HTTP APIs (app server, gateway, device centre, device server, user centre,
   voice list, ...): one small HTTP/1.1 server on loopback that is also this JVM's HTTP and HTTPS proxy, so the
   code's own URLs (many hosts, http and https, several ports, fixed IP addresses) reach it unchanged.
   Plain http arrives with absolute URIs; https arrives as CONNECT host:port and is answered by terminating
   TLS here with a self-signed certificate made by the JDK's keytool at first start. Each request goes to a
   route (host + path) whose handler computes the answer from the request and the shared CloudState.
   CloudServer.start() starts it and applies the proxy and trust settings to this JVM; stop() undoes them. */
package standin.cloud;

import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class CloudServer {

    /** Computes one answer: a JSONObject/JSONArray (sent as JSON), a String (sent as is), byte[] or null (404). */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** One request as a handler sees it. */
    public static final class Call {
        public final String method;
        public final String scheme;
        /** host, with ":port" when the port is not the scheme's default */
        public final String host;
        /** path with repeated slashes collapsed, without the query */
        public final String path;
        public final Map<String, String> query;
        /** header names in lower case */
        public final Map<String, String> headers;
        public final String body;
        public final CloudState state;

        Call(String method, String scheme, String host, String path, Map<String, String> query,
             Map<String, String> headers, String body, CloudState state) {
            this.method = method;
            this.scheme = scheme;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.state = state;
        }

        /** The body as a JSON object ({} when it is not one). */
        public JSONObject json() {
            try {
                return new JSONObject(body);
            } catch (Exception e) {
                return new JSONObject();
            }
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    private static final String[] SAN = {"*.example", "*.homecloud.example", "*.homebrand.example",
            "*.iotvendor.example", "*.usercloud.example", "*.vendor.example", "*.service.example", "*.api.example",
            "*.partner.example", "*.tvservice.example"};
    private static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort", "https.proxyHost",
            "https.proxyPort", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
            "javax.net.ssl.trustStoreType"};
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static File certDir;
    private static CloudServer running;
    private static byte[] picture;

    public final CloudState state = new CloudState();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final ServerSocket serverSocket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "cloud-standin");
        t.setDaemon(true);
        return t;
    });
    private final SSLContext serverTls;
    private final SSLContext clientTls;
    private final File trustFile;
    private final Map<String, String> savedProperties = new HashMap<>();
    private SSLContext savedDefaultContext;
    private SSLSocketFactory savedDefaultFactory;

    /** Starts the stand-in (once per JVM until stop()) and points this JVM's proxy and trust at it. */
    public static synchronized CloudServer start() {
        if (running == null) {
            try {
                running = new CloudServer();
            } catch (Exception e) {
                throw new IllegalStateException("cloud stand-in did not start", e);
            }
        } else {
            // a Robolectric sandbox of another configuration has its own copy of this class and may have pointed
            // the JVM at its own stand-in since
            running.pointJvmHere();
        }
        return running;
    }

    /** Stops it and puts back the JVM's proxy and trust settings. */
    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    private CloudServer() throws Exception {
        File dir = certDir();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "cloud.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        serverTls = SSLContext.getInstance("TLS");
        serverTls.init(kmf.getKeyManagers(), null, null);

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        Certificate cert = keys.getCertificate("cloud");
        trust.setCertificateEntry("cloud", cert);
        trustFile = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, PASSWORD);
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        clientTls = SSLContext.getInstance("TLS");
        clientTls.init(null, tmf.getTrustManagers(), null);

        NetRoutes.register(this);
        DeviceRoutes.register(this);
        BindRoutes.register(this);
        UserRoutes.register(this);
        AddDevRoutes.register(this);
        BindDeviceRoutes.register(this);
        AppRoutes.register(this);
        UiRoutes.register(this);
        ThirdBindRoutes.register(this);
        DevicePageRoutes.register(this);
        TvRoutes.register(this);
        route("static.example/*.png", call -> picture());

        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(this::acceptLoop);

        for (String key : PROXY_KEYS) {
            savedProperties.put(key, System.getProperty(key));
        }
        savedDefaultContext = SSLContext.getDefault();
        savedDefaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        pointJvmHere();
    }

    /** This JVM's HTTP and HTTPS proxy and its trust: this stand-in. */
    private void pointJvmHere() {
        String port = String.valueOf(port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("javax.net.ssl.trustStore", trustFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        SSLContext.setDefault(clientTls);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientTls.getSocketFactory());
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** Adds a route: hostPath is host[:port] + path, e.g. "app-server.example/security/saserver/time/getTime". */
    public void route(String hostPath, Handler handler) {
        routes.put(hostPath, handler);
    }

    private void close() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
        for (Map.Entry<String, String> e : savedProperties.entrySet()) {
            if (e.getValue() == null) {
                System.clearProperty(e.getKey());
            } else {
                System.setProperty(e.getKey(), e.getValue());
            }
        }
        SSLContext.setDefault(savedDefaultContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(savedDefaultFactory);
    }

    /** A key pair and certificate for the cloud hosts, made once per JVM with the JDK's keytool. */
    private static synchronized File certDir() throws Exception {
        if (certDir == null) {
            File dir = Files.createTempDirectory("cloud-standin").toFile();
            StringBuilder san = new StringBuilder("SAN=");
            for (String name : SAN) {
                san.append(san.length() > 4 ? "," : "").append("DNS:").append(name);
            }
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "cloud", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=cloud stand-in", "-ext", san.toString(),
                    "-keystore", new File(dir, "cloud.p12").getAbsolutePath(), "-storetype", "PKCS12",
                    "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed: " + out);
            }
            certDir = dir;
        }
        return certDir;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                pool.execute(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Requests on one connection: absolute URIs (proxy), origin paths (direct) or CONNECT (then TLS). */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String scheme = "http";
            String tunnelHost = null;
            while (true) {
                String requestLine = readLine(in);
                if (requestLine == null || requestLine.isEmpty()) {
                    return;
                }
                String[] parts = requestLine.split(" ");
                Map<String, String> headers = readHeaders(in);
                if ("CONNECT".equals(parts[0])) {
                    // Every CONNECT gets 200 at once, whatever the host and port, and nothing is
                    // opened to that host; an HTTP proxy as RFC 9110 describes it connects to the
                    // target first and then relays the tunnel's bytes unchanged.
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    String[] hp = parts[1].split(":");
                    SSLSocket tls = (SSLSocket) serverTls.getSocketFactory()
                            .createSocket(s, hp[0], Integer.parseInt(hp[1]), true);
                    tls.setUseClientMode(false);
                    tls.startHandshake();
                    in = tls.getInputStream();
                    out = tls.getOutputStream();
                    scheme = "https";
                    tunnelHost = "443".equals(hp[1]) ? hp[0] : parts[1];
                    continue;
                }
                byte[] body = readBody(in, headers);
                String target = parts[1];
                String host;
                String pathAndQuery;
                if (target.startsWith("http://") || target.startsWith("https://")) {
                    int start = target.indexOf("://") + 3;
                    int slash = target.indexOf('/', start);
                    host = slash < 0 ? target.substring(start) : target.substring(start, slash);
                    pathAndQuery = slash < 0 ? "/" : target.substring(slash);
                    scheme = target.substring(0, start - 3);
                } else {
                    host = tunnelHost != null ? tunnelHost : headers.getOrDefault("host", "");
                    pathAndQuery = target;
                }
                if (host.endsWith(":80") && "http".equals(scheme) || host.endsWith(":443") && "https".equals(scheme)) {
                    host = host.substring(0, host.lastIndexOf(':'));
                }
                respond(out, parts[0], scheme, host, pathAndQuery, headers, new String(body, StandardCharsets.UTF_8));
                if ("close".equalsIgnoreCase(headers.get("connection"))
                        || "close".equalsIgnoreCase(headers.get("proxy-connection"))) {
                    return;
                }
            }
        } catch (Exception ignored) {
            // connection ended
        }
    }

    private void respond(OutputStream out, String method, String scheme, String host, String pathAndQuery,
                         Map<String, String> headers, String body) throws IOException {
        int q = pathAndQuery.indexOf('?');
        String path = (q < 0 ? pathAndQuery : pathAndQuery.substring(0, q)).replaceAll("/{2,}", "/");
        Map<String, String> query = new LinkedHashMap<>();
        if (q >= 0) {
            for (String pair : pathAndQuery.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        Handler handler = routes.get(host + path);
        if (handler == null && path.endsWith(".png")) {
            handler = routes.get(host + "/*.png");
        }
        Object result;
        int status = 200;
        try {
            result = handler == null ? null
                    : handler.handle(new Call(method, scheme, host, path, query, headers, body, state));
        } catch (Exception e) {
            status = 500;
            result = reply("500", String.valueOf(e));
        }
        if (result == null) {
            System.err.println("cloud stand-in: no route for " + method + " " + scheme + "://" + host + path);
            status = 404;
            result = reply("404", "no such path");
        }
        byte[] data;
        String type = "application/json;charset=utf-8";
        if (result instanceof byte[]) {
            data = (byte[]) result;
            type = "application/octet-stream";
        } else {
            data = String.valueOf(result).getBytes(StandardCharsets.UTF_8);
        }
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + data.length + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.flush();
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                // A header field sent more than once keeps only its last value here, whereas
                // HTTP/1.1 lets repeated fields of a list be read together as one comma-joined
                // value.
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            int size;
            while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                body.write(readFully(in, size));
                readLine(in);
            }
            readLine(in);
        } else if (headers.containsKey("content-length")) {
            body.write(readFully(in, Integer.parseInt(headers.get("content-length"))));
        }
        return body.toByteArray();
    }

    private static byte[] readFully(InputStream in, int size) throws IOException {
        byte[] b = new byte[size];
        int off = 0;
        while (off < size) {
            int n = in.read(b, off, size - off);
            if (n < 0) {
                throw new IOException("body cut short");
            }
            off += n;
        }
        return b;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c < 0 && line.size() == 0 ? null : line.toString("UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The pictures the stand-in's data names on its static host (category icons, device and reset pictures, the
     * splash ad, guide banners): one placeholder, a plain grey square as a PNG.
     */
    static synchronized byte[] picture() throws IOException {
        if (picture == null) {
            BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new java.awt.Color(0xC8C8C8));
            g.fillRect(0, 0, 96, 96);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            picture = out.toByteArray();
        }
        return picture;
    }

    /** Shared reply helpers for route handlers. */
    static JSONObject reply(String code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for the app's servers: HTTPS on 127.0.0.1:443 and :61980 (hosts from stubs/hosts) serving
// stubs/files/<host>/<path>, the number lookup /int-api/<number> from service.example/int-api.txt, and
// /report; every request is recorded and listed by GET /stub/requests.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubHttpsServer {
    private static final List<String> requests = new CopyOnWriteArrayList<>();

    // Once per JVM: under Robolectric this class may be loaded by several sandbox class loaders.
    public static void ensureStarted() throws Exception {
        synchronized (System.getProperties()) {
            if (System.getProperty("stub.https.started") != null) return;
            start(443, 61980);
            System.setProperty("stub.https.started", "true");
        }
    }

    public static void start(int... ports) throws Exception {
        char[] pass = System.getProperty("stub.keystore.password").toCharArray();
        Path docroot = Paths.get(System.getProperty("stub.docroot")).toAbsolutePath().normalize();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stub.keystore")))) {
            ks.load(in, pass);
        }
        // JDK providers by name: under Robolectric, Conscrypt may be provider #1
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        initSunJsseWithoutConscrypt(ctx);
        for (int port : ports) {
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ctx));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-https");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", ex -> handle(ex, docroot));
            s.start();
        }
    }

    // SunJSSE's named-group table is built once, asking every EC curve of provider #1; Conscrypt throws
    // for the binary curves and the handshakes then hang, so build it with Conscrypt taken out.
    private static void initSunJsseWithoutConscrypt(SSLContext ctx) {
        synchronized (Security.class) {
            Provider[] all = Security.getProviders();
            Provider conscrypt = null;
            int position = 0;
            for (int i = 0; i < all.length; i++) {
                if ("Conscrypt".equals(all[i].getName())) {
                    conscrypt = all[i];
                    position = i + 1;
                }
            }
            if (conscrypt != null) Security.removeProvider("Conscrypt");
            try {
                ctx.createSSLEngine();
            } finally {
                if (conscrypt != null) Security.insertProviderAt(conscrypt, position);
            }
        }
    }

    private static void handle(HttpExchange ex, Path docroot) throws IOException {
        try (ex) {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String line = ex.getRequestMethod() + " " + host + " " + path + (query == null ? "" : "?" + query)
                    + " " + ex.getRequestHeaders().getFirst("User-Agent");
            requests.add(line);
            System.err.println("[stub] " + line);
            int status = 200;
            byte[] body;
            if (path.equals("/stub/requests")) {
                body = (String.join("\n", requests) + "\n").getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/report")) {
                body = "OK".getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/int-api/")) {
                String answer = "0";
                for (String l : Files.readAllLines(docroot.resolve("service.example/int-api.txt"))) {
                    String[] f = l.trim().split("\\s+");
                    if (f.length == 2 && f[0].equals(path.substring(9))) answer = f[1];
                }
                body = answer.getBytes(StandardCharsets.UTF_8);
            } else {
                Path file = docroot.resolve(host).resolve(path.substring(1)).normalize();
                if (file.startsWith(docroot) && Files.isRegularFile(file)) {
                    body = Files.readAllBytes(file);
                } else {
                    status = 404;
                    body = ("no stub for " + host + path + "\n").getBytes(StandardCharsets.UTF_8);
                }
            }
            if (ex.getRequestMethod().equals("HEAD")) {
                ex.sendResponseHeaders(status, -1);
            } else {
                ex.sendResponseHeaders(status, body.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(body);
                }
            }
        }
    }
}

// Stand-in for the app store's page of the app (AppUpdateChecker reads
// https://play.google.com/store/apps/details?id=...): serves the page that a run gives it, on port 443
// of this machine (the test JVM's hosts file maps play.google.com here), and keeps the paths asked for.
// Its TLS key for play.google.com is made by the JDK's keytool when it starts; trustingContext()
// gives a run the TLS context that trusts that key.
package storepage;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StorePageServer {
    private static final char[] PASSWORD = "storepage".toCharArray();

    private final KeyStore keys = KeyStore.getInstance("PKCS12");
    private final HttpsServer server;
    /** Path and query of each request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public StorePageServer(String page) throws Exception {
        Path dir = Files.createTempDirectory("storepage");
        Path store = dir.resolve("key.p12");
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD),
                "-alias", "store", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=play.google.com", "-ext", "SAN=dns:play.google.com").redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) throw new IOException("keytool: " + output);
        try (FileInputStream in = new FileInputStream(store.toFile())) {
            keys.load(in, PASSWORD);
        }
        Files.delete(store);
        Files.delete(dir);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = bind(new InetSocketAddress("127.0.0.1", 443));
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Port 443 is this machine's only one: wait a while for another run that holds it. */
    private static HttpsServer bind(InetSocketAddress address) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return HttpsServer.create(address, 0);
            } catch (BindException busy) {
                if (i == 300) throw busy;
                Thread.sleep(200);
            }
        }
    }

    /** A TLS context that trusts this server's key (for the client side of a run). */
    public SSLContext trustingContext() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        return ssl;
    }

    public void stop() {
        server.stop(0);
    }
}

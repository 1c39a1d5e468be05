// Stand-in for the push registration server (NetManager's https://primary.example, regional.example,
// legacy.example): reads the RC4+Base64 JSON that LTPushSevices sends, keeps each token's device
// registrations and answers from them, RC4+Base64 coded as NetManager reads it. Runs on this machine
// (the test JVM's hosts file maps those names here), TLS with the key store it is given.
package pushserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PushRegistrationServer {
    // the keys NetManager codes its requests with (push settings, old device list)
    private static final String PUSH_KEY = "PUSH_KEY_PLACEHOLDER";
    private static final String OLD_DEVICES_KEY = "OLD_DEVICES_KEY_PLACEHOLDER";

    private final HttpsServer server;
    /** token -> devno -> the device entry last sent for it (devno, flag, alarmtype, devname, comid, ...) */
    private final Map<String, Map<String, JsonObject>> registrations = new LinkedHashMap<>();

    public PushRegistrationServer(int port, String keyStore, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/pda_mao_api.php", ex -> answer(ex, PUSH_KEY, this::setPush));
        server.createContext("/pda_mao_enc_api.php", ex -> answer(ex, PUSH_KEY, this::setPush));
        server.createContext("/get_old_devices_list.php", ex -> answer(ex, OLD_DEVICES_KEY, this::oldDevices));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The device entry kept for token and devno, or null. */
    public synchronized JsonObject registration(String token, String devno) {
        Map<String, JsonObject> devices = registrations.get(token);
        return devices == null ? null : devices.get(devno);
    }

    private interface Handler {
        JsonObject handle(JsonObject request);
    }

    private void answer(HttpExchange ex, String key, Handler handler) throws IOException {
        byte[] body;
        int status = 200;
        try {
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII).trim();
            JsonElement request = JsonParser.parseString(new String(rc4(Base64.getMimeDecoder().decode(text), key), StandardCharsets.UTF_8));
            JsonObject reply;
            synchronized (this) {
                reply = handler.handle(request.getAsJsonObject());
            }
            body = Base64.getEncoder().encode(rc4(new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8), key));
        } catch (Exception e) {
            // not coded as the protocol codes it
            status = 400;
            body = new byte[0];
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** acttype 1: the token's whole device list is the one sent; 2: the devices sent are changed. */
    private JsonObject setPush(JsonObject request) {
        JsonObject reply = new JsonObject();
        String token = string(request, "token");
        String acttype = string(request, "acttype");
        if (token == null || !token.contains("/") || !request.has("dlist") || !request.get("dlist").isJsonArray()
                || !("1".equals(acttype) || "2".equals(acttype))) {
            reply.addProperty("re", 0);
            return reply;
        }
        Map<String, JsonObject> devices = registrations.computeIfAbsent(token, t -> new LinkedHashMap<>());
        if ("1".equals(acttype)) devices.clear();
        for (JsonElement e : request.getAsJsonArray("dlist")) {
            JsonObject device = e.getAsJsonObject().deepCopy();
            if (!device.has("language") && request.has("plang")) device.add("language", request.get("plang"));
            devices.put(string(device, "devno"), device);
        }
        reply.addProperty("re", 1);
        return reply;
    }

    /** For each devno asked for: status 1 while a token has its push on, else 0. */
    private JsonObject oldDevices(JsonObject request) {
        JsonObject reply = new JsonObject();
        JsonArray dlist = new JsonArray();
        if (request.has("list") && request.get("list").isJsonArray()) {
            for (JsonElement devno : request.getAsJsonArray("list")) {
                int status = 0;
                for (Map<String, JsonObject> devices : registrations.values()) {
                    JsonObject device = devices.get(devno.getAsString());
                    if (device != null && "1".equals(string(device, "flag"))) status = 1;
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("devno", devno.getAsString());
                entry.addProperty("status", status);
                dlist.add(entry);
            }
        }
        reply.addProperty("re", 1);
        reply.add("dlist", dlist);
        return reply;
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static byte[] rc4(byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("ARCFOUR");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "ARCFOUR"));
        return cipher.doFinal(data);
    }
}

// Stand-in for the app's backend, which can't be had here. It serves the ads of a data folder
// (ads.json and its image files) and takes the ad-view reports, on 127.0.0.1: port 443 (HTTPS with
// stubs/backend.p12, for the host names of stubs/hosts) and port 80 (plain, for the app's probes).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    private static final Gson GSON = new Gson();
    private static final String IMAGES = "/images/";
    private static final char[] PASSWORD = "onion-stub".toCharArray();
    private final File dataDir;
    private final List<HttpServer> servers = new ArrayList<>();

    public BackendServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws Exception {
        new BackendServer(new File(args.length > 0 ? args[0] : "stubs/backend-data")).start();
        System.out.println("Backend stand-in listening on 127.0.0.1:443 (HTTPS) and 127.0.0.1:80");
    }

    public void start() throws Exception {
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        servers.add(https);
        servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
        for (HttpServer server : servers) {
            server.createContext("/api/v1/mobile-ads", this::mobileAds);
            server.createContext("/api/v1/register-view", this::registerView);
            server.createContext(IMAGES, this::image);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/backend.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private JsonObject data() throws IOException {
        String json = new String(Files.readAllBytes(new File(dataDir, "ads.json").toPath()), StandardCharsets.UTF_8);
        return GSON.fromJson(json, JsonObject.class);
    }

    // GET /api/v1/mobile-ads?package=P: the ads, each ad_img a URL of this server.
    private void mobileAds(HttpExchange exchange) throws IOException {
        JsonObject data = data();
        String host = exchange.getRequestHeaders().getFirst("Host");
        JsonArray ads = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("ads")) {
            JsonObject ad = element.getAsJsonObject().deepCopy();
            ad.addProperty("ad_img", "https://" + host + IMAGES + ad.remove("file").getAsString());
            ads.add(ad);
        }
        JsonObject answer = new JsonObject();
        answer.add("app_id", data.get("app_id"));
        answer.addProperty("created_date", LocalDate.now().toString());
        answer.add("ads", ads);
        System.out.println("ads asked by " + exchange.getRequestHeaders().getFirst("User-Agent")
                + " for " + exchange.getRequestURI().getQuery());
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange exchange) throws IOException {
        File file = new File(dataDir, new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    // POST /api/v1/register-view, multipart json, app_name and user_agent: "1" when every view names
    // an ad this server serves, else "0".
    private void registerView(HttpExchange exchange) throws IOException {
        Map<String, String> form = multipart(exchange);
        Set<String> served = new HashSet<>();
        for (JsonElement ad : data().getAsJsonArray("ads")) {
            served.add(ad.getAsJsonObject().get("id").getAsString());
        }
        boolean accepted = form.containsKey("json");
        try {
            for (JsonElement element : GSON.fromJson(form.get("json"), JsonArray.class)) {
                JsonObject view = element.getAsJsonObject();
                System.out.println("view of ad " + view.get("ads_id") + " (_id " + view.get("_id") + ") at "
                        + view.get("datetime") + " from " + form.get("app_name") + ", " + form.get("user_agent"));
                accepted &= view.has("ads_id") && served.contains(view.get("ads_id").getAsString());
            }
        } catch (RuntimeException e) {
            accepted = false;
        }
        send(exchange, 200, "text/plain", (accepted ? "1" : "0").getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> multipart(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return form;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + type.substring(at + 9))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headersEnd < 0 || nameAt < 0 || nameAt > headersEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headersEnd + 4, part.lastIndexOf("\r\n"));
            form.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

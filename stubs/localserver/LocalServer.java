/*
 * Local stand-in for the app's outside servers: topics JSON, chapter audio, Places nearby search and
 * photos; HTTPS on 127.0.0.1 (default port 8443), serving files from stubs/data. JDK only.
 *
 *   Run from the project root:  java stubs/localserver/LocalServer.java [port [dataDir]]
 *   In-process (tests):         HttpsServer s = LocalServer.start(0, new File("stubs/data")); ... s.stop(0);
 *
 *   GET /topics.json                                   -> data/topics.json
 *   GET /audio/{version}/{book}/{chapter}.mp3          -> data/audio/{version}/{book}/{chapter}.mp3
 *   GET /maps/api/place/nearbysearch/json?location=LAT,LNG&radius=M&types=church&key=K
 *                                                      -> churches in data/churches.tsv within M metres
 *   GET /maps/api/place/photo?maxwidth=..&maxheight=..&photoreference=REF&key=K -> data/photos/REF.png
 *   anything else -> 404
 *
 * Clients trust the self-signed certificate (CN=localhost, SAN dns:localhost,ip:127.0.0.1) with
 *   -Djavax.net.ssl.trustStore=stubs/data/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
 *   (-Djavax.net.ssl.trustStoreType=PKCS12 is optional: PKCS12 is Java 17's default keystore type)
 * Re-make the key store and trust store (password changeit) from the project root with:
 *   keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 36500 -dname CN=localhost
 *     -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore stubs/data/localhost.p12
 *     -storepass changeit -keypass changeit
 *   keytool -exportcert -alias localhost -keystore stubs/data/localhost.p12 -storepass changeit -rfc -file localhost.pem
 *   keytool -importcert -noprompt -alias localhost -file localhost.pem -storetype PKCS12
 *     -keystore stubs/data/truststore.p12 -storepass changeit
 * The audio files are 3 s of silence: 125 identical MPEG-1 Layer III frames (64 kbps, 48 kHz, mono),
 * each the header FF FB 54 C0 followed by 188 zero bytes. The photos are solid-colour 64x48 PNGs.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LocalServer {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Pattern AUDIO = Pattern.compile("/audio/([a-z0-9]+)/([0-9]+)/([0-9]+)\\.mp3");
    private static final Pattern PHOTO_REF = Pattern.compile("[A-Za-z0-9_-]+");

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/data");
        start(port, dataDir);
        System.out.println("LocalServer: https://localhost:" + port + "/ serving " + dataDir.getAbsolutePath());
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port); stop it with stop(0). */
    public static HttpsServer start(int port, File dataDir) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dataDir, "localhost.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // One thread per connection, as a real server: a client's idle open connection (the audio
        // download connects one before it reads another) must not hold up the next request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                handle(exchange, dataDir);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", "error\n".getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex, File dataDir) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        Matcher audio = AUDIO.matcher(path);
        if (!"GET".equals(ex.getRequestMethod())) {
            sendFile(ex, null, null);
        } else if (path.equals("/topics.json")) {
            sendFile(ex, new File(dataDir, "topics.json"), "application/json; charset=UTF-8");
        } else if (audio.matches()) {
            File file = new File(dataDir, "audio/" + audio.group(1) + "/" + audio.group(2) + "/" + audio.group(3) + ".mp3");
            sendFile(ex, file, "audio/mpeg");
        } else if (path.equals("/maps/api/place/nearbysearch/json")) {
            byte[] body = nearby(new File(dataDir, "churches.tsv"), query).getBytes(StandardCharsets.UTF_8);
            send(ex, 200, "application/json; charset=UTF-8", body);
        } else if (path.equals("/maps/api/place/photo")) {
            String ref = query.getOrDefault("photoreference", "");
            sendFile(ex, PHOTO_REF.matcher(ref).matches() ? new File(dataDir, "photos/" + ref + ".png") : null, "image/png");
        } else {
            sendFile(ex, null, null);
        }
    }

    /** Answers a nearby search in the shape of the Places API: status, results (and error_message). */
    static String nearby(File churches, Map<String, String> query) throws IOException {
        double lat, lng, radius;
        try {
            String[] loc = query.get("location").split(",");
            lat = Double.parseDouble(loc[0].trim());
            lng = Double.parseDouble(loc[1].trim());
            radius = Double.parseDouble(query.getOrDefault("radius", "50000"));
            if (loc.length != 2 || !(Math.abs(lat) <= 90 && Math.abs(lng) <= 180 && radius >= 0)) {
                throw new IllegalArgumentException();
            }
        } catch (RuntimeException e) {
            return "{\"status\":\"INVALID_REQUEST\",\"error_message\":\"Invalid request. Missing or invalid 'location' or 'radius' parameter.\",\"results\":[]}";
        }
        StringBuilder results = new StringBuilder();
        for (String line : Files.readAllLines(churches.toPath(), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            // place_id, name, vicinity, lat, lng, rating, photo_reference, photo_width, photo_height
            String[] f = line.split("\t", -1);
            if (distanceMetres(lat, lng, Double.parseDouble(f[3]), Double.parseDouble(f[4])) > radius) continue;
            if (results.length() > 0) results.append(',');
            results.append("{\"place_id\":").append(q(f[0]))
                    .append(",\"geometry\":{\"location\":{\"lat\":").append(Double.parseDouble(f[3]))
                    .append(",\"lng\":").append(Double.parseDouble(f[4])).append("}}")
                    .append(",\"name\":").append(q(f[1])).append(",\"vicinity\":").append(q(f[2]));
            if (!f[5].isEmpty()) results.append(",\"rating\":").append(Double.parseDouble(f[5]));
            if (!f[6].isEmpty()) {
                results.append(",\"photos\":[{\"height\":").append(Integer.parseInt(f[8]))
                        .append(",\"width\":").append(Integer.parseInt(f[7]))
                        .append(",\"photo_reference\":").append(q(f[6])).append("}]");
            }
            results.append('}');
        }
        String status = results.length() > 0 ? "OK" : "ZERO_RESULTS";
        return "{\"status\":\"" + status + "\",\"results\":[" + results + "]}";
    }

    /** Great-circle (haversine) distance in metres on a sphere of radius 6371 km. */
    static double distanceMetres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** Sends the file, or 404 when it is null or not a regular file. */
    private static void sendFile(HttpExchange ex, File file, String type) throws IOException {
        if (file == null || !file.isFile()) {
            send(ex, 404, "text/plain", "Not Found\n".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

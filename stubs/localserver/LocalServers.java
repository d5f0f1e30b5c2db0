// Stands in for the servers the app calls: tour content host, ride passcode service, user-details form, Google Directions and SNTP.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs on localhost: HTTP on {@link #HTTP_PORT} (GET /tours/&lt;file&gt;, GET /ride/users.json,
 * POST /form/user-details, GET /maps/api/directions/json) and SNTP on UDP {@link #NTP_PORT}.
 * Start with {@code java stubs/localserver/LocalServers.java}, or call {@link #start()} and
 * {@link #stop()} from a test.
 */
public class LocalServers {

    public static final int HTTP_PORT = 8765;
    public static final int NTP_PORT = 8123;
    /** Folder the tour zips are served from. */
    public static File contentDir = new File("stubs/server/content");
    /** File every posted user-details entry is appended to, one form body a line. */
    public static File formFile = new File("target/user-details-entries.txt");

    private static final List<Map<String, String>> formEntries = new ArrayList<>();
    private static HttpServer http;
    private static ExecutorService executor;
    private static DatagramSocket ntp;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Local servers: http://localhost:" + HTTP_PORT + "/ (content from " + contentDir
                + "), SNTP on localhost:" + NTP_PORT + " (UDP)");
    }

    public static synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        InetAddress localhost = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(localhost, HTTP_PORT), 0);
        http.createContext("/tours/", LocalServers::serveContent);
        http.createContext("/ride/users.json", LocalServers::serveRideUsers);
        http.createContext("/form/user-details", LocalServers::serveForm);
        http.createContext("/maps/api/directions/json", LocalServers::serveDirections);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();

        ntp = new DatagramSocket(new InetSocketAddress(localhost, NTP_PORT));
        DatagramSocket socket = ntp;
        Thread sntp = new Thread(() -> serveSntp(socket), "local-sntp");
        sntp.setDaemon(true);
        sntp.start();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
        if (ntp != null) {
            ntp.close();
            ntp = null;
        }
    }

    /** The user-details entries posted so far, each with its fields in the posted order. */
    public static List<Map<String, String>> formEntries() {
        synchronized (formEntries) {
            return new ArrayList<>(formEntries);
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /** GET /tours/&lt;file&gt;: the file of that name in the content folder, 404 when missing. */
    private static void serveContent(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/tours/".length());
        File file = new File(contentDir, name);
        if (name.isEmpty() || name.contains("/") || !file.isFile()) {
            send(exchange, 404, "text/plain", ("Not found: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        // sendResponseHeaders with the file length sets Content-Length.
        send(exchange, 200, name.endsWith(".zip") ? "application/zip" : "application/octet-stream",
                Files.readAllBytes(file.toPath()));
    }

    /** Ride passcode service: stands where a licence check stands, so it lists no passcode. */
    private static void serveRideUsers(HttpExchange exchange) throws IOException {
        send(exchange, 200, "application/json", "{\"user\":[]}".getBytes(StandardCharsets.UTF_8));
    }

    /** POST of the form fields: stored in memory and appended to {@link #formFile}, answered 200. */
    private static void serveForm(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream is = exchange.getRequestBody()) {
            body = new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        synchronized (formEntries) {
            formEntries.add(fields);
            File dir = formFile.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try (FileWriter writer = new FileWriter(formFile, StandardCharsets.UTF_8, true)) {
                writer.write(body + "\n");
            }
        }
        send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }

    /** Directions: one route, one leg, one step straight from origin to destination. */
    private static void serveDirections(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        // Only "lat,lng" text parses as origin or destination here; a place name or street address
        // gives INVALID_REQUEST with no routes, unlike Google Directions, which geocodes such
        // text.
        double[] from = parseLatLng(query.get("origin"));
        double[] to = parseLatLng(query.get("destination"));
        if (from == null || to == null) {
            send(exchange, 200, "application/json",
                    "{\"routes\":[],\"status\":\"INVALID_REQUEST\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long metres = Math.round(distance(from, to));
        // Driving at 36 km/h, that is 10 m/s.
        long seconds = Math.max(1, metres / 10);
        String distanceJson = String.format(Locale.US, "{\"text\":\"%.1f km\",\"value\":%d}", metres / 1000.0, metres);
        String durationJson = String.format(Locale.US, "{\"text\":\"%d mins\",\"value\":%d}",
                Math.max(1, Math.round(seconds / 60.0)), seconds);
        String start = latLngJson(from);
        String end = latLngJson(to);
        String polyline = "{\"points\":\"" + jsonEscape(encodePolyline(from, to)) + "\"}";
        String step = "{\"distance\":" + distanceJson + ",\"duration\":" + durationJson + ",\"start_location\":" + start
                + ",\"end_location\":" + end + ",\"polyline\":" + polyline
                + ",\"html_instructions\":\"Go straight to the destination\",\"travel_mode\":\"DRIVING\"}";
        // start_address and end_address repeat the query text as sent, such as "52.1,4.3", rather
        // than a geocoded address as Google Directions returns; they are also put into the JSON
        // without escaping.
        String leg = "{\"distance\":" + distanceJson + ",\"duration\":" + durationJson + ",\"start_location\":" + start
                + ",\"end_location\":" + end + ",\"start_address\":\"" + query.get("origin") + "\",\"end_address\":\""
                + query.get("destination") + "\",\"steps\":[" + step + "]}";
        String json = "{\"routes\":[{\"summary\":\"Straight line\",\"legs\":[" + leg + "],\"overview_polyline\":"
                + polyline + "}],\"status\":\"OK\"}";
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static double[] parseLatLng(String value) {
        try {
            String[] parts = value.split(",");
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String latLngJson(double[] p) {
        return String.format(Locale.US, "{\"lat\":%.6f,\"lng\":%.6f}", p[0], p[1]);
    }

    /** Great-circle distance in metres. */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a[0]))
                * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371009 * Math.asin(Math.sqrt(h));
    }

    /** Encoded polyline algorithm format of the given points. */
    private static String encodePolyline(double[]... points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    private static String jsonEscape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** SNTP (RFC 4330) server answering each request with this machine's clock. */
    private static void serveSntp(DatagramSocket socket) {
        byte[] buffer = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                long received = System.currentTimeMillis();
                if (request.getLength() < 48) {
                    continue;
                }
                byte[] reply = new byte[48];
                int version = (buffer[0] >> 3) & 0x7;
                // The request's mode is never checked, so every packet of 48 bytes or more, of any
                // mode, gets a mode 4 reply, whereas RFC 4330 has a server answer a
                // symmetric-active request (mode 1) with mode 2.
                reply[0] = (byte) ((version << 3) | 4); // no leap warning, the client's version, mode 4 (server)
                reply[1] = 1;                           // stratum 1: a reference clock
                reply[2] = buffer[2];                   // poll interval as asked
                reply[3] = (byte) -20;                  // precision about a microsecond
                // Root delay and root dispersion, bytes 4 to 11, stay zero because the reply array
                // starts zeroed.
                System.arraycopy("LOCL".getBytes(StandardCharsets.US_ASCII), 0, reply, 12, 4);
                writeTimestamp(reply, 16, received);    // reference time
                System.arraycopy(buffer, 40, reply, 24, 8); // originate = the client's transmit time
                writeTimestamp(reply, 32, received);    // receive time
                writeTimestamp(reply, 40, System.currentTimeMillis()); // transmit time
                socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    System.err.println("SNTP: " + e);
                }
            }
        }
    }

    /** Writes a time in ms since 1970 as an NTP time stamp (seconds since 1900 and a 32-bit fraction). */
    private static void writeTimestamp(byte[] buffer, int offset, long millis) {
        long seconds = millis / 1000 + 2208988800L;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
            buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }
}

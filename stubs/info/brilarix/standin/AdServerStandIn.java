/*
 * Stand-in for the ad server and the tracking server, which can't be had here. The library's
 * endpoints name fixed hosts, so it is reached as an HTTP proxy: start the JVM with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 *   .../ad.php?r=UNIT  200 with an MRAID creative for a unit it was started with, 200 with an
 *                      empty body (no ad) for any other unit, 400 when r is missing or empty.
 *   .../open.php?...   the tracking endpoint: 200, and it prints the request's URL.
 * Run on its own: java stubs/info/brilarix/standin/AdServerStandIn.java PORT UNIT...
 */
package info.brilarix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AdServerStandIn {
    /** Every request's URL, in the order they came; each is added once it has been answered. */
    public final BlockingQueue<URI> requests = new LinkedBlockingQueue<>();

    private final Set<String> units;
    private final HttpServer server;

    public static void main(String[] args) throws IOException {
        AdServerStandIn standIn = new AdServerStandIn(Integer.parseInt(args[0]),
                Arrays.copyOfRange(args, 1, args.length));
        System.out.println("Ad and tracking stand-in on 127.0.0.1:" + standIn.getPort());
    }

    /** Port 0 takes a free port. */
    public AdServerStandIn(int port, String... units) throws IOException {
        this.units = new HashSet<>(Arrays.asList(units));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ad.php", this::serveAd);
        server.createContext("/open.php", this::serveTracking);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serveAd(HttpExchange exchange) throws IOException {
        String unit = query(exchange.getRequestURI()).get("r");
        if (unit == null || unit.isEmpty()) {
            send(exchange, 400, "");
        } else {
            send(exchange, 200, units.contains(unit) ? creative(unit) : "");
        }
        requests.add(exchange.getRequestURI());
    }

    private void serveTracking(HttpExchange exchange) throws IOException {
        send(exchange, 200, "");
        System.out.println("Tracked: " + exchange.getRequestURI());
        requests.add(exchange.getRequestURI());
    }

    private static String creative(String unit) {
        return "<html><head><script src=\"mraid.js\"></script></head>"
                + "<body style=\"margin:0\"><div onclick=\"mraid.open('http://landing.example/" + unit
                + "')\" style=\"height:50px;background:#1a237e;color:#fff;font:20px sans-serif\">"
                + "Ad for " + unit + "</div></body></html>";
    }

    public static Map<String, String> query(URI uri) {
        Map<String, String> parameters = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] keyValue = pair.split("=", 2);
                parameters.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return parameters;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

/*
 * Stand-in for the reverse-geocoding web service GeocodeManager asks, which cannot be had here: a
 * small HTTP server on this machine's loopback. It answers GET .../json?latlng=<lat>,<lng> in the
 * shape GeocodeManager parses, {"status": "OK", "results": [{"formatted_address": ...}]}, naming the
 * place of its places file nearest to the point (great-circle distance); with no place within 10 km
 * it answers {"status": "ZERO_RESULTS", "results": []}. The places file has one place a line:
 * <latitude> TAB <longitude> TAB <address>.
 * The app reaches it when the system property "geocode.url" is set to its url().
 * Run: java -cp target/classes geocode.GeocodeServer <places file> [port]
 */
package geocode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class GeocodeServer {

    private final File places;
    private final HttpServer http;

    public GeocodeServer(File places, int port) throws IOException {
        this.places = places;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                int code = 200;
                try {
                    body = answer(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    code = 400;
                    body = ("{\"status\": \"INVALID_REQUEST\", \"results\": []}").getBytes(StandardCharsets.UTF_8);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(code, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The url to set as "geocode.url". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/maps/api/geocode/json";
    }

    private String answer(String query) throws Exception {
        String latlng = null;
        for (String pair : query.split("&")) {
            if (pair.startsWith("latlng=")) {
                latlng = URLDecoder.decode(pair.substring(7), "UTF-8");
            }
        }
        String[] point = latlng.split(",");
        double lat = Double.parseDouble(point[0].trim());
        double lng = Double.parseDouble(point[1].trim());

        String nearest = null;
        double best = 10 / 6371.0; // 10 km on the earth's mean radius: farther places are not named
        for (String line : Files.readAllLines(places.toPath(), StandardCharsets.UTF_8)) {
            String[] cols = line.split("\t");
            if (cols.length < 3) {
                continue;
            }
            double d = distance(lat, lng, Double.parseDouble(cols[0]), Double.parseDouble(cols[1]));
            if (d < best) {
                best = d;
                nearest = cols[2];
            }
        }
        if (nearest == null) {
            return "{\"status\": \"ZERO_RESULTS\", \"results\": []}";
        }
        StringBuilder address = new StringBuilder();
        for (char c : nearest.toCharArray()) {
            if (c == '"' || c == '\\') {
                address.append('\\').append(c);
            } else if (c < 0x20) {
                address.append(String.format("\\u%04x", (int) c));
            } else {
                address.append(c);
            }
        }
        return "{\"status\": \"OK\", \"results\": [{\"formatted_address\": \"" + address + "\"}]}";
    }

    /** Central angle between two points, in radians. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static void main(String[] args) throws IOException {
        GeocodeServer server = new GeocodeServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        server.start();
        System.out.println("geocode.url=" + server.url());
    }
}

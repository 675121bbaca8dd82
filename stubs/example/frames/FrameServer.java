/*
 * Stand-in for the frame catalogue server, which cannot be had here: a small HTTP server on this
 * machine's loopback. GET /Api/frame_data?lang=.. answers {"frame": [{"thumbnails", "path",
 * "name"}, ...]} for its placeholder frames, and GET /frames/<n>.png serves frame n: a solid
 * border of one colour around a transparent window. The app reaches it when the setting
 * "frames.server" (a system property) is http://127.0.0.1:<port>.
 * Run: java -cp target/classes example.frames.FrameServer [port]
 */
package example.frames;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class FrameServer {
    public static final int PORT = 47832;
    private static final String[] NAMES = {"Red", "Green", "Blue"};
    private static final int[] COLORS = {0xFFD03030, 0xFF30A040, 0xFF3050D0};
    private static final int WIDTH = 300;
    private static final int HEIGHT = 400;
    private static final int BORDER = 30;

    private final HttpServer http;
    /** Catalogue requests answered so far. */
    public volatile int catalogueRequests;

    public FrameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        FrameServer server = new FrameServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("frame server on " + server.address());
    }

    /** The value for the "frames.server" setting. */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        int code = 200;
        if (path.equals("/Api/frame_data")) {
            catalogueRequests++;
            StringBuilder json = new StringBuilder("{\"frame\":[");
            for (int i = 0; i < NAMES.length; i++) {
                String url = address() + "/frames/" + i + ".png";
                json.append(i == 0 ? "" : ",").append("{\"thumbnails\":\"").append(url)
                        .append("\",\"path\":\"").append(url).append("\",\"name\":\"").append(NAMES[i]).append("\"}");
            }
            answer = json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.matches("/frames/[0-9]+\\.png") && frameIndex(path) < NAMES.length) {
            answer = frame(COLORS[frameIndex(path)]);
        } else {
            code = 404;
            answer = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static int frameIndex(String path) {
        return Integer.parseInt(path.substring("/frames/".length(), path.length() - 4));
    }

    private static byte[] frame(int color) throws IOException {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                boolean window = x >= BORDER && x < WIDTH - BORDER && y >= BORDER && y < HEIGHT - BORDER;
                image.setRGB(x, y, window ? 0 : color);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}

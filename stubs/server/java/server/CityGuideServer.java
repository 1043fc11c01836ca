// Stands in for the CityGuide server, which can't be had: a small local HTTP server that serves
// the APIService routes from stubs/server/data/sample.json and the files of stubs/server/media.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * GET  /cityguide/citiesv2/{language}, /cityguide/placesv2/all/{language} and
 *      /cityguide/placesv2/multimedia/{language} answer the lists of that language in the data
 *      file, with "{base}" replaced by baseUrl(); a language not in the data gives 404.
 * POST /cityguide/placesv2/visits and /cityguide/operation/metric/multimedia keep the body and
 *      answer the post status (201 unless setPostStatus changed it) with no content.
 * GET  /media/{name} serves stubs/server/media/{name}.
 * Folders are resolved from the working directory (the project root under Maven).
 */
public class CityGuideServer {
    private static final File DATA = new File("stubs/server/data/sample.json");
    private static final File MEDIA = new File("stubs/server/media");

    private final HttpServer http;
    private final JsonObject data;
    private final List<String> visits = new CopyOnWriteArrayList<>();
    private final List<String> metrics = new CopyOnWriteArrayList<>();
    private volatile int postStatus = 201;

    private CityGuideServer(int port) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(DATA.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts a server on the port, or on any free port when it is 0.
     */
    public static CityGuideServer start(int port) {
        try {
            return new CityGuideServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("CityGuide server could not start", e);
        }
    }

    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    /**
     * The raw JSON bodies posted to the visits route, one per POST, in order.
     */
    public List<String> visits() {
        return visits;
    }

    /**
     * The raw JSON bodies posted to the multimedia metrics route, one per POST, in order.
     */
    public List<String> metrics() {
        return metrics;
    }

    public void setPostStatus(int code) {
        postStatus = code;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] parts = path.split("/");
        String last = parts[parts.length - 1];
        if (ex.getRequestMethod().equals("POST")) {
            String body = new String(readAll(ex), StandardCharsets.UTF_8);
            if (path.equals("/cityguide/placesv2/visits")) {
                visits.add(body);
            } else if (path.equals("/cityguide/operation/metric/multimedia")) {
                metrics.add(body);
            } else {
                send(ex, 404, null, null);
                return;
            }
            send(ex, postStatus, null, null);
        } else if (path.startsWith("/media/")) {
            File file = new File(MEDIA, last);
            if (file.isFile()) {
                send(ex, 200, contentType(last), Files.readAllBytes(file.toPath()));
            } else {
                send(ex, 404, null, null);
            }
        } else {
            String list = path.startsWith("/cityguide/citiesv2/") ? "cities"
                    : path.startsWith("/cityguide/placesv2/all/") ? "places"
                    : path.startsWith("/cityguide/placesv2/multimedia/") ? "multimedia" : null;
            if (list == null || parts.length != (list.equals("cities") ? 4 : 5) || !data.has(last)) {
                send(ex, 404, null, null);
                return;
            }
            String json = data.getAsJsonObject(last).get(list).toString().replace("{base}", baseUrl());
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static String contentType(String name) {
        return name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav"
                : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    /**
     * Manual run: java server.CityGuideServer PORT (from the project root).
     */
    public static void main(String[] args) {
        System.out.println("CityGuide server at " + start(Integer.parseInt(args[0])).baseUrl());
    }
}

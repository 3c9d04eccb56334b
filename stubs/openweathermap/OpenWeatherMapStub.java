/*
 * Stand-in for the OpenWeatherMap web API, which can't be reached from here: a small JDK HTTP server
 * on loopback answering the requests that the app makes. Each answer is computed from the request's
 * lat and lon and the time: a made-up but steady climate, colder away from the equator.
 *
 *   java stubs/openweathermap/OpenWeatherMapStub.java PORT
 *
 * GET /data/2.5/onecall, /data/2.5/air_pollution, /data/2.5/air_pollution/forecast (lat, lon, appid)
 * and /img/wn/{icon}@2x.png. 401 without appid, 400 on a missing or bad coordinate.
 */
package openweathermap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import javax.imageio.ImageIO;

public class OpenWeatherMapStub {
    private static final double ZERO_CELSIUS = 273.15;

    private final HttpServer server;

    /** Starts the server on the port given, 0 for a free one. */
    public OpenWeatherMapStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/data/2.5/onecall", exchange -> answer(exchange, false));
        server.createContext("/data/2.5/air_pollution", exchange -> answer(exchange, false));
        server.createContext("/data/2.5/air_pollution/forecast", exchange -> answer(exchange, true));
        server.createContext("/img/wn/", this::icon);
        server.start();
    }

    /** The address to give the app, such as http://127.0.0.1:8080. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("OpenWeatherMap stand-in at " + new OpenWeatherMapStub(Integer.parseInt(args[0])).address());
    }

    private void answer(HttpExchange exchange, boolean forecast) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        // Any appid value is accepted here, unlike the real API, which answers 401 for a key it
        // does not know.
        if (!query.containsKey("appid")) {
            send(exchange, 401, "{\"cod\":401,\"message\":\"Invalid API key.\"}");
            return;
        }
        // Only lat, lon and appid are read. A units parameter is ignored, so temperatures are
        // always in Kelvin, unlike the real API, which converts them when asked.
        double lat = coordinate(query.get("lat"), 90);
        double lon = coordinate(query.get("lon"), 180);
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            send(exchange, 400, "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}");
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        String path = exchange.getRequestURI().getPath();
        String body = path.endsWith("onecall") ? oneCall(lat, lon, now) : airPollution(lat, lon, now, forecast);
        send(exchange, 200, body);
    }

    private static String oneCall(double lat, double lon, long now) {
        double base = ZERO_CELSIUS + 27 - 0.45 * Math.abs(lat);
        double localHour = ((now % 86400) / 3600.0 + lon / 15 + 24) % 24;
        StringJoiner minutely = new StringJoiner(",", "[", "]");
        for (int minute = 0; minute <= 60; minute++) {
            double rain = clouds(lat, lon, now) > 80 ? Math.abs(Math.sin((lat + lon + minute) / 10)) * 1.5 : 0;
            minutely.add(String.format(Locale.ROOT, "{\"dt\":%d,\"precipitation\":%.2f}", (now / 60 + minute) * 60, rain));
        }
        StringJoiner daily = new StringJoiner(",", "[", "]");
        for (int day = 0; day < 8; day++) {
            long dt = (now / 86400 + day) * 86400 + 43200;
            double variation = Math.sin(seed(lat, lon, dt));
            double min = base - 6 + 2 * variation;
            double max = base + 4 + 3 * variation;
            int clouds = clouds(lat, lon, dt);
            String snow = max < ZERO_CELSIUS + 1 ? String.format(Locale.ROOT, ",\"snow\":%.2f", clouds / 20.0) : "";
            daily.add(String.format(Locale.ROOT,
                    "{\"dt\":%d,\"temp\":{\"min\":%.2f,\"max\":%.2f},\"pressure\":%d,\"humidity\":%d,"
                            + "\"wind_speed\":%.2f,\"clouds\":%d,\"uvi\":%.2f%s,\"weather\":[{\"icon\":\"%s\"}]}",
                    dt, min, max, 1013 + Math.round(15 * Math.sin(seed(lat, lon, dt) * 0.9)),
                    30 + Math.round(40 * Math.abs(Math.sin(seed(lat, lon, dt) * 0.7))) + clouds / 5,
                    1 + 7 * Math.abs(Math.sin(seed(lat, lon, dt) * 1.7)), clouds,
                    Math.max(0, 11 * Math.cos(Math.toRadians(lat))) * (1 - clouds / 125.0), snow,
                    icon(clouds, !snow.isEmpty())));
        }
        double current = base + 5 * Math.sin((localHour - 9) / 24 * 2 * Math.PI);
        // timezone_offset is always 0 here, unlike the real API, which gives the offset of the
        // place asked about.
        return String.format(Locale.ROOT, "{\"lat\":%.4f,\"lon\":%.4f,\"timezone_offset\":0,"
                + "\"current\":{\"dt\":%d,\"temp\":%.2f},\"minutely\":%s,\"daily\":%s}",
                lat, lon, now, current, minutely, daily);
    }

    /** The current hour, or the 96 hours that follow it. */
    private static String airPollution(double lat, double lon, long now, boolean forecast) {
        StringJoiner list = new StringJoiner(",", "[", "]");
        long hour = now / 3600;
        for (int i = forecast ? 1 : 0; i <= (forecast ? 96 : 0); i++) {
            double seed = lat * 5 + lon * 2 + hour + i;
            double pm25 = 5 + 60 * Math.abs(Math.sin(seed / 7)) * (1 - Math.abs(lat) / 120);
            int aqi = pm25 < 10 ? 1 : pm25 < 25 ? 2 : pm25 < 50 ? 3 : pm25 < 75 ? 4 : 5;
            list.add(String.format(Locale.ROOT, "{\"dt\":%d,\"main\":{\"aqi\":%d},\"components\":{\"co\":%.2f,"
                            + "\"no\":%.2f,\"no2\":%.2f,\"o3\":%.2f,\"so2\":%.2f,\"pm2_5\":%.2f,\"pm10\":%.2f,\"nh3\":%.2f}}",
                    (hour + i) * 3600, aqi, 200 + 150 * Math.abs(Math.sin(seed / 11)), 2 * Math.abs(Math.sin(seed / 5)),
                    2 + 20 * Math.abs(Math.sin(seed / 13)), 30 + 60 * Math.abs(Math.sin(seed / 17)),
                    0.5 + 8 * Math.abs(Math.sin(seed / 19)), pm25, pm25 * 1.6 + 3, 0.2 + 3 * Math.abs(Math.sin(seed / 23))));
        }
        return String.format(Locale.ROOT, "{\"coord\":{\"lon\":%.4f,\"lat\":%.4f},\"list\":%s}", lon, lat, list);
    }

    /** A small PNG of one colour for each kind of weather. */
    private void icon(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/img/wn/".length());
        if (!name.matches("\\d\\d[dn]@2x\\.png")) {
            send(exchange, 404, "Not found");
            return;
        }
        Map<String, Color> colours = Map.of("01", Color.YELLOW, "02", Color.ORANGE, "04", Color.GRAY,
                "10", Color.BLUE, "13", Color.WHITE);
        // Each icon is one flat colour square, unlike the real API's drawn weather pictures.
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        int rgb = colours.getOrDefault(name.substring(0, 2), Color.DARK_GRAY).getRGB();
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, png.toByteArray(), "image/png");
    }

    private static String icon(int clouds, boolean snow) {
        return snow ? "13d" : clouds > 80 ? "10d" : clouds > 50 ? "04d" : clouds > 20 ? "02d" : "01d";
    }

    private static double seed(double lat, double lon, long dt) {
        return lat * 7 + lon * 3 + dt / 86400;
    }

    private static int clouds(double lat, double lon, long dt) {
        return (int) Math.round(50 + 50 * Math.sin(seed(lat, lon, dt) * 1.3));
    }

    /** The coordinate, or NaN when it is missing, not a number or beyond the limit. */
    private static double coordinate(String text, double limit) {
        try {
            double value = Double.parseDouble(text);
            return Math.abs(value) <= limit ? value : Double.NaN;
        } catch (NullPointerException | NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

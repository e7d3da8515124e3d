/*
 * Stand-in for the driver app's server, which can't be had here. Run it from the project's root:
 *     java stubs/DriverServer.java PORT
 * It listens on 127.0.0.1:PORT under /app/driver/, takes form-encoded POSTs and answers JSON with
 * "status" "true" or "false" and a "message". Its drivers come from stubs/drivers.csv; ride statuses
 * are kept in memory, and each duty and ride status it records is printed on standard output.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public class DriverServer {
    // id -> {id, name, mobile, email_id, password}
    static final Map<String, String[]> drivers = new HashMap<>();
    // booking id -> ride status
    static final Map<String, String> rideStatus = new HashMap<>();

    public static void main(String[] args) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get("stubs", "drivers.csv"));
        for (String line : lines.subList(1, lines.size())) {
            if (!line.isBlank()) {
                String[] driver = line.split(",", -1);
                drivers.put(driver[0], driver);
            }
        }
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        handle(server, "login", DriverServer::login);
        handle(server, "save_driver_duty_status", DriverServer::dutyStatus);
        handle(server, "save_driver_booking_details", DriverServer::rideStatus);
        handle(server, "save_driver_ride_status", DriverServer::rideStatus);
        server.start();
        System.out.println("listening on 127.0.0.1:" + port);
    }

    static void handle(HttpServer server, String endpoint, Function<Map<String, String>, String> answer) {
        server.createContext("/app/driver/" + endpoint, exchange -> {
            byte[] reply = answer.apply(form(exchange)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static String login(Map<String, String> params) {
        for (String[] d : drivers.values()) {
            if (d[2].equals(params.get("login_id")) && d[4].equals(params.get("password"))) {
                return "{\"status\":\"true\",\"message\":\"Login successful\",\"response\":{\"id\":" + d[0]
                        + ",\"name\":" + quote(d[1]) + ",\"mobile\":" + quote(d[2]) + ",\"email_id\":" + quote(d[3])
                        + "},\"token\":" + quote(UUID.randomUUID().toString()) + "}";
            }
        }
        return refuse("Invalid mobile number or password");
    }

    static String dutyStatus(Map<String, String> params) {
        String driverId = params.get("driver_id");
        if (!drivers.containsKey(driverId)) {
            return refuse("Unknown driver");
        }
        System.out.println("driver " + driverId + " duty " + params.get("duty_status"));
        return "{\"status\":\"true\",\"message\":\"Duty status saved\"}";
    }

    static String rideStatus(Map<String, String> params) {
        String driverId = params.get("driver_id");
        String bookingId = params.get("booking_id");
        String status = params.get("ride_status");
        if (!drivers.containsKey(driverId)) {
            return refuse("Unknown driver");
        }
        if (!"started".equals(status) && !"completed".equals(status)) {
            return refuse("Unknown ride status");
        }
        if ("completed".equals(rideStatus.get(bookingId))) {
            return refuse("Booking already completed");
        }
        rideStatus.put(bookingId, status);
        System.out.println("booking " + bookingId + " " + status + " by driver " + driverId);
        return "{\"status\":\"true\",\"message\":" + quote("Ride " + status) + "}";
    }

    static String refuse(String message) {
        return "{\"status\":\"false\",\"message\":" + quote(message) + "}";
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}

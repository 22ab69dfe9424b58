// A stand-in for the AppSense configuration server, which can't be had here. JDK only; it serves,
// per service, the files of its data folder for the two requests that the agent makes. Start it with
//   java stubs/appsense/AppSenseServer.java PORT DATA_FOLDER
package appsense;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppSenseServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("AppSense stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // GET /zsecagent/configuration?service=S&action=A: the file S/A.json
        server.createContext("/zsecagent/configuration", exchange -> {
            Map<String, String> query = query(exchange);
            Path file = data.resolve(query.get("service")).resolve(query.get("action") + ".json");
            answer(exchange, Files.exists(file) ? Files.readString(file) : null);
        });
        // GET /zsecagent/appfirewall?service=S&rule_auto_ids=1,2: {"RULES": [S/rules/1.json, S/rules/2.json]}
        server.createContext("/zsecagent/appfirewall", exchange -> {
            Map<String, String> query = query(exchange);
            List<String> rules = new ArrayList<>();
            for (String id : query.get("rule_auto_ids").split(",")) {
                Path rule = data.resolve(query.get("service")).resolve("rules").resolve(id + ".json");
                if (!Files.exists(rule)) {
                    answer(exchange, null);
                    return;
                }
                rules.add(Files.readString(rule));
            }
            answer(exchange, "{\"RULES\": [" + String.join(",", rules) + "]}");
        });
        server.start();
        return server;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
        }
        return query;
    }

    /** Answers 200 with the JSON, or 404 when it is null. */
    private static void answer(HttpExchange exchange, String json) throws IOException {
        int status = json == null ? 404 : 200;
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, json == null ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}

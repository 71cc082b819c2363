/*
 * Reads data.json once when start is called and serves it on the loopback address only, so every
 * handler shares that one parsed Data, and a session removed through /forum/session stays gone
 * until the next start. The user and session handlers find the member with member, which matches
 * the sessionId and sessionToken query parameters. The avatar URL is built from the request's Host
 * header. /login answers SUCCESS with a new random UUID for a matching Google token or password,
 * but it never records that UUID in any member's sessions, so the forum handlers do not accept it.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the forum server and the login server, on this machine. Its answers come from
 * data.json beside it (the folder is the working directory's stubs/server): the forum's flags,
 * its members with their sessions and avatars, the Google token of each account, and the password
 * of each username. Sign-out removes a session, in memory only.
 */
public final class StandInServer {
    private static final Gson GSON = new Gson();
    private static final File FOLDER = new File("stubs/server");

    private static final class Data {
        JsonObject config;
        List<Member> members;
        Map<String, String> googleTokens;
        Map<String, String> passwords;
    }

    private static final class Member {
        String userId;
        String userName;
        String avatar;
        String restricted;
        Map<String, String> sessions;
    }

    private StandInServer() {
    }

    public static HttpServer start(int port) throws IOException {
        final Data data = GSON.fromJson(new String(Files.readAllBytes(new File(FOLDER, "data.json").toPath()),
                StandardCharsets.UTF_8), Data.class);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/forum/config", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, GSON.toJson(data.config));
            }
        });
        server.createContext("/forum/user", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Member member = member(data, query(exchange));
                JsonObject user = null;
                if (member != null) {
                    user = new JsonObject();
                    user.addProperty("userId", member.userId);
                    user.addProperty("userName", member.userName);
                    user.addProperty("restricted", member.restricted);
                    if (!member.avatar.isEmpty()) {
                        user.addProperty("avatarUrl", "http://" + exchange.getRequestHeaders().getFirst("Host")
                                + "/forum/avatars/" + member.avatar);
                    }
                }
                reply(exchange, GSON.toJson(user));
            }
        });
        server.createContext("/forum/session", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange);
                Member member = member(data, query);
                reply(exchange, String.valueOf(member != null && member.sessions.remove(query.get("sessionId")) != null));
            }
        });
        server.createContext("/forum/avatars/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                File avatar = new File(FOLDER, path.substring(path.lastIndexOf('/') + 1));
                exchange.sendResponseHeaders(200, avatar.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(avatar.toPath(), out);
                }
            }
        });
        server.createContext("/login", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject request = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(),
                        StandardCharsets.UTF_8), JsonObject.class);
                String email = request.has("email") ? request.get("email").getAsString() : "";
                String token = request.has("token") ? request.get("token").getAsString() : "";
                String username = request.has("username") ? request.get("username").getAsString() : "";
                String password = request.has("password") ? request.get("password").getAsString() : "";
                String provider = request.get("provider").getAsString();
                JsonObject response = new JsonObject();
                if ("GOOGLE".equals(provider) && !token.isEmpty() && token.equals(data.googleTokens.get(email))
                        || "PASSWORD".equals(provider) && !password.isEmpty()
                        && password.equals(data.passwords.get(username))) {
                    response.addProperty("status", "SUCCESS");
                    response.addProperty("session", UUID.randomUUID().toString());
                } else {
                    response.addProperty("status", "DENIED");
                }
                reply(exchange, GSON.toJson(response));
            }
        });
        server.start();
        return server;
    }

    /** The member that the query's session belongs to, or null. */
    private static Member member(Data data, Map<String, String> query) {
        String token = query.get("sessionToken");
        for (Member member : data.members) {
            if (token != null && token.equals(member.sessions.get(query.get("sessionId")))) {
                return member;
            }
        }
        return null;
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

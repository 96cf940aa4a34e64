/*
 * Answers the app's /team/ calls from members and bookings read from seed.json into memory, on a
 * JDK HttpServer bound to localhost, and sends the one PNG for any /photo/ path. Each other
 * request has its URL-encoded form body decoded, then answer runs under the server's lock, so
 * changes made by pick_order, finish_job, update_profile and the like never interleave. Routes
 * that check no member come first; the rest need a known uid, else a /team/ path gets "Unknown
 * member". Any unmatched path gets 404 with a "failed" reply. Every reply carries status, message
 * and a response array, and photo URLs are built from the request's Host header.
 */
package com.garvero.pro.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the app's REST server, which can't be had here. It answers every /team/ endpoint
 * that Rest.ApiInterface calls, keeping members and bookings in memory, seeded from
 * stubs/server/seed.json, and serves a placeholder image at /photo/...
 * Start: mvn -q test-compile exec:java [-Dexec.args=PORT] (default 8080, the app's default).
 */
public class StandInServer {
    private final HttpServer http;
    private final JsonArray members;
    private final JsonArray bookings;
    private final byte[] photo;

    public StandInServer(int port, Path dir) throws IOException {
        try (Reader seed = Files.newBufferedReader(dir.resolve("seed.json"))) {
            JsonObject data = new Gson().fromJson(seed, JsonObject.class);
            members = data.getAsJsonArray("members");
            bookings = data.getAsJsonArray("bookings");
        }
        photo = Files.readAllBytes(dir.resolve("photo.png"));
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new StandInServer(port, Paths.get("stubs/server"));
        System.out.println("Stand-in server on http://localhost:" + port + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/photo/")) {
            send(ex, 200, "image/png", photo);
            return;
        }
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JsonObject reply;
        synchronized (this) {
            reply = answer(path, form, "http://" + ex.getRequestHeaders().getFirst("Host"));
        }
        int code = reply == null ? 404 : 200;
        if (reply == null) {
            reply = reply("failed", "Not found: " + path, new JsonArray());
        }
        send(ex, code, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject answer(String path, Map<String, String> form, String base) {
        JsonArray out = new JsonArray();
        String uid = form.get("uid");
        // GET /team/deposit/{uid} and /team/rating/{uid} carry the uid in the path
        String route = path.replaceFirst("^(/team/(deposit|rating))/[^/]+$", "$1");
        if (!route.equals(path)) {
            uid = path.substring(route.length() + 1);
        }
        JsonObject member = find(members, "uid", uid);
        JsonObject booking = find(bookings, "idx", form.get("id_booking"));
        switch (route) {
            case "/team/signin":
                List<JsonObject> signedIn = withEmailAnd("password", form);
                if (signedIn.isEmpty()) {
                    return reply("failed", "Wrong email or password", out);
                }
                JsonObject profile = new JsonObject();
                for (String key : new String[]{"uid", "username", "email", "phone"}) {
                    profile.add(key, signedIn.get(0).get(key));
                }
                profile.addProperty("photo", base + text(signedIn.get(0), "photo"));
                out.add(profile);
                return reply("success", "Welcome " + text(signedIn.get(0), "username"), out);
            case "/team/forgot_password":
                return withEmailAnd("phone", form).size() == 1
                        ? reply("success", "Password reset instructions were sent to your email", out)
                        : reply("failed", "Email and phone do not match an account", out);
            case "/team/new_job":
                for (JsonElement b : bookings) {
                    if (!b.getAsJsonObject().has("team")) {
                        out.add(booking(b.getAsJsonObject(), base));
                    }
                }
                return reply("success", out.size() + " new job(s)", out);
            case "/team/current_job":
            case "/team/job_history":
                boolean done = route.equals("/team/job_history");
                for (JsonElement b : bookings) {
                    JsonObject o = b.getAsJsonObject();
                    if (text(o, "team").equals(uid) && text(o, "status").equals("Done") == done) {
                        out.add(booking(o, base));
                    }
                }
                return reply("success", out.size() + " job(s)", out);
            case "/team/additional_job":
                if (booking == null) {
                    return reply("failed", "No such booking", out);
                }
                return reply("success", "Additional services", booking.has("additional") ? booking.getAsJsonArray("additional") : out);
            case "/team/pick_order":
                if (member == null || booking == null || booking.has("team")) {
                    return reply("failed", "Job is no longer available", out);
                }
                booking.addProperty("team", uid);
                booking.addProperty("status", "Process");
                return reply("success", "Job " + text(booking, "invoice") + " is yours", out);
            case "/team/finish_job":
                if (booking == null || !text(booking, "team").equals(uid) || text(booking, "status").equals("Done")) {
                    return reply("failed", "Job is not one of your current jobs", out);
                }
                booking.addProperty("status", "Done");
                return reply("success", "Job finished", out);
        }
        if (member == null) {
            return route.startsWith("/team/") ? reply("failed", "Unknown member", out) : null;
        }
        switch (route) {
            case "/team/deposit":
                JsonObject deposit = new JsonObject();
                deposit.add("deposit", member.get("deposit"));
                out.add(deposit);
                return reply("success", "Deposit", out);
            case "/team/rating":
                float sum = 0;
                int count = 0;
                for (JsonElement b : bookings) {
                    JsonObject o = b.getAsJsonObject();
                    if (text(o, "team").equals(uid) && o.has("rating")) {
                        sum += o.get("rating").getAsFloat();
                        count++;
                    }
                }
                JsonObject rating = new JsonObject();
                rating.addProperty("rating", count == 0 ? "0" : String.format(Locale.US, "%.1f", sum / count));
                out.add(rating);
                return reply("success", "Rating", out);
            case "/team/update_profile":
                member.addProperty("username", form.get("username"));
                member.addProperty("phone", form.get("phone"));
                return reply("success", "Profile updated", out);
            case "/team/change_password":
                member.addProperty("password", form.get("password"));
                return reply("success", "Password changed", out);
            case "/team/register_device":
                member.addProperty("token", form.get("token"));
                return reply("success", "Device registered", out);
        }
        return null;
    }

    /** A booking as the app sees it: without who holds it and its extras, photo as a full URL. */
    private static JsonObject booking(JsonObject stored, String base) {
        JsonObject copy = stored.deepCopy();
        copy.remove("team");
        copy.remove("additional");
        copy.addProperty("photo", base + text(stored, "photo"));
        return copy;
    }

    /** The members whose email and the given other field both equal the form's. */
    private List<JsonObject> withEmailAnd(String key, Map<String, String> form) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement m : members) {
            JsonObject o = m.getAsJsonObject();
            if (text(o, "email").equals(form.get("email")) && text(o, key).equals(form.get(key))) {
                found.add(o);
            }
        }
        return found;
    }

    private static JsonObject find(JsonArray rows, String key, String value) {
        for (JsonElement row : rows) {
            if (value != null && text(row.getAsJsonObject(), key).equals(value)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject reply(String status, String message, JsonArray response) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        reply.add("response", response);
        return reply;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}

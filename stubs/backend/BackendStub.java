package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the BraveGames app's backend, which cannot be had: a small HTTP server (JDK
 * com.sun.net.httpserver + Gson) serving exactly the endpoints of api/ApiService, from the data
 * file stubs/backend/backend-data.json (users, games, today's results, Starline results,
 * settings) and the banner image beside it. Paths are relative to the working directory, the
 * repo root.
 *
 * It does the backend's work in memory: signs users in by phone + password and hands out
 * tokens ("Authorization: Token <key>"), keeps each user's balance and withdrawable balance,
 * deducts bids and refuses them past the balance (402), records bids, withdrawals and deposits
 * (the latter two as pending), changes passwords, and computes each game's betting state and
 * each result's countdown from the local clock, read at every call from the JVM's default time
 * zone (tests move it with TimeZone.setDefault). Errors are JSON {"error": ...}; token failures
 * are 401 {"detail": ...}. Records in the data file are oldest first; lists are served newest
 * first. Withdrawal times are UTC, payment times local. Amounts are whole rupees, sent as strings.
 *
 * Standalone: run main from the repo root (127.0.0.1:8000, or the port in args[0]).
 * Tests: start(port) once, reset() to reload the data file.
 */
public final class BackendStub {
    private static final Path DIR = Paths.get("stubs", "backend");
    private static final Path DATA_FILE = DIR.resolve("backend-data.json");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    // Main-game betting opens at 7 AM (HomeFragment's "Game will be open at 7 AM").
    private static final LocalTime BETTING_STARTS = LocalTime.of(7, 0);
    private static final List<String> BET_TYPES = Arrays.asList("single_ank", "jodi", "pana", "half_sangam", "full_sangam");
    private static final List<String> STARLINE_BET_TYPES = Arrays.asList("single_ank", "pana");

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, String> tokens = new HashMap<>(); // token key -> phone
    private final HttpServer server;
    private JsonObject data;

    private BackendStub(HttpServer server) {
        this.server = server;
    }

    /** Binds 127.0.0.1:port, loads the data file and starts serving. */
    public static BackendStub start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            BackendStub stub = new BackendStub(server);
            stub.reset();
            server.createContext("/", stub::serve);
            server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        start(port);
        System.out.println("BackendStub serving http://127.0.0.1:" + port + "/ from " + DATA_FILE.toAbsolutePath());
    }

    /** Reloads everything from the data file; recorded bids, withdrawals and deposits are gone. Tokens stay valid. */
    public synchronized void reset() {
        try (Reader reader = Files.newBufferedReader(DATA_FILE, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement user : data.getAsJsonArray("users")) {
            for (String list : new String[] {"bids", "starline_bids", "payments", "withdrawals"}) {
                if (!user.getAsJsonObject().has(list)) {
                    user.getAsJsonObject().add(list, new JsonArray());
                }
            }
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** The admin's Starline "closed" flag (until the next reset). */
    public synchronized void setStarlineClosed(boolean closed) {
        settings().addProperty("starline_closed", closed);
    }

    /** The contact details served by api/contact-info/; null leaves that contact out (until the next reset). */
    public synchronized void setContactInfo(String whatsappNumber, String telegramLink) {
        JsonObject contact = settings().getAsJsonObject("contact_info");
        contact.addProperty("whatsapp_number", whatsappNumber);
        contact.addProperty("telegram_link", telegramLink);
    }

    /** The "is_active" flag of the cashback_banner or app_update setting (until the next reset). */
    public synchronized void setActive(String setting, boolean active) {
        settings().getAsJsonObject(setting).addProperty("is_active", active);
    }

    // ---- HTTP plumbing ----

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        int status;
        byte[] bytes;
        String contentType = "application/json; charset=utf-8";
        String image = text(settings().getAsJsonObject("cashback_banner"), "image");
        try {
            if (method.equals("GET") && image != null && path.equals("/media/" + image)) {
                status = 200;
                bytes = Files.readAllBytes(DIR.resolve(image));
                contentType = "image/png";
            } else {
                Reply reply = route(method + " " + path, exchange);
                status = reply.status;
                bytes = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            bytes = gson.toJson(refusal.body).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            bytes = gson.toJson(message("error", e.toString())).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Reply route(String request, HttpExchange exchange) throws IOException {
        switch (request) {
            case "POST /api/login/": return login(body(exchange));
            case "POST /api/change-password/": return changePassword(user(exchange), body(exchange));
            case "GET /api/wallet/balance/": return new Reply(200, balances(user(exchange)));
            case "GET /api/results/active/": return new Reply(200, activeResults());
            case "GET /api/games/": return new Reply(200, games());
            case "GET /api/cashback-banner/": return new Reply(200, cashbackBanner());
            case "GET /api/app-update/": return new Reply(200, settings().getAsJsonObject("app_update").deepCopy());
            case "POST /api/bids/": return placeBid(user(exchange), body(exchange));
            case "GET /api/bids/": return new Reply(200, newestFirst(user(exchange), "bids"));
            case "POST /api/starline-bids/": return placeStarlineBids(user(exchange), body(exchange));
            case "GET /api/starline-bids/": return new Reply(200, newestFirst(user(exchange), "starline_bids"));
            case "GET /api/starline-results/": return new Reply(200, starlineResults());
            case "GET /api/starline-settings/": return new Reply(200, starlineSettings());
            case "GET /api/help-links/": return new Reply(200, helpLinks());
            case "GET /api/contact-info/": return new Reply(200, settings().getAsJsonObject("contact_info").deepCopy());
            case "POST /api/withdrawals/": return withdraw(user(exchange), body(exchange));
            case "GET /api/withdrawals/": return new Reply(200, newestFirst(user(exchange), "withdrawals"));
            case "POST /api/deposits/": return deposit(user(exchange), body(exchange));
            case "GET /api/payments/": return new Reply(200, newestFirst(user(exchange), "payments"));
            default: throw new Refusal(404, "detail", "Not found.");
        }
    }

    /** The signed-in user named by the "Authorization: Token <key>" header, or 401. */
    private JsonObject user(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Token ")) {
            throw new Refusal(401, "detail", "Authentication credentials were not provided.");
        }
        String phone = tokens.get(header.substring("Token ".length()).trim());
        JsonObject user = phone == null ? null : findUser(phone);
        if (user == null) {
            throw new Refusal(401, "detail", "Invalid token.");
        }
        return user;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JsonElement body = JsonParser.parseString(text);
            if (body.isJsonObject()) {
                return body.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // not JSON: refused below
        }
        throw new Refusal(400, "error", "Request body must be a JSON object");
    }

    // ---- account and wallet ----

    private Reply login(JsonObject body) {
        String phone = text(body, "phone");
        String password = text(body, "password");
        if (phone == null || password == null) {
            throw new Refusal(400, "error", "Invalid phone or password");
        }
        JsonObject user = findUser(phone.trim());
        if (user == null || !password.equals(user.get("password").getAsString())) {
            throw new Refusal(401, "error", "Invalid phone or password");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("phone").getAsString());
        JsonObject reply = new JsonObject();
        reply.addProperty("token", token);
        reply.addProperty("name", user.get("name").getAsString());
        reply.addProperty("phone", user.get("phone").getAsString());
        return new Reply(200, reply);
    }

    private Reply changePassword(JsonObject user, JsonObject body) {
        if (!user.get("password").getAsString().equals(text(body, "old_password"))) {
            throw new Refusal(400, "error", "Old password is incorrect");
        }
        String newPassword = text(body, "new_password");
        if (newPassword == null) {
            throw new Refusal(400, "error", "New password is required");
        }
        user.addProperty("password", newPassword);
        return new Reply(200, message("message", "Password changed successfully"));
    }

    private static JsonObject balances(JsonObject user) {
        JsonObject reply = new JsonObject();
        reply.addProperty("balance", String.valueOf(user.get("balance").getAsInt()));
        reply.addProperty("withdrawal_balance", String.valueOf(user.get("withdrawal_balance").getAsInt()));
        return reply;
    }

    /** Takes amount from the balance or refuses with 402; the withdrawable part never exceeds what is left. */
    private static int debit(JsonObject user, int amount) {
        int balance = user.get("balance").getAsInt();
        if (amount > balance) {
            throw new Refusal(402, "error", "Insufficient balance");
        }
        balance -= amount;
        user.addProperty("balance", balance);
        user.addProperty("withdrawal_balance", Math.min(balance, user.get("withdrawal_balance").getAsInt()));
        return balance;
    }

    private Reply withdraw(JsonObject user, JsonObject body) {
        int amount = amount(body.get("amount"));
        int withdrawable = user.get("withdrawal_balance").getAsInt();
        if (amount > withdrawable) {
            throw new Refusal(400, "error", "Insufficient withdrawable balance");
        }
        String method = text(body, "payment_method");
        String phone = text(body, "phone_number");
        if (method == null || ("phone".equals(method) && phone == null)) {
            throw new Refusal(400, "error", "Payment method and phone number are required");
        }
        user.addProperty("withdrawal_balance", withdrawable - amount);
        user.addProperty("balance", user.get("balance").getAsInt() - amount);
        JsonObject record = new JsonObject();
        record.addProperty("amount", amount);
        record.addProperty("payment_method", method);
        record.addProperty("phone_number", phone);
        // In UTC: WithdrawHistoryAdapter adds IST's +5:30 (payments are shown as given, in local time).
        record.addProperty("created_at", STAMP.format(LocalDateTime.now(ZoneOffset.UTC).withNano(0)));
        record.addProperty("status", "pending");
        user.getAsJsonArray("withdrawals").add(record);
        JsonObject reply = balances(user);
        reply.addProperty("message", "Withdrawal request submitted");
        return new Reply(201, reply);
    }

    private Reply deposit(JsonObject user, JsonObject body) {
        JsonObject record = new JsonObject();
        record.addProperty("amount", amount(body.get("amount")));
        record.addProperty("status", "pending");
        record.addProperty("created_at", STAMP.format(now()));
        record.add("remarks", null);
        user.getAsJsonArray("payments").add(record);
        return new Reply(201, message("message", "Deposit request submitted"));
    }

    // ---- main games ----

    private JsonArray games() {
        LocalTime time = now().toLocalTime();
        JsonArray reply = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("games")) {
            JsonObject game = element.getAsJsonObject().deepCopy();
            boolean closed = !time.isBefore(LocalTime.parse(game.get("close_bid_time").getAsString(), TIME));
            game.addProperty("is_open", !closed && !time.isBefore(BETTING_STARTS));
            game.addProperty("is_closed", closed);
            JsonObject result = results().getAsJsonObject(game.get("name").getAsString());
            JsonObject latest = null;
            if (result != null) {
                // A result still counting down to its reveal shows as loading.
                latest = new JsonObject();
                latest.addProperty("result", text(result, "result"));
                latest.addProperty("is_loading_active", loading(result) || countdown(result, time) > 0);
            }
            game.add("latest_result", latest);
            reply.add(game);
        }
        return reply;
    }

    private JsonArray activeResults() {
        LocalTime time = now().toLocalTime();
        JsonArray reply = new JsonArray();
        for (JsonElement game : data.getAsJsonArray("games")) {
            String name = game.getAsJsonObject().get("name").getAsString();
            JsonObject result = results().getAsJsonObject(name);
            if (result != null) {
                JsonObject item = new JsonObject();
                item.addProperty("game_name", name);
                item.addProperty("result", text(result, "result"));
                item.addProperty("countdown_remaining", countdown(result, time));
                item.addProperty("is_loading_active", loading(result));
                reply.add(item);
            }
        }
        return reply;
    }

    /** Seconds from now until the result's "reveal_at" time today; 0 without one or once passed. */
    private static int countdown(JsonObject result, LocalTime now) {
        String revealAt = text(result, "reveal_at");
        if (revealAt == null) {
            return 0;
        }
        return Math.max(0, LocalTime.parse(revealAt, TIME).toSecondOfDay() - now.toSecondOfDay());
    }

    private Reply placeBid(JsonObject user, JsonObject body) {
        JsonObject game = null;
        JsonElement gameId = body.get("game_id");
        for (JsonElement element : data.getAsJsonArray("games")) {
            if (gameId != null && gameId.isJsonPrimitive()
                    && element.getAsJsonObject().get("id").getAsString().equals(gameId.getAsString())) {
                game = element.getAsJsonObject();
            }
        }
        if (game == null) {
            throw new Refusal(400, "error", "Unknown game");
        }
        String betType = text(body, "game_type");
        if (!BET_TYPES.contains(betType)) {
            throw new Refusal(400, "error", "Unknown bet type");
        }
        String session = text(body, "open_or_close");
        if (!"open".equals(session) && !"close".equals(session)) {
            throw new Refusal(400, "error", "open_or_close must be open or close");
        }
        String number = text(body, "bid_number");
        if (number == null) {
            throw new Refusal(400, "error", "Bid number is required");
        }
        int amount = amount(body.get("amount"));
        String date = text(body, "bid_date");
        int balance = debit(user, amount);
        JsonObject bid = bid(game.get("name").getAsString(), betType, number, amount);
        bid.addProperty("date", date != null ? date : now().toLocalDate().toString());
        bid.addProperty("session", session);
        user.getAsJsonArray("bids").add(bid);
        JsonObject reply = message("message", "Bid placed");
        reply.addProperty("new_balance", String.valueOf(balance));
        return new Reply(201, reply);
    }

    private JsonObject bid(String gameName, String betType, String number, int amount) {
        JsonObject bid = new JsonObject();
        bid.addProperty("game_name", gameName);
        bid.addProperty("bet_type", betType);
        bid.addProperty("number", number);
        bid.addProperty("amount", amount);
        bid.add("date", null);
        bid.add("session", null);
        bid.addProperty("created_at", STAMP.format(now()));
        bid.add("game_time", null);
        return bid;
    }

    // ---- Starline ----

    private Reply placeStarlineBids(JsonObject user, JsonObject body) {
        String slot = text(body, "game_time");
        if (slot == null || !starline().has(slot)) {
            throw new Refusal(400, "error", "Unknown Starline time");
        }
        JsonElement items = body.get("bids");
        if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) {
            throw new Refusal(400, "error", "No bids given");
        }
        int total = 0;
        for (JsonElement item : items.getAsJsonArray()) {
            if (!item.isJsonObject()) {
                throw new Refusal(400, "error", "Each bid must be an object");
            }
            JsonObject bid = item.getAsJsonObject();
            if (!STARLINE_BET_TYPES.contains(text(bid, "bet_type")) || text(bid, "number") == null) {
                throw new Refusal(400, "error", "Each bid needs bet_type single_ank or pana and a number");
            }
            total += amount(bid.get("amount"));
        }
        if (settings().get("starline_closed").getAsBoolean()) {
            throw new Refusal(400, "error", settings().get("starline_message").getAsString());
        }
        int balance = debit(user, total);
        String gameName = text(body, "game_name");
        String today = now().toLocalDate().toString();
        for (JsonElement item : items.getAsJsonArray()) {
            JsonObject request = item.getAsJsonObject();
            JsonObject bid = bid(gameName != null ? gameName : slot + " Starline", text(request, "bet_type"),
                    text(request, "number"), amount(request.get("amount")));
            bid.addProperty("date", today);
            bid.addProperty("game_time", slot);
            user.getAsJsonArray("starline_bids").add(bid);
        }
        JsonObject reply = message("message", "Bids placed successfully");
        reply.addProperty("new_balance", String.valueOf(balance));
        return new Reply(201, reply);
    }

    private JsonArray starlineResults() {
        JsonArray reply = new JsonArray();
        for (Map.Entry<String, JsonElement> slot : starline().entrySet()) {
            JsonObject result = slot.getValue().getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("game_time", slot.getKey());
            item.addProperty("result", text(result, "result"));
            item.addProperty("single_ank", text(result, "single_ank"));
            item.addProperty("is_loading_active", loading(result));
            reply.add(item);
        }
        return reply;
    }

    private JsonObject starlineSettings() {
        JsonObject reply = new JsonObject();
        reply.addProperty("starline_closed", settings().get("starline_closed").getAsBoolean());
        reply.addProperty("message", settings().get("starline_message").getAsString());
        return reply;
    }

    // ---- settings ----

    private JsonObject cashbackBanner() {
        JsonObject banner = settings().getAsJsonObject("cashback_banner");
        boolean active = banner.get("is_active").getAsBoolean();
        String image = text(banner, "image");
        JsonObject reply = new JsonObject();
        if (active && image != null) {
            reply.addProperty("image_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/media/" + image);
        }
        reply.addProperty("is_active", active);
        return reply;
    }

    private JsonObject helpLinks() {
        JsonArray links = new JsonArray();
        for (JsonElement url : settings().getAsJsonArray("help_links")) {
            links.add(message("link_url", url.getAsString()));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.add("help_links", links);
        return reply;
    }

    // ---- helpers ----

    /** The local wall clock, read in the JVM's default time zone at each call (a test may move it). */
    private static LocalDateTime now() {
        return LocalDateTime.now().withNano(0);
    }

    /** A positive whole number of rupees, sent as a JSON number or a numeric string, or 400. */
    private static int amount(JsonElement value) {
        try {
            int amount = new BigDecimal(value.getAsString().trim()).intValueExact();
            if (amount > 0) {
                return amount;
            }
        } catch (RuntimeException e) {
            // missing, not a number or not whole: refused below
        }
        throw new Refusal(400, "error", "Amount must be a positive whole number");
    }

    /** The record list of a user, newest first, amounts as strings. */
    private static JsonArray newestFirst(JsonObject user, String list) {
        JsonArray records = user.getAsJsonArray(list);
        JsonArray reply = new JsonArray();
        for (int i = records.size() - 1; i >= 0; i--) {
            JsonObject record = records.get(i).getAsJsonObject().deepCopy();
            record.addProperty("amount", String.valueOf(record.get("amount").getAsInt()));
            reply.add(record);
        }
        return reply;
    }

    /** A non-blank string member, or null. */
    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        if (value == null || !value.isJsonPrimitive() || value.getAsString().trim().isEmpty()) {
            return null;
        }
        return value.getAsString();
    }

    private static boolean loading(JsonObject result) {
        JsonElement value = result.get("is_loading_active");
        return value != null && value.getAsBoolean();
    }

    private static JsonObject message(String key, String text) {
        JsonObject object = new JsonObject();
        object.addProperty(key, text);
        return object;
    }

    private JsonObject findUser(String phone) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("phone").getAsString().equals(phone)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject settings() {
        return data.getAsJsonObject("settings");
    }

    private JsonObject results() {
        return data.getAsJsonObject("results");
    }

    private JsonObject starline() {
        return data.getAsJsonObject("starline_results");
    }

    private static final class Reply {
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    /** A refused request: its status and JSON body {key: message}. */
    private static final class Refusal extends RuntimeException {
        final int status;
        final JsonObject body;

        Refusal(int status, String key, String message) {
            super(message);
            this.status = status;
            this.body = BackendStub.message(key, message);
        }
    }
}

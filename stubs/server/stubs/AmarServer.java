// Stand-in for the app's server (api.php and logger.php), which can't be had here: a small working
// replacement on the JDK's HTTP server that keeps users, addresses, orders and uploads in memory
// and speaks the JSON that the app's model classes read and write with Gson.
// Start: mvn -q test-compile exec:java [-Dexec.args=PORT]   (port 8080 unless told another)
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AmarServer {
    /** A user and its data (addresses and orders), as AmarStorage holds them. */
    public static class Account {
        public JsonObject user;
        public JsonObject data = new JsonObject();

        Account(JsonObject user) {
            this.user = user;
            for (String list : new String[]{"addresses", "addresses_meal", "addresses_mail", "addresses_medecin", "orders"}) {
                data.add(list, new JsonArray());
            }
        }

        JsonObject storage() {
            JsonObject storage = new JsonObject();
            storage.add("user", user);
            storage.add("data", data);
            return storage;
        }
    }

    public final Map<String, Account> accounts = new HashMap<>();
    public final Map<String, byte[]> uploads = new HashMap<>();
    private final HttpServer http;
    private int nextAddressId = 1;
    private int nextOrderId = 1;

    public AmarServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api.php", exchange -> answer(exchange, api(form(exchange))));
        http.createContext("/logger.php", exchange -> answer(exchange, log(form(exchange))));
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AmarServer server = new AmarServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Amar server stand-in on http://localhost:" + server.port() + "/");
    }

    /** Moves an order to another state, as the people who deliver it do. */
    public synchronized void setDone(int orderid, int done) {
        for (Account account : accounts.values()) {
            for (JsonElement order : account.data.getAsJsonArray("orders")) {
                if (order.getAsJsonObject().get("orderid").getAsInt() == orderid) {
                    order.getAsJsonObject().addProperty("done", done);
                }
            }
        }
    }

    public synchronized String api(Map<String, Object> form) {
        String action = text(form, "action");
        switch (action == null ? "" : action) {
            case "login": {
                Account account = accounts.get(text(form, "email"));
                if (account == null) return error("Utilisateur inconnu");
                if (!account.user.get("password").getAsString().equals(text(form, "password"))) {
                    return error("Mot de passe incorrect");
                }
                return success(account.storage());
            }
            case "register": {
                JsonObject user = json(form, "user");
                String email = user.get("email").getAsString();
                if (accounts.containsKey(email)) return error("E-mail déjà utilisé");
                JsonObject storage = json(form, "storage");
                Account guest = accounts.remove(storage.getAsJsonObject("user").get("email").getAsString());
                Account account = new Account(user);
                account.data = guest != null ? guest.data : storage.getAsJsonObject("data");
                user.addProperty("isguest", 0);
                accounts.put(email, account);
                return success(account.storage());
            }
            case "save": {
                JsonObject old = json(form, "user_old");
                Account account = find(old);
                if (account == null) return error("Utilisateur inconnu");
                JsonObject user = json(form, "user");
                String email = user.get("email").getAsString();
                if (!email.equals(old.get("email").getAsString()) && accounts.containsKey(email)) {
                    return error("E-mail déjà utilisé");
                }
                for (String field : new String[]{"email", "password", "phone", "name"}) {
                    account.user.add(field, user.get(field));
                }
                if (form.containsKey("address")) {
                    account.user.addProperty("last_address", keep(account, json(form, "address"), "addresses"));
                }
                accounts.remove(old.get("email").getAsString());
                accounts.put(email, account);
                return success(account.storage());
            }
            case "order": {
                JsonObject user = json(form, "user");
                Account account = accounts.get(user.get("email").getAsString());
                if (account == null) {
                    account = new Account(user);
                    accounts.put(user.get("email").getAsString(), account);
                } else if (find(user) == null) {
                    return error("Mot de passe incorrect");
                }
                JsonObject order = json(form, "order");
                order.addProperty("orderid", nextOrderId++);
                order.addProperty("done", 0);
                order.addProperty("creationtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                if (form.containsKey("addressto")) {
                    int id = keep(account, json(form, "addressto"), "addresses");
                    order.addProperty("toaddress_id", id);
                    account.user.addProperty("last_address", id);
                }
                String type = order.get("type").getAsString();
                if (form.containsKey("addressfrom") && (type.equals("meal") || type.equals("mail"))) {
                    int id = keep(account, json(form, "addressfrom"), "addresses_" + type);
                    order.addProperty("fromaddress_id", id);
                    account.user.addProperty("last_address_" + type, id);
                }
                if (form.get("photo") instanceof byte[]) {
                    String name = "photo_" + order.get("orderid").getAsInt() + ".jpg";
                    uploads.put(name, (byte[]) form.get("photo"));
                    order.addProperty("photo", name);
                }
                account.data.getAsJsonArray("orders").add(order);
                return success(account.storage());
            }
            case "status": {
                JsonObject user = json(form, "user");
                Account account = find(user);
                return success(account != null ? account.storage() : new Account(user).storage());
            }
            default:
                return error("Action inconnue");
        }
    }

    synchronized String log(Map<String, Object> form) {
        if (!(form.get("file") instanceof byte[])) return "Aucun journal";
        uploads.put("log_" + uploads.size() + ".txt", (byte[]) form.get("file"));
        return "Journal reçu";
    }

    /** The account of that email and password, or null. */
    private Account find(JsonObject user) {
        Account account = accounts.get(user.get("email").getAsString());
        if (account == null || !account.user.get("password").equals(user.get("password"))) return null;
        return account;
    }

    /** Gives a new address an id and puts it in the list; returns its id. */
    private int keep(Account account, JsonObject address, String list) {
        int id = address.has("addressid") ? address.get("addressid").getAsInt() : 0;
        if (id == 0) {
            id = nextAddressId++;
            address.addProperty("addressid", id);
            account.data.getAsJsonArray(list).add(address);
        }
        return id;
    }

    private static String success(JsonObject storage) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.add("object", storage);
        return new Gson().toJson(reply);
    }

    private static String error(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "error");
        reply.addProperty("message", message);
        return new Gson().toJson(reply);
    }

    private static String text(Map<String, Object> form, String name) {
        Object value = form.get(name);
        return value instanceof String ? (String) value : null;
    }

    private static JsonObject json(Map<String, Object> form, String name) {
        return JsonParser.parseString(text(form, name)).getAsJsonObject();
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The posted fields: text as String, uploaded files as byte[]. Reads url-encoded forms and
     * multipart bodies as loopj's RequestParams sends them.
     */
    static Map<String, Object> form(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Object> form = new LinkedHashMap<>();
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            // ISO-8859-1 maps each byte to one char, so offsets in the string are byte offsets.
            String raw = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                if (headersEnd < 0) continue;
                String headers = part.substring(0, headersEnd);
                String content = part.substring(headersEnd + 4, part.length() - 2);
                String name = attribute(headers, "name");
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                form.put(name, attribute(headers, "filename") != null ? bytes : new String(bytes, StandardCharsets.UTF_8));
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(pair.substring(0, Math.max(eq, 0)), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}

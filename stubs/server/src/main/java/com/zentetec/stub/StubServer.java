/*
 * Stand-in for the app's servers (config, IpConfig hosts, news, quotes, charts, ads, login, portfolio,
 * search, push subscription, problem report). JDK HttpServer on 127.0.0.1 only, over a data folder.
 *
 * Start: java -cp stubs/server/target/classes:<gson jar> com.zentetec.stub.StubServer [port=8765] [data=stubs/server/data]
 * Tests: StubServer s = StubServer.start(0, dataDir); s.baseUrl(); s.requests(); s.stop();
 *
 * How a request finds its data file:
 *  1. The path is URL-decoded, trimmed, "//" runs are collapsed and the leading "/" is dropped.
 *  2. If the path starts with a prefix listed on the left of data/_server/alias.txt, that prefix is
 *     replaced by the right side (once, first match).
 *  3. data/<path> is served when it is a file.
 *  4. When data/<path> is a folder, the file inside named "<name>=<value>" after the first query
 *     parameter that has one is served (e.g. genStockDetailHKJSON.php?stockcode=00005 ->
 *     data/securityQuote/genStockDetailHKJSON.php/stockcode=00005). Anything else is a 404.
 *  Text files that contain {{BASE}} get it replaced by this server's base URL. Paths under "_" are
 *  never served (data/_server holds the users, the securities list and the alias table).
 *  put(path, content) serves content in place of the data file at that data path (as in 3 and 4) until
 *  put(path, null); tests use it for data made for one case (another version, another ad).
 *
 * Calls that change or look up state are answered from the data and the request, not from files
 * (matched on the end of the path, so any host prefix works):
 *  cgi-bin/mem_fin/login.cgi (POST email, password)       SUCCESS + session cookie, or ERROR_NO_SUCH_USER,
 *                                                          ERROR_WRONG_PASSWORD, ERROR_INVALID_EMAIL, ERROR_WITHOUT_PASSWORD
 *  cgi-bin/hkexIVT/get_cookie.cgi                          the session's portfolio as Set-Cookie IVT_PF_COOKIE
 *  cgi-bin/hkexIVT/save_stock_portfolio.cgi / delete_portfolio.cgi (PID[], SECURITY_CODE[])
 *                                                          SUCCESS (+ updated IVT_PF_COOKIE), ERR_SECURITY_CODE_NOT_EXIST, WARN_EXCESS_SEC_CODE_MAX:20
 *  cgi-bin/securityQuoteBox/securityQuoteSearch.cgi        XML <stockList> of the securities matching code or name
 *  securityQuote/genStockJSON*.php?stockcode=A,B,          {"stocks":[...]} quotes of the listed codes, in order
 *  securityQuote/genStockDetail*JSON.php?stockcode=C        C's detail file (C padded as for quotes), or for a code
 *                                                          with none {"daily":{"name":"-"}}, the app's mark of an unknown code
 *  push/AWSServlet (POST content=<base64 JSON>)            createEndpoint / subscription, kept per device uuid
 *  report/upload.cgi (multipart)                           the problem report, kept with its files' names and sizes
 * Portfolio changes, sessions, subscriptions and reports live in memory until stop().
 */
package com.zentetec.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class StubServer {
    public static final String AWS_PATH = "push/AWSServlet";
    public static final String REPORT_PATH = "report/upload.cgi";
    private static final int PORTFOLIO_LIMIT = 20;

    private final HttpServer server;
    private final Path data;
    private final Gson gson = new Gson();
    private final List<String[]> aliases = new ArrayList<>();
    private final Map<String, JsonObject> stocks = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();           // email -> user
    private final Map<String, List<String[]>> portfolios = new LinkedHashMap<>();   // pid -> [code, held, avg]
    private final Map<String, String> sessions = new LinkedHashMap<>();             // token -> email
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>(); // uuid -> topic key -> arn
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> posts = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> overrides = new java.util.concurrent.ConcurrentHashMap<>();   // data path -> content

    private StubServer(int port, Path dataDir) throws IOException {
        data = dataDir.toAbsolutePath().normalize();
        for (String line : Files.readAllLines(data.resolve("_server/alias.txt"))) {
            String[] kv = line.split("=", 2);
            if (!line.startsWith("#") && kv.length == 2) aliases.add(new String[]{kv[0].trim(), kv[1].trim()});
        }
        for (JsonElement e : json("_server/stocks.json").getAsJsonArray())
            stocks.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject());
        for (JsonElement e : json("_server/users.json").getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            users.put(u.get("email").getAsString().toLowerCase(Locale.ROOT), u);
            List<String[]> list = new ArrayList<>();
            for (JsonElement p : u.getAsJsonArray("portfolio")) {
                JsonObject o = p.getAsJsonObject();
                list.add(new String[]{o.get("code").getAsString(), o.get("held").getAsString(), o.get("avg").getAsString()});
            }
            portfolios.put(u.get("pid").getAsString(), list);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
    }

    public static StubServer start(int port, Path dataDir) {
        try {
            StubServer s = new StubServer(port, dataDir);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        StubServer s = start(port, dir);
        System.out.println("stub server at " + s.baseUrl() + " serving " + dir.toAbsolutePath());
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    /** Serves [content] at the data path [path] in place of its file; null serves the file again. */
    public void put(String path, String content) {
        if (content == null) overrides.remove(path); else overrides.put(path, content);
    }

    /** Every request received, as "METHOD /path?query". */
    public List<String> requests() { synchronized (requests) { return new ArrayList<>(requests); } }

    /** Every POST, as "/path" + newline + body (AWS posts decoded to their JSON, multipart as a summary). */
    public List<String> posts() { synchronized (posts) { return new ArrayList<>(posts); } }

    /** The problem reports received: their text fields plus "files" (name:size, comma separated). */
    public List<Map<String, String>> reports() { synchronized (reports) { return new ArrayList<>(reports); } }

    /** Forgets the requests, posts and reports received so far. */
    public void clearLogs() { requests.clear(); posts.clear(); reports.clear(); }

    /** The codes in a user's portfolio (by PID), in order. */
    public synchronized List<String> portfolio(String pid) {
        List<String> out = new ArrayList<>();
        for (String[] e : portfolios.getOrDefault(pid, List.of())) out.add(e[0]);
        return out;
    }

    /** Topic subscriptions per device uuid: topic key -> ARN. */
    public synchronized Map<String, Map<String, String>> subscriptions() {
        Map<String, Map<String, String>> out = new LinkedHashMap<>();
        devices.forEach((k, v) -> out.put(k, new LinkedHashMap<>(v)));
        return out;
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawQuery();
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + (raw == null ? "" : "?" + raw));
            String path = ex.getRequestURI().getPath().trim().replaceAll("/{2,}", "/").replaceFirst("^/", "");
            Map<String, String> query = params(raw);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.endsWith("cgi-bin/mem_fin/login.cgi")) {
                posts.add("/" + path + "\n" + new String(body, StandardCharsets.UTF_8));
                login(ex, params(new String(body, StandardCharsets.UTF_8)));
            } else if (path.endsWith("cgi-bin/hkexIVT/get_cookie.cgi")) {
                getCookie(ex);
            } else if (path.endsWith("cgi-bin/hkexIVT/save_stock_portfolio.cgi")) {
                savePortfolio(ex, query);
            } else if (path.endsWith("cgi-bin/hkexIVT/delete_portfolio.cgi")) {
                deletePortfolio(ex, query);
            } else if (path.endsWith("cgi-bin/securityQuoteBox/securityQuoteSearch.cgi")) {
                search(ex, query);
            } else if (path.matches("(.*/)?securityQuote/genStockJSON[^/]*\\.php")) {
                quotes(ex, query);
            } else if (path.matches("(.*/)?securityQuote/genStockDetail[^/]*JSON\\.php")) {
                stockDetail(ex, path, query);
            } else if (path.endsWith(AWS_PATH)) {
                aws(ex, new String(body, StandardCharsets.UTF_8));
            } else if (path.endsWith(REPORT_PATH)) {
                report(ex, body);
            } else {
                serveFile(ex, path, query);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        Path f = dataFile(path, query);
        if (f == null) { text(ex, 404, "not found: " + path); return; }
        String override = overrides.get(dataPath(f));
        byte[] bytes = override != null ? override.getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(f);
        String name = f.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : null;
        if (type == null) {
            String s = new String(bytes, StandardCharsets.UTF_8);
            if (s.contains("{{BASE}}")) bytes = s.replace("{{BASE}}", baseUrl()).getBytes(StandardCharsets.UTF_8);
            type = (name.endsWith(".html") ? "text/html" : s.startsWith("<") ? "text/xml" : "text/plain") + "; charset=UTF-8";
        }
        if (override == null) ex.getResponseHeaders().set("Last-Modified", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME
                .format(Files.getLastModifiedTime(f).toInstant().atZone(java.time.ZoneOffset.UTC)));
        send(ex, 200, type, bytes);
    }

    /** The data file (or put content) that a request for [path] with [query] is served from, or null. */
    private Path dataFile(String path, Map<String, String> query) {
        for (String[] a : aliases) {
            if (path.startsWith(a[0])) { path = a[1] + path.substring(a[0].length()); break; }
        }
        Path f = data.resolve(path).normalize();
        if (!f.startsWith(data) || path.startsWith("_")) return null;
        if (Files.isDirectory(f)) {
            for (Map.Entry<String, String> q : query.entrySet()) {
                Path g = f.resolve(q.getKey() + "=" + q.getValue()).normalize();
                if (g.getParent().equals(f) && (Files.isRegularFile(g) || overrides.containsKey(dataPath(g)))) { f = g; break; }
            }
        }
        return overrides.containsKey(dataPath(f)) || Files.isRegularFile(f) ? f : null;
    }

    // ------------------------------------------------------------------ members and portfolio

    private synchronized void login(HttpExchange ex, Map<String, String> form) throws IOException {
        String email = form.getOrDefault("email", "").trim();
        String password = form.getOrDefault("password", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) { text(ex, 200, "ERROR_INVALID_EMAIL"); return; }
        if (password.isEmpty()) { text(ex, 200, "ERROR_WITHOUT_PASSWORD"); return; }
        JsonObject user = users.get(email.toLowerCase(Locale.ROOT));
        if (user == null) { text(ex, 200, "ERROR_NO_SUCH_USER"); return; }
        if (!user.get("password").getAsString().equals(password)) { text(ex, 200, "ERROR_WRONG_PASSWORD"); return; }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, email.toLowerCase(Locale.ROOT));
        ex.getResponseHeaders().add("Set-Cookie", "M18SID=" + token + "; Path=/");
        text(ex, 200, "SUCCESS");
    }

    private synchronized void getCookie(HttpExchange ex) throws IOException {
        JsonObject user = null;
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("M18SID") && sessions.containsKey(kv[1])) user = users.get(sessions.get(kv[1]));
            }
        }
        if (user == null) { text(ex, 403, "ERROR_NOT_LOGIN"); return; }
        portfolioCookie(ex, user.get("pid").getAsString());
        text(ex, 200, "SUCCESS");
    }

    private synchronized void savePortfolio(HttpExchange ex, Map<String, String> q) throws IOException {
        List<String[]> list = portfolios.get(q.getOrDefault("PID[]", ""));
        String code = fullCode(q.getOrDefault("SECURITY_CODE[]", ""));
        if (list == null) { text(ex, 200, "ERROR_NOT_LOGIN"); return; }
        if (!stocks.containsKey(code)) { text(ex, 200, "ERR_SECURITY_CODE_NOT_EXIST"); return; }
        if (list.stream().noneMatch(e -> e[0].equals(code))) {
            if (list.size() >= PORTFOLIO_LIMIT) { text(ex, 200, "WARN_EXCESS_SEC_CODE_MAX:" + PORTFOLIO_LIMIT); return; }
            list.add(new String[]{code, "0", "0"});
        }
        portfolioCookie(ex, q.get("PID[]"));
        text(ex, 200, "SUCCESS");
    }

    private synchronized void deletePortfolio(HttpExchange ex, Map<String, String> q) throws IOException {
        List<String[]> list = portfolios.get(q.getOrDefault("PID[]", ""));
        String code = fullCode(q.getOrDefault("SECURITY_CODE[]", ""));
        if (list == null) { text(ex, 200, "ERROR_NOT_LOGIN"); return; }
        if (!list.removeIf(e -> e[0].equals(code))) { text(ex, 200, "ERR_SECURITY_CODE_NOT_EXIST"); return; }
        portfolioCookie(ex, q.get("PID[]"));
        text(ex, 200, "SUCCESS");
    }

    /** IVT_PF_COOKIE as the app reads it: the fourth "~" field is "pid:code,held,avg|...". */
    private void portfolioCookie(HttpExchange ex, String pid) {
        StringBuilder sb = new StringBuilder("M18~1~").append(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()))
                .append('~').append(pid).append(':');
        List<String[]> list = portfolios.get(pid);
        for (int i = 0; i < list.size(); i++) sb.append(i == 0 ? "" : "|").append(String.join(",", list.get(i)));
        ex.getResponseHeaders().add("Set-Cookie", "IVT_PF_COOKIE=" + sb + "; Path=/");
    }

    // ------------------------------------------------------------------ securities

    private void search(HttpExchange ex, Map<String, String> q) throws IOException {
        String market = q.getOrDefault("searchtype", "HK");
        String key = q.getOrDefault("search", "").trim();
        boolean byCode = key.matches("\\d+");
        // "all" (the older search box) looks in every market and reads each field as a child element.
        boolean all = market.equalsIgnoreCase("all");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<stockList valueType=\"")
                .append(byCode ? "code" : "name").append("\" limit=\"20\">");
        for (JsonObject s : stocks.values()) {
            if (key.isEmpty() || !all && !s.get("location").getAsString().equalsIgnoreCase(market)) continue;
            String code = s.get("code").getAsString();
            boolean hit = byCode ? code.startsWith(key) || code.replaceFirst("^0+", "").startsWith(key.replaceFirst("^0+", ""))
                    : (s.get("chi").getAsString() + "\n" + s.get("sChi").getAsString() + "\n" + s.get("eng").getAsString())
                      .toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT));
            if (hit && all) {
                xml.append("\n<stock><code>").append(code).append("</code><chiName>").append(esc(s, "chi"))
                   .append("</chiName><schiName>").append(esc(s, "sChi")).append("</schiName><location>").append(esc(s, "location"))
                   .append("</location><relatedStock>").append(esc(s, "relatedStock")).append("</relatedStock></stock>");
            } else if (hit) {
                xml.append("\n<stock code=\"").append(code).append("\" chiName=\"").append(esc(s, "chi"))
                   .append("\" schiName=\"").append(esc(s, "sChi")).append("\" engName=\"").append(esc(s, "eng"))
                   .append("\" location=\"").append(esc(s, "location")).append("\" relatedStock=\"").append(esc(s, "relatedStock")).append("\"/>");
            }
        }
        send(ex, 200, "text/xml; charset=UTF-8", xml.append("\n</stockList>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    private void quotes(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonArray list = new JsonArray();
        for (String c : q.getOrDefault("stockcode", "").split(",")) {
            if (c.isBlank()) continue;
            JsonObject s = stocks.get(fullCode(c.trim()));
            JsonObject r = new JsonObject();
            for (String f : new String[]{"code", "chi", "sChi", "eng", "price", "chg", "pct_chg", "pc", "open", "dyl", "dyh", "tvr", "vol", "date", "sspnFlag"})
                r.addProperty(f, s != null ? s.get(f).getAsString() : f.equals("code") ? c.trim() : "-");
            list.add(r);
        }
        JsonObject out = new JsonObject();
        out.add("stocks", list);
        send(ex, 200, "application/json; charset=UTF-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private void stockDetail(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        Map<String, String> padded = new LinkedHashMap<>(q);
        padded.computeIfPresent("stockcode", (k, c) -> fullCode(c.trim()));
        if (dataFile(path, padded) != null) { serveFile(ex, path, padded); return; }
        JsonObject daily = new JsonObject(), out = new JsonObject();
        daily.addProperty("name", "-");
        out.add("daily", daily);
        send(ex, 200, "application/json; charset=UTF-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ push subscription

    private synchronized void aws(HttpExchange ex, String body) throws IOException {
        JsonObject req;
        try {
            String b64 = body.startsWith("content=") ? body.substring(8) : body;
            if (b64.contains("%")) b64 = URLDecoder.decode(b64, StandardCharsets.UTF_8);
            req = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(b64.replace(' ', '+')), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            posts.add("/" + AWS_PATH + "\n" + body);
            awsReply(ex, "fail", "Invalid Request", null);
            return;
        }
        posts.add("/" + AWS_PATH + "\n" + req);
        JsonObject p = req.has("payload") ? req.getAsJsonObject("payload") : new JsonObject();
        String action = req.has("action") ? req.get("action").getAsString() : "";
        String uuid = p.has("uuid") ? p.get("uuid").getAsString() : "";
        if (uuid.isEmpty()) { awsReply(ex, "fail", "Missing Parameter", null); return; }
        if (action.equals("createEndpoint")) {
            if (!p.has("gcmToken") || p.get("gcmToken").isJsonNull() || p.get("gcmToken").getAsString().isEmpty()) {
                awsReply(ex, "fail", "Missing Parameter", null);
                return;
            }
            Map<String, String> topics = devices.computeIfAbsent(uuid, k -> new LinkedHashMap<>());
            String err = applyTopics(topics, p);
            if (err != null) { awsReply(ex, "fail", err, null); return; }
            awsReply(ex, "success", "", "arn:aws:sns:ap-east-1:000000000000:endpoint/GCM/m18/" + uuid);
        } else if (action.equals("subscription")) {
            Map<String, String> topics = devices.get(uuid);
            if (topics == null) { awsReply(ex, "fail", "Endpoint Not Found", null); return; }
            String err = applyTopics(topics, p);
            awsReply(ex, err == null ? "success" : "fail", err == null ? "" : err, null);
        } else {
            awsReply(ex, "fail", "Unknown Action", null);
        }
    }

    /** Subscribes [{key: arn}] and unsubscribes [key]; every ARN must be a topic of m18_arn_mapping.js. */
    private String applyTopics(Map<String, String> topics, JsonObject p) throws IOException {
        JsonObject known = json("m18_arn_mapping.js").getAsJsonObject();
        Map<String, String> add = new LinkedHashMap<>();
        if (p.has("subscribe")) for (JsonElement e : p.getAsJsonArray("subscribe")) {
            for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) {
                String arn = kv.getValue().getAsString();
                if (known.entrySet().stream().noneMatch(k -> k.getValue().getAsString().equalsIgnoreCase(arn))) return "Invalid Topic";
                add.put(kv.getKey(), arn);
            }
        }
        if (p.has("unsubscribe")) for (JsonElement e : p.getAsJsonArray("unsubscribe")) topics.remove(e.isJsonNull() ? "null" : e.getAsString());
        topics.putAll(add);
        return null;
    }

    private void awsReply(HttpExchange ex, String status, String reason, String endpoint) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("reason", reason);
        if (endpoint != null) o.addProperty("endpoint", endpoint);
        send(ex, 200, "application/json; charset=UTF-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ problem report

    private void report(HttpExchange ex, byte[] body) throws IOException {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        int b = ct == null ? -1 : ct.indexOf("boundary=");
        if (b < 0) { text(ex, 400, "ERROR_NOT_MULTIPART"); return; }
        String boundary = "--" + ct.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new LinkedHashMap<>();
        StringBuilder files = new StringBuilder();
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String headers = part.substring(0, h);
            String content = part.substring(h + 4).replaceFirst("\r\n$", "");
            String name = attr(headers, "name"), file = attr(headers, "filename");
            if (file != null) files.append(files.length() == 0 ? "" : ",").append(file).append(':').append(content.length());
            else if (name != null) fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        fields.put("files", files.toString());
        reports.add(fields);
        posts.add("/" + REPORT_PATH + "\n" + fields);
        text(ex, 200, "SUCCESS: report " + reports.size() + " received with " + (files.length() == 0 ? 0 : files.toString().split(",").length) + " file(s)");
    }

    // ------------------------------------------------------------------ helpers

    private static String attr(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static String esc(JsonObject s, String field) {
        return s.get(field).getAsString().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String fullCode(String code) {
        return code.matches("\\d{1,4}") ? "0".repeat(5 - code.length()) + code : code;
    }

    private String dataPath(Path f) {
        return data.relativize(f).toString().replace('\\', '/');
    }

    private JsonElement json(String file) throws IOException {
        return JsonParser.parseString(Files.readString(data.resolve(file)));
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null) return out;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            String[] p = kv.split("=", 2);
            out.putIfAbsent(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        return out;
    }

    private static void text(HttpExchange ex, int code, String s) throws IOException {
        send(ex, code, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }
}

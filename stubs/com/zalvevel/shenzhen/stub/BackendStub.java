// The backend stand-in for the app's gdjobapi/jobapi .asp server, for tests and the start:
// an HTTP server on 127.0.0.1 (port 18080 unless the server setting names another) over an in-memory H2 store. This file holds the start,
// the schema, request parsing, routing, reply and SQL helpers, and the image store; the
// handlers live in AccountRoutes, JobRoutes and DealingRoutes.
package com.zalvevel.shenzhen.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class BackendStub {
    /** The app's server setting, which names this server's port (18080 unless set otherwise). */
    public static final String URL = System.getProperty("shenzhen.server", "http://127.0.0.1:18080/");
    public static final String JDBC_URL = "jdbc:h2:mem:shenzhen;DB_CLOSE_DELAY=-1";
    static final int PAGE_SIZE = 10;

    /** Set once the server runs, so a second class loader (another Robolectric sandbox) does not start it again. */
    private static final String STARTED_PROPERTY = "shenzhen.backendstub.started";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static HttpServer server;
    private static Connection keeper; // holds the in-memory database open

    private BackendStub() {
    }

    /** Starts the server and creates the schema, once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (server != null || System.getProperty(STARTED_PROPERTY) != null) {
            return;
        }
        try {
            Class.forName("org.h2.Driver");
            keeper = DriverManager.getConnection(JDBC_URL);
            createSchema(keeper);
            Map<String, Route> routes = new HashMap<>();
            AccountRoutes.register(routes);
            JobRoutes.register(routes);
            DealingRoutes.register(routes);
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", java.net.URI.create(URL).getPort()), 0);
            s.createContext("/", exchange -> dispatch(routes, exchange));
            s.setExecutor(Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
            System.setProperty(STARTED_PROPERTY, "true");
        } catch (BindException e) {
            throw new IllegalStateException("the port of " + URL + " is taken", e);
        } catch (Exception e) {
            throw new IllegalStateException("backend stub failed to start", e);
        }
    }

    /** Empties the store, so that each test starts from a new one. */
    public static synchronized void reset() throws SQLException {
        try (Statement st = keeper.createStatement()) {
            for (String table : new String[]{"person", "company", "job", "kept_job", "application", "kept_resume",
                    "interview", "message", "feedback", "image"}) {
                st.execute("DELETE FROM " + table);
            }
        }
    }

    // ---------------------------------------------------------------- schema

    static final String[] PERSON_FIELDS = {"name", "sex", "age", "merr", "minzu", "height", "weight", "native",
            "speciality", "edu", "school", "educationalex", "address", "wechat", "jobtype", "job", "city", "pay",
            "part", "years", "experience", "ip", "openid", "source"};
    static final String[] COMPANY_FIELDS = {"name", "qiye", "chengli", "zhuce", "yuangong", "introduction",
            "contacts", "phone", "weixin", "addressDetail", "ip", "openid", "comefrom"};
    static final String[] JOB_FIELDS = {"qiye", "ask", "pay", "zprs", "sex", "city", "years", "edu", "part",
            "effective", "miniage", "maxage", "specific"};
    static final String[] KEPT_JOB_FIELDS = {"favoritejob", "education", "address", "comtype", "gender", "number",
            "pay", "experience", "comname", "ynumber"};

    private static void createSchema(Connection db) throws SQLException {
        String[] tables = {
                "person (id BIGINT AUTO_INCREMENT PRIMARY KEY, account VARCHAR(64) NOT NULL UNIQUE,"
                        + " password VARCHAR(255) NOT NULL, vip BOOLEAN DEFAULT FALSE NOT NULL,"
                        + " hidden VARCHAR(8) DEFAULT 'False' NOT NULL, photo VARCHAR(255) DEFAULT '' NOT NULL,"
                        + texts(PERSON_FIELDS) + " created TIMESTAMP NOT NULL, updated TIMESTAMP NOT NULL)",
                "company (id BIGINT AUTO_INCREMENT PRIMARY KEY, account VARCHAR(64) NOT NULL UNIQUE,"
                        + " password VARCHAR(255) NOT NULL, vip BOOLEAN DEFAULT FALSE NOT NULL,"
                        + " views INT DEFAULT 0 NOT NULL, licence VARCHAR(255) DEFAULT '' NOT NULL,"
                        + texts(COMPANY_FIELDS) + " created TIMESTAMP NOT NULL)",
                "job (id BIGINT AUTO_INCREMENT PRIMARY KEY, com_account VARCHAR(64) NOT NULL,"
                        + texts(JOB_FIELDS) + " pass VARCHAR(8) DEFAULT 'False' NOT NULL,"
                        + " hidden VARCHAR(8) DEFAULT 'False' NOT NULL, released TIMESTAMP NOT NULL,"
                        + " created TIMESTAMP NOT NULL)",
                "kept_job (id BIGINT AUTO_INCREMENT PRIMARY KEY, per_account VARCHAR(64) NOT NULL,"
                        + " com_account VARCHAR(64) NOT NULL, job_id BIGINT NOT NULL," + texts(KEPT_JOB_FIELDS)
                        + " created TIMESTAMP NOT NULL, UNIQUE (per_account, job_id))",
                "application (id BIGINT AUTO_INCREMENT PRIMARY KEY, per_account VARCHAR(64) NOT NULL,"
                        + " com_account VARCHAR(64) NOT NULL, job_id BIGINT NOT NULL," + texts(KEPT_JOB_FIELDS)
                        + " look VARCHAR(16) DEFAULT '未查看' NOT NULL, contact VARCHAR(16) DEFAULT '未联系' NOT NULL,"
                        + " created TIMESTAMP NOT NULL, UNIQUE (per_account, job_id))",
                "kept_resume (id BIGINT AUTO_INCREMENT PRIMARY KEY, com_account VARCHAR(64) NOT NULL,"
                        + " per_account VARCHAR(64) NOT NULL, person_id BIGINT NOT NULL,"
                        + texts("name", "gender", "age", "job", "area", "speciality", "educational", "school", "pay",
                        "nian") + " contact VARCHAR(8) DEFAULT 'False' NOT NULL, created TIMESTAMP NOT NULL,"
                        + " UNIQUE (com_account, person_id))",
                "interview (id BIGINT AUTO_INCREMENT PRIMARY KEY, com_account VARCHAR(64) NOT NULL,"
                        + " per_account VARCHAR(64) NOT NULL, job_id BIGINT NOT NULL,"
                        + texts("job", "comname", "intertime", "interaddress", "phone", "contacts", "notes")
                        + " look VARCHAR(8) DEFAULT '0' NOT NULL, huifu VARCHAR DEFAULT '' NOT NULL,"
                        + " created TIMESTAMP NOT NULL, UNIQUE (com_account, per_account, job_id))",
                "message (id BIGINT AUTO_INCREMENT PRIMARY KEY, per_account VARCHAR(64) NOT NULL,"
                        + " com_account VARCHAR(64) NOT NULL, from_kind VARCHAR(8) NOT NULL,"
                        + " information VARCHAR NOT NULL, comflag VARCHAR(8) DEFAULT '0' NOT NULL,"
                        + " perflag VARCHAR(8) DEFAULT '0' NOT NULL, created TIMESTAMP NOT NULL)",
                "feedback (id BIGINT AUTO_INCREMENT PRIMARY KEY, account VARCHAR(64) NOT NULL,"
                        + " kind VARCHAR(8) NOT NULL, type VARCHAR NOT NULL, word VARCHAR NOT NULL,"
                        + " created TIMESTAMP NOT NULL)",
                "image (name VARCHAR(255) PRIMARY KEY, content_type VARCHAR(128) NOT NULL, data BLOB NOT NULL,"
                        + " created TIMESTAMP NOT NULL)"};
        try (Statement st = db.createStatement()) {
            for (String table : tables) {
                st.execute("CREATE TABLE IF NOT EXISTS " + table);
            }
        }
    }

    private static String texts(String... columns) {
        StringBuilder sb = new StringBuilder();
        for (String c : columns) {
            sb.append(' ').append(c).append(" VARCHAR DEFAULT '' NOT NULL,");
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- routing

    interface Route {
        Reply serve(Req q, Connection db) throws Exception;
    }

    private static void dispatch(Map<String, Route> routes, HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            byte[] body = readAll(ex.getRequestBody());
            Route route = routes.get(path);
            try (Connection db = DriverManager.getConnection(JDBC_URL)) {
                if (path.startsWith("gdjobapi/comimg/") || path.startsWith("jobapi/comimg/")) {
                    reply = image(db, path.substring(path.indexOf("comimg/") + "comimg/".length()));
                } else if (route == null) {
                    reply = new Reply(404, "text/plain; charset=utf-8", bytes("no such page"));
                } else {
                    reply = route.serve(Req.parse(ex, body), db);
                }
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain; charset=utf-8", bytes("error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    // ---------------------------------------------------------------- requests

    /** One request's parameters: query string, then a JSON, form or multipart body. */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();

        static Req parse(HttpExchange ex, byte[] body) {
            Req q = new Req();
            parseForm(ex.getRequestURI().getRawQuery(), q.params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type.toLowerCase(Locale.ROOT);
            String text = type.startsWith("multipart/") ? "" : new String(body, StandardCharsets.UTF_8).trim();
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, ex.getRequestHeaders().getFirst("Content-Type"), q);
            } else if (type.contains("json") || text.startsWith("{")) {
                JsonElement root = text.isEmpty() ? null : JsonParser.parseString(text);
                if (root != null && root.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : ((JsonObject) root).entrySet()) {
                        JsonElement v = e.getValue();
                        if (!v.isJsonNull()) {
                            q.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                        }
                    }
                }
            } else {
                parseForm(text, q.params);
            }
            return q;
        }

        /** The value, "" when absent. */
        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        boolean has(String key) {
            return params.containsKey(key);
        }

        /** The value trimmed; ids and accounts. */
        String key(String key) {
            return get(key).trim();
        }

        /** A numeric id, or -1 when absent or not a number. */
        long id(String key) {
            try {
                return Long.parseLong(key(key));
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        int page() {
            long p = id("pageNum");
            return p < 1 || p > 100000 ? 1 : (int) p;
        }
    }

    static final class Upload {
        final String filename;
        final String contentType;
        final byte[] data;

        Upload(String filename, String contentType, byte[] data) {
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Req q) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = piece.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) {
            return;
        }
        pos += first.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int start = pos + 2; // the CRLF after the boundary line
            int end = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, blank, start);
            if (end < 0 || headersEnd < 0 || headersEnd > end) {
                return;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + blank.length, end);
            String name = null;
            String filename = null;
            String partType = "";
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    filename = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    partType = line.substring("content-type:".length()).trim();
                }
            }
            if (name != null) {
                if (filename != null) {
                    q.files.put(name, new Upload(filename, partType, content));
                } else {
                    q.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = end + delimiter.length;
        }
    }

    private static String headerParam(String line, String param) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(param + "=")) {
                String v = piece.substring(param.length() + 1).trim();
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    // ---------------------------------------------------------------- replies

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Reply text(String s) {
        return new Reply(200, "text/plain; charset=utf-8", bytes(s));
    }

    static Reply json(Object value) {
        return new Reply(200, "application/json; charset=utf-8", bytes(GSON.toJson(value)));
    }

    /** For the calls judged by status alone: 200 when a row changed, 404 otherwise. */
    static Reply done(int changedRows) {
        return changedRows > 0 ? text("seccess") : new Reply(404, "text/plain; charset=utf-8", bytes("error"));
    }

    /** A body that is not JSON: the client's "已经到最后一页！". */
    static Reply pastLastPage() {
        return text("nomore");
    }

    /** {"content":[rows]} */
    static Reply content(List<Map<String, Object>> rows) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("content", rows);
        return json(m);
    }

    /** An activity list: {"code":200,"yema":pages,"content":[..]}, or not JSON past the last page. */
    static Reply activityList(Page p) {
        if (p.pastLast) {
            return pastLastPage();
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 200);
        m.put("yema", p.pages);
        m.put("content", p.rows);
        return json(m);
    }

    /** A tab list: {"yema":pages,"content":[..]}; an empty body when nothing matches and emptyWhenNone. */
    static Reply tabList(Page p, boolean emptyWhenNone) {
        if (p.total == 0 && emptyWhenNone) {
            return text("");
        }
        if (p.pastLast) {
            return pastLastPage();
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("yema", p.pages);
        m.put("content", p.rows);
        return json(m);
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- SQL helpers

    static Timestamp now() {
        return Timestamp.valueOf(LocalDateTime.now());
    }

    private static PreparedStatement prepare(Connection db, String sql, Object... args) throws SQLException {
        PreparedStatement ps = db.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            ps.setObject(i + 1, args[i]);
        }
        return ps;
    }

    /** Rows as maps; labels lower-cased unless quoted in mixed case; every value a string ("" for null). */
    static List<Map<String, Object>> rows(Connection db, String sql, Object... args) throws SQLException {
        List<Map<String, Object>> out = new ArrayList<>();
        try (PreparedStatement ps = prepare(db, sql, args); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    String label = md.getColumnLabel(i);
                    if (label.equals(label.toUpperCase(Locale.ROOT))) {
                        label = label.toLowerCase(Locale.ROOT);
                    }
                    row.put(label, str(rs.getObject(i)));
                }
                out.add(row);
            }
        }
        return out;
    }

    /** The first row, or null. */
    static Map<String, Object> one(Connection db, String sql, Object... args) throws SQLException {
        List<Map<String, Object>> r = rows(db, sql, args);
        return r.isEmpty() ? null : r.get(0);
    }

    static long count(Connection db, String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = prepare(db, sql, args); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getLong(1) : 0;
        }
    }

    static int update(Connection db, String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = prepare(db, sql, args)) {
            return ps.executeUpdate();
        }
    }

    /** Inserts; false when a unique key says the row is there already. */
    static boolean insertOnce(Connection db, String sql, Object... args) throws SQLException {
        try {
            update(db, sql, args);
            return true;
        } catch (SQLIntegrityConstraintViolationException e) {
            return false;
        }
    }

    static String str(Object v) {
        if (v == null) {
            return "";
        }
        if (v instanceof Timestamp) {
            return ((Timestamp) v).toLocalDateTime().format(TIME);
        }
        if (v instanceof LocalDateTime) {
            return ((LocalDateTime) v).format(TIME);
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "True" : "False";
        }
        return v.toString();
    }

    /** "%word%" for LIKE ... ESCAPE '\'. */
    static String like(String word) {
        return "%" + word.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
    }

    /** One page of a list. */
    static final class Page {
        long total;
        int pages;
        boolean pastLast;
        List<Map<String, Object>> rows = new ArrayList<>();
    }

    /** Page number {@code page} (10 rows) of "SELECT cols fromWhere ORDER BY order". */
    static Page page(Connection db, int page, String cols, String fromWhere, String order, Object... args)
            throws SQLException {
        Page p = new Page();
        p.total = count(db, "SELECT COUNT(*) " + fromWhere, args);
        p.pages = (int) ((p.total + PAGE_SIZE - 1) / PAGE_SIZE);
        p.pastLast = page > Math.max(p.pages, 1);
        if (!p.pastLast && p.total > 0) {
            Object[] all = Arrays.copyOf(args, args.length + 2);
            all[args.length] = PAGE_SIZE;
            all[args.length + 1] = (page - 1) * PAGE_SIZE;
            p.rows = rows(db, "SELECT " + cols + " " + fromWhere + " ORDER BY " + order + " LIMIT ? OFFSET ?", all);
        }
        return p;
    }

    /** Values of the keys of a request, in order, for INSERT/UPDATE parameters. */
    static List<Object> values(Req q, String... requestKeys) {
        List<Object> out = new ArrayList<>();
        for (String k : requestKeys) {
            out.add(q.get(k));
        }
        return out;
    }

    static String placeholders(int n) {
        return String.join(", ", java.util.Collections.nCopies(n, "?"));
    }

    // ---------------------------------------------------------------- images

    /** Stores an uploaded image and returns its name, served at gdjobapi/comimg/&lt;name&gt;. */
    static String storeImage(Connection db, String prefix, Upload file) throws SQLException {
        String ext = "";
        int dot = file.filename.lastIndexOf('.');
        if (dot >= 0) {
            ext = file.filename.substring(dot + 1).replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.ROOT);
        }
        if (ext.isEmpty() || ext.length() > 5) {
            ext = file.contentType.toLowerCase(Locale.ROOT).contains("png") ? "png" : "jpg";
        }
        String name = prefix.replaceAll("[^A-Za-z0-9]", "") + "_"
                + UUID.randomUUID().toString().replace("-", "").substring(0, 12) + "." + ext;
        String type = file.contentType.startsWith("image/") ? file.contentType
                : URLConnection.guessContentTypeFromName(name);
        update(db, "INSERT INTO image (name, content_type, data, created) VALUES (?, ?, ?, ?)",
                name, type == null ? "application/octet-stream" : type, file.data, now());
        return name;
    }

    private static Reply image(Connection db, String name) throws SQLException {
        try (PreparedStatement ps = prepare(db, "SELECT content_type, data FROM image WHERE name = ?", name);
             ResultSet rs = ps.executeQuery()) {
            if (!rs.next()) {
                return new Reply(404, "text/plain; charset=utf-8", bytes("no such image"));
            }
            return new Reply(200, rs.getString(1), rs.getBytes(2));
        }
    }
}

// Stand-in for the app's REST server (the ApiService contract), in memory, for runs and tests.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import apiserver.Store.Admin;
import apiserver.Store.Session;

/**
 * HTTP server bound to 127.0.0.1 answering every endpoint of com.elnono.api.ApiService with JSON
 * shaped like the app's models. Handlers live in {@link Handlers}; this class does the plumbing:
 * routing, form/JSON bodies, tokens, errors.
 */
public final class ApiServer {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("uuuu-MM-dd");
    static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("HH:mm:ss");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss");
    private static final DateTimeFormatter IN_DAY =
            DateTimeFormatter.ofPattern("uuuu-M-d").withResolverStyle(ResolverStyle.STRICT);
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Who may call: nobody checked, any token, a route (collector) token, an admin token. */
    enum Auth { NONE, ANY, COLLECTOR, ADMIN }

    interface Handler {
        Object handle(Req r);
    }

    /** A refusal shown to the user: status false with this (Spanish) message. */
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message, null, false, false);
        }
    }

    /** Missing or invalid token: HTTP 401. */
    static final class Denied extends RuntimeException {
        Denied() {
            super("401", null, false, false);
        }
    }

    /** A text/html answer (the PSE stand-in page). */
    static final class Html {
        final String text;

        Html(String text) {
            this.text = text;
        }
    }

    /** One request: decoded path arguments, form fields or JSON body, and the caller's session. */
    static final class Req {
        final List<String> args = new ArrayList<>();
        final Map<String, String> form = new HashMap<>();
        JsonObject json;
        String authorization, remote;
        Session session;

        String arg(int i) {
            return args.get(i);
        }

        /** A form (or JSON) field, trimmed; "" when absent. */
        String f(String name) {
            String v = form.get(name);
            if (v == null && json != null && json.has(name) && !json.get(name).isJsonNull()) {
                JsonElement e = json.get(name);
                v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return v == null ? "" : v.trim();
        }

        /** A required field. */
        String need(String name, String label) {
            String v = f(name);
            if (v.isEmpty()) throw new Fail("Complete el campo " + label + ".");
            return v;
        }
    }

    private record Endpoint(String method, String[] parts, Auth auth, Handler handler) { }

    private final Store st = new Store();
    private final List<Endpoint> endpoints = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "api-server");
        t.setDaemon(true);
        return t;
    });

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        new Handlers(this, st).register();
        http.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port). */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The in-memory state, for tests (lock it while touching it from another thread). */
    public Store store() {
        return st;
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(Integer.parseInt(System.getProperty("api.port", "8089")));
        System.out.println("API replacement on " + s.baseUrl());
    }

    void on(String method, String path, Auth auth, Handler h) {
        endpoints.add(new Endpoint(method, path.split("/"), auth, h));
    }

    // ---------------------------------------------------------------- plumbing

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String[] segs = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "").split("/", -1);
            Req r = new Req();
            Endpoint ep = null;
            for (Endpoint e : endpoints) {
                if (e.method.equals(ex.getRequestMethod()) && matches(e.parts, segs, r.args)) {
                    ep = e;
                    break;
                }
                r.args.clear();
            }
            if (ep == null) {
                send(ex, 404, Handlers.fail("Recurso no encontrado"));
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("json") || body.trim().startsWith("{")) {
                try {
                    r.json = GSON.fromJson(body, JsonObject.class);
                } catch (RuntimeException e) {
                    send(ex, 200, Handlers.fail("El cuerpo de la solicitud no es JSON válido."));
                    return;
                }
            } else if (!body.isEmpty()) {
                parseForm(body, r.form);
            }
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) parseForm(q, r.form);
            r.authorization = ex.getRequestHeaders().getFirst("Authorization");
            r.remote = ex.getRemoteAddress().getAddress().getHostAddress();
            Object out;
            int code = 200;
            synchronized (st) {
                try {
                    authenticate(ep.auth, r);
                    out = ep.handler.handle(r);
                } catch (Fail f) {
                    out = Handlers.fail(f.getMessage());
                } catch (Denied d) {
                    code = 401;
                    out = Handlers.obj("status", false, "message", "Sesión no válida o expirada.", "code", 401);
                } catch (RuntimeException e) {
                    out = Handlers.fail("Solicitud inválida: revise los datos enviados.");
                }
            }
            send(ex, code, out);
        } catch (RuntimeException e) {
            send(ex, 400, Handlers.fail("Solicitud inválida."));
        } finally {
            ex.close();
        }
    }

    private static boolean matches(String[] parts, String[] segs, List<String> args) {
        if (parts.length != segs.length) return false;
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals("*")) args.add(pathDecode(segs[i]));
            else if (!parts[i].equals(segs[i])) return false;
        }
        return true;
    }

    /** Percent-decoding of one path segment ('+' stays '+'). */
    private static String pathDecode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static void parseForm(String body, Map<String, String> into) {
        for (String kv : body.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private void authenticate(Auth auth, Req r) {
        if (auth == Auth.NONE) return;
        Session s = r.authorization == null ? null : st.sessions.get(bare(r.authorization));
        if (s == null) throw new Denied();
        if (s.admin) {
            Admin a = st.admins.get(s.ownerId);
            if (a == null || !"1".equals(a.state) || auth == Auth.COLLECTOR) throw new Denied();
        } else if (!st.routes.containsKey(s.ownerId) || auth == Auth.ADMIN) {
            throw new Denied();
        }
        r.session = s;
    }

    /** Token without an optional "Bearer " prefix. */
    static String bare(String header) {
        String t = header.trim();
        return t.regionMatches(true, 0, "Bearer ", 0, 7) ? t.substring(7).trim() : t;
    }

    private static void send(HttpExchange ex, int code, Object out) throws IOException {
        boolean html = out instanceof Html;
        byte[] b = (html ? ((Html) out).text : GSON.toJson(out)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    // ---------------------------------------------------------------- input helpers

    static String fmt(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v)) return "0";
        BigDecimal b = BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        return b.signum() == 0 ? "0" : b.toPlainString();
    }

    static double amount(String s, String label) {
        if (s == null || s.isBlank()) throw new Fail("Ingrese " + label + ".");
        try {
            double v = Double.parseDouble(s.trim().replace(',', '.'));
            if (!Double.isNaN(v) && !Double.isInfinite(v)) return v;
        } catch (NumberFormatException ignored) {
            // below
        }
        throw new Fail("El valor de " + label + " no es un número válido.");
    }

    static double positive(String s, String label) {
        double v = amount(s, label);
        if (v <= 0) throw new Fail("El valor de " + label + " debe ser mayor que cero.");
        return v;
    }

    static int integer(String s, String label) {
        double v = amount(s, label);
        if (v != Math.rint(v) || Math.abs(v) > 1_000_000) throw new Fail("El valor de " + label + " debe ser un número entero.");
        return (int) v;
    }

    /** yyyy-M-d, padded or not, optionally followed by a time. */
    static LocalDate date(String s) {
        try {
            String t = s.trim();
            if (t.length() > 10 && (t.charAt(10) == ' ' || t.charAt(10) == 'T')) t = t.substring(0, 10);
            return LocalDate.parse(t, IN_DAY);
        } catch (RuntimeException e) {
            throw new Fail("Fecha inválida; use el formato año-mes-día.");
        }
    }

    static boolean sameWeek(LocalDate d, LocalDate today) {
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        return !d.isBefore(monday) && !d.isAfter(today);
    }

    static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }
}

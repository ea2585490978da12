// Stand-in for the app's REST server, for runs and tests: one handler per ApiService endpoint.
package apiserver;

import static apiserver.ApiServer.Auth.ADMIN;
import static apiserver.ApiServer.Auth.ANY;
import static apiserver.ApiServer.Auth.COLLECTOR;
import static apiserver.ApiServer.Auth.NONE;
import static apiserver.ApiServer.DAY;
import static apiserver.ApiServer.HOUR;
import static apiserver.ApiServer.STAMP;
import static apiserver.ApiServer.amount;
import static apiserver.ApiServer.date;
import static apiserver.ApiServer.fmt;
import static apiserver.ApiServer.integer;
import static apiserver.ApiServer.positive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;

import apiserver.ApiServer.Fail;
import apiserver.ApiServer.Html;
import apiserver.ApiServer.Req;
import apiserver.Store.Admin;
import apiserver.Store.Client;
import apiserver.Store.Credit;
import apiserver.Store.Entry;
import apiserver.Store.Fine;
import apiserver.Store.Payment;
import apiserver.Store.Route;

/**
 * Endpoint handlers. Collector endpoints act on the route of the token; admin endpoints on the
 * route id they are given, which the admin must own (the owner account may act on any route).
 * Amounts go out as plain number strings ("1500", "1500.5"), dates as yyyy-MM-dd.
 */
final class Handlers {
    private static final String[] DAYS = {"lunes", "martes", "miercoles", "jueves", "viernes", "sabado", "domingo"};
    private static final String[] DAYS_SHORT = {"lun", "mar", "mie", "jue", "vie", "sab", "dom"};
    private static final double EPS = 0.004;

    private final ApiServer server;
    private final Store st;

    Handlers(ApiServer server, Store st) {
        this.server = server;
        this.st = st;
    }

    void register() {
        ApiServer s = server;
        // sessions, admins, routes
        s.on("POST", "ruta/login/*/*/*", NONE, this::login);
        s.on("GET", "check/email/admin/*/*", NONE, this::loginAdmin);
        s.on("POST", "admin/registrar", NONE, this::adminRegister);
        s.on("PUT", "admin/editar/informacion", ADMIN, this::adminEdit);
        s.on("POST", "theme/register", COLLECTOR, r -> theme(r, false));
        s.on("POST", "theme/admin/register", ADMIN, r -> theme(r, true));
        s.on("GET", "select/route", ADMIN, this::routeList);
        s.on("POST", "admin/registrar/ruta", ADMIN, this::routeAdd);
        s.on("PUT", "admin/editar/ruta", ADMIN, this::routeEdit);
        s.on("PUT", "ruta/editar/nombre", COLLECTOR, this::routeName);
        s.on("PUT", "ruta/editar/pass", COLLECTOR, this::routeKey);
        s.on("DELETE", "admin/eliminar/ruta/*", ADMIN, this::routeDelete);
        s.on("PUT", "edit/admin/route", ADMIN, this::changeAdmin);
        s.on("PUT", "edit/cant/routes", ADMIN, this::routeQuota);
        s.on("PUT", "rapy/update/pay", ADMIN, this::payUntil);
        s.on("GET", "route/get/permissions/*", ANY, this::permissions);
        s.on("POST", "route/update/permissions", ADMIN, this::permissionsEdit);
        s.on("GET", "info/ruta/*", ANY, this::routeInfo);
        s.on("GET", "movement/day/*", ANY, r -> movement(r, 0));
        s.on("GET", "movement/week/*", ANY, r -> movement(r, 1));
        s.on("GET", "movement/month/*", ANY, r -> movement(r, 2));
        s.on("GET", "utilidad/fecha", ANY, r -> ok(STAMP.format(st.now())));
        s.on("GET", "app/price", ANY, r -> ok(System.getProperty("api.price", "30000")));
        // billing: never approves anything
        s.on("GET", "client/braintree/token", ANY, r -> fail("Pasarela de pago no disponible."));
        s.on("POST", "pay/checkouts", ANY, this::declined);
        s.on("POST", "epayco/pay", ANY, this::declined);
        s.on("POST", "epayco/card/token", ANY, this::declined);
        // Only the public key: the private key stays on the server, which makes the card token itself.
        s.on("GET", "epayco/key", ANY, r -> obj("keyPublic", "pub_standin",
                "message", "Llaves del comercio.", "status", true));
        s.on("GET", "stripe/public/key", ANY, r -> obj("status", false, "message", "Pasarela de pago no disponible.", "key", null));
        s.on("POST", "stripe/pay", ANY, r -> obj("status", false, "message", "Transacción rechazada.",
                "charge", obj("outcome", obj("seller_message", "Transacción rechazada."))));
        s.on("POST", "epayco/pay/pse", ANY, this::psePay);
        s.on("POST", "epayco/state/transaction", ANY, this::pseState);
        s.on("GET", "pse/*", NONE, this::psePage);
        s.on("GET", "restpagos/pse/bancos.json", NONE, r -> banks());
        // Only a status and the caller's remote address come back from this path. The ip-api.com
        // service, whose response shape this copies, also gives country, region, city and other
        // location fields.
        s.on("GET", "json", NONE, r -> obj("status", "success", "query", r.remote));
        // clients
        s.on("POST", "cliente/ingresar", COLLECTOR, this::clientAdd);
        s.on("PUT", "cliente/editar/*", COLLECTOR, this::clientEdit);
        s.on("GET", "cliente/listar", COLLECTOR, this::clientList);
        s.on("GET", "credito/listar/clientes", COLLECTOR, this::clientList);
        s.on("DELETE", "admin/eliminar/cliente/*", COLLECTOR, this::clientDelete);
        s.on("GET", "cliente/perfil/*", COLLECTOR, this::profile);
        s.on("PUT", "cliente/update/path/*", COLLECTOR, this::clientPath);
        s.on("GET", "dias/cuota/*", COLLECTOR, this::payDays);
        // credits
        s.on("GET", "credito/listar/ultimo/*", COLLECTOR, this::creditLast);
        s.on("POST", "credito/registrar/*", COLLECTOR, this::creditAdd);
        s.on("PUT", "credito/editar/*", COLLECTOR, this::creditEdit);
        s.on("DELETE", "credito/borrar/*", COLLECTOR, this::creditDelete);
        s.on("GET", "credito/listar/dia", COLLECTOR, r -> creditsOn(r, st.today()));
        s.on("GET", "credito/listar/fecha/*", COLLECTOR, r -> creditsOn(r, date(r.arg(0))));
        s.on("GET", "credito/listar/id/*", COLLECTOR, r -> list("credits", List.of(creditDay(credit(mine(r), r.arg(0))))));
        s.on("GET", "credito/estado", COLLECTOR, this::creditStates);
        s.on("PUT", "credito/editar/estado/*", COLLECTOR, this::creditState);
        s.on("GET", "credito/listar/finalizados", COLLECTOR, r -> finished(r, null));
        s.on("GET", "credito/listar/finalizados/fecha/*", COLLECTOR, r -> finished(r, date(r.arg(0))));
        s.on("GET", "credito/listar/historial/*", COLLECTOR, r -> creditHistory(r, 3));
        s.on("GET", "credito/listar/historial/total/*", COLLECTOR, r -> creditHistory(r, Integer.MAX_VALUE));
        s.on("PUT", "enrutar/editar/*", COLLECTOR, this::orderEdit);
        s.on("GET", "enrutar/listar", COLLECTOR, this::orderList);
        // payments
        s.on("GET", "abono/listar/registrar", COLLECTOR, this::toCollect);
        s.on("POST", "abono/registrar", COLLECTOR, this::payAdd);
        s.on("GET", "abono/listar/dia", COLLECTOR, this::payDay);
        s.on("DELETE", "abono/eliminar/*", COLLECTOR, this::payDelete);
        s.on("PUT", "abono/editar/*", COLLECTOR, this::payEdit);
        s.on("GET", "abono/historico/fecha/*", COLLECTOR, this::payOnDate);
        s.on("GET", "abono/historial/credito/*", COLLECTOR, this::payOfCredit);
        s.on("GET", "route/ticket/*", COLLECTOR, this::ticket);
        s.on("GET", "cuadre/recaudador/listar", COLLECTOR, r -> list("collectors", List.of(cuadre(mine(r), st.today()))));
        s.on("GET", "cuadre/recaudador/historico/*", COLLECTOR,
                r -> list("collectors", List.of(cuadre(mine(r), date(r.arg(0))))));
        // fines
        s.on("POST", "multas/registrar", COLLECTOR, this::fineAdd);
        s.on("GET", "multas/listar/dia", COLLECTOR, r -> fines(r, st.today()));
        s.on("GET", "multas/historial/fecha/*", COLLECTOR, r -> fines(r, date(r.arg(0))));
        s.on("PUT", "multas/editar", COLLECTOR, this::fineEdit);
        // expenses
        s.on("POST", "gasto/agregar", COLLECTOR, this::expenseAdd);
        s.on("GET", "gasto/listar/dia", COLLECTOR, r -> expenses(r, st.today()));
        s.on("GET", "gasto/historial/fecha/*", COLLECTOR, r -> expenses(r, date(r.arg(0))));
        s.on("GET", "gasto/historial", COLLECTOR, this::expenseHistory);
        s.on("PUT", "gasto/editar/*", COLLECTOR, this::expenseEdit);
        s.on("DELETE", "gasto/eliminar/*", COLLECTOR, this::expenseDelete);
        // cash entries
        s.on("GET", "efectivo/listar/*", ANY, r -> cashList(route(r, r.arg(0)), true));
        s.on("GET", "efectivo/listar/historial/*", ANY, r -> cashList(route(r, r.arg(0)), false));
        s.on("GET", "efectivo/historial/cobrador", COLLECTOR, r -> cashList(mine(r), false));
        s.on("POST", "efectivo/registrar", ANY, this::cashAdd);
        s.on("PUT", "efectivo/editar/*", ANY, this::cashEdit);
        s.on("DELETE", "efectivo/eliminar/*/*", ANY, this::cashDelete);
    }

    // ---------------------------------------------------------------- JSON helpers

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(String message) {
        return obj("status", true, "message", message);
    }

    static Map<String, Object> fail(String message) {
        return obj("status", false, "message", message);
    }

    static Map<String, Object> list(String key, List<?> items) {
        return obj("status", true, "message", items.isEmpty() ? "No hay registros." : "Consulta exitosa.", key, items);
    }

    private static <T> double sum(List<T> l, ToDoubleFunction<T> f) {
        return l.stream().mapToDouble(f).sum();
    }

    private static <T, R> List<R> map(List<T> l, Function<T, R> f) {
        return l.stream().map(f).collect(Collectors.toList());
    }

    private static String n(long v) {
        return String.valueOf(v);
    }

    // ---------------------------------------------------------------- lookups and access

    private Admin me(Req r) {
        return st.admins.get(r.session.ownerId);
    }

    private static boolean is(Admin a, String email) {
        return a != null && a.email.equalsIgnoreCase(email);
    }

    /** The route of a collector token. */
    private Route mine(Req r) {
        return st.routes.get(r.session.ownerId);
    }

    /** A route the caller may act on: its own (collector) or one it administers. */
    private Route route(Req r, String id) {
        Route rt = id == null ? null : st.routes.get(id.trim());
        if (rt == null) throw new Fail("La ruta no existe.");
        boolean allowed = r.session.admin ? rt.adminId.equals(r.session.ownerId) || is(me(r), Store.OWNER)
                : rt.id.equals(r.session.ownerId);
        if (!allowed) throw new Fail("No tiene acceso a esta ruta.");
        return rt;
    }

    /** Route from a form field, or the collector's own route when the field is absent. */
    private Route routeField(Req r, String field) {
        String id = r.f(field);
        return id.isEmpty() && !r.session.admin ? mine(r) : route(r, id);
    }

    private Client client(Route rt, String id) {
        Client c = st.clients.get(id.trim());
        if (c == null || c.deleted || !c.routeId.equals(rt.id)) throw new Fail("El cliente no existe.");
        return c;
    }

    private Client clientOf(Credit k) {
        Client c = st.clients.get(k.clientId);
        return c != null ? c : new Client();
    }

    private Credit credit(Route rt, String id) {
        Credit k = st.credits.get(id.trim());
        if (k == null || !k.routeId.equals(rt.id)) throw new Fail("El crédito no existe.");
        return k;
    }

    private Payment payment(Route rt, String id) {
        Payment p = st.payments.get(id.trim());
        if (p == null || !p.routeId.equals(rt.id)) throw new Fail("El abono no existe.");
        return p;
    }

    private static Entry entry(Map<String, Entry> m, Route rt, String id, String what) {
        Entry e = m.get(id.trim());
        if (e == null || !e.routeId.equals(rt.id)) throw new Fail(what + " no existe.");
        return e;
    }

    private List<Payment> paymentsOf(Route rt, Predicate<Payment> p) {
        List<Payment> l = Store.where(st.payments, x -> x.routeId.equals(rt.id) && p.test(x));
        l.sort(Comparator.comparing((Payment x) -> x.at).thenComparingLong(x -> Store.num(x.id)));
        return l;
    }

    private static List<Entry> entries(Map<String, Entry> m, Route rt, Predicate<LocalDate> day) {
        List<Entry> l = Store.where(m, e -> e.routeId.equals(rt.id) && day.test(e.at.toLocalDate()));
        l.sort(Comparator.comparing((Entry e) -> e.at).thenComparingLong(e -> Store.num(e.id)));
        return l;
    }

    private List<Client> clientsOf(Route rt) {
        return Store.where(st.clients, c -> c.routeId.equals(rt.id) && !c.deleted);
    }

    // ---------------------------------------------------------------- sessions and admins

    private Object login(Req r) {
        String user = r.arg(0).trim();
        Route rt = st.routes.values().stream().filter(x -> x.user.equals(user)).findFirst().orElse(null);
        if (rt == null) return fail("El usuario no existe.");
        if (!rt.key.equals(r.f("pass"))) return fail("La clave es incorrecta.");
        Admin a = st.admins.get(rt.adminId);
        if (a == null || !"1".equals(a.state)) return fail("La cuenta del administrador de esta ruta está bloqueada.");
        boolean active = st.accountActive(rt);
        return obj("id", rt.id, "status", true, "token", st.newSession(false, rt.id), "nombre", rt.name,
                "usuario", rt.user, "ciudad", rt.city, "accountStatus", active,
                "message", active ? "Bienvenido." : "La suscripción de la ruta no está vigente.", "theme", rt.theme,
                // A route never paid for is paid up to the day it was created.
                "pay", DAY.format(rt.payUntil == null ? rt.created : rt.payUntil), "curdate", DAY.format(st.today()));
    }

    private Object loginAdmin(Req r) {
        String email = r.arg(0).trim();
        String token = r.authorization == null ? "" : ApiServer.bare(r.authorization);
        // The email check passes for any authorization text of the form firebase:<email> naming
        // the same address, compared without regard to case. A Firebase ID token is a signed JWT
        // whose signature is checked against Google's keys, and no such check happens here.
        if (email.isEmpty() || !token.startsWith("firebase:") || !token.substring(9).trim().equalsIgnoreCase(email)) {
            return obj("status", false, "message", "No se pudo verificar la sesión.", "code", 401);
        }
        Admin a = st.adminByEmail(email);
        if (a == null) return obj("status", false, "message", "El correo no está registrado.", "code", 404);
        boolean active = "1".equals(a.state);
        return obj("status", true, "message", active ? "Bienvenido." : "La cuenta está bloqueada.", "code", 200,
                "token", active ? st.newSession(true, a.id) : null, "nombre", a.name, "apellido", a.lastName,
                "telefono", a.phone, "registro", DAY.format(a.registered), "rutas", n(a.quota), "state", a.state,
                "email", a.email, "theme", a.theme);
    }

    private Object adminRegister(Req r) {
        String name = r.need("name", "nombre"), last = r.need("last_name", "apellido");
        String phone = r.need("phone", "teléfono"), email = r.need("email", "correo");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("El correo no es válido.");
        if (st.adminByEmail(email) != null) return fail("El correo ya está registrado.");
        Admin a = new Admin();
        a.id = st.nextId("admin");
        a.name = name;
        a.lastName = last;
        a.phone = phone;
        a.email = email;
        a.registered = st.today();
        st.admins.put(a.id, a);
        return ok("Registro exitoso, ya puede iniciar sesión.");
    }

    private Object adminEdit(Req r) {
        Admin a = me(r);
        String name = r.need("name", "nombre"), last = r.need("lastName", "apellido"), phone = r.need("phone", "teléfono");
        a.name = name;
        a.lastName = last;
        a.phone = phone;
        return ok("Información actualizada.");
    }

    private Object theme(Req r, boolean admin) {
        int t = integer(r.need("theme", "tema"), "tema");
        if (t < 0) return fail("El tema no es válido.");
        if (admin) me(r).theme = t;
        else mine(r).theme = t;
        return ok("Tema guardado.");
    }

    // ---------------------------------------------------------------- routes

    private Map<String, Object> routeRow(Route rt) {
        Admin a = st.admins.getOrDefault(rt.adminId, new Admin());
        return obj("nombre_admin", a.name, "apellido", a.lastName, "email", a.email, "telefono", a.phone,
                "adminRegistro", a.registered == null ? "" : DAY.format(a.registered),
                "clientes", n(clientsOf(rt).size()), "id_ruta", rt.id, "nombre", rt.name, "ciudad", rt.city,
                "usuario", rt.user, "clave", rt.key, "admin", rt.adminId, "status", st.accountActive(rt) ? "1" : "0",
                "pay", rt.payUntil == null ? "" : DAY.format(rt.payUntil), "estado", rt.department,
                "rutaRegistro", DAY.format(rt.created), "phone", rt.phone, "collector", rt.collector, "rutas", n(a.quota));
    }

    private Object routeList(Req r) {
        Admin a = me(r);
        List<Route> l = Store.where(st.routes, x -> x.adminId.equals(a.id) || is(a, Store.OWNER));
        return list("routeLists", map(l, this::routeRow));
    }

    private static String key(String k) {
        if (!k.matches("\\d{4}")) throw new Fail("La clave debe tener 4 dígitos y solo números.");
        return k;
    }

    /** Validates all route fields first, then writes them. */
    private static void routeFields(Req r, Route rt) {
        String name = r.need("name", "nombre"), city = r.need("city", "ciudad"), dep = r.need("department", "departamento");
        String pass = key(r.need("password", "clave")), phone = r.need("phone", "teléfono");
        String collector = r.need("collector", "cobrador");
        rt.name = name;
        rt.city = city;
        rt.department = dep;
        rt.key = pass;
        rt.phone = phone;
        rt.collector = collector;
    }

    private Object routeAdd(Req r) {
        Admin a = me(r);
        long count = st.routes.values().stream().filter(x -> x.adminId.equals(a.id)).count();
        if (count >= a.quota) {
            return fail("Llegaste al límite de rutas que puedes registrar (" + a.quota + "). Comunícate con soporte.");
        }
        Route rt = new Route();
        routeFields(r, rt);
        rt.id = st.nextId("route");
        rt.user = n(10000 + Long.parseLong(st.nextId("user")));
        rt.adminId = a.id;
        rt.created = st.today();
        for (String p : Store.PERMS) rt.perms.put(p, "1");
        st.routes.put(rt.id, rt);
        return ok("Ruta registrada. Usuario: " + rt.user + ".");
    }

    private Object routeEdit(Req r) {
        routeFields(r, route(r, r.need("idRuta", "ruta")));
        return ok("Ruta actualizada.");
    }

    private Object routeName(Req r) {
        String name = r.need("nombre", "nombre"), city = r.need("ciudad", "ciudad");
        mine(r).name = name;
        mine(r).city = city;
        return ok("Nombre de la ruta actualizado.");
    }

    private Object routeKey(Req r) {
        Route rt = mine(r);
        String actual = r.need("actual", "clave actual"), nueva = key(r.need("nueva", "clave nueva"));
        if (!rt.key.equals(actual)) return fail("La clave actual no es correcta.");
        rt.key = nueva;
        return ok("Clave actualizada.");
    }

    private Object routeDelete(Req r) {
        if (!is(me(r), Store.TESTER)) return fail("No está autorizado para eliminar rutas.");
        st.deleteRoute(route(r, r.arg(0)).id);
        return ok("Ruta eliminada.");
    }

    private Object changeAdmin(Req r) {
        if (!is(me(r), Store.OWNER)) return fail("No está autorizado para cambiar el administrador.");
        Route rt = route(r, r.need("idRoute", "ruta"));
        Admin to = st.admins.get(r.need("idAdmin", "administrador"));
        if (to == null) return fail("El administrador no existe.");
        rt.adminId = to.id;
        return ok("Ruta asignada a " + to.email + ".");
    }

    private Object routeQuota(Req r) {
        if (!is(me(r), Store.OWNER)) return fail("No está autorizado para cambiar la cantidad de rutas.");
        Route rt = route(r, r.need("idRoute", "ruta"));
        int cant = integer(r.need("cant", "cantidad"), "cantidad");
        if (cant < 0) return fail("La cantidad no puede ser negativa.");
        Admin a = st.admins.get(rt.adminId);
        a.quota = cant;
        return ok("El administrador " + a.email + " puede registrar " + cant + " rutas.");
    }

    private Object payUntil(Req r) {
        if (!is(me(r), Store.OWNER)) return fail("No está autorizado para activar rutas.");
        Route rt = route(r, r.need("idRuta", "ruta"));
        rt.payUntil = date(r.need("fecha", "fecha"));
        return ok("Ruta activa hasta " + DAY.format(rt.payUntil) + ".");
    }

    private Object permissions(Req r) {
        Route rt = route(r, r.arg(0));
        Map<String, Object> o = ok("Permisos de la ruta.");
        o.putAll(rt.perms);
        return o;
    }

    private Object permissionsEdit(Req r) {
        Route rt = route(r, r.need("idRuta", "ruta"));
        String[] fields = {"client", "credit", "payment", "expense", "enter_expense", "history_expense", "collector", "location", "state"};
        Map<String, String> next = new HashMap<>();
        for (int i = 0; i < fields.length; i++) {
            String v = r.f(fields[i]);
            if (v.isEmpty() && fields[i].equals("history_expense")) continue;
            if (!v.equals("0") && !v.equals("1")) return fail("Permiso inválido: " + fields[i] + " debe ser 0 o 1.");
            next.put(Store.PERMS[i], v);
        }
        rt.perms.putAll(next);
        return ok("Permisos actualizados.");
    }

    private Object routeInfo(Req r) {
        Route rt = route(r, r.arg(0));
        LocalDate t = st.today();
        List<Credit> all = st.creditsOf(rt.id, k -> true);
        List<Credit> act = st.creditsOf(rt.id, k -> k.estado == 1), ina = st.creditsOf(rt.id, k -> k.estado == 0);
        List<Credit> fin = st.creditsOf(rt.id, k -> k.estado == 2);
        List<Entry> gastos = entries(st.expenses, rt, d -> true);
        double capital = sum(entries(st.cash, rt, d -> true), e -> e.monto);
        double caja = capital + sum(paymentsOf(rt, p -> true), p -> p.monto) - sum(all, k -> k.monto) - sum(gastos, e -> e.monto);
        double calle = sum(act, st::balance) + sum(ina, st::balance);
        Map<String, Object> o = obj("capital_inicial", fmt(capital), "total_clientes", n(clientsOf(rt).size()),
                "ruta_gastos", fmt(sum(gastos, e -> e.monto)),
                "ruta_gastos_semana", fmt(sum(entries(st.expenses, rt, d -> ApiServer.sameWeek(d, t)), e -> e.monto)),
                "ruta_gastos_mes", fmt(sum(entries(st.expenses, rt, d -> sameMonth(d, t)), e -> e.monto)),
                "creditos_activos", n(act.size()), "creditos_inactivos", n(ina.size()), "creditos_finalizados", n(fin.size()),
                "prestado_activos", fmt(sum(act, k -> k.monto)), "prestado_inactivos", fmt(sum(ina, k -> k.monto)),
                "ganancia_inactivos", fmt(sum(ina, Store::interest)), "ganancia_activos", fmt(sum(act, Store::interest)),
                "ganancia_finalizados", fmt(sum(fin, Store::interest)),
                "abono_inactivos", fmt(sum(ina, st::paid)), "abono_activos", fmt(sum(act, st::paid)),
                "dinero_recaudar", fmt(calle), "gastos_registrados", n(gastos.size()), "base", fmt(caja),
                "cartera", fmt(caja + calle));
        return list("routeInformations", List.of(o));
    }

    private static boolean sameMonth(LocalDate d, LocalDate t) {
        return d.getYear() == t.getYear() && d.getMonth() == t.getMonth() && !d.isAfter(t);
    }

    private Object movement(Req r, int period) {
        Route rt = route(r, r.arg(0));
        LocalDate t = st.today();
        Predicate<LocalDate> in = period == 0 ? d -> d.isEqual(t) : period == 1 ? d -> ApiServer.sameWeek(d, t) : d -> sameMonth(d, t);
        List<Payment> ps = paymentsOf(rt, p -> in.test(p.at.toLocalDate()));
        List<Entry> gs = entries(st.expenses, rt, in);
        List<Credit> cs = st.creditsOf(rt.id, k -> in.test(k.fecha));
        List<Credit> fs = st.creditsOf(rt.id, k -> k.estado == 2 && in.test(k.finished));
        List<Client> all = clientsOf(rt);
        Map<String, Object> m = obj("cantAbono", n(ps.size()), "totalAbono", fmt(sum(ps, p -> p.monto)),
                "cantGasto", n(gs.size()), "totalGasto", fmt(sum(gs, e -> e.monto)),
                "cantCredito", n(cs.size()), "totalCredito", fmt(sum(cs, k -> k.monto)), "creditoNeto", fmt(sum(cs, st::total)),
                "interesesGenerado", fmt(sum(cs, Store::interest)), "totalCreditoFinal", n(fs.size()),
                "montoCreditoFinal", fmt(sum(fs, k -> k.monto)), "interesCreditoFinal", fmt(sum(fs, Store::interest)),
                "montoNetoFinal", fmt(sum(fs, st::total)),
                "cantCliente", n(all.stream().filter(c -> in.test(c.registered)).count()), "totalCliente", n(all.size()));
        return obj("status", true, "message", "Movimientos de la ruta.", "movements", m);
    }

    // ---------------------------------------------------------------- billing (never approves)

    private Object declined(Req r) {
        return fail("Transacción rechazada: el pago no fue aprobado.");
    }

    private Object psePay(Req r) {
        Route rt = route(r, r.need("idRoute", "ruta"));
        r.need("bank", "banco");
        String id = n(100000 + Long.parseLong(st.nextId("pse")));
        st.pse.put(id, new String[]{rt.id, "Pendiente"});
        return obj("message", "Transacción pendiente.", "urlbanco", server.baseUrl() + "pse/" + id,
                "transactionID", id, "status", true);
    }

    private Object pseState(Req r) {
        String[] t = st.pse.get(r.f("transactionID"));
        if (t == null) return fail("Transacción no encontrada.");
        return fail("Transacción " + t[1].toLowerCase() + ": el pago no fue aprobado.");
    }

    private Object psePage(Req r) {
        String[] t = st.pse.get(r.arg(0));
        if (t != null) t[1] = "Rechazada";
        String msg = t == null ? "Transacción no encontrada." : "Transacción " + r.arg(0) + " rechazada: pagos en línea no disponibles.";
        return new Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>PSE</title></head><body><h1>PSE</h1><p>"
                + msg + "</p></body></html>");
    }

    private static Object banks() {
        // The bank list is fixed: one prompt row with code 0 and three placeholder banks. ePayco's
        // PSE bank query, whose path this answers, returns the banks that actually take part in
        // PSE.
        String[][] b = {{"0", "A continuación seleccione su banco"}, {"1001", "BANCO UNO"}, {"1002", "BANCO DOS"}, {"1003", "BANCO TRES"}};
        List<Object> data = new ArrayList<>();
        for (String[] x : b) data.add(obj("bankCode", x[0], "bankName", x[1]));
        return obj("success", true, "title_response", "Bancos", "text_response", "Bancos disponibles", "last_action",
                "query banks", "enpruebas", 1, "data", data);
    }

    // ---------------------------------------------------------------- clients

    private Map<String, Object> clientRow(Client c) {
        return obj("id_cliente", c.id, "nombre", c.nombre, "apellido", c.apellido, "apodo", c.apodo,
                "direccion", c.direccion, "telefono", c.telefono, "dni", c.dni);
    }

    /** Reads a NewClient body into c after validating it. */
    private void clientFields(Req r, Route rt, Client c) {
        if (r.json == null) throw new Fail("Faltan los datos del cliente.");
        String nombre = r.need("nombre", "nombre"), apellido = r.need("apellido", "apellido");
        String direccion = r.need("direccion", "dirección"), telefono = r.need("telefono", "teléfono");
        String dni = r.f("dni").isEmpty() ? "0" : r.f("dni");
        if (!dni.equals("0") && clientsOf(rt).stream().anyMatch(x -> x != c && x.dni.equals(dni))) {
            throw new Fail("Ya existe un cliente con el documento " + dni + ".");
        }
        c.nombre = nombre;
        c.apellido = apellido;
        c.direccion = direccion;
        c.telefono = telefono;
        c.dni = dni;
        c.apodo = r.f("apodo");
        for (int i = 0; i < 7; i++) c.days[i] = "1".equals(r.f(DAYS[i])) ? "1" : "0";
    }

    private Object clientAdd(Req r) {
        Route rt = mine(r);
        Client c = new Client();
        clientFields(r, rt, c);
        c.id = st.nextId("client");
        c.routeId = rt.id;
        c.registered = st.today();
        st.clients.put(c.id, c);
        return ok("Cliente registrado.");
    }

    private Object clientEdit(Req r) {
        Route rt = mine(r);
        clientFields(r, rt, client(rt, r.arg(0)));
        return ok("Cliente actualizado.");
    }

    private Object clientList(Req r) {
        List<Client> l = clientsOf(mine(r));
        l.sort(Comparator.comparing((Client c) -> ApiServer.lower(c.nombre + " " + c.apellido)).thenComparingLong(c -> Store.num(c.id)));
        return list("clients", map(l, this::clientRow));
    }

    private Object clientDelete(Req r) {
        Route rt = mine(r);
        Client c = client(rt, r.arg(0));
        if (!st.creditsOf(rt.id, k -> k.clientId.equals(c.id) && k.estado != 2).isEmpty()) {
            return fail("El cliente tiene créditos pendientes; no se puede eliminar.");
        }
        c.deleted = true; // its finished credits stay in the history
        return ok("Cliente eliminado.");
    }

    private Object clientPath(Req r) {
        Route rt = mine(r);
        client(rt, r.arg(0)).path = r.need("path", "ubicación");
        return ok("Ubicación actualizada.");
    }

    private Object payDays(Req r) {
        Client c = client(mine(r), r.arg(0));
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < 7; i++) o.put(DAYS[i], c.days[i]);
        return list("payday", List.of(o));
    }

    private void sums(Map<String, Object> o, String prefix, List<Credit> l, boolean owed) {
        o.put(prefix, n(l.size()));
        o.put(prefix + "Prestado", fmt(sum(l, k -> k.monto)));
        o.put(prefix + "Interes", fmt(sum(l, Store::interest)));
        o.put(prefix + "Neto", fmt(sum(l, st::total)));
        if (owed) {
            o.put(prefix + "Abonado", fmt(sum(l, st::paid)));
            o.put(prefix + "Adeuda", fmt(sum(l, st::balance)));
        }
    }

    private Object profile(Req r) {
        Route rt = mine(r);
        Client c = client(rt, r.arg(0));
        Map<String, Object> o = obj("dni", c.dni, "nombre", c.nombre, "apellido", c.apellido, "apodo", c.apodo,
                "direccion", c.direccion, "telefono", c.telefono, "registro", DAY.format(c.registered), "path", c.path);
        for (int e = 2; e >= 0; e--) {
            int estado = e;
            sums(o, new String[]{"creditoInactivo", "creditoActivo", "creditoFin"}[e],
                    st.creditsOf(rt.id, k -> k.clientId.equals(c.id) && k.estado == estado), e != 2);
        }
        for (int i = 0; i < 7; i++) o.put(DAYS_SHORT[i], c.days[i]);
        return list("profile", List.of(o));
    }

    // ---------------------------------------------------------------- credits

    private Map<String, Object> creditDay(Credit k) {
        Client c = clientOf(k);
        Payment ini = st.initialOf(k);
        return obj("id_credito", k.id, "id_abono", ini == null ? "0" : ini.id, "nombre", c.nombre, "apellido", c.apellido,
                "apodo", c.apodo, "monto", fmt(k.monto), "tiempo", n(k.tiempo), "porcentaje", fmt(k.porcentaje),
                "abono_inicial", ini == null ? "0" : fmt(ini.monto), "fecha_credito", DAY.format(k.fecha),
                "fecha_credito_dia", DAY.format(k.registered), "modalidad", k.modalidad);
    }

    private Map<String, Object> creditState(Credit k) {
        Client c = clientOf(k);
        double paid = st.paid(k), total = st.total(k);
        return obj("id_credito", k.id, "nombre", c.nombre, "apellido", c.apellido, "apodo", c.apodo,
                "direccion", c.direccion, "telefono", c.telefono, "estado", k.estado, "monto", fmt(k.monto),
                "monto_neto", fmt(total), "tiempo", n(k.tiempo), "porcentaje", fmt(k.porcentaje), "cuota", fmt(Store.cuota(k)),
                "abonado", fmt(paid), "saldo_pendiente", fmt(total - paid), "fecha_credito", DAY.format(k.fecha),
                "fecha_final", DAY.format(st.dueDate(k, k.tiempo)), "modalidad", k.modalidad);
    }

    /** Order number for a new credit: the client's last credit keeps its place, else the end of the route. */
    private int suggestedOrder(Route rt, Client c) {
        List<Credit> mineList = st.creditsOf(rt.id, k -> k.clientId.equals(c.id));
        if (!mineList.isEmpty()) return mineList.get(mineList.size() - 1).orden;
        return st.creditsOf(rt.id, k -> true).stream().mapToInt(k -> k.orden).max().orElse(0) + 1;
    }

    private Object creditLast(Req r) {
        Route rt = mine(r);
        Client c = client(rt, r.arg(0));
        List<Credit> cs = st.creditsOf(rt.id, k -> k.clientId.equals(c.id));
        List<Credit> open = cs.stream().filter(k -> k.estado != 2).collect(Collectors.toList());
        Credit last = cs.isEmpty() ? null : cs.get(cs.size() - 1);
        Map<String, Object> o = obj("saldoPendiente", fmt(sum(open, st::balance)), "montoAbonado", fmt(sum(open, st::paid)),
                "montoTotalPagar", fmt(sum(open, st::total)), "montoPrestado", fmt(sum(open, k -> k.monto)),
                "creditosActivos", n(open.size()), "porcentajeUltimoCredito", last == null ? "0" : fmt(last.porcentaje),
                "tiempoUltimoCredito", last == null ? 0 : last.tiempo, "montoUltimoCredito", last == null ? "0" : fmt(last.monto),
                "numeroOrden", n(suggestedOrder(rt, c)), "modalidad", last == null ? 0 : last.modalidad);
        return list("credits", List.of(o));
    }

    /** Reads the credit terms into k; returns the initial payment (0..capital+interest). */
    private static double terms(Req r, Credit k, String initialField) {
        double monto = positive(r.need("monto", "monto"), "monto");
        int tiempo = integer(r.need("tiempo", "tiempo"), "tiempo");
        if (tiempo <= 0) throw new Fail("El número de cuotas debe ser mayor que cero.");
        double pct = amount(r.need("porcentaje", "porcentaje"), "porcentaje");
        if (pct < 0) throw new Fail("El porcentaje no puede ser negativo.");
        LocalDate fecha = date(r.need("fecha", "fecha"));
        int mod = integer(r.need("modalidad", "modalidad"), "modalidad");
        if (mod < 0 || mod > 3) throw new Fail("La modalidad no es válida.");
        String a = r.f(initialField);
        double initial = a.isEmpty() ? 0 : amount(a, "abono inicial");
        k.monto = monto;
        k.tiempo = tiempo;
        k.porcentaje = pct;
        k.fecha = fecha;
        k.modalidad = mod;
        if (initial < 0) throw new Fail("El abono inicial no puede ser negativo.");
        if (initial > Store.base(k) + EPS) throw new Fail("El abono inicial supera el total a pagar.");
        return initial;
    }

    private Payment addPayment(Credit k, double monto, int entrada, LocalDateTime at) {
        Payment p = new Payment();
        p.id = st.nextId("payment");
        p.creditId = k.id;
        p.routeId = k.routeId;
        p.entrada = entrada;
        p.monto = monto;
        p.at = at;
        st.payments.put(p.id, p);
        return p;
    }

    private Object creditAdd(Req r) {
        Route rt = mine(r);
        Client c = client(rt, r.arg(0));
        Credit k = new Credit();
        double initial = terms(r, k, "abono_inicial");
        String order = r.f("numero_orden");
        k.orden = order.matches("\\d{1,6}") ? Integer.parseInt(order) : suggestedOrder(rt, c);
        k.id = st.nextId("credit");
        k.routeId = rt.id;
        k.clientId = c.id;
        k.registered = st.now();
        st.credits.put(k.id, k);
        if (initial > 0) addPayment(k, initial, 0, k.fecha.atStartOfDay());
        st.settle(k);
        return ok("Crédito registrado.");
    }

    private Object creditEdit(Req r) {
        Route rt = mine(r);
        Credit k = credit(rt, r.arg(0));
        Credit t = new Credit();
        double initial = terms(r, t, "abono");
        Payment ini = st.initialOf(k);
        String idAbono = r.f("id_abono");
        if (!idAbono.isEmpty() && !idAbono.equals("0") && (ini == null || !ini.id.equals(idAbono))) {
            return fail("El abono inicial indicado no pertenece al crédito.");
        }
        double others = st.paid(k) - (ini == null ? 0 : ini.monto);
        if (others + initial > Store.base(t) + st.finesTotal(k) + EPS) return fail("Lo abonado supera el nuevo total del crédito.");
        k.monto = t.monto;
        k.tiempo = t.tiempo;
        k.porcentaje = t.porcentaje;
        k.fecha = t.fecha;
        k.modalidad = t.modalidad;
        if (initial <= 0) {
            if (ini != null) st.payments.remove(ini.id);
        } else if (ini == null) {
            addPayment(k, initial, 0, k.fecha.atStartOfDay());
        } else {
            ini.monto = initial;
            ini.at = k.fecha.atStartOfDay();
        }
        st.settle(k);
        return ok("Crédito actualizado.");
    }

    private Object creditDelete(Req r) {
        Credit k = credit(mine(r), r.arg(0));
        if (st.paymentsOf(k).stream().anyMatch(p -> p.entrada > 0)) {
            return fail("El crédito tiene abonos registrados; no se puede borrar.");
        }
        st.payments.values().removeIf(p -> p.creditId.equals(k.id));
        st.fines.values().removeIf(f -> f.creditId.equals(k.id));
        st.credits.remove(k.id);
        return ok("Crédito eliminado.");
    }

    private Object creditsOn(Req r, LocalDate d) {
        return list("credits", map(st.creditsOf(mine(r).id, k -> k.fecha.equals(d)), this::creditDay));
    }

    private Object creditStates(Req r) {
        return list("creditStatus", map(st.creditsOf(mine(r).id, k -> k.estado != 2), this::creditState));
    }

    private Object creditState(Req r) {
        Credit k = credit(mine(r), r.arg(0));
        int e = integer(r.need("estado", "estado"), "estado");
        if (e != 0 && e != 1) return fail("El estado debe ser 0 (inactivo) o 1 (activo).");
        if (k.estado == 2) return fail("El crédito ya está finalizado.");
        k.estado = e;
        return ok(e == 1 ? "Crédito activado." : "Crédito desactivado.");
    }

    private Object finished(Req r, LocalDate d) {
        List<Credit> l = st.creditsOf(mine(r).id, k -> k.estado == 2 && (d == null || d.equals(k.finished)));
        l.sort(Comparator.comparing((Credit k) -> k.finished).reversed().thenComparing(k -> -Store.num(k.id)));
        return list("creditsFinal", map(l, k -> {
            Client c = clientOf(k);
            return obj("id_credito", k.id, "monto", fmt(k.monto), "tiempo", n(k.tiempo), "porcentaje", fmt(k.porcentaje),
                    "interes", fmt(Store.interest(k)), "monto_neto", fmt(st.total(k)), "cuota", fmt(Store.cuota(k)),
                    "fechaCredito", DAY.format(k.fecha), "nombre", c.nombre, "apellido", c.apellido, "apodo", c.apodo,
                    "modalidad", k.modalidad);
        }));
    }

    private Object creditHistory(Req r, int limit) {
        Route rt = mine(r);
        Client c = client(rt, r.arg(0));
        List<Credit> l = st.creditsOf(rt.id, k -> k.clientId.equals(c.id));
        l.sort(Comparator.comparingLong((Credit k) -> Store.num(k.id)).reversed());
        return list("creditHistories", map(l.subList(0, Math.min(limit, l.size())), k -> {
            double paid = st.paid(k), total = st.total(k);
            return obj("saldoPendiente", fmt(total - paid), "abonado", fmt(paid), "montoNeto", fmt(total),
                    "porcentaje", fmt(k.porcentaje), "tiempo", n(k.tiempo), "monto", fmt(k.monto), "estado", n(k.estado),
                    "fechaCredito", DAY.format(k.fecha), "idCredito", k.id, "modalidad", k.modalidad);
        }));
    }

    private List<Credit> active(Route rt) {
        List<Credit> l = st.creditsOf(rt.id, k -> k.estado == 1);
        l.sort(Comparator.comparingInt((Credit k) -> k.orden).thenComparingLong(k -> Store.num(k.id)));
        return l;
    }

    private Object orderEdit(Req r) {
        Credit k = credit(mine(r), r.arg(0));
        int pos = integer(r.need("numero", "número"), "número");
        if (pos < 0) return fail("El número de orden no puede ser negativo.");
        k.orden = pos;
        return ok("Orden actualizado.");
    }

    private Object orderList(Req r) {
        return list("routes", map(active(mine(r)), k -> {
            Client c = clientOf(k);
            return obj("id_credito", k.id, "nombre", c.nombre, "apellido", c.apellido, "apodo", c.apodo,
                    "fecha_credito", DAY.format(k.fecha), "monto", fmt(k.monto), "adeuda", fmt(st.balance(k)),
                    "cuota", fmt(Store.cuota(k)));
        }));
    }

    // ---------------------------------------------------------------- payments

    /** Credits to collect: active ones, in route order, with their arrears as of today. */
    private Object toCollect(Req r) {
        LocalDate t = st.today();
        return list("listpay", map(active(mine(r)), k -> {
            Client c = clientOf(k);
            List<Payment> ps = st.paymentsOf(k);
            double paid = sum(ps, p -> p.monto), total = st.total(k);
            return obj("id_credito", k.id, "nombre", c.nombre, "apellido", c.apellido, "apodo", c.apodo,
                    "direccion", c.direccion, "monto", fmt(k.monto), "monto_neto", fmt(total), "tiempo", n(k.tiempo),
                    "cuota", fmt(Store.cuota(k)), "abonado", fmt(paid), "saldo", fmt(total - paid),
                    "cuota_actual", n(st.due(k, t)), "atrasos", n(st.atrasos(k, t, paid)), "lleva", n(Store.lleva(k, paid)),
                    "con", fmt(Store.con(k, paid)), "fecha_credito", DAY.format(k.fecha),
                    "fecha_final", DAY.format(st.dueDate(k, k.tiempo)),
                    "fecha_ultimo_pago", ps.isEmpty() ? "" : DAY.format(ps.get(ps.size() - 1).at), "modalidad", k.modalidad);
        }));
    }

    private Object payAdd(Req r) {
        Credit k = credit(mine(r), r.need("id_credito", "crédito"));
        double m = positive(r.need("monto", "abono"), "abono");
        if (k.estado == 2) return fail("El crédito ya está pagado.");
        double bal = st.balance(k);
        if (m > bal + EPS) return fail("El abono supera el saldo pendiente (" + fmt(bal) + ").");
        int next = st.paymentsOf(k).stream().mapToInt(p -> p.entrada).max().orElse(0) + 1;
        Payment p = addPayment(k, m, next, st.now());
        st.settle(k);
        return obj("status", true, "message", k.estado == 2 ? "Abono registrado, crédito finalizado." : "Abono registrado.", "id", p.id);
    }

    private Object payDay(Req r) {
        List<Payment> l = paymentsOf(mine(r), p -> p.at.toLocalDate().equals(st.today()));
        Collections.reverse(l);
        return list("dayPayments", map(l, p -> {
            Credit k = st.credits.get(p.creditId);
            Client c = clientOf(k);
            return obj("id_abono", p.id, "nombre", c.nombre, "apellido", c.apellido, "apodo", c.apodo,
                    "monto_credito", fmt(k.monto), "cuota", fmt(Store.cuota(k)), "abonado", fmt(p.monto),
                    "monto", fmt(st.balance(k)), "id_entrada", n(p.entrada), "fechaRegistro", DAY.format(p.at),
                    "horaRegistro", HOUR.format(p.at), "modalidad", k.modalidad);
        }));
    }

    private Object payDelete(Req r) {
        Payment p = payment(mine(r), r.arg(0));
        if (p.entrada == 0) return fail("El abono inicial no se puede eliminar; edítelo desde el crédito.");
        st.payments.remove(p.id);
        st.settle(st.credits.get(p.creditId));
        return ok("Abono eliminado.");
    }

    private Object payEdit(Req r) {
        Payment p = payment(mine(r), r.arg(0));
        Credit k = st.credits.get(p.creditId);
        double m = amount(r.need("monto", "abono"), "abono");
        if (m < 0 || (m == 0 && p.entrada != 0)) return fail("El abono debe ser mayor que cero.");
        double bal = st.balance(k) + p.monto;
        if (m > bal + EPS) return fail("El abono supera el saldo pendiente (" + fmt(bal) + ").");
        if (m == 0) st.payments.remove(p.id);
        else p.monto = m;
        st.settle(k);
        return ok("Abono actualizado.");
    }

    /** Balance left after each payment of the credit, with the fines registered by then, by payment id. */
    private Map<String, Double> after(Credit k) {
        Map<String, Double> m = new HashMap<>();
        double paid = 0;
        for (Payment p : st.paymentsOf(k)) m.put(p.id, st.totalAt(k, p.at) - (paid += p.monto));
        return m;
    }

    private Object payOnDate(Req r) {
        LocalDate d = date(r.arg(0));
        return list("paymentHistories", map(paymentsOf(mine(r), p -> p.at.toLocalDate().equals(d)), p -> {
            Credit k = st.credits.get(p.creditId);
            Client c = clientOf(k);
            return obj("saldoPendiente", fmt(after(k).get(p.id)), "abonado", fmt(p.monto), "cuota", fmt(Store.cuota(k)),
                    "totalPagar", fmt(st.totalAt(k, p.at)), "prestado", fmt(k.monto), "apellido", c.apellido, "nombre", c.nombre,
                    "idAbono", p.id, "modalidad", k.modalidad);
        }));
    }

    private Object payOfCredit(Req r) {
        Credit k = credit(mine(r), r.arg(0));
        Map<String, Double> left = after(k);
        List<Payment> l = st.paymentsOf(k);
        Collections.reverse(l); // newest first: only the first row may be deleted
        return list("payHistories", map(l, p -> obj("id_abono", p.id, "id_entrada", n(p.entrada),
                "abonado", fmt(p.monto), "fecha_abono", DAY.format(p.at), "monto", fmt(left.get(p.id)))));
    }

    private Object ticket(Req r) {
        Payment p = payment(mine(r), r.arg(0));
        Credit k = st.credits.get(p.creditId);
        Client c = clientOf(k);
        double before = 0;
        for (Payment x : st.paymentsOf(k)) {
            if (x == p) break;
            before += x.monto;
        }
        double upto = before + p.monto, total = st.totalAt(k, p.at);
        Map<String, Object> t = obj("apellido", c.apellido, "atrasos", n(st.atrasos(k, p.at.toLocalDate(), upto)),
                "con", fmt(Store.con(k, upto)), "cuota", fmt(Store.cuota(k)), "fechaCredito", DAY.format(k.fecha),
                "fechaFinal", DAY.format(st.dueDate(k, k.tiempo)), "fechaRegistro", STAMP.format(p.at),
                "impreso", STAMP.format(st.now()), "lleva", n(Store.lleva(k, upto)), "modalidad", k.modalidad,
                "nombre", c.nombre, "prestado", fmt(k.monto), "saldoAnterior", fmt(total - before),
                "saldoPendiente", fmt(total - upto), "tiempo", n(k.tiempo), "totalAbonado", fmt(upto),
                "montoAbonado", fmt(p.monto), "totalPagar", fmt(total));
        return obj("status", true, "message", "Recibo del abono " + p.id + ".", "ticket", t);
    }

    /** The collector's balance of day d (models/Collector). */
    private Map<String, Object> cuadre(Route rt, LocalDate d) {
        List<Entry> ef = entries(st.cash, rt, x -> x.equals(d)), ga = entries(st.expenses, rt, x -> x.equals(d));
        List<Payment> ab = paymentsOf(rt, p -> p.at.toLocalDate().equals(d));
        List<Credit> cr = st.creditsOf(rt.id, k -> k.fecha.equals(d));
        double day = sum(ef, e -> e.monto) + sum(ab, p -> p.monto) - sum(cr, k -> k.monto) - sum(ga, e -> e.monto);
        double before = sum(entries(st.cash, rt, x -> x.isBefore(d)), e -> e.monto)
                + sum(paymentsOf(rt, p -> p.at.toLocalDate().isBefore(d)), p -> p.monto)
                - sum(st.creditsOf(rt.id, k -> k.fecha.isBefore(d)), k -> k.monto)
                - sum(entries(st.expenses, rt, x -> x.isBefore(d)), e -> e.monto);
        double toCollect = 0;
        for (Credit k : st.creditsOf(rt.id, k -> k.fecha.isBefore(d) && (k.estado == 1 || k.estado == 2 && !k.finished.isBefore(d)))) {
            double owed = st.total(k) - sum(st.paymentsOf(k), p -> p.at.toLocalDate().isBefore(d) ? p.monto : 0);
            boolean falls = st.due(k, d) > st.due(k, d.minusDays(1));
            boolean overdue = d.isAfter(st.dueDate(k, k.tiempo)) && st.payDay(k, d);
            if (owed > EPS && (falls || overdue)) toCollect += Math.min(Store.cuota(k), owed);
        }
        return obj("totalHoy", fmt(before + day), "anteriorCaja", fmt(before),
                "creditosActivos", n(st.creditsOf(rt.id, k -> k.estado == 1).size()), "totalDia", fmt(day),
                "montoEfectivo", fmt(sum(ef, e -> e.monto)), "montoGastos", fmt(sum(ga, e -> e.monto)),
                "cantidadGastos", n(ga.size()), "montoCreditos", fmt(sum(cr, k -> k.monto)), "creditosRealizados", n(cr.size()),
                "creditosFinalizados", n(st.creditsOf(rt.id, k -> k.estado == 2 && d.equals(k.finished)).size()),
                "montoAbonos", fmt(sum(ab, p -> p.monto)), "cobroRuta", fmt(toCollect), "nombreRuta", rt.name,
                "abonosDia", n(ab.size()));
    }

    // ---------------------------------------------------------------- fines

    private Object fineAdd(Req r) {
        Credit k = credit(mine(r), r.need("id_credito", "crédito"));
        double m = positive(r.need("monto", "multa"), "multa");
        if (k.estado == 2) return fail("El crédito ya está finalizado.");
        Fine f = new Fine();
        f.id = st.nextId("fine");
        f.creditId = k.id;
        f.routeId = k.routeId;
        f.monto = m;
        f.at = st.now();
        st.fines.put(f.id, f);
        return obj("status", true, "message", "Multa registrada.", "id", f.id);
    }

    private Object fines(Req r, LocalDate d) {
        List<Fine> l = Store.where(st.fines, f -> f.routeId.equals(mine(r).id) && f.at.toLocalDate().equals(d));
        l.sort(Comparator.comparingLong(f -> Store.num(f.id)));
        return list("dayMultas", map(l, f -> {
            Credit k = st.credits.get(f.creditId);
            Client c = clientOf(k);
            double paid = st.paid(k), total = st.total(k);
            return obj("id_multa", f.id, "id_credito", k.id, "monto_multa", fmt(f.monto), "nombre", c.nombre,
                    "apellido", c.apellido, "apodo", c.apodo, "monto_credito", fmt(k.monto), "cuota", fmt(Store.cuota(k)),
                    "fechaRegistro", DAY.format(f.at), "modalidad", k.modalidad, "tiempo", n(k.tiempo),
                    "monto_neto", fmt(total), "abonado", fmt(paid), "saldoPendiente", fmt(total - paid));
        }));
    }

    private Object fineEdit(Req r) {
        Route rt = mine(r);
        Fine f = st.fines.get(r.need("id_multa", "multa"));
        if (f == null || !f.routeId.equals(rt.id)) return fail("La multa no existe.");
        String idc = r.f("id_credito");
        if (!idc.isEmpty() && !idc.equals(f.creditId)) return fail("La multa no pertenece al crédito indicado.");
        Credit k = st.credits.get(f.creditId);
        double m = positive(r.need("monto", "multa"), "multa");
        double bal = st.balance(k);
        if (m > bal + EPS) return fail("La multa no puede superar el saldo pendiente (" + fmt(bal) + ").");
        if (bal - f.monto + m < -EPS) return fail("Lo abonado supera el total del crédito con esa multa.");
        f.monto = m;
        st.settle(k);
        return ok("Multa actualizada.");
    }

    // ---------------------------------------------------------------- expenses and cash entries

    private Entry newEntry(Map<String, Entry> m, String kind, Route rt, String concept, double monto) {
        Entry e = new Entry();
        e.id = st.nextId(kind);
        e.routeId = rt.id;
        e.concept = concept;
        e.monto = monto;
        e.at = st.now();
        m.put(e.id, e);
        return e;
    }

    private Object expenseAdd(Req r) {
        String concept = r.need("concepto", "concepto");
        newEntry(st.expenses, "expense", mine(r), concept, positive(r.need("monto", "monto"), "monto"));
        return ok("Gasto registrado.");
    }

    private Object expenses(Req r, LocalDate d) {
        return list("expenses", map(entries(st.expenses, mine(r), d::equals),
                e -> obj("id_gasto", e.id, "monto", fmt(e.monto), "concepto", e.concept)));
    }

    private Object expenseHistory(Req r) {
        List<Entry> l = entries(st.expenses, mine(r), d -> true);
        Collections.reverse(l);
        return list("expenses", map(l, e -> obj("concepto", e.concept, "fecha", DAY.format(e.at), "monto", fmt(e.monto))));
    }

    private Object expenseEdit(Req r) {
        Entry e = entry(st.expenses, mine(r), r.arg(0), "El gasto");
        double m = positive(r.need("monto", "monto"), "monto");
        e.concept = r.need("concepto", "concepto");
        e.monto = m;
        return ok("Gasto actualizado.");
    }

    private Object expenseDelete(Req r) {
        st.expenses.remove(entry(st.expenses, mine(r), r.arg(0), "El gasto").id);
        return ok("Gasto eliminado.");
    }

    private Object cashList(Route rt, boolean today) {
        List<Entry> l = entries(st.cash, rt, d -> !today || d.equals(st.today()));
        if (today) return list("efecties", map(l, e -> obj("id_efectivo", e.id, "monto", fmt(e.monto), "concept", e.concept)));
        Collections.reverse(l);
        return list("cashHistories", map(l, e -> obj("id_efectivo", e.id, "monto", fmt(e.monto),
                "fecha", DAY.format(e.at), "concept", e.concept)));
    }

    /** Cash entries may be negative (withdrawals) but not zero. */
    private static double cashAmount(Req r) {
        double m = amount(r.need("monto", "monto"), "monto");
        if (m == 0) throw new Fail("El monto no puede ser cero.");
        return m;
    }

    private Object cashAdd(Req r) {
        Route rt = routeField(r, "routeId");
        newEntry(st.cash, "cash", rt, r.f("concept"), cashAmount(r));
        return ok("Efectivo registrado.");
    }

    private Object cashEdit(Req r) {
        Entry e = entry(st.cash, routeField(r, "routeId"), r.arg(0), "La entrada de efectivo");
        e.monto = cashAmount(r);
        e.concept = r.f("concept");
        return ok("Efectivo actualizado.");
    }

    private Object cashDelete(Req r) {
        st.cash.remove(entry(st.cash, route(r, r.arg(1)), r.arg(0), "La entrada de efectivo").id);
        return ok("Efectivo eliminado.");
    }
}

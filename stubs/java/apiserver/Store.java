// Stand-in for the app's REST server, for runs and tests: in-memory state and loan arithmetic used by ApiServer.
package apiserver;

import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Everything the server knows, kept in maps keyed by id (ids are decimal strings from per-kind
 * counters, never reused). Amounts are doubles; what a credit owes is always computed, never stored.
 * Access is serialised by ApiServer (it synchronises on this object).
 */
public final class Store {
    public static final String OWNER = "owner@mail.example";
    public static final String TESTER = "tester@mail.example";
    public static final int GRACE_DAYS = 5;
    /** Permission keys of models/PermissionResponse, all "1" for a new route. */
    public static final String[] PERMS = {"client", "credit", "payment", "expenses", "enterExpense",
            "historyExpense", "collector", "location", "state"};

    public static final class Admin {
        public String id, name, lastName, phone, email, state = "1";
        public int quota = 1, theme;
        public LocalDate registered;
    }

    public static final class Route {
        public String id, user, key, name, city, department, phone, collector, adminId;
        public LocalDate payUntil, created;
        public int theme;
        public final Map<String, String> perms = new LinkedHashMap<>();
    }

    public static final class Client {
        public String id, routeId, nombre, apellido, apodo, direccion, telefono, dni, path = "";
        /** lunes..domingo, "1" = collection day. */
        public final String[] days = {"0", "0", "0", "0", "0", "0", "0"};
        public LocalDate registered;
        public boolean deleted;
    }

    /** estado: 0 inactive, 1 active, 2 finished. modalidad: 0 daily, 1 weekly, 2 fortnightly, 3 monthly. */
    public static final class Credit {
        public String id, routeId, clientId;
        public double monto, porcentaje;
        public int tiempo, modalidad, orden, estado = 1;
        public LocalDate fecha, finished;
        public LocalDateTime registered;
    }

    /** entrada 0 marks the initial payment of a credit; later payments count 1, 2, ... */
    public static final class Payment {
        public String id, creditId, routeId;
        public int entrada;
        public double monto;
        public LocalDateTime at;
    }

    public static final class Fine {
        public String id, creditId, routeId;
        public double monto;
        public LocalDateTime at;
    }

    /** An expense (gasto) or a cash entry (efectivo). */
    public static final class Entry {
        public String id, routeId, concept;
        public double monto;
        public LocalDateTime at;
    }

    public static final class Session {
        public final boolean admin;
        public final String ownerId; // admin id or route id

        Session(boolean admin, String ownerId) {
            this.admin = admin;
            this.ownerId = ownerId;
        }
    }

    public Clock clock = Clock.systemDefaultZone();
    public final Map<String, Admin> admins = new LinkedHashMap<>();
    public final Map<String, Route> routes = new LinkedHashMap<>();
    public final Map<String, Client> clients = new LinkedHashMap<>();
    public final Map<String, Credit> credits = new LinkedHashMap<>();
    public final Map<String, Payment> payments = new LinkedHashMap<>();
    public final Map<String, Fine> fines = new LinkedHashMap<>();
    public final Map<String, Entry> expenses = new LinkedHashMap<>();
    public final Map<String, Entry> cash = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    /** PSE transaction id -> {route id, state}. Never approved. */
    public final Map<String, String[]> pse = new LinkedHashMap<>();
    private final Map<String, Long> seq = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public LocalDate today() {
        return LocalDate.now(clock);
    }

    public LocalDateTime now() {
        return LocalDateTime.now(clock).withNano(0);
    }

    public String nextId(String kind) {
        return String.valueOf(seq.merge(kind, 1L, Long::sum));
    }

    public String newSession(boolean admin, String ownerId) {
        StringBuilder sb = new StringBuilder(admin ? "adm_" : "rut_");
        for (int i = 0; i < 32; i++) sb.append(Character.forDigit(random.nextInt(16), 16));
        sessions.put(sb.toString(), new Session(admin, ownerId));
        return sb.toString();
    }

    public Admin adminByEmail(String email) {
        for (Admin a : admins.values()) if (a.email.equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    public static boolean isEmail(Admin a, String email) {
        return a != null && a.email.toLowerCase(Locale.ROOT).equals(email);
    }

    /** Paid-until plus grace not yet passed. A route never paid is not active. */
    public boolean accountActive(Route r) {
        return r.payUntil != null && !today().isAfter(r.payUntil.plusDays(GRACE_DAYS));
    }

    public static <T> List<T> where(Map<String, T> m, Predicate<T> p) {
        return m.values().stream().filter(p).collect(Collectors.toList());
    }

    public static long num(String id) {
        try {
            return Long.parseLong(id);
        } catch (RuntimeException e) {
            return Long.MAX_VALUE;
        }
    }

    // ---------------------------------------------------------------- credit arithmetic

    /** Payments of a credit in the order they were made (time, then id). */
    public List<Payment> paymentsOf(Credit c) {
        List<Payment> l = where(payments, p -> p.creditId.equals(c.id));
        l.sort(Comparator.comparing((Payment p) -> p.at).thenComparingLong(p -> num(p.id)));
        return l;
    }

    public List<Fine> finesOf(Credit c) {
        return where(fines, f -> f.creditId.equals(c.id));
    }

    public Payment initialOf(Credit c) {
        for (Payment p : payments.values()) if (p.creditId.equals(c.id) && p.entrada == 0) return p;
        return null;
    }

    public static double base(Credit c) {
        return c.monto * (1 + c.porcentaje / 100);
    }

    public static double interest(Credit c) {
        return c.monto * c.porcentaje / 100;
    }

    public double finesTotal(Credit c) {
        return finesOf(c).stream().mapToDouble(f -> f.monto).sum();
    }

    /** What the client has to pay: capital plus interest plus fines. */
    public double total(Credit c) {
        return base(c) + finesTotal(c);
    }

    /** What the client had to pay at time t: fines registered after t do not count yet. */
    public double totalAt(Credit c, LocalDateTime t) {
        return base(c) + finesOf(c).stream().filter(f -> !f.at.isAfter(t)).mapToDouble(f -> f.monto).sum();
    }

    public double paid(Credit c) {
        return paymentsOf(c).stream().mapToDouble(p -> p.monto).sum();
    }

    public double balance(Credit c) {
        return total(c) - paid(c);
    }

    /** Instalment value: capital plus interest over the number of instalments (fines are apart). */
    public static double cuota(Credit c) {
        return base(c) / c.tiempo;
    }

    /** Whole instalments covered by the amount paid. */
    public static int lleva(Credit c, double paid) {
        double q = cuota(c);
        return q <= 0 ? c.tiempo : (int) Math.min(c.tiempo, Math.floor(paid / q + 1e-6));
    }

    /** Amount paid beyond the whole instalments. */
    public static double con(Credit c, double paid) {
        return paid - lleva(c, paid) * cuota(c);
    }

    /** Collection day of the client; a client without marked days is collected every day. */
    public boolean payDay(Credit c, LocalDate d) {
        Client cl = clients.get(c.clientId);
        if (cl == null) return true;
        boolean any = false;
        for (String s : cl.days) any |= "1".equals(s);
        return !any || "1".equals(cl.days[d.getDayOfWeek().getValue() - 1]);
    }

    /** Instalments fallen due from the credit date up to d (inclusive), not capped. */
    public int due(Credit c, LocalDate d) {
        if (!d.isAfter(c.fecha)) return 0;
        long days = ChronoUnit.DAYS.between(c.fecha, d);
        switch (c.modalidad) {
            case 1: return (int) (days / 7);
            case 2: return (int) (days / 15);
            case 3: return (int) ChronoUnit.MONTHS.between(c.fecha, d);
            default:
                int n = 0;
                for (LocalDate x = c.fecha.plusDays(1); !x.isAfter(d); x = x.plusDays(1)) if (payDay(c, x)) n++;
                return n;
        }
    }

    /** Date on which instalment n falls. */
    public LocalDate dueDate(Credit c, int n) {
        switch (c.modalidad) {
            case 1: return c.fecha.plusWeeks(n);
            case 2: return c.fecha.plusDays(15L * n);
            case 3: return c.fecha.plusMonths(n);
            default:
                LocalDate x = c.fecha;
                for (int k = 0; k < n; ) {
                    x = x.plusDays(1);
                    if (payDay(c, x)) k++;
                }
                return x;
        }
    }

    /** Instalments behind (negative: ahead) on day d for the amount paid. */
    public int atrasos(Credit c, LocalDate d, double paid) {
        return Math.min(due(c, d), c.tiempo) - lleva(c, paid);
    }

    /** Finishes a credit whose balance reached zero, and reopens a finished one that owes again. */
    public void settle(Credit c) {
        double b = balance(c);
        if (b <= 0.004 && c.estado != 2) {
            c.estado = 2;
            c.finished = today();
        } else if (b > 0.004 && c.estado == 2) {
            c.estado = 1;
            c.finished = null;
        }
    }

    /** Removes a route with everything recorded under it, and its sessions. */
    public void deleteRoute(String routeId) {
        routes.remove(routeId);
        for (Map<String, ?> m : List.of(clients, credits, payments, fines, expenses, cash)) {
            m.values().removeIf(o -> routeId.equals(routeIdOf(o)));
        }
        sessions.values().removeIf(s -> !s.admin && s.ownerId.equals(routeId));
        pse.values().removeIf(t -> t[0].equals(routeId));
    }

    private static String routeIdOf(Object o) {
        if (o instanceof Client) return ((Client) o).routeId;
        if (o instanceof Credit) return ((Credit) o).routeId;
        if (o instanceof Payment) return ((Payment) o).routeId;
        if (o instanceof Fine) return ((Fine) o).routeId;
        return ((Entry) o).routeId;
    }

    public List<Credit> creditsOf(String routeId, Predicate<Credit> p) {
        List<Credit> l = new ArrayList<>(where(credits, c -> c.routeId.equals(routeId) && p.test(c)));
        l.sort(Comparator.comparingLong(c -> num(c.id)));
        return l;
    }
}

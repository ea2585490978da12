/*
 * Keeps the app's persistent settings and session data in a set of named SecurePreferences stores:
 * theme and biometric flags, server address, tokens, admin and collector credentials, route
 * details and credit permissions. Every method opens its store by name with the same
 * SecurityConfig. It then either puts values through an editor and applies them, or reads one key
 * with a fixed fallback. A value is located by store name plus key, so the same key, such as
 * password or route_name, holds different data in different stores. Multi-value setters skip null
 * arguments, and the clear methods empty whole stores.
 */
package com.elnono.system;

import android.content.Context;
import android.widget.Toast;

import com.github.hussainderry.securepreferences.SecurePreferences;
import com.github.hussainderry.securepreferences.model.SecurityConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {

    /**
     * Context passed to every getInstance call and to the Toast shown when building a JSON result
     * fails.
     */
    private final Context context;
    /**
     * Secret handed to SecurityConfig.Builder below; every store this class opens uses the config
     * built from it.
     */
    private String password = "YOUR_PREFERENCES_PASSWORD";
    /**
     * Field initialisers run in declaration order, so password is already assigned when this
     * config is built once per SessionManager.
     */
    private SecurityConfig minimumConfig = new SecurityConfig.Builder(password).build();
    /**
     * Reassigned at the start of every method that uses it, so it only reflects the store the
     * latest call opened and carries no state between calls.
     */
    private SecurePreferences preferences;
    /**
     * Setters fetch a fresh editor from the just-opened store before putting values, so no pending
     * edits leak from one call into another.
     */
    private SecurePreferences.Editor objEditor;

    public SessionManager(Context context) {
        this.context = context;
    }


    //===================== PRIMERA INSTANCIA APLICACION ===========================
    public void setClean(Boolean data) {
        preferences = SecurePreferences.getInstance(context, "clean", minimumConfig);
        objEditor = preferences.edit();
        objEditor.putBoolean("clean", data);
        objEditor.apply();
    }

    public Boolean getClean() {
        preferences = SecurePreferences.getInstance(context, "clean", minimumConfig);
        // Falls back to true when nothing was stored, so a fresh install reports clean until
        // setClean(false) has been applied.
        return preferences.getBoolean("clean", true);
    }


    //=====================  VARIABLES DE CONFIGURACION ===========================
    public void setRouteTheme(int data) {
        // The theme store holds four keys (route_theme, route_mode, admin_mode, admin_theme), so
        // clearAll resets all of them together when it clears this store.
        preferences = SecurePreferences.getInstance(context, "theme", minimumConfig);
        objEditor = preferences.edit();
        objEditor.putInt("route_theme", data);
        objEditor.apply();
    }

    public Integer getRouteTheme() {
        preferences = SecurePreferences.getInstance(context, "theme", minimumConfig);
        // Returns 24 when no route theme was saved; getAdminTheme uses the same fallback, so both
        // start out with the same theme value.
        return preferences.getInt("route_theme", 24);
    }

    public void setRouteMode(Boolean data) {
        preferences = SecurePreferences.getInstance(context, "theme", minimumConfig);
        objEditor = preferences.edit();
        objEditor.putBoolean("route_mode", data);
        objEditor.apply();
    }

    public Boolean getRouteMode() {
        preferences = SecurePreferences.getInstance(context, "theme", minimumConfig);
        // Defaults to false, as does admin_mode in the same store.
        return preferences.getBoolean("route_mode", false);
    }

    public void setAdminMode(Boolean data) {
        preferences = SecurePreferences.getInstance(context, "theme", minimumConfig);
        objEditor = preferences.edit();
        objEditor.putBoolean("admin_mode", data);
        objEditor.apply();
    }

    public Boolean getAdminMode() {
        preferences = SecurePreferences.getInstance(context, "theme", minimumConfig);
        return preferences.getBoolean("admin_mode", false);
    }

    public void setAdminTheme(int data) {
        preferences = SecurePreferences.getInstance(context, "theme", minimumConfig);
        objEditor = preferences.edit();
        objEditor.putInt("admin_theme", data);
        objEditor.apply();
    }

    public Integer getAdminTheme() {
        preferences = SecurePreferences.getInstance(context, "theme", minimumConfig);
        return preferences.getInt("admin_theme", 24);
    }


    //=====================  TIPO DE USUARIO ==================================
    public void setTypeUser(Boolean data) {
        preferences = SecurePreferences.getInstance(context, "type", minimumConfig);
        objEditor = preferences.edit();
        objEditor.putBoolean("type", data);
        objEditor.apply();
    }

    public Boolean getTypeUser() {
        preferences = SecurePreferences.getInstance(context, "type", minimumConfig);
        // Defaults to true when the type store is empty, for example right after clearAll has
        // cleared it.
        return preferences.getBoolean("type", true);
    }


    //=====================  GUARDAR DATOS BIOMETRICOS ============================

    public void setAdminBiometric(Boolean data) {
        // The biometric store keeps separate admin and collector flags, and both read as false
        // until set.
        preferences = SecurePreferences.getInstance(context, "biometric", minimumConfig);
        objEditor = preferences.edit();
        objEditor.putBoolean("admin", data);
        objEditor.apply();
    }

    public Boolean getAdminBiometric() {
        preferences = SecurePreferences.getInstance(context, "biometric", minimumConfig);
        return preferences.getBoolean("admin", false);
    }

    public void setCollectorBiometric(Boolean data) {
        preferences = SecurePreferences.getInstance(context, "biometric", minimumConfig);
        objEditor = preferences.edit();
        objEditor.putBoolean("collector", data);
        objEditor.apply();
    }

    public Boolean getCollectorBiometric() {
        preferences = SecurePreferences.getInstance(context, "biometric", minimumConfig);
        return preferences.getBoolean("collector", false);
    }


    //=====================  FUNCIONES DE LA IMPRESORA===============================
    public void setTypePrint(Boolean data) {
        preferences = SecurePreferences.getInstance(context, "print", minimumConfig);
        objEditor = preferences.edit();
        objEditor.putBoolean("print", data);
        objEditor.apply();
    }

    public Boolean getTypePrint() {
        preferences = SecurePreferences.getInstance(context, "print", minimumConfig);
        return preferences.getBoolean("print", false);
    }

    //====================  DATOS DE ADMINISTRADOR =================================
    public void setAdminEmail(String data) {
        // The admin store keeps email and password. This email is separate from the email key in
        // config_admin that setDataAdmin writes.
        preferences = SecurePreferences.getInstance(context, "admin", minimumConfig);
        objEditor = preferences.edit();
        objEditor.putString("email", data);
        objEditor.apply();
    }

    public String getAdminEmail() {
        preferences = SecurePreferences.getInstance(context, "admin", minimumConfig);
        // Returns an empty string when no admin email was saved.
        return preferences.getString("email", "");
    }

    public void setAdminPassword(String data) {
        preferences = SecurePreferences.getInstance(context, "admin", minimumConfig);
        objEditor = preferences.edit();
        objEditor.putString("password", data);
        objEditor.apply();
    }

    public String getAdminPassword() {
        preferences = SecurePreferences.getInstance(context, "admin", minimumConfig);
        return preferences.getString("password", "");
    }


    //====================  DATOS DE COBRADOR =====================================
    public void setCollectorUser(String data) {
        // The password key here does not collide with the admin password, because each lives in
        // its own named store.
        preferences = SecurePreferences.getInstance(context, "collector", minimumConfig);
        objEditor = preferences.edit();
        objEditor.putString("user", data);
        objEditor.apply();
    }

    public String getCollectorUser() {
        preferences = SecurePreferences.getInstance(context, "collector", minimumConfig);
        return preferences.getString("user", "");
    }

    public void setCollectorPassword(String data) {
        preferences = SecurePreferences.getInstance(context, "collector", minimumConfig);
        objEditor = preferences.edit();
        objEditor.putString("password", data);
        objEditor.apply();
    }

    public String getCollectorPassword() {
        preferences = SecurePreferences.getInstance(context, "collector", minimumConfig);
        return preferences.getString("password", "");
    }


    //====================  CONFIGURACION INICIAL =====================================
    public void setIPManual(Boolean data) {
        // The configuration store holds status, SYSTEM_IP, route_name and route_city;
        // clearDataConfig and clearAll wipe all four at once.
        preferences = SecurePreferences.getInstance(context, "configuration", minimumConfig);
        objEditor = preferences.edit();
        objEditor.putBoolean("status", data);
        objEditor.apply();
    }

    public Boolean getIPManual() {
        preferences = SecurePreferences.getInstance(context, "configuration", minimumConfig);
        // Defaults to false, so the manual address flag is off until set.
        return preferences.getBoolean("status", false);
    }

    public void setDataIP(String data) {
        preferences = SecurePreferences.getInstance(context, "configuration", minimumConfig);
        objEditor = preferences.edit();
        objEditor.putString("SYSTEM_IP", data);
        objEditor.apply();
    }

    public String getDataIP() {
        preferences = SecurePreferences.getInstance(context, "configuration", minimumConfig);
        // Returns the fixed default server address whenever no SYSTEM_IP has been saved, including
        // after clearDataConfig.
        return preferences.getString("SYSTEM_IP", "https://app-server.example/");
    }

    public void setCollectorToken(String token) {
        // The Token store holds collector_token and admin_token side by side.
        preferences = SecurePreferences.getInstance(context, "Token", minimumConfig);
        objEditor = preferences.edit();
        objEditor.putString("collector_token", token);
        objEditor.apply();
    }

    /**
     * Package-private so Token can prefix it with Bearer; an unset token yields an empty string.
     */
    String getCollectorToken() {
        preferences = SecurePreferences.getInstance(context, "Token", minimumConfig);
        return preferences.getString("collector_token", "");
    }

    public void setAdminToken(String token) {
        preferences = SecurePreferences.getInstance(context, "Token", minimumConfig);
        objEditor = preferences.edit();
        objEditor.putString("admin_token", token);
        objEditor.apply();
    }

    String getAdminToken() {
        preferences = SecurePreferences.getInstance(context, "Token", minimumConfig);
        return preferences.getString("admin_token", "");
    }

    public void clearCollectorToken() {
        preferences = SecurePreferences.getInstance(context, "Token", minimumConfig);
        // Overwrites the key with an empty string rather than removing it. getCollectorToken then
        // returns the same value as its fallback, and admin_token is left untouched.
        preferences.edit().putString("collector_token", "").apply();
    }

    public void setRouteName(String name) {
        // Writes route_name in the configuration store, a separate value from route_name in
        // data_route written by setDataRoute.
        preferences = SecurePreferences.getInstance(context, "configuration", minimumConfig);
        objEditor = preferences.edit();
        objEditor.putString("route_name", name);
        objEditor.apply();
    }

    public String getRouteName() {
        preferences = SecurePreferences.getInstance(context, "configuration", minimumConfig);
        return preferences.getString("route_name", "");
    }

    public void setRouteCity(String city) {
        preferences = SecurePreferences.getInstance(context, "configuration", minimumConfig);
        objEditor = preferences.edit();
        objEditor.putString("route_city", city);
        objEditor.apply();
    }

    public String getRouteCity() {
        preferences = SecurePreferences.getInstance(context, "configuration", minimumConfig);
        return preferences.getString("route_city", "");
    }

    public void clearDataConfig() {
        preferences = SecurePreferences.getInstance(context, "configuration", minimumConfig);
        // Clears every key in configuration, including the server address and manual flag, not
        // only the route name and city.
        preferences.edit().clear().apply();
    }

    //=========================DATA ADMINISTRADOR IMPRESIONES===========================

    public void setDataAdmin(String name, String last_name, String route, String phone, String register, String state, String email) {
        // Only non-null arguments are written, so a partial update keeps earlier values. For
        // example, a call with phone null after a full save changes the other fields but leaves
        // the old phone stored. All puts share one editor and are applied together at the end.
        preferences = SecurePreferences.getInstance(context, "config_admin", minimumConfig);
        objEditor = preferences.edit();
        if (name != null) {
            objEditor.putString("name_admin", name);
        }

        if (last_name != null) {
            objEditor.putString("last_name_admin", last_name);
        }

        if (phone != null) {
            objEditor.putString("phone", phone);
        }

        if (register != null) {
            objEditor.putString("register", register);
        }

        if (route != null) {
            objEditor.putString("route", route);
        }

        if (state != null) {
            objEditor.putString("state", state);
        }


        if (email != null) {
            objEditor.putString("email", email);
        }
        objEditor.apply();
    }

    public void clearDataAdmin() {
        preferences = SecurePreferences.getInstance(context, "config_admin", minimumConfig);
        preferences.edit().clear().apply();
    }

    public String getAdminState() {
        preferences = SecurePreferences.getInstance(context, "config_admin", minimumConfig);
        // Reads "0" when no state was saved; after clearDataAdmin or clearAll it falls back to "0"
        // again.
        return preferences.getString("state", "0");
    }


    /**
     * Collects six config_admin fields into a new JSONObject, using an empty string for any
     * missing one; state is not included and is read through getAdminState instead.
     */
    public JSONObject getDataConfigAdmin() {
        preferences = SecurePreferences.getInstance(context, "config_admin", minimumConfig);
        JSONObject datos = new JSONObject();
        try {
            datos.put("name_admin", preferences.getString("name_admin", ""));
            datos.put("last_name_admin", preferences.getString("last_name_admin", ""));
            datos.put("phone", preferences.getString("phone", ""));
            datos.put("register", preferences.getString("register", ""));
            datos.put("route", preferences.getString("route", ""));
            datos.put("email", preferences.getString("email", ""));
        } catch (JSONException e) {
            // On a JSONException the message is shown as a short Toast, and the partly filled
            // object is still returned rather than null.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return datos;
    }

    //...................... MODIFICAR DATOS ADMINISTRADOR

    public void setEditAdminStatus(Boolean data) {
        // Uses the key status in its own status_edit store, so it does not clash with status in
        // the configuration store.
        preferences = SecurePreferences.getInstance(context, "status_edit", minimumConfig);
        objEditor = preferences.edit();
        objEditor.putBoolean("status", data);
        objEditor.apply();
    }

    public Boolean getEditAdminStatus() {
        preferences = SecurePreferences.getInstance(context, "status_edit", minimumConfig);
        return preferences.getBoolean("status", false);
    }

    public void setAbonoList(int list) {
        preferences = SecurePreferences.getInstance(context, "abono_list", minimumConfig);
        objEditor = preferences.edit();
        objEditor.putInt("status", list);
        objEditor.apply();
    }

    public int getAbonoList() {
        preferences = SecurePreferences.getInstance(context, "abono_list", minimumConfig);
        // Defaults to 4 when nothing was stored; clearAll does not touch the abono_list store, so
        // a saved value outlives it.
        return preferences.getInt("status", 4);
    }


    //===========================DATA DE LA RUTA SELECCIONADA========================
    public void setDataRoute(String id, String name, String city, String departament, String user, String pass, String phone, String collector) {
        // Same skip-null rule as setDataAdmin: each non-null argument overwrites its route_ key,
        // the rest keep their previous values, and one apply commits them together.
        preferences = SecurePreferences.getInstance(context, "data_route", minimumConfig);
        objEditor = preferences.edit();
        if (id != null)
            objEditor.putString("route_id", id);

        if (name != null)
            objEditor.putString("route_name", name);

        if (city != null)
            objEditor.putString("route_city", city);

        if (departament != null)
            objEditor.putString("route_department", departament);

        if (user != null)
            objEditor.putString("route_user", user);

        if (pass != null)
            objEditor.putString("route_pass", pass);

        if (phone != null)
            objEditor.putString("route_phone", phone);

        if (collector != null)
            objEditor.putString("route_collector", collector);

        objEditor.apply();
    }

    public void clearDataRoute() {
        preferences = SecurePreferences.getInstance(context, "data_route", minimumConfig);
        // Removes every route_ key, after which getDataRoute returns empty strings for all eight
        // fields.
        preferences.edit().clear().apply();
    }

    public String getRoutePhone() {
        preferences = SecurePreferences.getInstance(context, "data_route", minimumConfig);
        return preferences.getString("route_phone", "");
    }

    //....................ROUTE ID PRINT ..............................................

    public void setRouteId(String id) {
        // The route_id store is separate from the route_id key in data_route, so setDataRoute and
        // setRouteId don't update each other, and clearAll leaves this store untouched.
        preferences = SecurePreferences.getInstance(context, "route_id", minimumConfig);
        objEditor = preferences.edit();
        objEditor.putString("route_id", id);
        objEditor.apply();
    }

    public String getRouteId() {
        preferences = SecurePreferences.getInstance(context, "route_id", minimumConfig);
        return preferences.getString("route_id", "");
    }

    /**
     * Reads the eight data_route keys into a new JSONObject with an empty string for each missing
     * one, reporting errors through a Toast like getDataConfigAdmin.
     */
    public JSONObject getDataRoute() {
        preferences = SecurePreferences.getInstance(context, "data_route", minimumConfig);
        JSONObject datos = new JSONObject();
        try {
            datos.put("route_id", preferences.getString("route_id", ""));
            datos.put("route_name", preferences.getString("route_name", ""));
            datos.put("route_city", preferences.getString("route_city", ""));
            datos.put("route_department", preferences.getString("route_department", ""));
            datos.put("route_user", preferences.getString("route_user", ""));
            datos.put("route_pass", preferences.getString("route_pass", ""));
            datos.put("route_phone", preferences.getString("route_phone", ""));
            datos.put("route_collector", preferences.getString("route_collector", ""));
        } catch (JSONException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return datos;
    }

    // ================================ PERMISOS CREDITOS =================================


    public void setPermissions(String client, String credit, String payment, String expense,
                               String enter_expense, String collector, String location,
                               String state, String history_expense) {
        // Permissions are stored as strings. Null arguments leave an existing permission
        // unchanged, so a grant can only be reset by passing a value or clearing the store.
        preferences = SecurePreferences.getInstance(context, "permission", minimumConfig);
        objEditor = preferences.edit();
        if (client != null)
            objEditor.putString("client", client);

        if (credit != null)
            objEditor.putString("credit", credit);

        if (payment != null)
            objEditor.putString("payment", payment);

        if (expense != null)
            objEditor.putString("expense", expense);

        if (enter_expense != null)
            objEditor.putString("enter_expense", enter_expense);

        if (collector != null)
            objEditor.putString("collector", collector);

        if (location != null)
            objEditor.putString("location", location);

        if (state != null)
            objEditor.putString("state", state);

        if (history_expense != null)
            objEditor.putString("history_expense", history_expense);


        objEditor.apply();
    }

    public String getPermissionClient() {
        preferences = SecurePreferences.getInstance(context, "permission", minimumConfig);
        // Each permission getter returns an empty string when its key was never written or the
        // store was cleared.
        return preferences.getString("client", "");
    }

    public String getPermissionCredit() {
        preferences = SecurePreferences.getInstance(context, "permission", minimumConfig);
        return preferences.getString("credit", "");
    }

    public String getPermissionPayment() {
        preferences = SecurePreferences.getInstance(context, "permission", minimumConfig);
        return preferences.getString("payment", "");
    }

    public String getPermissionExpense() {
        preferences = SecurePreferences.getInstance(context, "permission", minimumConfig);
        return preferences.getString("expense", "");
    }

    public String getPermissionEnterExpense() {
        preferences = SecurePreferences.getInstance(context, "permission", minimumConfig);
        return preferences.getString("enter_expense", "");
    }

    public String getPermissionCollector() {
        preferences = SecurePreferences.getInstance(context, "permission", minimumConfig);
        return preferences.getString("collector", "");
    }

    public String getPermissionLocation() {
        preferences = SecurePreferences.getInstance(context, "permission", minimumConfig);
        return preferences.getString("location", "");
    }

    public String getPermissionCreditState() {
        preferences = SecurePreferences.getInstance(context, "permission", minimumConfig);
        // Reads the state key of the permission store, which is independent of state in
        // config_admin.
        return preferences.getString("state", "");
    }

    public String getPermissionHistoryExpense() {
        preferences = SecurePreferences.getInstance(context, "permission", minimumConfig);
        return preferences.getString("history_expense", "");
    }


    public void clearAll() {
        // Empties eleven stores one after another through fresh instances, without using the
        // preferences field. The clean, print, abono_list and route_id stores are not listed, so
        // those values survive this call.
        SecurePreferences.getInstance(context, "data_route", minimumConfig).edit().clear().apply();
        SecurePreferences.getInstance(context, "status_edit", minimumConfig).edit().clear().apply();
        SecurePreferences.getInstance(context, "config_admin", minimumConfig).edit().clear().apply();
        SecurePreferences.getInstance(context, "configuration", minimumConfig).edit().clear().apply();
        SecurePreferences.getInstance(context, "Token", minimumConfig).edit().clear().apply();
        SecurePreferences.getInstance(context, "collector", minimumConfig).edit().clear().apply();
        SecurePreferences.getInstance(context, "admin", minimumConfig).edit().clear().apply();
        SecurePreferences.getInstance(context, "biometric", minimumConfig).edit().clear().apply();
        SecurePreferences.getInstance(context, "type", minimumConfig).edit().clear().apply();
        SecurePreferences.getInstance(context, "theme", minimumConfig).edit().clear().apply();
        SecurePreferences.getInstance(context, "permission", minimumConfig).edit().clear().apply();
    }
}

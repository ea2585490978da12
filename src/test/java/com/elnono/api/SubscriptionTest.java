/*
 * Registers a route with a regular admin token, then logs in as the route's user before and after
 * setting its paid-until date. It checks that login succeeds from the start but the account
 * reports active only after the owner's token sets a date. An edit made with the non-owner admin
 * token is refused and leaves the route inactive.
 */
package com.elnono.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnono.AppTestBase;
import com.elnono.models.ApiResponse;
import com.elnono.models.Login;

import java.time.LocalDate;

import apiserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The subscription check of the API replacement, through the app's own ApiAdapter. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest extends AppTestBase {

    @Test
    public void routeLogsInOnlyAfterTheOwnerActivatesIt() throws Exception {
        String admin = adminToken("ana@mail.example");
        call(api.ADMIN_REGISTRAR_RUTA(admin, "Centro", "León", "Guanajuato", "1234", "3000000000", "Pedro"));
        // Takes the first route in the server's store, so the test relies on the store holding no
        // route before this registration.
        Store.Route route = server.store().routes.values().iterator().next();

        // "1234" is the same value passed when the route was registered, so this login is
        // accepted.
        Login before = call(ApiAdapter.getApiService().LOGIN(route.user, "1234", false, "hoy"));
        assertTrue(before.isStatus());
        assertFalse(before.isAccountStatus());

        // Only the owner may set the paid-until date.
        ApiResponse refused = call(api.ADMIN_EDITAR_PAY(admin, route.id, "2099-1-31"));
        assertFalse(refused.isStatus());
        // The refused edit changes nothing: a fresh login still reports the account as inactive.
        assertFalse(call(ApiAdapter.getApiService().LOGIN(route.user, "1234", false, "hoy")).isAccountStatus());

        // LocalDate.toString gives the ISO form, for example 2025-03-10, and getPay must return
        // exactly this text.
        String until = LocalDate.now().plusDays(30).toString();
        assertTrue(call(api.ADMIN_EDITAR_PAY(adminToken(Store.OWNER), route.id, until)).isStatus());
        Login after = call(ApiAdapter.getApiService().LOGIN(route.user, "1234", false, "hoy"));
        assertTrue(after.isAccountStatus());
        assertEquals(until, after.getPay());
        // A password other than the registered "1234" is rejected outright.
        assertFalse(call(ApiAdapter.getApiService().LOGIN(route.user, "9999", false, "hoy")).isStatus());
    }
}

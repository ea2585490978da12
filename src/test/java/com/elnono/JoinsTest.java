/*
 * Runs the admin login through to the collector home on real screens backed by the in-process API.
 * Setup creates an auth user, a route registered by that admin, and the owner's payment 30 days
 * ahead. Each step clicks a control, waits for the intent it fires, and starts that activity from
 * it. At the end the collector home must show "Centro León" for the route, and the session must
 * hold the route's user with the admin-edit flag set.
 */
package com.elnono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnono.admin.activity.MenuRouteActivity;
import com.elnono.admin.home.HomeAdminActivity;
import com.elnono.admin.login.LoginAdminActivity;
import com.elnono.home.ActivityHome;
import com.google.firebase.auth.FirebaseAuth;

import java.time.LocalDate;

import apiserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The joins between the two sides: admin login -> routes -> route menu -> the collector module. */
@RunWith(RobolectricTestRunner.class)
public class JoinsTest extends AppTestBase {

    @Test
    public void adminSignsInOpensARouteAndEntersItsCollectorModule() throws Exception {
        String email = "ana@mail.example";
        // The user is created, sent verification, then signed out, so that the login screen itself
        // has to sign in with the password.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secreta1");
        FirebaseAuth.getInstance().getCurrentUser().sendEmailVerification();
        FirebaseAuth.getInstance().signOut();
        call(api.ADMIN_REGISTRAR_RUTA(adminToken(email), "Centro", "León", "Guanajuato", "1234", "3000000000", "Pedro"));
        Store.Route route = server.store().routes.values().iterator().next();
        // The owner's token sets the route as paid 30 days ahead, so it is active today.
        call(api.ADMIN_EDITAR_PAY(adminToken(Store.OWNER), route.id, LocalDate.now().plusDays(30).toString()));

        LoginAdminActivity login = start(LoginAdminActivity.class, null);
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("secreta1");
        login.findViewById(R.id.buttonLoginEnter).performClick();
        HomeAdminActivity home = start(HomeAdminActivity.class, next(login, HomeAdminActivity.class));

        RecyclerView routes = home.findViewById(R.id.rvListaRutas);
        // The route list loads asynchronously, so the test waits for exactly one item before
        // touching rows.
        idleUntil(() -> routes.getAdapter() != null && routes.getAdapter().getItemCount() == 1);
        // The list has no child views until it is measured and laid out, and getChildAt(0) needs
        // one to click.
        routes.measure(0, 0);
        routes.layout(0, 0, 1080, 2000);
        routes.getChildAt(0).performClick();
        MenuRouteActivity menu = start(MenuRouteActivity.class, next(home, MenuRouteActivity.class));

        menu.findViewById(R.id.buttonModuleCobra).performClick();
        ActivityHome collector = start(ActivityHome.class, next(menu, ActivityHome.class));
        assertEquals("Centro León", ((TextView) collector.findViewById(R.id.tvHomeNombreRuta)).getText().toString());
        // Entering the collector module must leave the route's user in the session, not just show
        // its name.
        assertEquals(route.user, manager.getCollectorUser());
        assertTrue(manager.getEditAdminStatus());
    }
}

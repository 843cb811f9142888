/*
 * Checks what MainActivity offers after login: the route tabs and the drawer items for two
 * accounts of different kinds, and the sign-out that follows when the server records a different
 * phone for the user.
 */
package gardalio.co.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

public class MainScreenTest extends HspTestBase {

    @Test
    public void aCobradorGetsTheRouteTabsAndTheCobradorAndClavoMenus() {
        MainActivity main = login("DEMO1", "demo1").get();
        TabLayout tabs = main.findViewById(R.id.tab_buttons);
        // A collector gets three tabs, the first labelled "GENERAL", and the client-verification
        // item stays hidden.
        assertEquals(3, tabs.getTabCount());
        assertEquals("GENERAL", tabs.getTabAt(0).getText());
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_ruta).isVisible());
        assertTrue(menu.findItem(R.id.nav_clavos).isVisible());
        assertFalse(menu.findItem(R.id.nav_verificarcliente).isVisible());
        assertTrue(menu.findItem(R.id.nav_salir).isVisible());
    }

    @Test
    public void theCapitalCobradorHasNoClavoMenu() {
        // The second account still has the route item but no clavos item.
        MainActivity main = login("DEMO2", "demo2").get();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_ruta).isVisible());
        assertFalse(menu.findItem(R.id.nav_clavos).isVisible());
    }

    @Test
    public void aPhoneReplacedByANewerLoginIsSignedOut() throws Exception {
        MainActivity main = login("DEMO1", "demo1").get();
        // Giving the user a different `cadena` on the server makes the next main-screen check see
        // that a newer login belongs to another phone.
        server.update("UPDATE usuarios SET cadena = 'otrotelefono0000' WHERE usuario = 'DEMO1'");
        MainActivity reopened = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        // The reopened screen finishes itself once the server's reply arrives.
        pumpUntil("the sign-out", reopened::isFinishing);
        // SharedPreferences are shared across the app, so reading through the first activity shows
        // that the stored id is gone and the "NO" fallback is returned.
        assertEquals("NO", main.getSharedPreferences("credenciales", Context.MODE_PRIVATE).getString("idusuario", "NO"));
    }
}

/*
 * Tests, under Robolectric, the clavos screens a logged-in cobrador reaches from the drawer. The
 * first test checks the list's names, balances and highlight color. The second opens a clavo,
 * rejects a zero payment, saves a payment of 15, and checks that the button locks, the screen
 * closes, location updates stop on destroy, and the list shows the lower balance.
 */
package gardalio.co.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

public class ClavosTest extends HspTestBase {

    /**
     * Opens the clavos entry of the drawer and returns the list shown on the main activity.
     */
    private static RecyclerView clavos(MainActivity main) {
        drawer(main, R.id.nav_clavos);
        return listOf(main);
    }

    @Test
    public void theClavosListShowsTheCobradorsClavoSales() {
        RecyclerView list = clavos(login("DEMO1", "demo1").get());
        assertEquals(List.of("Pedro Diaz"), column(list, R.id.txt_nombre));
        assertEquals(List.of("Saldo: 115"), column(list, R.id.txt_saldo));
        assertEquals(Color.parseColor("#a0021c"), ((TextView) list.getChildAt(0).findViewById(R.id.txt_nombre)).getCurrentTextColor());
    }

    @Test
    public void aPaymentOnAClavoIsSavedAndTheScreenCloses() {
        MainActivity main = login("DEMO1", "demo1").get();
        clavos(main).getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The permission is granted before the screen is built, so location updates can be
        // requested during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<N_ClavosAbonoActivity> pantalla = Robolectric.buildActivity(N_ClavosAbonoActivity.class, intent).setup();
        N_ClavosAbonoActivity abono = pantalla.get();
        waitForText(abono, R.id.txt_nombre, "Pedro Diaz");
        assertEquals("115", text(abono, R.id.txt_saldoactual));
        type(abono, R.id.txt_valorabono, "0");
        abono.findViewById(R.id.imgb_guardarabono).performClick();
        assertEquals("El Abono tiene que ser mayor que 0...", ShadowToast.getTextOfLatestToast());
        type(abono, R.id.txt_valorabono, "15");
        // The new balance is the old one less the payment: 115 - 15 = 100.
        assertEquals("100", text(abono, R.id.txt_nuevosaldo));
        abono.findViewById(R.id.imgb_guardarabono).performClick();
        // The button is disabled as soon as the save starts, so a second tap cannot post the same
        // payment twice.
        assertFalse("no second save while the first is pending", abono.findViewById(R.id.imgb_guardarabono).isEnabled());
        pumpUntil("the screen to close", abono::isFinishing);
        assertEquals("Abono Registrado Correctamente ", ShadowToast.getTextOfLatestToast());
        ShadowLocationManager ubicacion = shadowOf((LocationManager) abono.getSystemService(Context.LOCATION_SERVICE));
        // Location listeners are registered while the screen lives and must all be gone once it is
        // destroyed.
        assertFalse(ubicacion.getLocationUpdateListeners().isEmpty());
        pantalla.destroy();
        assertTrue(ubicacion.getLocationUpdateListeners().isEmpty());
        // Reopening the list must show the reduced balance, which proves the payment reached the
        // shown data.
        assertEquals(List.of("Saldo: 100"), column(clavos(main), R.id.txt_saldo));
    }
}

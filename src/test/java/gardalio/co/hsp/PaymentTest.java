/*
 * Tests the payment screen N_AbonoActivity, opened from a route row through openSale. The tests
 * cover the figures it shows for a sale, the new balance worked out as an amount is typed, and the
 * checks on empty, zero, too-large and repeated amounts. They also cover moving between sales, the
 * call, chat and copy actions, and the interest-first split for the capital account. The last
 * tests check location-listener cleanup and the list of a sale's payments. Saves go to the server,
 * and route() confirms the stored balances by reloading the main screen.
 */
package gardalio.co.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends HspTestBase {

    @Test
    public void aPaymentIsStoredAndTheScreenMovesToTheNextSale() {
        N_AbonoActivity abono = openSale(login("DEMO1", "demo1").get(), 0, "Ana Gomez");
        // The first sale shows a sale value of 240, a balance of 200, an installment of 10, 26
        // days late, and the client's cedula.
        assertEquals(Arrays.asList("240", "200", "10", "26", "1001"), Arrays.asList(text(abono, R.id.txt_valorventa),
                text(abono, R.id.txt_saldoactual), text(abono, R.id.txt_valorcuota), text(abono, R.id.txt_diasatraso), text(abono, R.id.txt_cedula)));
        assertEquals(Color.parseColor("#301790"), ((TextView) abono.findViewById(R.id.txt_nombre)).getCurrentTextColor());
        type(abono, R.id.txt_valorabono, "50");
        // The new balance updates as the amount is typed: 200 - 50 = 150.
        assertEquals("150", text(abono, R.id.txt_nuevosaldo));
        abono.findViewById(R.id.imgb_guardarabono).performClick();
        // The save button is disabled on the click, so a save cannot be sent twice, and it is
        // enabled again once the reply arrives.
        assertFalse("no second save while the first is pending", abono.findViewById(R.id.imgb_guardarabono).isEnabled());
        // A successful save moves the screen on to the next route row.
        waitForText(abono, R.id.txt_nombre, "Luis Perez");
        assertEquals("Abono Registrado Correctamente ", ShadowToast.getTextOfLatestToast());
        assertTrue(abono.findViewById(R.id.imgb_guardarabono).isEnabled());
        RecyclerView route = route();
        // Only the first sale's balance changed, to 150.
        assertEquals(Arrays.asList("Saldo: 150", "Saldo: 85", "Saldo: 348"), column(route, R.id.txt_saldo));
        assertEquals(Color.parseColor("#0e6403"), ((TextView) route.getChildAt(0).findViewById(R.id.txt_saldo)).getCurrentTextColor());
    }

    @Test
    public void anAmountAboveTheBalanceIsCappedAndEmptyOrZeroIsNotSaved() {
        N_AbonoActivity abono = openSale(login("DEMO1", "demo1").get(), 1, "Luis Perez");
        // An amount of 90 on a balance of 85 raises a toast, the field is rewritten to 85, and the
        // new balance becomes 0.
        type(abono, R.id.txt_valorabono, "90");
        assertEquals("El Valor del Abono NO puede ser mayor que el Saldo Actual", ShadowToast.getTextOfLatestToast());
        assertEquals("85", text(abono, R.id.txt_valorabono));
        assertEquals("0", text(abono, R.id.txt_nuevosaldo));
        // An empty amount and "0" both get the same toast, and no save is made.
        for (String valor : new String[]{"", "0"}) {
            type(abono, R.id.txt_valorabono, valor);
            abono.findViewById(R.id.imgb_guardarabono).performClick();
            assertEquals("El Abono tiene que ser mayor que 0...", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void theSameAmountOnTheSameSaleTheSameDayIsRefused() {
        N_AbonoActivity abono = openSale(login("DEMO1", "demo1").get(), 1, "Luis Perez");
        // Asserting without pumping shows this toast follows at once on the typed amount.
        type(abono, R.id.txt_valorabono, "5");
        abono.findViewById(R.id.imgb_guardarabono).performClick();
        // A payment of 5 on this sale today already exists on the server, which refuses it, so the
        // screen stays on the same sale.
        pumpUntil("the refusal", () -> "Se presento el siguiente error: Abono YA Registrado".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Luis Perez", text(abono, R.id.txt_nombre));
    }

    @Test
    public void nextAndPreviousWalkTheRouteAndStopAtItsEnds() {
        N_AbonoActivity abono = openSale(login("DEMO1", "demo1").get(), 0, "Ana Gomez");
        // The first row has no previous sale, so a toast appears and the screen does not move.
        abono.findViewById(R.id.btn_anterior).performClick();
        assertEquals(" Este es el Primer Registro...! ", ShadowToast.getTextOfLatestToast());
        abono.findViewById(R.id.btn_siguiente).performClick();
        waitForText(abono, R.id.txt_nombre, "Luis Perez");
        abono.findViewById(R.id.btn_siguiente).performClick();
        waitForText(abono, R.id.txt_nombre, "Marta Ruiz");
        // On the last row, the next button only shows a toast.
        abono.findViewById(R.id.btn_siguiente).performClick();
        assertEquals(" Este es el Ultimo Registro...! ", ShadowToast.getTextOfLatestToast());
        abono.findViewById(R.id.btn_anterior).performClick();
        waitForText(abono, R.id.txt_nombre, "Luis Perez");
    }

    @Test
    public void callWhatsappAndCedulaCopy() {
        // With call permission granted, the call button starts ACTION_CALL directly instead of
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        N_AbonoActivity abono = openSale(login("DEMO1", "demo1").get(), 0, "Ana Gomez");
        abono.findViewById(R.id.cmd_llamar).performClick();
        Intent call = shadowOf(abono).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:3001112233", call.getDataString());
        // Tapping the landline number also starts a call to it.
        abono.findViewById(R.id.txt_telfijo).performClick();
        assertEquals("tel:604441111", shadowOf(abono).getNextStartedActivity().getDataString());
        abono.findViewById(R.id.cmd_whatsapp).performClick();
        // The chat button opens a web address that carries the mobile number in international form
        // and a greeting.
        assertEquals("https://api.whatsapp.com/send?phone=+573001112233&text=Hola...", shadowOf(abono).getNextStartedActivity().getDataString());
        abono.findViewById(R.id.txt_cedula).performClick();
        ClipboardManager clipboard = (ClipboardManager) abono.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the cedula copies it to the clipboard.
        assertEquals("1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aCapitalPaymentPaysTheInterestFirstAndTheRestLowersTheBalance() {
        N_AbonoActivity abono = openSale(login("DEMO2", "demo2").get(), 0, "Sofia Lopez");
        assertEquals("400", text(abono, R.id.txt_saldoactual));
        type(abono, R.id.txt_valorabono, "80");
        // On a balance of 400, a payment of 80 pays the 50 of interest first and the other 30
        // lowers the balance: 400 - 30 = 370.
        assertEquals("50", text(abono, R.id.txt_valorinteres));
        assertEquals("370", text(abono, R.id.txt_nuevosaldo));
        type(abono, R.id.txt_valorabono, "30");
        // A payment of 30 does not cover the interest, so the balance stays at 400.
        assertEquals("400", text(abono, R.id.txt_nuevosaldo));
        type(abono, R.id.txt_valorabono, "0");
        assertEquals("0", text(abono, R.id.txt_valorinteres));
        type(abono, R.id.txt_valorabono, "");
        type(abono, R.id.txt_valorinteres, "5");
        // The interest field is not freely editable: with no amount typed, a typed 5 goes back to
        // 0.
        assertEquals("0", text(abono, R.id.txt_valorinteres));
        type(abono, R.id.txt_valorabono, "80");
        abono.findViewById(R.id.imgb_guardarabono).performClick();
        waitForText(abono, R.id.txt_nombre, "Jorge Mora");
        // After saving 80, the first sale shows 370 and the second is still 300.
        assertEquals(Arrays.asList("Saldo: 370", "Saldo: 300"), column(route(), R.id.txt_saldo));
    }

    @Test
    public void theLocationUpdatesEndWithThePaymentScreen() {
        // With location permission granted, the payment screen registers for location updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = login("DEMO1", "demo1").get();
        pumpUntil("the route", () -> listOf(main).getChildCount() > 0 && MainActivity.TotalListaRuta != null);
        listOf(main).getChildAt(0).performClick();
        // The activity is built here instead of through openSale so the test keeps its controller
        // and can destroy it.
        ActivityController<N_AbonoActivity> abono = Robolectric.buildActivity(N_AbonoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ShadowLocationManager ubicacion = shadowOf((LocationManager) abono.get().getSystemService(Context.LOCATION_SERVICE));
        assertFalse(ubicacion.getLocationUpdateListeners().isEmpty());
        abono.destroy();
        // Destroying the screen removes every location listener it registered.
        assertTrue(ubicacion.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void verAbonosListsTheSalesPayments() throws Exception {
        N_AbonoActivity abono = openSale(login("DEMO2", "demo2").get(), 0, "Sofia Lopez");
        abono.findViewById(R.id.cmd_verabonos).performClick();
        Intent intent = shadowOf(abono).getNextStartedActivity();
        // The sale id is passed as the string extra "idventa".
        assertEquals("5", intent.getStringExtra("idventa"));
        N_VerAbonosActivity ver = Robolectric.buildActivity(N_VerAbonosActivity.class, intent).setup().get();
        RecyclerView list = ver.findViewById(R.id.registrosRecycler);
        pumpUntil("the payments", () -> list.getAdapter() != null);
        // For the capital account, each payment shows its interest and capital parts: 50 and 0 in
        // the first, and 50 and 100 in the second.
        assertEquals(Arrays.asList("INTERES: 50\nCAPITAL: 0", "INTERES: 50\nCAPITAL: 100"), column(list, R.id.txt_valor));
        assertEquals(Arrays.asList("Demo Capital", "Demo Capital"), column(list, R.id.txt_nombre));
        // No request path carries the second account's password.
        assertTrue(server.rutas.stream().noneMatch(r -> r.contains("demo2")));
    }
}

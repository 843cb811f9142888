/*
 * Drives the expense form and the report tabs of the main screen through a real login against the
 * server that HspTestBase starts for each test. The first test covers the form's validation, a
 * successful save, the cleared form and the saved expense in the expenses report. The second reads
 * all four report tabs for a day that has one payment and no loans or expenses.
 */
package gardalio.co.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;



import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ExpenseAndReportsTest extends HspTestBase {

    /**
     * The expense types reach the spinner asynchronously, so this waits until the spinner exists
     * and has an adapter. It then looks the spinner up again, because the lambda's local is not
     * visible outside it.
     */
    private static Spinner tipos(MainActivity main) {
        pumpUntil("the expense types", () -> {
            Spinner spinner = main.findViewById(R.id.spn_detallegasto);
            return spinner != null && spinner.getAdapter() != null;
        });
        return main.findViewById(R.id.spn_detallegasto);
    }

    @Test
    public void anExpenseIsSavedAndTheFormStartsAgain() {
        MainActivity main = login("DEMO1", "demo1").get();
        drawer(main, R.id.nav_gasto);
        Spinner spinner = tipos(main);
        assertEquals("Seleccione", spinner.getItemAtPosition(0));
        main.findViewById(R.id.btn_guardargasto).performClick();
        // Saving an empty form gives one toast that lists all three failed checks, each ending in
        // a newline, in this order.
        assertEquals("El Valor NO puede estar en blanco\nDebe seleccionar un Detalle\nLa Descripción NO puede estar en blanco\n",
                ShadowToast.getTextOfLatestToast());
        // Position 2 is the third entry, counting the "Seleccione" placeholder; the expenses
        // report below shows this type as Gasolina.
        spinner.setSelection(2);
        ((TextView) main.findViewById(R.id.txt_valorgasto)).setText("20");
        ((TextView) main.findViewById(R.id.txt_descripciongasto)).setText("Tanqueo");
        main.findViewById(R.id.btn_guardargasto).performClick();
        pumpUntil("the saved expense", () -> "Gasto registrado correctamente...!".equals(ShadowToast.getTextOfLatestToast()));
        // The extra pumping lets the form reset after the success toast, before the value field is
        // checked for emptiness.
        pumpFor(20);
        assertEquals("", ((TextView) main.findViewById(R.id.txt_valorgasto)).getText().toString());

        drawer(main, R.id.nav_informes);
        assertEquals(List.of("Gasolina - Tanqueo: 20"), report(main, 2));
        // Requests go under the device path, and no recorded path contains the password typed at
        // login.
        assertTrue(server.rutas.stream().anyMatch(r -> r.startsWith("/hsp/imei/")));
        assertTrue(server.rutas.stream().noneMatch(r -> r.contains("demo1")));
    }

    @Test
    public void theReportsListWhatTheCobradorDidToday() {
        MainActivity main = login("DEMO1", "demo1").get();
        drawer(main, R.id.nav_informes);
        assertEquals(List.of("Luis Perez: 5"), report(main, 0));
        assertEquals(List.of(), report(main, 1));
        assertEquals(List.of(), report(main, 2));
        // With one payment of 5 and nothing lent or spent, the cash-in-hand total equals the 5
        // collected.
        assertEquals(Arrays.asList("Cobrado: 5", "Prestado: 0", "Gastos: 0", "En caja: 5"), report(main, 3));
    }
}

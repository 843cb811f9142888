/*
 * Tests offline mode. The offline helper logs in, taps the settings button that downloads the
 * route into the local SQLite database and sets "modo" to OFFLINE, and then opens a new main
 * screen that runs from that copy. Tests then delete server data to prove the screens read
 * locally, record payments and expenses, upload them with the send button, and check both the
 * server tables and the local ones. They also cover returning online, signing out with pending
 * payments, and a user suspended on the server. The local helper reads the app's database through
 * the app's own AdminSQLiteOpenHelper, and settings, pay, expense and send repeat a user's taps.
 */
package gardalio.co.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OfflineTest extends HspTestBase {

    /**
     * Runs the toolbar's settings item as if it were tapped, which brings up the mode and send
     * buttons the tests click next.
     */
    private static void settings(MainActivity main) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        pumpFor(20);
    }

    private static String modo(Context context) {
        // A missing key reads as "ONLINE", so offline mode holds only after the download has
        // stored it.
        return prefs(context).getString("modo", "ONLINE");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("credenciales", Context.MODE_PRIVATE);
    }

    /** Logs in, downloads the route with "modo offline" and opens the main screen again. */
    private MainActivity offline(String usuario, String clave) {
        MainActivity main = login(usuario, clave).get();
        settings(main);
        main.findViewById(R.id.cmd_modooff).performClick();
        pumpUntil("offline mode", () -> modo(main).equals("OFFLINE"));
        // A new MainActivity reads the stored OFFLINE mode; the screen that did the download is
        // dropped.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static List<String> local(Context context, String sql) {
        // Opening the same file name through the app's helper makes the rows the app wrote visible
        // to the test.
        SQLiteDatabase db = new AdminSQLiteOpenHelper(context, "BdSigpa", null, 3).getReadableDatabase();
        Cursor fila = db.rawQuery(sql, null);
        List<String> rows = new ArrayList<>();
        while (fila.moveToNext()) {
            StringBuilder row = new StringBuilder();
            // Columns are joined with commas and no spaces; a row of four counts reads "3,3,7,3".
            for (int i = 0; i < fila.getColumnCount(); i++) row.append(i > 0 ? "," : "").append(fila.getString(i));
            rows.add(row.toString());
        }
        fila.close();
        // Each call opens its own connection and closes it, so the helper can be called any number
        // of times within one test.
        db.close();
        return rows;
    }

    private static String message(AlertDialog dialog) {
        // The message is read from the framework's standard message view inside the dialog.
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void pay(N_AbonoActivity abono, String valor) {
        type(abono, R.id.txt_valorabono, valor);
        // Only types and taps; callers wait for whatever outcome they expect.
        abono.findViewById(R.id.imgb_guardarabono).performClick();
    }

    private static void expense(MainActivity main, String valor, String descripcion) {
        drawer(main, R.id.nav_gasto);
        Spinner tipos = main.findViewById(R.id.spn_detallegasto);
        // The spinner holds the placeholder and three types from the local copy. Position 2 is
        // chosen, and the reports show it as Gasolina.
        assertEquals(Arrays.asList("Seleccione", "Almuerzo - 2", "Gasolina - 1", "Papeleria - 3"),
                Arrays.asList(tipos.getItemAtPosition(0), tipos.getItemAtPosition(1), tipos.getItemAtPosition(2), tipos.getItemAtPosition(3)));
        tipos.setSelection(2);
        type(main, R.id.txt_valorgasto, valor);
        type(main, R.id.txt_descripciongasto, descripcion);
        main.findViewById(R.id.btn_guardargasto).performClick();
        // Offline, the save writes locally and shows its toast at once, so no pumping is needed
        // before the check.
        assertEquals("Gasto registrado correctamente...!", ShadowToast.getTextOfLatestToast());
    }

    private static void send(MainActivity main) {
        settings(main);
        main.findViewById(R.id.cmd_enviardatos).performClick();
        // The success toast appears only after the server answers the upload.
        pumpUntil("the upload", () -> "Datos enviados al Servidor...!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void offlineTheScreensWorkFromTheLocalCopy() throws Exception {
        MainActivity main = offline("DEMO1", "demo1");
        // After the download, the local copy holds 3 sales, 3 clients, 7 payments and 3 expense
        // types.
        assertEquals(List.of("3,3,7,3"), local(main, "SELECT (SELECT COUNT(*) FROM ventas), (SELECT COUNT(*) FROM clientes), "
                + "(SELECT COUNT(*) FROM pagos), (SELECT COUNT(*) FROM motivos)"));
        // The server's payments and expense types are deleted, so anything the screens still show
        // must come from the local copy.
        server.update("DELETE FROM pagos");
        server.update("DELETE FROM tipos");

        MainActivity again = main;
        // Balances come from the local copy and match the online figures.
        assertEquals(Arrays.asList("Saldo: 200", "Saldo: 85", "Saldo: 348"), column(listOf(again), R.id.txt_saldo));
        N_AbonoActivity abono = openSale(again, 0, "Ana Gomez");
        assertEquals("200", text(abono, R.id.txt_saldoactual));
        pay(abono, "10");
        waitForText(abono, R.id.txt_nombre, "Luis Perez");
        // Going back from the next sale shows the balance recomputed locally: 200 - 10 = 190.
        abono.findViewById(R.id.btn_anterior).performClick();
        waitForText(abono, R.id.txt_nombre, "Ana Gomez");
        assertEquals("190", text(abono, R.id.txt_saldoactual));
        pay(abono, "10");
        // A second payment of the same amount on the same sale and day is also refused offline, by
        // a local check.
        assertEquals("Abono YA Registrado...! ", ShadowToast.getTextOfLatestToast());

        abono.findViewById(R.id.cmd_verabonos).performClick();
        N_VerAbonosActivity ver = Robolectric.buildActivity(N_VerAbonosActivity.class, shadowOf(abono).getNextStartedActivity()).setup().get();
        // Four payments are listed although the server's payments table is now empty, so this list
        // is read from the local copy.
        assertEquals(Arrays.asList("VALOR: 10", "VALOR: 10", "VALOR: 20", "VALOR: 10"), column(ver.findViewById(R.id.registrosRecycler), R.id.txt_valor));

        expense(again, "20", "Tanqueo");
        drawer(again, R.id.nav_informes);
        // Today's payments report lists only the 10 taken offline.
        assertEquals(List.of("Ana Gomez: 10"), report(again, 0));
        assertEquals(List.of("Gasolina - Tanqueo: 20"), report(again, 2));
    }

    @Test
    public void withNoExpenseTypesSavingOfflineAsksForADetail() throws Exception {
        // The types are deleted before the download, so the local copy has none and the spinner
        // offers no detail to pick.
        server.update("DELETE FROM tipos");
        MainActivity main = offline("DEMO1", "demo1");
        drawer(main, R.id.nav_gasto);
        type(main, R.id.txt_valorgasto, "20");
        type(main, R.id.txt_descripciongasto, "Tanqueo");
        main.findViewById(R.id.btn_guardargasto).performClick();
        // The value and description are filled in, so only the missing-detail check fails.
        assertEquals("Debe seleccionar un Detalle\n", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendingUploadsWhatWasTakenOfflineAndMarksItSent() throws Exception {
        MainActivity main = offline("DEMO1", "demo1");
        pay(openSale(main, 2, "Marta Ruiz"), "12");
        // The apostrophe in the description checks that a quote survives the upload; the server
        // row below keeps it unchanged.
        expense(main, "15", "Almuerzo d'Ana");
        settings(main);
        main.findViewById(R.id.cmd_enviardatos).performClick();
        // recorded while the upload is on its way: it is not part of it and stays to be sent
        SQLiteDatabase db = new AdminSQLiteOpenHelper(main, "BdSigpa", null, 3).getWritableDatabase();
        // These rows are written straight into the tables while the upload is in flight; the
        // payment carries bandera '1', like the pending ones.
        db.execSQL("INSERT INTO gastos (idmotivo, valor, detalle, fecha) VALUES (2, '5000', 'Agua', '2026-01-02 08:00:00')");
        db.execSQL("INSERT INTO pagos (idventa, valor, latitud, longitud, fecharegistro, estado, bandera) VALUES (3, 4000, '', '', '2026-01-02 08:00:00', '1', '1')");
        db.close();
        pumpUntil("the upload", () -> "Datos enviados al Servidor...!".equals(ShadowToast.getTextOfLatestToast()));
        // The server stores 1000 times the typed amount: the payment of 12 arrives as 12000 under
        // user id 1, and the expense of 15 arrives as 15000.
        assertEquals("[{valor=12000, id_usuario=1}]", server.query("SELECT valor, id_usuario FROM pagos WHERE id_venta = 3 AND "
                + "CAST(fecha_registro AS DATE) = CURRENT_DATE").toString());
        assertEquals("[{valor=15000, id_tipo=1, detalle=Almuerzo d'Ana}]", server.query("SELECT valor, id_tipo, detalle FROM movimientos").toString());
        // Only the payment added during the upload still has bandera '1', so the uploaded payment
        // was marked as sent.
        assertEquals(List.of("4000"), local(main, "SELECT valor FROM pagos WHERE bandera = '1'"));
        // The uploaded expense is gone from the local table, and only the one added during the
        // upload remains.
        assertEquals(List.of("Agua"), local(main, "SELECT detalle FROM gastos"));
    }

    @Test
    public void everyUploadFormReachesTheStandIn() throws Exception {
        MainActivity main = offline("DEMO1", "demo1");
        SQLiteDatabase db = new AdminSQLiteOpenHelper(main, "BdSigpa", null, 3).getWritableDatabase();
        // The same sale values are used for all three sales, so each one has a total of 120000.
        String venta = "'100000','20','120000','2026-01-01 08:00:00','2026-01-21 08:00:00',null,'1','20','6000','2026-01-01 08:00:00','0','0','1')";
        // Client 50 exists only locally and carries bandera '1', so the upload has to create it on
        // the server.
        db.execSQL("INSERT INTO clientes (idcliente, cedula, nombres, apellidos, telcelular, telfijo, direccion, direccionotro, email, orden, "
                + "fecharegistro, estado, bandera) VALUES (50, '8888', 'Gil', 'Nuevo', '31', '', 'Calle 1', '', '', 9, '2026-01-01 08:00:00', '1', '1')");
        String columnas = "INSERT INTO ventas (idventa, idcliente, valor, porcentaje, total, fechainicio, fechafinal, fechapagototal, modalidad, "
                + "numerocuotas, valorcuota, fecharegistro, papeleria, estado, bandera) VALUES ";
        // Sale 60 belongs to the new client, while sales 61 and 62 belong to clients 3 and 2 that
        // the server already has.
        db.execSQL(columnas + "(60, 50, " + venta);
        db.execSQL(columnas + "(61, 3, " + venta);
        db.execSQL(columnas + "(62, 2, " + venta);
        // Sales 60 and 61 each get a payment and sale 62 gets none, so each upload form is used
        // once.
        db.execSQL("INSERT INTO pagos (idventa, valor, latitud, longitud, fecharegistro, estado, bandera) VALUES "
                + "(60, 6000, '', '', '2026-01-02 08:00:00', '1', '1'), (61, 7000, '', '', '2026-01-02 08:00:00', '1', '1')");
        db.close();
        send(main);
        // The server rows are read from sale id 100 up, in id order. The new client is found by
        // cedula 8888, and the paid sums are 6000, 7000 and 0.
        assertEquals("[{cedula=8888, total=120000, pagado=6000}, {cedula=1003, total=120000, pagado=7000}, {cedula=1002, total=120000, pagado=0}]",
                server.query("SELECT c.cedula, v.total, (SELECT COALESCE(SUM(valor), 0) FROM pagos p WHERE p.id_venta = v.id_venta) AS pagado "
                        + "FROM ventas v JOIN clientes c ON c.id_cliente = v.id_cliente WHERE v.id_venta >= 100 ORDER BY v.id_venta").toString());
    }

    @Test
    public void backOnlineWipesTheCopyOnlyWhenNothingIsPending() {
        MainActivity main = offline("DEMO1", "demo1");
        pay(openSale(main, 0, "Ana Gomez"), "10");
        settings(main);
        main.findViewById(R.id.cmd_modoon).performClick();
        AlertDialog pendiente = (AlertDialog) ShadowDialog.getLatestDialog();
        // With one payment not yet sent, going back online only shows a dialog that counts it, and
        // the mode stays OFFLINE.
        assertTrue(message(pendiente).startsWith("Actualmente tiene: 1 pagos"));
        assertEquals("OFFLINE", modo(main));

        send(main);
        // After the send nothing is pending, so the same tap wipes the local data and switches the
        // mode.
        main.findViewById(R.id.cmd_modoon).performClick();
        assertEquals("Borrado de la información local.. Completa", ShadowToast.getTextOfLatestToast());
        assertEquals("ONLINE", modo(main));
        assertEquals(List.of("0"), local(main, "SELECT COUNT(*) FROM ventas"));
    }

    @Test
    public void salirAsksFirstWhenPaymentsArePendingThenWipesEverything() {
        MainActivity main = offline("DEMO1", "demo1");
        pay(openSale(main, 0, "Ana Gomez"), "10");
        drawer(main, R.id.nav_salir);
        AlertDialog pendiente = (AlertDialog) ShadowDialog.getLatestDialog();
        // Signing out with unsent payments first asks for confirmation and leaves the screen open.
        assertTrue(message(pendiente).startsWith("Actualmente tiene: 1 pagos\n, sin ENVIAR al SERVIDOR...!"));
        assertTrue(!main.isFinishing());
        // Confirming finishes the screen, removes the stored user and deletes the local payments.
        pendiente.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pumpFor(20);
        assertTrue(main.isFinishing());
        assertNull(prefs(main).getString("idusuario", null));
        assertEquals(List.of("0"), local(main, "SELECT COUNT(*) FROM pagos"));

        MainActivity online = login("DEMO1", "demo1").get();
        // Online, with nothing pending, signing out happens at once without a dialog.
        drawer(online, R.id.nav_salir);
        assertTrue(online.isFinishing());
        assertNull(prefs(online).getString("idusuario", null));
    }

    @Test
    public void aSuspendedUserStaysLockedOutOfTheOfflineScreens() throws Exception {
        offline("DEMO1", "demo1");
        // The suspension is made on the server after the download, so the local copy alone cannot
        // reveal it.
        server.update("UPDATE usuarios SET estado = 'SUSPENDIDO' WHERE usuario = 'DEMO1'");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen learns of the suspension from the server and stores estado SUSPENDIDO in
        // the preferences.
        pumpUntil("the suspension", () -> "SUSPENDIDO".equals(prefs(main).getString("estado", "")));
        pumpFor(50);
        // No fragment is shown and the screen closes itself.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.content_main));
        assertTrue(main.isFinishing());

        // Clearing the toasts ensures the one checked next comes from the new screen.
        ShadowToast.reset();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        pumpFor(20);
        // The stored estado alone blocks the next screen: no fragment is shown and the suspension
        // toast appears.
        assertNull(next.getSupportFragmentManager().findFragmentById(R.id.content_main));
        assertEquals("Usuario SUSPENDIDO!", ShadowToast.getTextOfLatestToast());
        drawer(next, R.id.nav_gasto);
        pumpFor(500);
        // Even after a drawer choice and 500 ms of pumping, no fragment is shown.
        assertNull(next.getSupportFragmentManager().findFragmentById(R.id.content_main));
    }
}

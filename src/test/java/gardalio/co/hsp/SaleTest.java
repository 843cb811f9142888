package gardalio.co.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SaleTest extends HspTestBase {

    private static void newClient(MainActivity main, String cedula, String nombres) {
        type(main, R.id.txt_cedula, cedula);
        type(main, R.id.txt_nombres, nombres);
        type(main, R.id.txt_apellidos, "Nuevo");
        type(main, R.id.txt_telcelular, "3100000000");
        type(main, R.id.txt_direccion, "Calle 99");
    }

    private static void loan(MainActivity main, String valor, String porcentaje, int cuotas) {
        ((Spinner) main.findViewById(R.id.spn_numerocuotas)).setSelection(cuotas - 1);
        type(main, R.id.txt_porcentaje, porcentaje);
        type(main, R.id.txt_valorventa, valor);
    }

    private static void save(MainActivity main) {
        main.findViewById(R.id.cmd_guardarventa).performClick();
        pumpUntil("the sale to be saved", () -> "Venta registrada correctamente...!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The route of a newly opened main screen, as "name, total" rows. */
    private static List<String> routeTotals() {
        RecyclerView list = route();
        List<String> nombres = column(list, R.id.txt_nombre), totales = column(list, R.id.txt_total);
        for (int i = 0; i < nombres.size(); i++) nombres.set(i, nombres.get(i) + ", " + totales.get(i));
        return nombres;
    }

    @Test
    public void anAgrupadoSaleForAnExistingAndANewClientJoinsTheRoute() {
        MainActivity main = login("DEMO1", "demo1").get();
        drawer(main, R.id.nav_compra);
        type(main, R.id.txt_cedula, "1003");
        main.findViewById(R.id.imgb_buscarcedula).performClick();
        pumpUntil("the client", () -> text(main, R.id.txt_nombres).equals("Marta"));
        assertEquals("Calle 7 # 8-9", text(main, R.id.txt_direccion));
        assertEquals("20", text(main, R.id.txt_porcentaje));
        loan(main, "100", "20", 10);
        assertEquals(Arrays.asList("120", "12", "5"), Arrays.asList(text(main, R.id.txt_valortotal), text(main, R.id.txt_valorcuota), text(main, R.id.txt_papeleria)));
        save(main);
        pumpFor(20);
        assertEquals("", text(main, R.id.txt_cedula));

        newClient(main, "5555", "Rosa");
        loan(main, "50", "25", 5);
        save(main);
        assertEquals(Arrays.asList("Ana Gomez, Total: 240", "Luis Perez, Total: 120", "Marta Ruiz, Total: 360", "Marta Ruiz, Total: 120",
                "Rosa Nuevo, Total: 63"), routeTotals());
    }

    @Test
    public void missingFieldsALowPorcentajeAndAClavoClientAreRefused() {
        MainActivity main = login("DEMO1", "demo1").get();
        drawer(main, R.id.nav_compra);
        type(main, R.id.txt_cedula, "1004");
        main.findViewById(R.id.imgb_buscarcedula).performClick();
        pumpUntil("the clavo refusal", () -> "Cliente marcado como CLAVO".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(main, R.id.txt_nombres));
        type(main, R.id.txt_porcentaje, "15");
        main.findViewById(R.id.cmd_guardarventa).performClick();
        assertEquals("Los Nombres NO pueden estar en blanco\nLos Apellidos NO pueden estar en blanco\nEl Celular NO puede estar en blanco\n"
                + "La Dirección NO puede estar en blanco\nEl Valor tiene que ser mayor que 0\nEl Porcentaje NO puede ser menor que 20\n",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCapitalSaleChargesTheInterestOfOnePeriodOnTheValue() {
        MainActivity main = login("DEMO2", "demo2").get();
        drawer(main, R.id.nav_compra);
        newClient(main, "6666", "Dora");
        ((Spinner) main.findViewById(R.id.spn_modopago)).setSelection(3);
        loan(main, "200", "10", 6);
        assertEquals(Arrays.asList("200", "20"), Arrays.asList(text(main, R.id.txt_valortotal), text(main, R.id.txt_interes)));
        save(main);
        assertEquals(Arrays.asList("Sofia Lopez, Total: 500", "Jorge Mora, Total: 300", "Dora Nuevo, Total: 200"), routeTotals());
    }

    @Test
    public void anOfflineSaleIsKeptLocallyAndListedInTheVentasReport() {
        MainActivity main = login("DEMO1", "demo1").get();
        main.getSharedPreferences("credenciales", Context.MODE_PRIVATE).edit().putString("modo", "OFFLINE").commit();
        drawer(main, R.id.nav_compra);
        newClient(main, "7777", "Eva");
        loan(main, "100", "20", 20);
        save(main);
        SQLiteDatabase db = new AdminSQLiteOpenHelper(main, "BdSigpa", null, 3).getReadableDatabase();
        Cursor fila = db.rawQuery("SELECT c.cedula, c.bandera, v.valor, v.total, v.valorcuota, v.papeleria, v.estado, v.bandera, v.modalidad, "
                + "v.numerocuotas, date(v.fechafinal) = date(v.fechainicio, '+20 days') FROM ventas v JOIN clientes c ON c.idcliente = v.idcliente", null);
        assertTrue(fila.moveToFirst());
        String[] row = new String[fila.getColumnCount()];
        for (int i = 0; i < row.length; i++) row[i] = fila.getString(i);
        assertEquals(Arrays.asList("7777", "1", "100000", "120000", "6000", "5000", "0", "1", "1", "20", "1"), Arrays.asList(row));
        fila.close();
        db.close();

        drawer(main, R.id.nav_informes);
        assertEquals(List.of("Eva Nuevo: 100"), report(main, 1));
    }

    @Test
    public void aRenewalSettlesTheOldBalanceFromTheNewLoan() throws Exception {
        N_AbonoActivity abono = openSale(login("DEMO1", "demo1").get(), 1, "Luis Perez");
        abono.findViewById(R.id.cmd_renovar).performClick();
        Intent intent = shadowOf(abono).getNextStartedActivity();
        N_Renovar renovar = Robolectric.buildActivity(N_Renovar.class, intent).setup().get();
        assertEquals("85", ((TextView) renovar.findViewById(R.id.txt_saldoanterior)).getText().toString());
        ((TextView) renovar.findViewById(R.id.txt_nuevovalor)).setText("80");
        renovar.findViewById(R.id.cmd_guardarventa).performClick();
        assertEquals("El Valor a Entregar tiene que ser mayor que 0", ShadowToast.getTextOfLatestToast());
        ((TextView) renovar.findViewById(R.id.txt_nuevovalor)).setText("200");
        assertEquals("115", ((TextView) renovar.findViewById(R.id.txt_aentregar)).getText().toString());
        assertEquals("240", ((TextView) renovar.findViewById(R.id.txt_valortotal)).getText().toString());
        renovar.findViewById(R.id.cmd_guardarventa).performClick();
        pumpUntil("the renewal", renovar::isFinishing);
        List<Map<String, Object>> ventas = server.query("SELECT estado, total FROM ventas WHERE id_cliente = 2 ORDER BY id_venta");
        assertEquals("[{estado=CERRADA, total=120000}, {estado=ACTIVA, total=240000}]", ventas.toString());
        assertEquals(Arrays.asList("Ana Gomez, Total: 240", "Luis Perez, Total: 240", "Marta Ruiz, Total: 360"), routeTotals());
    }
}

package gardalio.co.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import gardalio.co.hsp.Fragment.VerificarClienteFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SupervisorTest extends HspTestBase {

    private static void buscar(MainActivity main, String cedula) {
        type(main, R.id.txt_cedula, cedula);
        main.findViewById(R.id.img_buscarcedula).performClick();
    }

    private static List<String> ventas(MainActivity main) {
        pumpUntil("the client's sales", () -> ((RecyclerView) main.findViewById(R.id.idRecyclerVentas)).getAdapter() != null);
        return column(main.findViewById(R.id.idRecyclerVentas), R.id.txt_nombre);
    }

    /** Opens a drawer screen, picks cobrador `indice` of the list and taps search. */
    private static void cobrador(MainActivity main, int item, int indice) {
        drawer(main, item);
        pumpUntil("the cobradores", () -> ((Spinner) main.findViewById(R.id.spn_cobradores)).getAdapter() != null);
        Spinner spinner = main.findViewById(R.id.spn_cobradores);
        assertEquals(Arrays.asList("Seleccione", "Demo Capital - 2", "Demo-Cobrador - 1"),
                Arrays.asList(spinner.getItemAtPosition(0), spinner.getItemAtPosition(1), spinner.getItemAtPosition(2)));
        spinner.setSelection(indice);
        main.findViewById(R.id.img_buscarcedula).performClick();
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aSupervisorStartsOnVerificarClienteWithItsOwnMenu() {
        MainActivity main = login("SUPER", "super1").get();
        assertEquals(View.GONE, main.findViewById(R.id.tab_buttons).getVisibility());
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(drawer.findItem(R.id.nav_verificarcliente).isVisible());
        assertFalse(drawer.findItem(R.id.nav_ruta).isVisible());
        Menu toolbar = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertFalse(toolbar.findItem(R.id.action_search).isVisible());
        assertFalse(toolbar.findItem(R.id.action_settings).isVisible());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof VerificarClienteFragment);
    }

    @Test
    public void aClientIsLookedUpMarkedAndUnmarkedAsClavo() throws Exception {
        MainActivity main = login("SUPER", "super1").get();
        buscar(main, "");
        assertEquals("La Cedula no puede estar en blanco", ShadowToast.getTextOfLatestToast());
        buscar(main, "1002");
        assertEquals(List.of("Luis Perez"), ventas(main));
        ((RecyclerView) main.findViewById(R.id.idRecyclerVentas)).getChildAt(0).performClick();
        Intent abonos = shadowOf(main).getNextStartedActivity();
        assertEquals(N_VerAbonosActivity.class.getName(), abonos.getComponent().getClassName());
        assertEquals("2", abonos.getStringExtra("idventa"));

        main.findViewById(R.id.cmd_marcarclavo).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText("No paga");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pumpUntil("the mark", () -> main.findViewById(R.id.cmd_marcarclavo).getVisibility() == View.GONE);
        assertEquals("[{estado=2, obs=No paga, id_usuario=3}]",
                server.query("SELECT c.estado, m.obs, m.id_usuario FROM clientes c JOIN marcas_clavo m ON m.id_cliente = c.id_cliente").toString());

        buscar(main, "1002");
        pumpUntil("the unmark button", () -> main.findViewById(R.id.cmd_quitarclavo).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.cmd_quitarclavo).performClick();
        pumpUntil("the unmark", () -> main.findViewById(R.id.cmd_quitarclavo).getVisibility() == View.GONE);
        assertEquals("[{estado=1}]", server.query("SELECT estado FROM clientes WHERE cedula = '1002'").toString());

        buscar(main, "9999");
        pumpUntil("no sales for an unknown cédula", () -> ((RecyclerView) main.findViewById(R.id.idRecyclerVentas)).getAdapter().getItemCount() == 0);
        assertEquals(View.GONE, main.findViewById(R.id.cmd_marcarclavo).getVisibility());
    }

    @Test
    public void aMarkedClientShowsInTheCobradorsClavos() throws Exception {
        MainActivity main = login("SUPER", "super1").get();
        buscar(main, "1003");
        ventas(main);
        main.findViewById(R.id.cmd_marcarclavo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pumpUntil("the mark", () -> main.findViewById(R.id.cmd_marcarclavo).getVisibility() == View.GONE);
        main.getSharedPreferences("credenciales", 0).edit().clear().commit();
        MainActivity cobrador = login("DEMO1", "demo1").get();
        drawer(cobrador, R.id.nav_clavos);
        assertEquals(Arrays.asList("Marta Ruiz", "Pedro Diaz"), column(listOf(cobrador), R.id.txt_nombre));
    }

    @Test
    public void aCobradorsRouteAndResumenAreReviewed() throws Exception {
        server.update("UPDATE usuarios SET nombre = 'Demo-Cobrador' WHERE usuario = 'DEMO1'");
        MainActivity main = login("SUPER", "super1").get();
        cobrador(main, R.id.nav_revisarrutas, 2);
        RecyclerView ruta = listOf(main);
        assertEquals(Arrays.asList("Ana Gomez", "Luis Perez", "Marta Ruiz"), column(ruta, R.id.txt_nombre));
        assertEquals("Dias Atraso: 26", column(ruta, R.id.txt_atraso).get(0));
        ruta.getChildAt(1).performClick();
        assertEquals("2", shadowOf(main).getNextStartedActivity().getStringExtra("idventa"));

        cobrador(main, R.id.nav_resumenrutas, 2);
        assertEquals(Arrays.asList("Cobrado", "Prestado", "Gastos", "En caja"), column(listOf(main), R.id.txt_nombre));
        assertEquals(Arrays.asList("5", "0", "0", "5"), column(listOf(main), R.id.txt_saldo));
        assertTrue(server.rutas.contains("/hsp/imei/demo"));
        assertTrue(server.rutas.stream().noneMatch(r -> r.contains("super1")));
    }

    @Test
    public void aCobradorsPasswordIsChanged() throws Exception {
        server.update("UPDATE usuarios SET nombre = 'Demo-Cobrador' WHERE usuario = 'DEMO1'");
        MainActivity main = login("SUPER", "super1").get();
        cobrador(main, R.id.nav_cambiarclaves, 0);
        assertEquals("La Cedula no puede estar en blanco", ShadowToast.getTextOfLatestToast());
        cobrador(main, R.id.nav_cambiarclaves, 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.cv_clave).getVisibility());
        type(main, R.id.txt_clave, "nueva1");
        type(main, R.id.txt_clave2, "nueva2");
        main.findViewById(R.id.cmd_cambiarclave).performClick();
        assertEquals("Las contraseñas no son Iguales", ShadowToast.getTextOfLatestToast());
        type(main, R.id.txt_clave2, "nueva1");
        ((Spinner) main.findViewById(R.id.spn_cobradores)).setSelection(1);
        main.findViewById(R.id.cmd_cambiarclave).performClick();
        pumpUntil("the change", () -> main.findViewById(R.id.cv_clave).getVisibility() == View.GONE);
        assertEquals("[{clave=demo1}]", server.query("SELECT clave FROM usuarios WHERE usuario = 'DEMO1'").toString());

        main.getSharedPreferences("credenciales", 0).edit().clear().commit();
        LoginActivity anterior = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(anterior, R.id.txt_usuario, "DEMO2");
        type(anterior, R.id.txt_password, "demo2");
        type(anterior, R.id.txt_dominio, "demo");
        anterior.findViewById(R.id.btn_login).performClick();
        pumpUntil("the old password refused", () -> "Error: Usuario o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        login("DEMO2", "nueva1");
    }
}

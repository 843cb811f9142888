/*
 * Tests the route-ordering tab by reordering rows through the fragment's own drag callback and
 * saving with its floating button. It then checks the new order in a freshly loaded route and in
 * the server's database. The second test adds a client that is not the logged-in collector's to
 * the fragment's list and shows that its stored order is not the one the save writes for the
 * collector's own clients.
 */
package gardalio.co.hsp.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import gardalio.co.hsp.HspTestBase;
import gardalio.co.hsp.MainActivity;
import gardalio.co.hsp.R;
import gardalio.co.hsp.entidades.RegistrosCl;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends HspTestBase {

    /**
     * Selects the third tab and pumps so the fragment transaction runs. It then waits for the list
     * adapter, which appears only once the clients have loaded.
     */
    private OrdenarFragment ordenar(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tab_buttons)).getTabAt(2).select();
        pumpFor(20);
        OrdenarFragment fragment = (OrdenarFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_main);
        pumpUntil("the clients to order", () -> fragment.recyclerClientes.getAdapter() != null);
        return fragment;
    }

    /**
     * Waits for the success toast, so later checks see the saved order rather than a save still in
     * flight.
     */
    private static void save(OrdenarFragment fragment) {
        fragment.fab.performClick();
        pumpUntil("the saved order", () -> "Orden Registrado correctamente...".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void draggingAClientToTheTopAndSavingReordersTheRoute() {
        OrdenarFragment fragment = ordenar(login("DEMO1", "demo1").get());
        RecyclerView list = fragment.recyclerClientes;
        assertEquals(Arrays.asList("Ana Gomez", "Luis Perez", "Marta Ruiz"), column(list, R.id.txt_nombre));
        // Two moves, from position 2 to 1 and then from 1 to 0, carry the last row to the top, and
        // the other two rows each shift down one place.
        fragment.simpleCallback.onMove(list, list.findViewHolderForAdapterPosition(2), list.findViewHolderForAdapterPosition(1));
        fragment.simpleCallback.onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(0));
        save(fragment);
        // route() opens a new main screen that loads from the server, so this checks the saved
        // order, not the fragment's in-memory list.
        assertEquals(Arrays.asList("Marta Ruiz", "Ana Gomez", "Luis Perez"), column(route(), R.id.txt_nombre));
        // The save is sent under the path built from the domain typed at login, and no path
        // carries the password.
        assertTrue(server.rutas.contains("/hsp/imei/demo"));
        assertTrue(server.rutas.stream().noneMatch(r -> r.contains("demo1")));
    }

    @Test
    public void anOrderOnlyMovesTheCobradorsOwnClients() throws Exception {
        OrdenarFragment fragment = ordenar(login("DEMO1", "demo1").get());
        // This entry has id 5 and goes first in the list, so its position would be 1 if the save
        // wrote every list entry.
        RegistrosCl ajeno = new RegistrosCl();
        ajeno.setId("5");
        fragment.listaClientes.add(0, ajeno);
        save(fragment);
        // Client 5 still reads 1, while clients 1 to 3 read 2 to 4, their places after the
        // inserted entry.
        assertEquals("[{orden=1}]", server.query("SELECT orden FROM clientes WHERE id_cliente = 5").toString());
        assertEquals("[{orden=2}, {orden=3}, {orden=4}]", server.query("SELECT orden FROM clientes WHERE id_cliente IN (1, 2, 3) ORDER BY id_cliente").toString());
    }
}

package gardalio.co.hsp;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;

import org.junit.Test;

public class RouteListTest extends HspTestBase {

    /** Waits until the route shows these clients, and returns the list. */
    private static RecyclerView list(MainActivity main, String... nombres) {
        pumpUntil("the route " + Arrays.toString(nombres), () -> {
            RecyclerView list = main.findViewById(R.id.idRecyclerClientes);
            return list != null && list.getAdapter() != null && column(list, R.id.txt_nombre).equals(Arrays.asList(nombres));
        });
        return main.findViewById(R.id.idRecyclerClientes);
    }

    @Test
    public void generalShowsTheCobradorsSalesWithSaldoAtrasoAndColour() {
        MainActivity main = login("DEMO1", "demo1").get();
        RecyclerView list = list(main, "Ana Gomez", "Luis Perez", "Marta Ruiz");
        assertEquals(Arrays.asList("Saldo: 200", "Saldo: 85", "Saldo: 348"), column(list, R.id.txt_saldo));
        assertEquals(Arrays.asList("Atraso: 26", "Atraso: 3", "Atraso: 4"), column(list, R.id.txt_atraso));
        int[] colours = {Color.parseColor("#a0021c"), Color.parseColor("#0e6403"), Color.parseColor("#090297")};
        for (int i = 0; i < 3; i++) {
            assertEquals(colours[i], ((TextView) list.getChildAt(i).findViewById(R.id.txt_nombre)).getCurrentTextColor());
        }
        pumpUntil("the route count", () -> "3".equals(MainActivity.TotalListaRuta));
    }

    @Test
    public void pagosHoyShowsOnlyTheSalesPaidToday() {
        MainActivity main = login("DEMO1", "demo1").get();
        list(main, "Ana Gomez", "Luis Perez", "Marta Ruiz");
        ((TabLayout) main.findViewById(R.id.tab_buttons)).getTabAt(1).select();
        list(main, "Luis Perez");
        pumpUntil("the count of today's", () -> "1".equals(MainActivity.TotalListaRuta));
    }

    @Test
    public void searchFiltersByNameOrCedulaAndZeroShowsAllAgain() {
        MainActivity main = login("DEMO1", "demo1").get();
        list(main, "Ana Gomez", "Luis Perez", "Marta Ruiz");
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("Marta", true);
        list(main, "Marta Ruiz");
        search.setQuery("1001", true);
        list(main, "Ana Gomez");
        search.setQuery("0", true);
        list(main, "Ana Gomez", "Luis Perez", "Marta Ruiz");
    }
}

/*
 * Runs the app's main screen: a drawer menu, a toolbar with a search box and a tab strip, all of
 * which swap fragments in the content_main container. On creation it reads the stored credentials.
 * In ONLINE mode it validates the device with a web service, and otherwise it checks the user's
 * state. It then builds the tabs, the drawer groups and the first fragment from the profile code;
 * profile "6" gets the supervisor menu and no tabs. The static fields TipoVista, TipoFragment and
 * CadenaFiltro carry the current tab mode, section and search text between the tab, search and
 * drawer handlers. The exit entry counts pending local SQLite rows, then rebuilds the local
 * tables, clears the credentials and closes the screen, asking for confirmation first only when
 * something is pending.
 */
package gardalio.co.hsp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import gardalio.co.hsp.Fragment.CambiarClavesFragment;
import gardalio.co.hsp.Fragment.ClavosFragment;
import gardalio.co.hsp.Fragment.ConfiguracionFragment;
import gardalio.co.hsp.Fragment.ConsultasFragment;
import gardalio.co.hsp.Fragment.GastosFragment;
import gardalio.co.hsp.Fragment.OrdenarFragment;
import gardalio.co.hsp.Fragment.ResumenRutasFragment;
import gardalio.co.hsp.Fragment.RevisarRutasFragment;
import gardalio.co.hsp.Fragment.RutasFragment;
import gardalio.co.hsp.entidades.VolleySingleton;
import gardalio.co.hsp.Fragment.VentasCFragment;
import gardalio.co.hsp.Fragment.VentasFragment;
import gardalio.co.hsp.Fragment.VerificarClienteFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        RutasFragment.OnFragmentInteractionListener, VentasFragment.OnFragmentInteractionListener,
        VentasCFragment.OnFragmentInteractionListener, GastosFragment.OnFragmentInteractionListener,
        ConsultasFragment.OnFragmentInteractionListener, OrdenarFragment.OnFragmentInteractionListener,
        ConfiguracionFragment.OnFragmentInteractionListener, VerificarClienteFragment.OnFragmentInteractionListener,
        RevisarRutasFragment.OnFragmentInteractionListener, ResumenRutasFragment.OnFragmentInteractionListener,
        CambiarClavesFragment.OnFragmentInteractionListener, ClavosFragment.OnFragmentInteractionListener {

    /**
     * Header labels, filled in onCreateOptionsMenu with the user name and with "profile name -
     * domain".
     */
    TextView usuario, perfil;
    /**
     * Only p31_marcarclavo is loaded in this class, defaulting to "0"; together with profile "4"
     * it decides whether the clavo drawer group is shown.
     */
    String p07_VerPape, p11_PagoSuper, p12_ModiPape, p31_marcarclavo;
    /**
     * All loaded by LeerPreferences from the "credenciales" preferences, with "NO" or "0"
     * defaults, except modo (default "ONLINE") and txttipo (default "AGRUPADO").
     */
    String modo, txtusuario, txttipo, txtdominio, txtperfil, txtperfil_nom, imei, txtidusuario, txtclave, txtidoficina;
    /**
     * url is the stored web service base, URL is the full endpoint rebuilt before each request,
     * and app_ver is the package versionName shown in the drawer header.
     */
    String url, URL, app_ver = "";
    NavigationView navigationView;
    /**
     * Shared static state: TipoVista is "P1" to "P4" by tab position, TipoFragment is "RUTA" or
     * "CONSULTAS" and picks the fragments the tabs build, and CadenaFiltro is the search text set
     * before a RutasFragment is created.
     */
    public static String TipoVista, TipoFragment, TotalListaRuta, CadenaFiltro;
    /**
     * Assigned only in onCreateOptionsMenu; the tab and drawer handlers change searchItem's
     * visibility, so they depend on the options menu already existing.
     */
    MenuItem searchItem, settingsItem;
    /**
     * Holds three tabs, or four while the reports section has added "RESUMEN".
     */
    TabLayout tabLayout;

    /**
     * Se ejecuta cuando se crea la actividad.
     * Inicializa la interfaz, configura los listeners y carga el fragmento correspondiente según el perfil del usuario.
     *
     * @param savedInstanceState Estado guardado de la actividad (si existe).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            // If the lookup fails, app_ver keeps its empty string.
            this.app_ver = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Must be found before LeerPreferences runs, because that method shows or hides the clavo
        // group on this menu.
        navigationView = findViewById(R.id.nav_view);

        //Leer preferencia credenciales
        LeerPreferences();
        // Start in the first tab's mode with no search filter.
        TipoVista = "P1";
        CadenaFiltro = "";
        tabLayout = findViewById(R.id.tab_buttons);

        // Every profile except "6" gets the three route tabs; txtperfil has to be loaded by
        // LeerPreferences before this check.
        if (!txtperfil.equals("6")) {
            tabLayout.addTab(tabLayout.newTab().setText("GENERAL"));
            tabLayout.addTab(tabLayout.newTab().setText("PAGOS HOY"));
            tabLayout.addTab(tabLayout.newTab().setText("ORDENAR"));

            // The first tab is selected before the listener is attached, so this initial selection
            // fires no replacement; the first fragment is added further below instead.
            tabLayout.getTabAt(0).select();
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Fragment selectedFragment = null;
                    // Any tab change drops the search filter, so the new list starts unfiltered.
                    CadenaFiltro = "";

                    // Position 0 gives "P1". In the RUTA section it shows a RutasFragment with
                    // search visible; in CONSULTAS it shows a ConsultasFragment. For example,
                    // tapping "PAGOS HOY" while on routes sets "P2" and builds a new
                    // RutasFragment.
                    if (tab.getPosition() == 0){
                        TipoVista = "P1";
                        if (TipoFragment == "RUTA"){
                            searchItem.setVisible(true);
                            selectedFragment = new RutasFragment();
                        }
                        else if (TipoFragment == "CONSULTAS"){
                            selectedFragment = new ConsultasFragment();
                        }
                        // replace removes whatever fragment the container held, so only one
                        // content fragment is shown at a time.
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_main, selectedFragment).commit();
                    }
                    else if (tab.getPosition() == 1){
                        TipoVista = "P2";
                        if (TipoFragment == "RUTA"){
                            searchItem.setVisible(true);
                            selectedFragment = new RutasFragment();
                        }
                        else if (TipoFragment == "CONSULTAS"){
                            selectedFragment = new ConsultasFragment();
                        }
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_main, selectedFragment).commit();
                    }
                    else if (tab.getPosition() == 2){
                        // The third tab is "ORDENAR" in the route section, so it hides search and
                        // opens the ordering screen; in reports it is "GASTOS" and stays a
                        // ConsultasFragment.
                        TipoVista = "P3";
                        if (TipoFragment == "RUTA"){
                            searchItem.setVisible(false);
                            selectedFragment = new OrdenarFragment();
                        }
                        else if (TipoFragment == "CONSULTAS"){
                            selectedFragment = new ConsultasFragment();
                        }
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_main, selectedFragment).commit();
                    }
                    else if (tab.getPosition() == 3){
                        TipoVista = "P4";
                        selectedFragment = new ConsultasFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_main, selectedFragment).commit();
                    }
                }

                // Tab unselection needs no work here.
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                // Tapping the current tab again does nothing, so the shown fragment is not
                // rebuilt.
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }
        else{
            // Supervisors (profile "6") navigate only through the drawer.
            tabLayout.setVisibility(View.GONE);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Links the toolbar's drawer icon to the DrawerLayout; syncState makes the icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // The container is empty at creation, so the first fragment is added rather than replaced.
        // TipoFragment becomes "RUTA" so that later tab taps build route fragments; profile "6"
        // starts on client verification and leaves TipoFragment unchanged.
        if (!txtperfil.equals("6")) {
            RutasFragment firstFragment = new RutasFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_main, firstFragment).commit();
            TipoFragment = "RUTA";
        }
        else{
            VerificarClienteFragment firstFragment = new VerificarClienteFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_main, firstFragment).commit();
        }
        // The supervisor and cobrador drawer groups are exclusive: exactly one of them is visible,
        // chosen by whether the profile is "6".
        if (txtperfil.equals("6")) {
            navigationView.getMenu().setGroupVisible(R.id.group_supervisor, true);
            navigationView.getMenu().setGroupVisible(R.id.group_cobrador, false);
        }
        else{
            navigationView.getMenu().setGroupVisible(R.id.group_cobrador, true);
            navigationView.getMenu().setGroupVisible(R.id.group_supervisor, false);
        }
        // Drawer taps are handled by onNavigationItemSelected below.
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Lee las credenciales y configuraciones almacenadas en SharedPreferences.
     */
    private void LeerPreferences(){
        // Reads the values saved under "credenciales". Missing keys fall back to the defaults
        // given, so an empty store yields profile "0" and ONLINE mode.
        SharedPreferences prefe = getSharedPreferences("credenciales", Context.MODE_PRIVATE);
        txtidusuario = prefe.getString("idusuario", "NO");
        txtclave = prefe.getString("clave","0");
        txtusuario = prefe.getString("usuario", "NO");
        txtperfil = prefe.getString("perfil", "0");
        txtperfil_nom = prefe.getString("perfil_nom", "NO");
        txtdominio = prefe.getString("urldominio", "NO");
        txtidoficina = prefe.getString("idoficina", "NO");
        imei = prefe.getString("imei","NO");
        url = prefe.getString("url","NO");
        modo = prefe.getString("modo","ONLINE");
        txttipo = prefe.getString("tipo","AGRUPADO");
        p31_marcarclavo = prefe.getString("p31_marcarclavo", "0");

        // The clavo group starts hidden and is shown only for profile "4" with the flag "1";
        // profile "4" with flag "0" keeps it hidden.
        navigationView.getMenu().setGroupVisible(R.id.group_clavo, false);
        if (txtperfil.equals("4") && p31_marcarclavo.equals("1")){
            navigationView.getMenu().setGroupVisible(R.id.group_clavo, true);
        }

        //validar imei en modo online; en otro caso verificar el estado del usuario
        if (modo.equals("ONLINE")) {
            // Both checks are asynchronous Volley requests, so onCreate goes on building the
            // screen before any reply arrives. Any modo other than "ONLINE" takes the state check.
            ValidaImei();
        }
        else{
            VerificarEstado();
        }
    }

    /**
     * Posts the trimmed imei, the user id and the password to the imei endpoint for this domain. A
     * reply with success false clears the stored credentials and closes every activity in the
     * task.
     */
    private void ValidaImei(){
        // The endpoint is the stored base url plus the imei resource path, a slash and the domain.
        URL = url + getResources().getString(R.string.imei)+"/"+txtdominio;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            //Obtener la respuesta del webservice en un objeto JSONOBject
                            JSONObject respons = new JSONObject(response);

                            // Both keys must be present. If either is missing, getBoolean or
                            // getString throws, the catch below only logs it, and the session
                            // continues.
                            boolean success = respons.getBoolean("success");
                            String opc = respons.getString("opc");

                            if (!success){
                                // The server's opc text is appended to the deactivation message.
                                Toast.makeText(getApplicationContext(), "Este Teléfono ha sido desactivado! "+opc, Toast.LENGTH_LONG).show();

                                //borrar credenciales y salir
                                SharedPreferences prefe = getSharedPreferences("credenciales", Context.MODE_PRIVATE);
                                // commit writes synchronously, so the credentials are gone before
                                // the activities close and the next launch finds the empty
                                // defaults.
                                prefe.edit().clear().commit();
                                finish();
                                // finishAffinity also closes the other activities of this task,
                                // not just this one.
                                finishAffinity();
                            }
                        }
                        catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure only shows a message; the credentials are kept and the
                        // screen stays open.
                        Toast.makeText(MainActivity.this, error.toString()+" Error Listener "+error, Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            protected Map<String,String> getParams(){
                //Creando parametros de envio al WebService
                Map<String,String> params = new HashMap<String, String>();

                // trim strips surrounding whitespace from the stored imei before it is sent.
                params.put("imei", imei.trim());
                params.put("idusuario", txtidusuario);
                params.put("clave", txtclave);

                return params;
            }
        };
        //Añadir la peticion a la cola de la aplicacion
        VolleySingleton.getIntanciaVolley(this).addToRequestQueue(stringRequest);
    }

    /**
     * Used outside ONLINE mode. It posts the imei and user id to the state endpoint and, on
     * success, marks the stored estado as "ACTIVO".
     */
    private void VerificarEstado(){
        URL = url + getResources().getString(R.string.verificar_estado)+"/"+txtdominio;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            //Obtener la respuesta del webservice en un objeto JSONOBject
                            JSONObject respons = new JSONObject(response);

                            boolean success = respons.getBoolean("success");

                            if (success){
                                SharedPreferences prefe = getSharedPreferences("credenciales", Context.MODE_PRIVATE);
                                // Adds a single key to the same preferences without touching the
                                // credentials.
                                prefe.edit().putString("estado", "ACTIVO").commit();
                            }
                            else{
                                // Unlike ValidaImei, a false reply closes the app but leaves the
                                // stored credentials in place.
                                finish();
                                finishAffinity();
                            }
                        }
                        catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Errors are ignored, so when the server cannot be reached the user keeps
                    // working with the local data.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                })
        {
            @Override
            protected Map<String,String> getParams(){
                //Creando parametros de envio al WebService
                Map<String,String> params = new HashMap<String, String>();

                params.put("imei", imei.trim());
                params.put("idusuario", txtidusuario);

                return params;
            }
        };
        //Añadir la peticion a la cola de la aplicacion
        VolleySingleton.getIntanciaVolley(this).addToRequestQueue(stringRequest);
    }

    /**
     * Maneja el evento de presionar el botón "Atrás".
     * Si el menú lateral está abierto, lo cierra; de lo contrario, ejecuta la acción por defecto.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Infla el menú principal y configura los ítems de la barra de herramientas.
     *
     * @param menu El menú de opciones.
     * @return true si el menú se creó correctamente.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // These views are looked up through the activity, so the layout holding them must already
        // be inflated when the menu is created.
        usuario = findViewById(R.id.txt_usuario);
        perfil = findViewById(R.id.txt_perfil);
        TextView version = findViewById(R.id.txt_ver);
        usuario.setText(txtusuario);
        perfil.setText(txtperfil_nom +" - "+ txtdominio);
        version.setText("Versión: "+app_ver);

        // Keeps the menu items in fields so that the tab and drawer handlers can show or hide
        // search later.
        searchItem = menu.findItem(R.id.action_search);
        settingsItem = menu.findItem(R.id.action_settings);

        // Supervisors get neither search nor settings.
        if (txtperfil.equals("6")) {
            searchItem.setVisible(false);
            settingsItem.setVisible(false);
        }

        // The search item's action view is the SearchView that receives the query.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getText(R.string.search_client));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String cadena) {
                Fragment newFragment = null;
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // The query "0" is a reserved way to clear the filter. Any other text, for example
                // "Ana", becomes CadenaFiltro and is shown in the toast.
                if (cadena.equals("0")) {
                    Toast.makeText(getApplicationContext(), "Cargando todos los clientes ", Toast.LENGTH_SHORT).show();
                    CadenaFiltro = "";
                }
                else{
                    Toast.makeText(getApplicationContext(), "Buscando " + cadena, Toast.LENGTH_SHORT).show();
                    CadenaFiltro = cadena;
                }
                // Always a fresh RutasFragment, whatever the current tab or section; search is
                // only visible in the route section, so that is normally where it is submitted
                // from.
                newFragment = new RutasFragment();

                transaction.replace(R.id.content_main, newFragment);
                transaction.commit();

                //codigo para reducir el serchView y se vuelva el icono y no quede el Key
                searchView.setQuery("", false);
                // Collapses the box back to its icon after the query has been cleared without
                // resubmitting it.
                searchView.setIconified(true);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String nextText) {
                // Typing does nothing; the filter is applied only when the query is submitted.
                return true;
            }
        });

        return true;
    }

    /**
     * Maneja los eventos de selección de ítems en la barra de herramientas.
     *
     * @param item El ítem seleccionado.
     * @return true si el evento fue manejado.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment newFragment = null;
        boolean fragmentSelected = false;
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Settings is not tab-driven, so the tabs are hidden while it is shown.
        if (id == R.id.action_settings) {
            newFragment = new ConfiguracionFragment();
            tabLayout.setVisibility(View.GONE);
            fragmentSelected = true;
        } else if (id == R.id.action_search) {
            // The search item is consumed without replacing the fragment; its action view handles
            // the input.
            return true;
        }

        if (fragmentSelected) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_main, newFragment).commit();
        }
        return true;
    }

    /**
     * Maneja los eventos de selección de ítems en el menú lateral (Navigation Drawer).
     * Actualiza la interfaz y carga el fragmento correspondiente al ítem seleccionado.
     *
     * @param item El ítem seleccionado en el menú lateral.
     * @return true si el evento fue manejado.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Fragment newFragment = null;
        boolean fragmentSelected = false;
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Restores the three route labels and removes "RESUMEN" if the reports section added it.
        // For example, coming back from reports changes PAGOS/VENTAS/GASTOS/RESUMEN into
        // GENERAL/PAGOS HOY/ORDENAR.
        if (id == R.id.nav_ruta) {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.getTabAt(0).setText("GENERAL");
            tabLayout.getTabAt(1).setText("PAGOS HOY");
            tabLayout.getTabAt(2).setText("ORDENAR");

            if (tabLayout.getTabCount() == 4){
                tabLayout.removeTabAt(3);
            }

            searchItem.setVisible(true);
            // Section and filter are set before select(0). If that selection changes tabs, the tab
            // listener therefore builds a route fragment in mode "P1" too; the replace below
            // commits one either way.
            TipoFragment = "RUTA";
            CadenaFiltro = "";
            tabLayout.getTabAt(0).select();
            newFragment = new RutasFragment();
            fragmentSelected = true;
        } else if (id == R.id.nav_clavos){
            tabLayout.setVisibility(View.GONE);
            searchItem.setVisible(false);
            newFragment = new ClavosFragment();
            fragmentSelected = true;
        } else if (id == R.id.nav_compra) {
            tabLayout.setVisibility(View.GONE);
            searchItem.setVisible(false);

            // The stored tipo picks the sale screen: "AGRUPADO" opens VentasFragment and "CAPITAL"
            // opens VentasCFragment.
            if (txttipo.equals("AGRUPADO")) {
                newFragment = new VentasFragment();
            }
            else if (txttipo.equals("CAPITAL")){
                newFragment = new VentasCFragment();
            }
            fragmentSelected = true;
        } else if (id == R.id.nav_gasto) {
            tabLayout.setVisibility(View.GONE);
            searchItem.setVisible(false);
            newFragment = new GastosFragment();
            fragmentSelected = true;
        } else if (id == R.id.nav_informes) {
            // The reports section reuses the tab strip with report labels and adds a fourth
            // "RESUMEN" tab only if it is not already there.
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.getTabAt(0).setText("PAGOS");
            tabLayout.getTabAt(1).setText("VENTAS");
            tabLayout.getTabAt(2).setText("GASTOS");

            if (tabLayout.getTabCount() == 3){
                tabLayout.addTab(tabLayout.newTab().setText("RESUMEN"));
            }

            searchItem.setVisible(false);
            // "CONSULTAS" makes every tab position build a ConsultasFragment in the tab listener.
            TipoFragment = "CONSULTAS";
            tabLayout.getTabAt(0).select();
            newFragment = new ConsultasFragment();
            fragmentSelected = true;
        } else if (id == R.id.nav_verificarcliente){
            tabLayout.setVisibility(View.GONE);
            searchItem.setVisible(false);
            newFragment = new VerificarClienteFragment();
            fragmentSelected = true;
        } else if (id == R.id.nav_revisarrutas){
            tabLayout.setVisibility(View.GONE);
            searchItem.setVisible(false);
            newFragment = new RevisarRutasFragment();
            fragmentSelected = true;
        } else if (id == R.id.nav_resumenrutas){
            tabLayout.setVisibility(View.GONE);
            searchItem.setVisible(false);
            newFragment = new ResumenRutasFragment();
            fragmentSelected = true;
        } else if (id == R.id.nav_cambiarclaves){
            tabLayout.setVisibility(View.GONE);
            searchItem.setVisible(false);
            newFragment = new CambiarClavesFragment();
            fragmentSelected = true;
        } else if (id == R.id.nav_salir) {
            // nt becomes 1 once any table has pending rows; it also decides whether a comma goes
            // before the next entry.
            int nt = 0;
            String notificacion = "";

            //conexion a la base de datos local, ver si hay trasacciones por subir al servidor
            AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BdSigpa", null, 3);
            SQLiteDatabase bd = admin.getWritableDatabase();

            // Returns four rows, one per label, each with a count. Ventas, pagos and clientes
            // count only rows flagged bandera='1', while gastos counts every row.
            Cursor filas = bd.rawQuery("SELECT 'ventas', COUNT(*) FROM ventas WHERE bandera='1' " +
                    "UNION " +
                    "SELECT 'pagos', COUNT(*) FROM pagos WHERE bandera='1' " +
                    "UNION " +
                    "SELECT 'clientes', COUNT(*) FROM clientes WHERE bandera='1' " +
                    "UNION " +
                    "SELECT 'gastos', COUNT(*) FROM gastos", null);

            int count = filas.getCount();
            if (count > 0){
                if (filas.moveToFirst()) {
                    notificacion = "Actualmente tiene: ";
                    do {
                        // Only non-zero counts are listed. For example, with ventas 2 and pagos 5
                        // returned in that order and the rest 0, the text is "Actualmente tiene: 2
                        // ventas\n, 5 pagos\n, sin ENVIAR al SERVIDOR...!".
                        if (filas.getInt(1) > 0) {
                            if (nt == 1){notificacion += ", ";}
                            notificacion += filas.getString(1)+" "+filas.getString(0)+"\n";
                            nt = 1;
                        }
                    } while(filas.moveToNext());
                }
                notificacion = notificacion+", sin ENVIAR al SERVIDOR...!";
            }
            filas.close();
            bd.close();

            // When nothing is pending, the data is wiped at once without asking.
            if (nt == 0){
                BorrarDatos();
            }
            else{
                // The dialog cannot be cancelled, so the user has to choose between deleting and
                // keeping the data.
                AlertDialog.Builder alertOpciones = new AlertDialog.Builder(MainActivity.this);

                alertOpciones.setTitle("Confirmación...");
                alertOpciones.setMessage(notificacion+"\n\n "+"¿ Quieres borrar los datos y pasar al modo OnLine ?")
                        .setPositiveButton("SI, Borrar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Eliminar y volver a crear las tablas
                                BorrarDatos();
                            }
                        })
                        .setNegativeButton("NO borrar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }

        // The exit entry never sets fragmentSelected, so it replaces no fragment.
        if (fragmentSelected){
            getSupportFragmentManager().beginTransaction().replace(R.id.content_main, newFragment).commit();
        }

        // The drawer is closed after every item, including exit.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Drops and recreates the five local tables empty, so any pending rows are lost. It then
     * clears the stored credentials and finishes this activity.
     */
    private void BorrarDatos(){
        //Borrar las tablas locales y volver a crearlas
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BdSigpa", null, 3);
        SQLiteDatabase bd = admin.getWritableDatabase();
        // IF EXISTS lets the drop succeed even when a table was never created.
        bd.execSQL("DROP TABLE IF EXISTS ventas");
        bd.execSQL("DROP TABLE IF EXISTS clientes");
        bd.execSQL("DROP TABLE IF EXISTS pagos");
        bd.execSQL("DROP TABLE IF EXISTS gastos");
        bd.execSQL("DROP TABLE IF EXISTS motivos");
        // These schemas have to match what the rest of the app reads and writes. The bandera
        // column on ventas, clientes and pagos is the one the exit count checks for '1'.
        bd.execSQL("CREATE TABLE ventas (" +
                "idventa INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "idcliente INTEGER, " +
                "valor TEXT, " +
                "porcentaje TEXT, " +
                "total TEXT, " +
                "fechainicio TEXT, " +
                "fechafinal TEXT, " +
                "fechapagototal TEXT, " +
                "modalidad TEXT, " +
                "numerocuotas TEXT, " +
                "valorcuota TEXT, " +
                "fecharegistro TEXT, " +
                "papeleria TEXT, " +
                "estado TEXT, " +
                "bandera TEXT)");

        bd.execSQL("CREATE TABLE clientes (" +
                "idcliente INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "cedula TEXT, " +
                "nombres TEXT, " +
                "apellidos TEXT, " +
                "telcelular TEXT, " +
                "telfijo TEXT, " +
                "direccion TEXT, " +
                "direccionotro TEXT, " +
                "email TEXT, " +
                "orden INTEGER, " +
                "fecharegistro TEXT, " +
                "estado TEXT, " +
                "bandera TEXT)");

        bd.execSQL("CREATE TABLE pagos (" +
                "idpago INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "idventa INTEGER, " +
                "valor INTEGER, " +
                "latitud TEXT, " +
                "longitud TEXT, " +
                "fecharegistro TEXT, " +
                "estado TEXT, " +
                "bandera TEXT)");

        bd.execSQL("CREATE TABLE gastos (" +
                "idgasto INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "idmotivo INTEGER, " +
                "valor TEXT, " +
                "detalle TEXT, " +
                "fecha TEXT)");

        bd.execSQL("CREATE TABLE motivos (" +
                "idmotivo INTEGER PRIMARY KEY, " +
                "nombre TEXT)");
        // The database is closed before the preferences are cleared and the activity finishes.
        bd.close();

        // Clearing the credentials makes the next launch start from the empty defaults read in
        // LeerPreferences.
        SharedPreferences prefe = getSharedPreferences("credenciales", Context.MODE_PRIVATE);
        prefe.edit().clear().commit();
        finish();
    }

    /**
     * Single empty callback that satisfies every fragment interaction interface this class
     * implements.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}

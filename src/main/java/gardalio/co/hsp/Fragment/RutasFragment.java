/*
 * Shows a numbered list of route clients in a RecyclerView, loaded either from a web service or
 * from the local SQLite database. onCreateView first copies session values from the "credenciales"
 * preferences through LeerPreferences, which also starts a device or account status check. The
 * stored "modo" then picks the source. In online mode a JSON GET fills the list through
 * onResponse, and a separate POST stores the route count in MainActivity.TotalListaRuta. Otherwise
 * cargarlistadolocal queries the sales and clients tables. The static MainActivity.TipoVista and
 * CadenaFiltro pick the endpoint and the search filter for both paths.
 */
package gardalio.co.hsp.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import gardalio.co.hsp.AdminSQLiteOpenHelper;
import gardalio.co.hsp.MainActivity;
import gardalio.co.hsp.R;
import gardalio.co.hsp.adapter.ClientesAdapter;
import gardalio.co.hsp.entidades.Cliente;
import gardalio.co.hsp.entidades.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the Volley listener for the route GET, so onResponse and onErrorResponse
 * serve only that request; the status, device and count requests use their own lambdas.
 */
public class RutasFragment extends Fragment implements Response.ErrorListener, Response.Listener<JSONObject>{
    
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    
    private String mParam1;
    private String mParam2;
    /**
     * Filled by LeerPreferences before any request is built. When a key is absent the defaults are
     * "NO", "0", "ONLINE" for modo and "AGRUPADO" for Tipo.
     */
    String txtidusuario,txtclave,txtusuario,txtperfil,txtperfil_nom,txtdominio,txtidoficina,imei,url,modo,Tipo;
    
    JsonObjectRequest jsonObjectRequest;
    StringRequest stringRequest;
    ProgressDialog dialog;

    RecyclerView recyclerClientes;
    /**
     * Recreated in every onCreateView so a rebuilt view starts empty; both loaders only append to
     * it.
     */
    ArrayList<Cliente> listaClientes;

    private RutasFragment.OnFragmentInteractionListener mListener;
    /**
     * Overwritten by every request builder, so it holds only the last URL built. Each Volley
     * request keeps its own copy, so a later overwrite does not change a request that is already
     * queued.
     */
    String URL;

    public RutasFragment() {
        // Required empty public constructor
    }

    /**
     * The parameters go into the arguments Bundle so they survive fragment recreation; onCreate
     * reads them back.
     */
    public static RutasFragment newInstance(String param1, String param2) {
        RutasFragment fragment = new RutasFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor, and then both
        // params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista = inflater.inflate(R.layout.fragment_rutas, container, false);
        // A fresh list for each view; the adapter is attached only after rows have been loaded.
        listaClientes=new ArrayList<>();
        recyclerClientes=vista.findViewById(R.id.idRecyclerClientes);
        LinearLayoutManager ll = new LinearLayoutManager(getContext());

        recyclerClientes.setLayoutManager(ll);
        recyclerClientes.setHasFixedSize(true);
        // Must run before the modo check below, because modo is null until it is read here. The
        // status check it starts is asynchronous, so loading the list does not wait for it.
        LeerPreferences();

        // In online mode the route list and the route count are requested in parallel. Any stored
        // modo other than "ONLINE" reads the local database instead.
        if (modo.equals("ONLINE")) {
            cargarWebService();
            cantidadRuta();
        } else {
            cargarlistadolocal();
        }
        return vista;
    }

    private void LeerPreferences() {
        // The same preferences file is cleared by CerrarFragment and updated by VerificarEstado.
        SharedPreferences prefe = requireActivity().getSharedPreferences("credenciales", Context.MODE_PRIVATE);

        txtidusuario = prefe.getString("idusuario", "NO");
        txtclave = prefe.getString("clave", "0");
        txtusuario = prefe.getString("usuario", "NO");
        txtperfil = prefe.getString("perfil", "0");
        txtperfil_nom = prefe.getString("perfil_nom", "NO");
        txtdominio = prefe.getString("urldominio", "NO");
        txtidoficina = prefe.getString("idoficina", "NO");
        imei = prefe.getString("imei", "NO");
        url =prefe.getString("url", "NO");
        modo = prefe.getString("modo", "ONLINE");
        Tipo = prefe.getString("tipo", "AGRUPADO");
        String estado = prefe.getString("estado", "ACTIVO");

        // A stored suspension takes priority over the mode. Otherwise online mode validates the
        // device, and every other mode posts to verificar_estado, so even the local path sends one
        // network request.
        if (estado.equals("SUSPENDIDO")){
            CerrarFragmentLocal();
        } else if (modo.equals("ONLINE")) {
            ValidaImei();
        }else{
            VerificarEstado();
        }
    }

    /**
     * Builds the route URL and requests it with GET. The JSON reply goes to onResponse and any
     * failure to onErrorResponse. The dialog shown here is closed on every outcome.
     */
    private void cargarWebService() {

        dialog = new ProgressDialog(getContext());
        dialog.setMessage("Cargando Registros, por favor espere...!");
        dialog.show();

        // Default path, e.g. with dominio "d", idusuario "7" and Tipo "AGRUPADO" it is url + ruta
        // + "/d/7/AGRUPADO".
        URL = url + getString(R.string.ruta) + "/" + txtdominio+"/"+txtidusuario+"/"+Tipo;

        // "P1" appends CadenaFiltro to the same path. "P2" switches to the ruta_hoy resource and
        // also appends the filter. Any other TipoVista keeps the default path.
        switch (MainActivity.TipoVista) {
            case "P1":
                URL = url + getString(R.string.ruta) + "/" + txtdominio+"/"+txtidusuario+"/"+Tipo+"/"+MainActivity.CadenaFiltro;
            break;
            case "P2":
                URL = url + getString(R.string.ruta_hoy) + "/" + txtdominio + "/" + txtidusuario + "/" + Tipo+"/"+MainActivity.CadenaFiltro;
            break;
            default:
            break;
        }

        jsonObjectRequest=new JsonObjectRequest(Request.Method.GET,URL,null,this,this);
        // Each attempt may take 10000 ms, with Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The fragment passes itself as both listeners, so the reply arrives in onResponse or
        // onErrorResponse.
        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Every error type ends the same way: its message is shown, the progress dialog is closed and
     * the list stays empty.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        String mensaje;
        // Order matters: in Volley NoConnectionError is a subclass of NetworkError, so it must be
        // tested first or it would show "Error de Red".
        if (error instanceof NoConnectionError) {
            mensaje = "No Tiene Conexion a Intenet o la Red Local";
        } else if (error instanceof ServerError) {
            mensaje = "No tiene Conexion con el Servidor";
        } else if (error instanceof AuthFailureError) {
            mensaje = "Fallo la autenticación en el servidor";
        } else if (error instanceof ParseError) {
            mensaje = "ParseError";
        } else if (error instanceof NetworkError) {
            mensaje = "Error de Red";
        } else if (error instanceof TimeoutError) {
            mensaje = "Tiempo de Proceso Excedido";
        } else {
            mensaje ="Err1: " + error.toString();
        }
        Toast.makeText(getContext(), mensaje, Toast.LENGTH_LONG).show();

        dialog.dismiss();

    }

    @Override
    public void onResponse(JSONObject response) {

        // The success flag sits in the first object of the "success" array. If that index is
        // missing, getJSONObject throws, the exception is only logged and opc stays false.
        // optBoolean also gives false when the key is absent.
        JSONArray json2 = response.optJSONArray("success");
        JSONObject jsonObject;
        boolean opc=false;

        try {
            jsonObject = json2.getJSONObject(0);
            opc = jsonObject.optBoolean("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Rows load only when the flag is true. Otherwise the dialog closes and the list stays
        // empty with no message.
        if(opc){
            // Each element of "ruta" becomes one Cliente, appended in reply order.
            JSONArray json = response.optJSONArray("ruta");
            try {
                for (int i = 0; i < Objects.requireNonNull(json).length(); i++) { // estoy iterando la matriz json
                    Cliente cliente = new Cliente();// creo un nuevo objeto cliente
                    JSONObject jsonObjectComision = json.getJSONObject(i); // Obtengo cada posicion de la matriz
                    cliente.setIdcliente(jsonObjectComision.optString("id_cliente"));
                    cliente.setIdventa(jsonObjectComision.optString("id_venta"));
                    cliente.setOrden(jsonObjectComision.optString("orden"));
                    cliente.setNumero("RUTA");
                    // The position starts at 1 and follows reply order, e.g. the third element
                    // gets "3".
                    cliente.setContador(String.valueOf(i + 1));
                    cliente.setNombre(jsonObjectComision.optString("nombre"));
                    cliente.setFechai(jsonObjectComision.optString("fechai"));
                    cliente.setFechaf(jsonObjectComision.optString("fechaf"));
                    // Labels are added here, so the stored value is display text, e.g. saldo 1500
                    // becomes "Saldo: 1500".
                    cliente.setValor("Saldo: " + jsonObjectComision.optString("saldo"));
                    // Tipo decides what the atraso text holds. "AGRUPADO" shows the atraso field.
                    // "CAPITAL" shows Interes plus Interes_solo read through optInt, which gives 0
                    // when the value is missing or not numeric. Any other Tipo leaves atraso
                    // unset.
                    if(Tipo.equals("AGRUPADO")){
                        cliente.setAtraso("Atraso: " + jsonObjectComision.optString("atraso"));
                    }else if(Tipo.equals("CAPITAL")){
                        int cuotas=jsonObjectComision.optInt("atraso");
                        int redito =jsonObjectComision.optInt("Interes_solo");
                        cliente.setAtraso("Inte: " + jsonObjectComision.optString("Interes")+"  Redito: "+String.valueOf(redito));
                    }

                    cliente.setModalidad(jsonObjectComision.optString("modoventa"));
                    cliente.setCuotas(jsonObjectComision.optString("cuotas"));
                    cliente.setVtotal("Total: " + jsonObjectComision.optString("total2"));
                    // Unlike the optString reads, getString throws when "color" is missing. That
                    // jumps to the catch, which shows a toast and closes the dialog without
                    // attaching an adapter, so rows parsed so far are not shown. The three codes
                    // match those produced by the local query.
                    if(jsonObjectComision.getString("color").equals("ROJO")){
                        cliente.setColor(Color.parseColor("#a0021c"));
                    }else if(jsonObjectComision.getString("color").equals("VERDE")){
                        cliente.setColor(Color.parseColor("#0e6403"));
                    }else{
                        cliente.setColor(Color.parseColor("#090297"));
                    }
                    listaClientes.add(cliente);
                }
                // The dialog is closed only after every element has parsed.
                dialog.dismiss();
                // A new adapter wraps the shared list on each successful load.
                ClientesAdapter adapter = new ClientesAdapter(listaClientes,getContext()); // creo un nuevo adaptador
                recyclerClientes.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
                // The toast includes the whole response text.
                Toast.makeText(getContext(), "No se ha podido establecer conexión con el servidor " + response, Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        }else{
            dialog.dismiss();
        }
    }

    private void cargarlistadolocal() {

        // Opens "BdSigpa" at version 3 for reading. The database and cursor are closed at the end
        // of the method.
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(getContext(), "BdSigpa", null, 3);
        SQLiteDatabase db = admin.getReadableDatabase();

        Cursor fila;

        // Any non-empty TipoVista applies CadenaFiltro as a substring match on first name, last
        // name or cedula, e.g. "ana" becomes "%ana%". An empty TipoVista lists every sale.
        if(!MainActivity.TipoVista.equals("")){

        // El filtro se pasa como parametro para evitar inyeccion SQL
        String filtro = "%" + MainActivity.CadenaFiltro + "%";
        // Column 0 is idcliente, 1 idventa, 2 fechainicio and 3 the full name. Column 4 is the
        // balance: total minus the sum of payments with estado '1' (0 when there are none),
        // divided by 1000. For example, total 250000 with payments of 120000 gives 130. Column 5
        // is the VERDE code when such a payment was registered today, the ROJO code when
        // fechafinal has passed, and the default code otherwise. Column 6 is orden, which also
        // sets the row order.
        fila = db.rawQuery("SELECT c.idcliente, v.idventa, v.fechainicio, (c.nombres || ' ' || c.apellidos), CAST(ROUND((v.total - CASE WHEN (SELECT SUM(p.valor) FROM pagos p WHERE p.estado = '1' AND p.idventa = v.idventa) IS NULL THEN '0' ELSE (SELECT SUM(p.valor) FROM pagos p WHERE p.estado = '1' AND p.idventa = v.idventa) END)/1000,0) AS INTEGER), CASE WHEN ((SELECT p1.idpago FROM pagos p1 WHERE p1.estado = '1' AND p1.idventa = v.idventa AND date(p1.fecharegistro) = date('now') GROUP BY p1.idventa) >= 1) THEN '#0e6403'WHEN (julianday('now') > julianday(v.fechafinal)) THEN '#a0021c' ELSE '#090297' END, c.orden FROM ventas v INNER JOIN clientes c ON v.idcliente = c.idcliente WHERE (c.nombres LIKE ? OR c.apellidos LIKE ? OR c.cedula LIKE ?)  ORDER BY c.orden ;", new String[]{filtro, filtro, filtro});

        }else{
            fila = db.rawQuery("SELECT c.idcliente, v.idventa, v.fechainicio, (c.nombres || ' ' || c.apellidos), CAST(ROUND((v.total - CASE WHEN (SELECT SUM(p.valor) FROM pagos p WHERE p.estado = '1' AND p.idventa = v.idventa) IS NULL THEN '0' ELSE (SELECT SUM(p.valor) FROM pagos p WHERE p.estado = '1' AND p.idventa = v.idventa) END)/1000,0) AS INTEGER), CASE WHEN ((SELECT p1.idpago FROM pagos p1 WHERE p1.estado = '1' AND p1.idventa = v.idventa AND date(p1.fecharegistro) = date('now') GROUP BY p1.idventa) >= 1) THEN '#0e6403'WHEN (julianday('now') > julianday(v.fechafinal)) THEN '#a0021c' ELSE '#090297' END, c.orden FROM ventas v INNER JOIN clientes c ON v.idcliente = c.idcliente  ORDER BY c.orden ;", null);
        }

        // moveToFirst is false on an empty result. Then only a toast is shown, and neither the
        // list nor TotalListaRuta changes.
        if (fila.moveToFirst()){
            int contador=0;
            do {
                contador++;
                Cliente cliente = new Cliente();// creo un nuevo objeto cliente
                cliente.setIdcliente(fila.getString(0));
                cliente.setIdventa(fila.getString(1));
                // Indexes follow the SELECT list order, so changing the query means updating these
                // getString indexes.
                cliente.setOrden(fila.getString(6));
                cliente.setNumero("RUTA");
                cliente.setContador(String.valueOf(contador));
                cliente.setNombre(fila.getString(3));
                // Unlike the online path, only the start date, name, balance and color are filled
                // here; the other display fields stay unset.
                cliente.setFechai("Fecha Inicial: " + fila.getString(2));
                cliente.setValor("Saldo: " + fila.getString(4));
                cliente.setColor(Color.parseColor(fila.getString(5)));
                listaClientes.add(cliente);

            } while (fila.moveToNext());

            // Local mode sets the count directly from the rows read, because cantidadRuta runs
            // only online.
            MainActivity.TotalListaRuta = String.valueOf(contador);

            ClientesAdapter adapter = new ClientesAdapter(listaClientes, getContext());
            recyclerClientes.setAdapter(adapter);

        } else {
            Toast.makeText(getContext(), "No existe un listado para enviar", Toast.LENGTH_SHORT).show();
        }
        db.close();
        fila.close();
    }

    private void ValidaImei() {

        // Posts the trimmed device id, user id and clave as form parameters to the imei endpoint
        // for this domain.
        URL = url + getResources().getString(R.string.imei) + "/" + txtdominio;

        StringRequest solicitud = new StringRequest(Request.Method.POST, URL, response -> {
            try {
                JSONObject json = new JSONObject(response);
                boolean opc = json.getBoolean("success");

                // A false flag shows a toast and calls CerrarFragment, which also wipes the stored
                // credentials. A reply that is not JSON is only logged.
                if(!opc){
                    Toast.makeText(getContext(), "Este Teléfono ha sido desactivado!"+txtdominio, Toast.LENGTH_LONG).show();
                    CerrarFragment();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            // Every error branch sets nothing visible, so a failed device check leaves the
            // fragment open with no message.
            String mensaje;

            if (error instanceof NoConnectionError) {
            } else if (error instanceof ServerError) {
            } else if (error instanceof AuthFailureError) {
            } else if (error instanceof ParseError) {
            } else if (error instanceof NetworkError) {
            } else if (error instanceof TimeoutError) {
            } else {
                mensaje = "Err2: " + error.toString();
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so the fields are read at send
                // time.
                Map<String, String> parametros = new HashMap<String, String>();

                parametros.put("imei", imei.trim());
                parametros.put("idusuario", txtidusuario);
                parametros.put("clave", txtclave);

                return parametros;
            }
        };

        VolleySingleton.getIntanciaVolley(requireContext()).addToRequestQueue(solicitud);
    }

    /**
     * Clears every key in "credenciales", so the next LeerPreferences gets only defaults. It then
     * removes this fragment. CerrarFragmentLocal removes the fragment without touching
     * preferences.
     */
    private void CerrarFragment() {
        SharedPreferences prefe = requireActivity().getSharedPreferences("credenciales", Context.MODE_PRIVATE);
        prefe.edit().clear().apply();
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Used outside online mode. It posts the trimmed device id and user id to verificar_estado for
     * this domain.
     */
    private void VerificarEstado() {

        URL = url + getResources().getString(R.string.verificar_estado) + "/" + txtdominio;

        StringRequest solicitud = new StringRequest(Request.Method.POST, URL, response -> {
            try {
                JSONObject json = new JSONObject(response);
                boolean opc = json.getBoolean("success");

                // A false flag persists estado "SUSPENDIDO". Later LeerPreferences calls then
                // remove the fragment at once, without this request.
                if(!opc){
                    Toast.makeText(getContext(), "Usuario SUSPENDIDO!", Toast.LENGTH_SHORT).show();
                    SharedPreferences prefs;
                    prefs = requireActivity().getSharedPreferences("credenciales", Context.MODE_PRIVATE);
                    prefs.edit().putString("estado", "SUSPENDIDO").apply();
                    CerrarFragmentLocal();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            String mensaje;

            // Same mapping and order as onErrorResponse, but no dialog is involved here.
            if (error instanceof NoConnectionError) {
                mensaje="No Tiene Conexion a Intenet o la Red Local";
            } else if (error instanceof ServerError) {
                mensaje="No tiene Conexion con el Servidor";
            } else if (error instanceof AuthFailureError) {
                mensaje="Fallo la autenticación en el servidor";
            } else if (error instanceof ParseError) {
                mensaje="ParseError";
            } else if (error instanceof NetworkError) {
                mensaje="Error de Red";
            } else if (error instanceof TimeoutError) {
                mensaje="Tiempo de Proceso Excedido";
            } else {
                mensaje = "Err3: " + error.toString();
            }

            Toast.makeText(getContext(), mensaje , Toast.LENGTH_LONG).show();

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<String, String>();

                parametros.put("imei", imei.trim());
                parametros.put("idusuario", txtidusuario);

                return parametros;
            }
        };

        VolleySingleton.getIntanciaVolley(requireContext()).addToRequestQueue(solicitud);
    }

    /**
     * Removes only this fragment. Stored credentials, including the suspended state, are kept.
     */
    private void CerrarFragmentLocal() {
        Toast.makeText(getContext(), "Usuario SUSPENDIDO!", Toast.LENGTH_SHORT).show();
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Posts the user id and TipoVista to cantidad_ruta for this domain, and stores the returned
     * "opc" string as MainActivity.TotalListaRuta.
     */
    private void cantidadRuta() {

        URL = url + getResources().getString(R.string.cantidad_ruta) + "/" + txtdominio;
        stringRequest=new StringRequest(Request.Method.POST, URL, response -> {

            JSONObject json;

            try {
                json =new JSONObject(response);

                boolean opc=json.getBoolean("success");
                // "opc" is read before the flag is checked, so a reply without it throws and is
                // only logged, even when success is true.
                String valorretornado=json.getString("opc");

                if (opc){
                    MainActivity.TotalListaRuta = json.getString("opc");
                }else{
                    // On a false flag, "opc" carries the text shown to the user.
                    Toast.makeText(getContext(), "Se produjo el siguiente error: "+valorretornado, Toast.LENGTH_LONG).show();
                }

            }  catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> {

            String mensaje;
            if (error instanceof NoConnectionError) {
                mensaje="No Tiene Conexion a Intenet o la Red Local";
            } else if (error instanceof ServerError) {
                mensaje="No tiene Conexion con el Servidor";
            } else if (error instanceof AuthFailureError) {
                mensaje="Fallo la autenticación en el servidor";
            } else if (error instanceof ParseError) {
                mensaje="ParseError";
            } else if (error instanceof NetworkError) {
                mensaje="Error de Red";
            } else if (error instanceof TimeoutError) {
                mensaje="Tiempo de Proceso Excedido";
            } else {
                mensaje = "Err4: " + error.toString();
            }
            Toast.makeText(getContext(), mensaje , Toast.LENGTH_LONG).show();
        } ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<String, String>();

                parametros.put("idusuario", txtidusuario);
                parametros.put("tipovista", MainActivity.TipoVista);


                return parametros;
            }

        };
        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Forwards the Uri to the host only while it is attached; before attach or after detach
     * nothing happens.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement the callback interface, otherwise attaching throws
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached host.
        mListener = null;
    }

    /**
     * Callback the host activity must implement in order to receive onButtonPressed events.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

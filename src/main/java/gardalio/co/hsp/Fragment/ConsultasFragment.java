/*
 * Shows a numbered list of records (payments, sales, expenses or a summary, picked by
 * MainActivity.TipoVista) in a RecyclerView of Cliente items, loaded either from a remote JSON
 * service or from the local SQLite database. onCreateView first calls LeerPreferences, which fills
 * the credential fields from the "credenciales" preferences and starts an account check, then
 * picks the data source from the stored "modo". On the online path, cargarWebService queues a
 * Volley request whose results come back to this fragment's own onResponse and onErrorResponse,
 * which share the progress dialog field with it. On the offline path, cargarlistadolocal reads the
 * same three columns (name, date, value) straight from SQLite. The account checks (ValidaImei
 * online, VerificarEstado offline) are asynchronous and can remove the fragment after the list has
 * already been built.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own JSON listener and error listener, so the request built in
 * cargarWebService reports back to the two overridden callbacks below.
 */
public class ConsultasFragment extends Fragment implements Response.ErrorListener, Response.Listener<JSONObject>{
    RecyclerView recyclerClientes;
    ArrayList<Cliente> listaClientes;
    ProgressDialog dialog;
    /**
     * LeerPreferences fills these from stored credentials, so it must run before any loader or
     * check that builds URLs or request parameters from them.
     */
    String  url, txtperfil, txtperfil_nom, txtdominio, txtidoficina, txtidusuario, txtusuario, modo, txtclave, Tipo;
    JsonObjectRequest jsonObjectRequest;
    /**
     * Shared by every request builder; each Volley request takes the URL string when it is
     * constructed, so a later assignment by another method does not change a request already
     * queued.
     */
    String URL;

    /**
     * Keys under which newInstance stores its two strings; onCreate reads them back into mParam1
     * and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    String imei;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public ConsultasFragment() {
        // Required empty public constructor
    }

    public static ConsultasFragment newInstance(String param1, String param2) {
        ConsultasFragment fragment = new ConsultasFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vista =inflater.inflate(R.layout.fragment_consultas, container, false);

       // A new list is created on every view creation, so recreating the view starts from an empty
       // list instead of appending to the old rows.
       listaClientes = new ArrayList<>();
       recyclerClientes= vista.findViewById(R.id.idRecyclerClientes);
        recyclerClientes.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerClientes.setHasFixedSize(true);

        // Must come before the modo test, because modo stays null until LeerPreferences assigns
        // it; the removal it may start for a suspended user does not stop the loading below.
        LeerPreferences();

        // Exact, case-sensitive match: a missing key defaults to "ONLINE", and any other stored
        // value, such as "OFFLINE", takes the local SQLite path.
        if (modo.equals("ONLINE"))
        {cargarWebService();}
        else {cargarlistadolocal();}


        return  vista;
    }



    private void LeerPreferences() {
        SharedPreferences credenciales = this.getActivity().getSharedPreferences("credenciales",getContext().MODE_PRIVATE);
        txtidusuario = credenciales.getString("idusuario","NO");
        txtclave=  credenciales.getString("clave","0");
        txtusuario = credenciales.getString("usuario","NO");
        txtperfil= credenciales.getString("perfil","0");
        txtperfil_nom = credenciales.getString("perfil_nom","NO");
        txtdominio  = credenciales.getString("urldominio","NO");
        txtidoficina= credenciales.getString("idoficina","NO");
        imei  = credenciales.getString("imei","NO");
        url     = credenciales.getString("url","NO");
        modo   = credenciales.getString("modo","ONLINE");
        Tipo = credenciales.getString("tipo","AGRUPADO");

        // The stored suspension flag is tested first, with no network; otherwise online mode
        // validates the device and offline mode asks the server for the user's state, both in the
        // background.
        String estado = credenciales.getString("estado","ACTIVO");
        if(estado.equals("SUSPENDIDO")) {
            CerrarFragmentLocal();
        } else if(modo.equals("ONLINE")) {
            ValidaImei();
        }else{
            VerificarEstado();
        }

    }

    private void cargarWebService() {
        // Kept in a field so that the asynchronous callbacks can hide it when the request ends.
        dialog= new ProgressDialog(getContext());
        dialog.setMessage("Cargando Registros, por favor espere...!");
        dialog.show();

        // The default covers P1 and any TipoVista that no case matches; for example, domain "d1",
        // user "7" and Tipo "AGRUPADO" give url + resource + "/d1/7/AGRUPADO", while P2 to P4
        // leave out the Tipo segment.
        URL = url + getString(R.string.consulta_pagos)+"/"+txtdominio+"/"+txtidusuario+"/"+ Tipo;

        switch (MainActivity.TipoVista) {

            case  "P1":
                URL = url + getString(R.string.consulta_pagos)+"/"+txtdominio+"/"+txtidusuario+"/"+ Tipo;
                break;
            case "P2":
                URL = url + getString(R.string.consulta_ventas)+"/"+txtdominio+"/"+txtidusuario;
                break;
            case  "P3":
                URL = url + getString(R.string.consulta_gastos)+"/"+txtdominio+"/"+txtidusuario;
                break;
            case  "P4":
                URL = url + getString(R.string.consulta_resumen)+"/"+txtdominio+"/"+txtidusuario;
                break;
        }

        jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,this,this);
        // 10000 ms per attempt, with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String mensaje;
        // Order matters: in Volley, NoConnectionError is a subclass of NetworkError, so it has to
        // be tested first or it would show the generic network message.
        if (error instanceof NoConnectionError)         {   mensaje = "No Tiene Conexion a Intenet o la Red Local"; }
        else if (error instanceof ServerError)          {   mensaje = "No tiene Conexion con el Servidor"; }
        else if (error instanceof AuthFailureError)     {   mensaje = "Fallo la autenticación en el servidor"; }
        else if (error instanceof ParseError)           {   mensaje = "ParseError"; }
        else if (error instanceof NetworkError)         {   mensaje= "Error de Red"; }
        else if (error instanceof TimeoutError)         {   mensaje = "Tiempo de Proceso Excedido"; }
        else                                            {   mensaje =  "Err: "+error.toString(); }

        Toast.makeText(getContext(), mensaje, Toast.LENGTH_LONG).show();
        // The dialog is hidden after every kind of failure, so the screen is never left with a
        // spinner that cannot be closed.
        dialog.hide();
    }

    @Override
    public void onResponse(JSONObject response) {
        // The response must hold a "success" array whose first object carries a boolean "success";
        // if that first element is missing, the JSONException is caught, success stays false, and
        // the dialog is hidden with no message.
        JSONArray notificacion =  response.optJSONArray("success");
        boolean success = false;

        try {
            success = notificacion.getJSONObject(0).optBoolean("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(success == true) {

            // Each object in "consulta" becomes one Cliente, numbered from 1 in array order.
            JSONArray json = response.optJSONArray("consulta");
            JSONObject jsonObject = null;
            try {
                for (int i = 0; i < json.length(); i++) {
                    Cliente cliente = new Cliente();
                    jsonObject = json.getJSONObject(i);
                    cliente.setNumero("CONSULTAS");
                    cliente.setContador(String.valueOf(i+1));

                    cliente.setNombre(jsonObject.optString("Cliente"));
                    cliente.setFechai("Fecha Registro: "+jsonObject.optString("fecha_registro"));

                    // The value text depends on Tipo and the view: CAPITAL in P1 gives valor_c
                    // "50" and saldo "150" as "50\nSaldo: 150". A Tipo other than AGRUPADO or
                    // CAPITAL leaves the value unset.
                    if(Tipo.equals("AGRUPADO")) {
                        cliente.setValor(jsonObject.optString("valor"));
                    }else if(Tipo.equals("CAPITAL")) {

                        if(MainActivity.TipoVista.equals("P1")) {
                            cliente.setValor(jsonObject.optString("valor_c") + "\nSaldo: "+jsonObject.optString("saldo"));
                        }else{
                            cliente.setValor(jsonObject.optString("valor"));
                        }

                    }

                    cliente.setColor(Color.parseColor("#090297"));
                    listaClientes.add(cliente);
                }
                // The adapter is attached only after the whole array has parsed; a JSONException
                // partway through attaches no adapter, though the rows already parsed stay in
                // listaClientes.
                dialog.hide();
                ClientesAdapter adapter = new ClientesAdapter(listaClientes, getContext());
                recyclerClientes.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "No se ha podido establecer conexión con el servidor " + response, Toast.LENGTH_LONG).show();
                dialog.hide();
            }
        }else{
            dialog.hide();
        }
    }

    private void cargarlistadolocal() {
        AdminSQLiteOpenHelper consql;
        // Opens database "BdSigpa" at schema version 3 through the app's helper.
        consql= new AdminSQLiteOpenHelper(getContext(), "BdSigpa", null, 3);
        SQLiteDatabase db= consql.getReadableDatabase();

        String query="";

        switch (MainActivity.TipoVista)
        {
            case "P1":
                // Every query returns name, date and value in that order, because the loop reads
                // columns 0 to 2 by position. Values are divided by 1000: if valor is stored as an
                // integer, SQLite's integer division truncates first (125600 gives 125); a real
                // 125600.0 gives 125.6, which rounds to 126.
                query="SELECT (c.nombres || ' ' || c.apellidos), p.fecharegistro, CAST(ROUND(p.valor/1000,0) AS INTEGER) FROM pagos p INNER JOIN ventas v ON p.idventa = v.idventa INNER JOIN clientes c ON v.idcliente = c.idcliente WHERE p.estado = '1' AND p.bandera = '1' ";
                break;
            case "P2":
                query="SELECT (c.nombres || ' ' || c.apellidos), v.fecharegistro, CAST(ROUND(v.valor/1000,0) AS INTEGER) FROM ventas v INNER JOIN clientes c ON v.idcliente = c.idcliente WHERE v.estado = '0' AND v.bandera = '1' ";
                break;
            case "P3":
                query="SELECT m.nombre || ' - ' || g.detalle, g.fecha, CAST(ROUND(g.valor/1000,0) AS INTEGER) FROM gastos g INNER JOIN motivos m ON g.idmotivo = m.idmotivo";
                break;
            case "P4":
                // Returns three zeros only for ventas rows whose idventa is the literal 'resumen'.
                query="SELECT 0,0,0 FROM ventas WHERE idventa = 'resumen' ";
                break;
        }


        Cursor cursor = db.rawQuery(query,null);
        // An empty result shows nothing and no message; the toast appears only if moveToFirst
        // fails even though the count is positive.
        if (cursor.getCount()>0){
            if(cursor.moveToFirst()){
                int i = 0;
                do {
                    i++;

                    Cliente cliente= new Cliente();
                    // The query selects no id column, so the id is set to the same combined name
                    // as the title.
                    cliente.setIdcliente(cursor.getString(0));
                    cliente.setNumero("CONSULTAS");
                    cliente.setContador(String.valueOf(i));
                    cliente.setNombre(cursor.getString(0));
                    cliente.setFechai("Fecha Registro: "+cursor.getString(1));
                    cliente.setValor(cursor.getString(2));
                    cliente.setColor(Color.parseColor("#090297"));
                    listaClientes.add(cliente);
                }while (cursor.moveToNext());

                ClientesAdapter adapter= new ClientesAdapter(listaClientes,getContext());
                recyclerClientes.setAdapter(adapter);
            }
            else{
                Toast.makeText(getContext(), "No existe un listado para enviar", Toast.LENGTH_SHORT).show();
            }

        }
        // Both are closed whether or not any row was read.
        db.close();
        cursor.close();

    }

    /**
     * Posts the trimmed imei, idusuario and clave as form fields to the imei endpoint for this
     * domain. A JSON reply with success false disables the phone by clearing all credentials; a
     * reply without that key throws a JSONException that is only logged, so the fragment stays.
     */
    private void ValidaImei() {
        URL = url +getResources().getString(R.string.imei)+"/"+txtdominio;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            if (success == false){

                                Toast.makeText(getContext(), "Este Teléfono ha sido desactivado!", Toast.LENGTH_SHORT).show();
                                CerrarFragment();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String mensaje;
                        if (error instanceof NoConnectionError)         {   mensaje = "No Tiene Conexion a Intenet o la Red Local"; }
                        else if (error instanceof ServerError)          {   mensaje = "No tiene Conexion con el Servidor"; }
                        else if (error instanceof AuthFailureError)     {   mensaje = "Fallo la autenticación en el servidor"; }
                        else if (error instanceof ParseError)           {   mensaje = "ParseError"; }
                        else if (error instanceof NetworkError)         {   mensaje= "Error de Red"; }
                        else if (error instanceof TimeoutError)         {   mensaje = "Tiempo de Proceso Excedido"; }
                        else                                            {   mensaje =  "Err: "+error.toString(); }

                        Toast.makeText(getContext(), mensaje, Toast.LENGTH_LONG).show();
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<String, String>();
                // Volley calls getParams when it builds the request body, so the fields are read
                // at send time, not when the request is constructed.
                parametros.put("imei" ,imei.trim());
                parametros.put("idusuario" ,txtidusuario);
                parametros.put("clave" ,txtclave);
                return parametros;
            }
        };
        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(stringRequest);
    }

    private void CerrarFragment() {
        SharedPreferences mPrefs = this.getActivity().getSharedPreferences("credenciales",getContext().MODE_PRIVATE);
        // commit() writes synchronously and clears every credential key, so the next
        // LeerPreferences call falls back to all the defaults.
        mPrefs.edit().clear().commit();
        // Removes only this fragment; the host activity stays open.
        getFragmentManager().beginTransaction().remove(ConsultasFragment.this).commit();
    }

    /**
     * The offline counterpart of ValidaImei: it sends imei and idusuario without the clave. On
     * success false it stores estado SUSPENDIDO, so later LeerPreferences calls stop at the local
     * check without contacting the server.
     */
    private void VerificarEstado() {
        URL = url +getResources().getString(R.string.verificar_estado)+"/"+txtdominio;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            if (success == false){

                                Toast.makeText(getContext(), "Usuario SUSPENDIDO!", Toast.LENGTH_SHORT).show();
                                SharedPreferences credenciales = getActivity().getSharedPreferences("credenciales",getContext().MODE_PRIVATE);
                                // Written before the removal, so the suspension persists even if
                                // the removal does not complete.
                                credenciales.edit().putString("estado", "SUSPENDIDO").commit();
                                CerrarFragmentLocal();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("imei" ,imei.trim());
                parametros.put("idusuario" ,txtidusuario);
                return parametros;
            }
        };
        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(stringRequest);
    }


    /**
     * Unlike CerrarFragment, this keeps the stored credentials. When VerificarEstado calls it, the
     * same toast appears twice, because VerificarEstado has already shown it.
     */
    private void CerrarFragmentLocal() {
        Toast.makeText(getContext(), "Usuario SUSPENDIDO!", Toast.LENGTH_SHORT).show();
        getFragmentManager().beginTransaction().remove(ConsultasFragment.this).commit();
    }

    /**
     * Passes a Uri to the host activity if one is attached; it does nothing after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host reference so the detached activity is not kept alive by this fragment.
        mListener = null;
    }


    /**
     * Callback that a host activity must implement to receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }
}

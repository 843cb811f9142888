/*
 * Shows a list of client records fetched from a web service in a RecyclerView, but only when the
 * stored session allows it. On view creation the fragment loads its settings from the
 * "credenciales" preferences into fields shared by every later step: a suspended user gets the
 * fragment removed locally, and in ONLINE mode the device's imei is posted to the server, which
 * can clear the credentials and remove the fragment. If the mode is ONLINE and the user is not
 * suspended, a GET request built from those same fields is queued, with this fragment as both
 * listener and error listener. The progress dialog opened before the request is dismissed by
 * whichever callback answers. Preferences must therefore be read before either request is built.
 */
package gardalio.co.hsp.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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
 * A simple {@link Fragment} subclass.
 * Use the {@link ClavosFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ClavosFragment extends Fragment implements Response.ErrorListener, Response.Listener<JSONObject> {

    /**
     * Filled from SharedPreferences by LeerPreferences; absent keys fall back to "NO", "0",
     * "ONLINE", "AGRUPADO" or "ACTIVO".
     */
    String txtidusuario,txtclave,txtusuario,txtperfil,txtperfil_nom,txtdominio,txtidoficina,imei,url,modo,Tipo,estado;
    /**
     * Starts empty for each created view; onResponse appends one Cliente per "ruta" entry.
     */
    ArrayList<Cliente> listaClientes;
    RecyclerView recyclerClientes;
    /**
     * Reused by both requests; each request keeps the string it was built with, so a later
     * reassignment does not change a queued request.
     */
    String URL;
    /**
     * Created only in cargarWebService and dismissed by onResponse or onErrorResponse.
     */
    ProgressDialog dialog;
    JsonObjectRequest jsonObjectRequest;
    StringRequest stringRequest;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private RutasFragment.OnFragmentInteractionListener mListener;

    public ClavosFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ClavosFragment.
     */
    public static ClavosFragment newInstance(String param1, String param2) {
        // The two strings travel in the arguments Bundle and are read back in onCreate.
        ClavosFragment fragment = new ClavosFragment();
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
        // Inflate the layout for this fragment
        View vista = inflater.inflate(R.layout.fragment_clavos, container, false);

        // A fresh list per view keeps entries from a previous view from being shown again after
        // recreation.
        listaClientes=new ArrayList<>();
        recyclerClientes=vista.findViewById(R.id.idRecyclerClientes);
        recyclerClientes.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerClientes.setHasFixedSize(true);
        LeerPreferences();

        // The estado check keeps a suspended user from loading data, even though LeerPreferences
        // has already queued the fragment's removal; OFFLINE mode skips the load entirely.
        if(modo.equals("ONLINE") && !estado.equals("SUSPENDIDO")){cargarWebService();}
        return  vista;
    }
    private void LeerPreferences() {

        SharedPreferences preferences=getActivity().getSharedPreferences("credenciales", Context.MODE_PRIVATE);
        txtidusuario = preferences.getString("idusuario","NO");
        txtclave = preferences.getString("clave","0");
        txtusuario = preferences.getString("usuario","NO");
        txtperfil = preferences.getString("perfil","0");
        txtperfil_nom = preferences.getString("perfil_nom","NO");
        txtdominio = preferences.getString("urldominio","NO");
        txtidoficina = preferences.getString("idoficina","NO");
        imei=     preferences.getString("imei","NO");
        url=      preferences.getString("url","NO");
        modo=      preferences.getString("modo","ONLINE");
        Tipo=preferences.getString("tipo","AGRUPADO");
        estado=preferences.getString("estado","ACTIVO");
        // Suspension is checked locally first and skips the server check; imei validation runs
        // only in ONLINE mode, so OFFLINE does neither.
        if(estado.equals("SUSPENDIDO")){CerrarFragmentLocal();}

        else if(modo.equals("ONLINE")){ ValidaImei();}
    }
    private void cargarWebService() {

        dialog = new ProgressDialog(getContext());
        dialog.setMessage("Cargando Registros, por favor espere...!");
        dialog.show();

        // Path segments are appended in order: for dominio d1, user 7 and Tipo AGRUPADO the URL
        // ends in "/d1/7/AGRUPADO".
        URL = url + getString(R.string.ruta_clavos)+"/"+txtdominio+"/"+txtidusuario+"/"+Tipo;

        jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null, this, this);
        // Each attempt may take 10000 ms, with Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(jsonObjectRequest);

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The answer can arrive after the fragment was removed, when there is no context for the
        // Toast.
        if (!isAdded()) return;
        String msgError="";
        // NoConnectionError is a subclass of NetworkError, so it must be tested before
        // NetworkError or it would get the generic network message.
        if(error instanceof NoConnectionError){
            msgError="No Tiene Conexion a Intenet o la Red Local";
        }
        else if(error instanceof ServerError){
            msgError="No tiene Conexion con el Servidor";
        }
        else if(error instanceof AuthFailureError){
            msgError="Fallo la autenticación en el servidor";
        }
        else if(error instanceof ParseError){
            msgError="ParseError";
        }
        else if(error instanceof NetworkError){
            msgError="Error de Red";
        }
        else if(error instanceof TimeoutError){
            msgError="Tiempo de Proceso Excedido";
        }
        else{
            // The "Err1" prefix marks failures of the list request; the imei check uses "Err2".
            msgError = "Err1: " + error.toString();
        }


        Toast.makeText(getContext(), msgError, Toast.LENGTH_LONG).show();
        dialog.dismiss();
    }

    @Override
    public void onResponse(JSONObject response) {
        Cliente cliente=null;
        JSONObject objeto=null;
        boolean success=false;
        JSONArray success2 = response.optJSONArray("success");
        try {
            // The flag is the "success" field of the first object in the "success" array; an empty
            // array throws here and leaves success false.
            objeto=success2.getJSONObject(0);
            success= objeto.optBoolean("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(success){
                JSONArray json=response.optJSONArray("ruta");
            try {
                 for(int i=0; i<json.length();i++){
                     cliente=new Cliente();
                     JSONObject jsonObject=null;
                     jsonObject=json.getJSONObject(i);

                    cliente.setIdcliente(jsonObject.optString("id_cliente"));
                    cliente.setIdventa(jsonObject.optString("id_venta"));
                    cliente.setOrden(jsonObject.optString("orden"));
                    cliente.setNumero("RUTACLAVOS");
                    // Counter is 1-based: the first entry (i = 0) gets "1".
                    cliente.setContador(String.valueOf(i + 1));
                    cliente.setNombre(jsonObject.optString("nombre"));
                    cliente.setFechai(jsonObject.optString("fechai"));
                    cliente.setFechaf(jsonObject.optString("fechaf"));
                    cliente.setValor("Saldo: " + jsonObject.optString("saldo"));
                    // AGRUPADO shows the delay, CAPITAL shows interest and the redito amount
                    // (optInt gives 0 if missing or not numeric); any other Tipo leaves atraso
                    // unset.
                    if(Tipo.equals("AGRUPADO")){
                    cliente.setAtraso("Atraso: " + jsonObject.optString("atraso"));}
                    else if(Tipo.equals("CAPITAL")){
                        jsonObject.optInt("Interes_solo");
                        jsonObject.optInt("atraso");
                        cliente.setAtraso("Inte: " + jsonObject.optString("Interes")+"  Redito: " +jsonObject.optInt("Interes_solo"));
                    }
                    cliente.setModalidad(jsonObject.optString("modoventa"));
                    cliente.setCuotas(jsonObject.optString("cuotas"));
                    cliente.setVtotal("Total: " + jsonObject.optString("total2"));
                    // getString throws if "color" is missing, which jumps to the catch below:
                    // entries already added stay in the list but no adapter is set. ROJO and VERDE
                    // map to fixed colours; any other value gets #090297.
                    if(jsonObject.getString("color").equals("ROJO")){cliente.setColor(Color.parseColor("#a0021c"));}
                    else if(jsonObject.getString("color").equals("VERDE")){cliente.setColor(Color.parseColor("#0e6403"));}
                    else{cliente.setColor(Color.parseColor("#090297"));}

                    listaClientes.add(cliente);
                }
                // The dialog closes only after every entry is parsed, then a new adapter replaces
                // any earlier one.
                dialog.dismiss();
                ClientesAdapter adapter=new ClientesAdapter(listaClientes, getContext());
                recyclerClientes.setAdapter(adapter);

            } catch (JSONException e) {
                e.printStackTrace();
                // The raw response is appended to the message so the failing payload is visible.
                Toast.makeText(getContext(),"No se ha podido establecer conexión con el servidor " +response, Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        }
        else
        {
            // A false or unreadable success flag just closes the dialog and leaves the list empty.
            dialog.dismiss();
        }



    }
    // Asks the server whether this device is still enabled; if not, clears the credentials and closes the fragment
    private void ValidaImei() {

        // The endpoint is the configured url plus the imei path and the domain segment.
        URL = url + getResources().getString(R.string.imei) + "/"+txtdominio;

        StringRequest stringRequest2 = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                JSONObject jsonObject = null;
                Boolean success = false;
                try {
                    jsonObject = new JSONObject(response);
                    success = jsonObject.getBoolean("success");
                    // getBoolean throws if "success" is missing, so only an explicit false closes
                    // the fragment; a non-JSON reply is only logged.
                    if (success == false) {
                        Toast.makeText(getContext(), "Este Teléfono ha sido desactivado!" + txtdominio , Toast.LENGTH_LONG).show();
                        CerrarFragment();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                String msgError="";
                if(error instanceof NoConnectionError){
                    msgError="No Tiene Conexion a Intenet o la Red Local";
                }
                else if(error instanceof ServerError){
                    msgError="No tiene Conexion con el Servidor";
                }
                else if(error instanceof AuthFailureError){
                    msgError="Fallo la autenticación en el servidor";
                }
                else if(error instanceof ParseError){
                    msgError="ParseError";
                }
                else if(error instanceof NetworkError){
                    msgError="Error de Red";
                }
                else if(error instanceof TimeoutError){
                    msgError="Tiempo de Proceso Excedido";
                }
                else{
                    // Same mapping as onErrorResponse, but this listener does not touch the
                    // progress dialog.
                    msgError = "Err2: " + error.toString();
                }


                Toast.makeText(getContext(), msgError, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> parametros = new HashMap<String, String>();
                // Only the imei is trimmed; user id and password are sent as stored, including
                // their fallback values.
                parametros.put("imei", imei.trim());
                parametros.put("idusuario", txtidusuario);
                parametros.put("clave", txtclave);

                return parametros;
            }
        };

        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(stringRequest2);
    }
    private void CerrarFragment(){
        SharedPreferences preferences = getActivity().getSharedPreferences("credenciales", Context.MODE_PRIVATE);
        // Clears every key in "credenciales", not just the imei, and commit writes synchronously.
        preferences.edit().clear().commit();

        getFragmentManager().beginTransaction().remove(this).commit();
    }

    private void CerrarFragmentLocal(){
        // Unlike CerrarFragment, the stored credentials are kept.
        Toast.makeText(getContext(),"Usuario SUSPENDIDO!",Toast.LENGTH_SHORT).show();
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    public void onButtonPressed(Uri uri) {
        // Calls reach the host only while attached; onDetach nulls the listener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement RutasFragment's listener interface, not the one nested in this
        // class, or attaching throws.
        if (context instanceof RutasFragment.OnFragmentInteractionListener) {
            mListener = (RutasFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Supervisor screen that shows the client route of a chosen collector. When the view is created it
 * reads the stored credentials and checks the account: a stored suspension removes the fragment at
 * once, "ONLINE" mode runs a device check, and any other mode runs a user status check. It also
 * requests the collector list to fill the spinner. The search button takes the ID after the last
 * hyphen of the chosen entry and sends a GET request, which the fragment handles itself as
 * listener and error listener, turning each route entry into a Cliente row for the RecyclerView.
 * Each request builder overwrites the shared URL field, and all of them need url and txtdominio,
 * which LeerPreferences must load first.
 */
package gardalio.co.hsp.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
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
 * Use the {@link RevisarRutasFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RevisarRutasFragment extends Fragment implements Response.ErrorListener, Response.Listener<JSONObject> {

    /**
     * Holds only the most recent endpoint; ValidaImei, VerificarEstado, CargarCobradores and
     * cargarWebService each overwrite it before sending.
     */
    String URL;
    /**
     * Filled from the "credenciales" preferences by LeerPreferences, with "NO", "0" or "ONLINE"
     * when a key is absent; url is the base address every endpoint is appended to, and txtdominio
     * is added as a path segment.
     */
    String txtidusuario, txtusuario,txtclave,txtperfil,txtperfil_nom,txtdominio,txtidoficina,imei,modo,url;
    /**
     * Replaced by a new dialog in cargarWebService, then dismissed by onResponse or
     * onErrorResponse on every path.
     */
    ProgressDialog dialog;
    ImageButton BuscarCedula;
    Spinner spnCobradores;
    /**
     * Set by the search click from the spinner text and used as the last path segment of the route
     * URL.
     */
    String txtIdusuarioCobrador;
    RecyclerView recyclerClientes;

    /**
     * Shared by the collector list request and the route request; each call replaces it.
     */
    JsonObjectRequest jsonObjectRequest;
    /**
     * Replaced with a new list on every search so rows from an earlier collector do not pile up;
     * onResponse appends to it.
     */
    ArrayList<Cliente> listaClientes;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public RevisarRutasFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RevisarRutasFragment.
     */
    public static RevisarRutasFragment newInstance(String param1, String param2) {
        RevisarRutasFragment fragment = new RevisarRutasFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // The arguments Bundle is kept across fragment recreation and read back in onCreate.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the bare constructor has no arguments, so both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista= inflater.inflate(R.layout.fragment_revisar_rutas, container, false);

        BuscarCedula = vista.findViewById(R.id.img_buscarcedula);
        spnCobradores = vista.findViewById(R.id.spn_cobradores);

        dialog=new ProgressDialog(getContext());

        listaClientes =new ArrayList<>();

        recyclerClientes = vista.findViewById(R.id.idRecyclerClientes);
        recyclerClientes.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerClientes.setHasFixedSize(true);

        // Must run before CargarCobradores, because the collector URL is built from url and
        // txtdominio, which are only set here.
        LeerPreferences();
        CargarCobradores();

        BuscarCedula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the search only when the spinner has a selection other than the
                // "Seleccione" text; otherwise it shows a toast.
                if (spnCobradores.getSelectedItem() != null && !spnCobradores.getSelectedItem().toString().equals("Seleccione")) {
                    String nombre = spnCobradores.getSelectedItem().toString();
                    // Example: "Ana Ruiz - 57" splits into "Ana Ruiz " and " 57", and trimming the
                    // last part gives "57"; text with no hyphen yields the whole trimmed string.
                    String[] parts = nombre.split("-");
                    String IDCobrador = parts[parts.length - 1].trim();
                    txtIdusuarioCobrador=IDCobrador;

                    listaClientes =new ArrayList<>();
                    cargarWebService();
                }else Toast.makeText(getContext(), "La Cedula no puede estar en blanco",Toast.LENGTH_LONG).show();
            }
        });

        return vista;
    }


    private void LeerPreferences() {
        SharedPreferences MisPreferencias = getActivity().getSharedPreferences("credenciales", Context.MODE_PRIVATE);
        txtidusuario = MisPreferencias.getString("idusuario", "NO");
        txtclave = MisPreferencias.getString("clave", "0");
        txtusuario = MisPreferencias.getString("usuario", "NO");
        txtperfil = MisPreferencias.getString("perfil", "0");
        txtperfil_nom = MisPreferencias.getString("perfil_nom", "NO");
        txtdominio = MisPreferencias.getString("urldominio", "NO");
        txtidoficina = MisPreferencias.getString("idoficina", "NO");
        imei = MisPreferencias.getString("imei", "NO");
        url = MisPreferencias.getString("url", "NO");
        modo = MisPreferencias.getString("modo", "ONLINE");

        // "SUSPENDIDO" is written by VerificarEstado on an earlier run, so a suspended user is
        // removed here without any network call; an absent key counts as "ACTIVO".
        String estadousuario = MisPreferencias.getString("estado", "ACTIVO");
        if (estadousuario.equals("SUSPENDIDO")) {//CERRAR FRAGMENT
            CerrarFragmentLocal();
        } else if (modo.equals("ONLINE")) {
            ValidaImei();
        } else {
            VerificarEstado();
        }
    }

    //VALIDACION DE IMEI ONLINE
    private void ValidaImei() {
        // Endpoint is base url + path from the imei string resource + "/" + domain; the same
        // pattern is used by the other POST requests.
        URL = url.toString() + getResources().getString(R.string.imei) + "/" + txtdominio;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.toString());
                    // A missing or non-boolean "success" throws JSONException, which is only
                    // printed, so the fragment stays open.
                    boolean success = jsonObject.getBoolean("success");
                    if (!success) { //TELEFONO NO VALIDO
                        Toast.makeText(getContext(), "Este Teléfono ha sido desactivado! ", Toast.LENGTH_SHORT).show();
                        // Device rejected: stored credentials are wiped and the fragment is
                        // removed.
                        CerrarFragment();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = null;
                // NoConnectionError is a subclass of Volley's NetworkError, so it has to be tested
                // before NetworkError to get its own message.
                if (error instanceof NoConnectionError) {
                    message = "No Tiene Conexion a Intenet o la Red Local";
                } else if (error instanceof ServerError) {
                    message = "No tiene Conexion con el Servidor";
                } else if (error instanceof AuthFailureError) {
                    message = "Fallo la autenticación en el servidor";
                } else if (error instanceof ParseError) {
                    message = "ParseError";
                } else if (error instanceof NetworkError) {
                    message = "Error de Red";
                } else if (error instanceof TimeoutError) {
                    message = "Tiempo de Proceso Excedido";
                } else {
                    message = "Err: " + error.toString();
                }
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("imei", imei.toString().trim());
                parametros.put("idusuario", txtidusuario);
                parametros.put("clave", txtclave);
                return parametros;
            }
        };
        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(stringRequest);
    }
    private void CerrarFragment() {
        SharedPreferences preferences=getActivity().getSharedPreferences("credenciales", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        // Clears every key in "credenciales", including url and estado, so a later LeerPreferences
        // falls back to the defaults.
        editor.clear();
        editor.commit();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ftrans = fm.beginTransaction();
        ftrans.remove(this);
        ftrans.commit();
    }

    //VALIDACION DE ESTADO DE USUARIO ONLINE
    private void VerificarEstado() {
        URL = url.toString() + getResources().getString(R.string.verificar_estado) + "/" + txtdominio;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment is detached, when getActivity() and
                // getContext() are null, so it is dropped then.
                if (!isAdded()) return;
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.toString());
                    boolean success = jsonObject.getBoolean("success");
                    if (!success) { //USUARIO SUSPENDIDO
                        Toast.makeText(getContext(), "Usuario SUSPENDIDO!", Toast.LENGTH_SHORT).show();
                        SharedPreferences MisPreferencias = getActivity().getSharedPreferences("credenciales", Context.MODE_PRIVATE);
                        SharedPreferences.Editor Obj_editor = MisPreferencias.edit();
                        // Writing the suspension lets the next LeerPreferences close the screen
                        // locally, with no request.
                        Obj_editor.putString("estado", "SUSPENDIDO");
                        Obj_editor.commit();
                        CerrarFragmentLocal();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                String message = null;
                if (error instanceof NoConnectionError) {
                    message = "No Tiene Conexion a Intenet o la Red Local";
                } else if (error instanceof ServerError) {
                    message = "No tiene Conexion con el Servidor";
                } else if (error instanceof AuthFailureError) {
                    message = "Fallo la autenticación en el servidor";
                } else if (error instanceof ParseError) {
                    message = "ParseError";
                } else if (error instanceof NetworkError) {
                    message = "Error de Red";
                } else if (error instanceof TimeoutError) {
                    message = "Tiempo de Proceso Excedido";
                } else {
                    message = "Err: " + error.toString();
                }
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Same body as ValidaImei but without the password.
                Map<String, String> parametros = new HashMap<>();
                parametros.put("imei", imei.toString().trim());
                parametros.put("idusuario", txtidusuario);
                return parametros;
            }
        };
        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(stringRequest);
    }
    /**
     * Unlike CerrarFragment, this keeps the stored credentials and only removes the fragment.
     */
    private void CerrarFragmentLocal() {
        /***SI EL USUARIO FUE BLOQUEADO ENTRE UN LOGINEO Y OTRO****/
        //Estamos SUSPENDIDO
        Toast.makeText(getContext(), "Usuario SUSPENDIDO!", Toast.LENGTH_SHORT).show();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ftrans=fm.beginTransaction();
        ftrans.remove(this);
        ftrans.commit();
    }

    private void CargarCobradores() {
        URL = url.toString() + getResources().getString(R.string.cobradores_supervisor)+"/"+txtdominio;
        // POST with a null JSON body; the server reply must be a JSON object.
        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray json;
                ArrayList<String> cobradores=new ArrayList<String>();
                try {
                        // Expects an "orden" array whose objects carry "nombre"; these names go
                        // into the spinner unchanged, and the search click reads the collector ID
                        // from them.
                        json=response.getJSONArray("orden");
                        for (int i = 0; i < json.length(); i++) {
                            String data=json.getJSONObject(i).getString("nombre");
                            cobradores.add(data);
                        }
                        ArrayAdapter<CharSequence> spinnerAdapter=new ArrayAdapter(getContext(),android.R.layout.simple_spinner_dropdown_item, cobradores);
                        spnCobradores.setAdapter(spinnerAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse failure the whole raw response is added to the toast text.
                    Toast.makeText(getContext(), "No se ha podido establecer conexión con el servidor " + response, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), "No se ha podido cargar la lista de Cobradores", Toast.LENGTH_SHORT).show();
            }
        });
        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(jsonObjectRequest);
    }

    //********CARGAR RUTA DE CLIENTES *******************////////////////////////////

    //CARGAR WEBSERVICE
    private void cargarWebService() {
        // A new dialog is made for each search and stays up until a response or error handler
        // dismisses it.
        dialog=new ProgressDialog(getContext());
        dialog.setMessage("Cargando Registros, por favor espere...!");
        dialog.show();

        // Example: base url + route path + "/" + domain + "/57" for collector 57.
        URL = url.toString() + getString(R.string.ruta)+"/"+txtdominio+"/"+txtIdusuarioCobrador;

        // The fragment itself is both listener and error listener, so the reply lands in the
        // onResponse and onErrorResponse methods below.
        jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null, this, this);
        // Sets a 10000 ms timeout per attempt and keeps Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String message = null;
        if (error instanceof NoConnectionError) {
            message = "No Tiene Conexion a Intenet o la Red Local";
        } else if (error instanceof ServerError) {
            message = "No tiene Conexion con el Servidor";
        } else if (error instanceof AuthFailureError) {
            message = "Fallo la autenticación en el servidor";
        } else if (error instanceof ParseError) {
            message = "ParseError";
        } else if (error instanceof NetworkError) {
            message = "Error de Red";
        } else if (error instanceof TimeoutError) {
            message = "Tiempo de Proceso Excedido";
        } else {
            message = "Err: " + error.toString();
        }
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        // The dialog is closed after every error so the screen is not blocked.
        dialog.dismiss();
    }
    @Override
    public void onResponse(JSONObject response) {
        // The server reports status as a "success" array whose first object has a boolean
        // "success"; optBoolean gives false when that key is missing, and an empty array throws
        // JSONException, which is caught and leaves success false.
        JSONArray json = response.optJSONArray("success");
        boolean success = false;
        try {
            success = json.getJSONObject(0).optBoolean("success");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        if(success) {
            // Each "ruta" entry becomes one Cliente; fields read with optString default to an
            // empty string when absent.
            JSONArray json_ruta = response.optJSONArray("ruta");
            try {
                for (int i = 0; i < json_ruta.length(); i++) {
                    Cliente clientes = new Cliente();
                    JSONObject jsonObject = json_ruta.getJSONObject(i);
                    clientes.setIdcliente(jsonObject.optString("id_cliente"));
                    clientes.setIdventa(jsonObject.optString("id_venta"));
                    clientes.setOrden(jsonObject.optString("orden"));
                    // Every row is marked with the fixed value "SUPERVISOR".
                    clientes.setNumero("SUPERVISOR");
                    // Counter is 1-based, so the third entry (i = 2) gets "3".
                    clientes.setContador(String.valueOf(i+1));
                    clientes.setNombre(jsonObject.optString("nombre"));
                    clientes.setFechai(jsonObject.optString("fechai"));
                    clientes.setFechaf(jsonObject.optString("fechaf"));
                    // Saldo, atraso and total2 are stored with display labels already attached.
                    clientes.setValor("Saldo: "+jsonObject.optString("saldo"));
                    clientes.setAtraso("Dias Atraso: "+jsonObject.optString("atraso"));
                    clientes.setModalidad(jsonObject.optString("modoventa"));
                    clientes.setCuotas(jsonObject.optString("cuotas"));
                    clientes.setVtotal("Total: "+jsonObject.optString("total2"));

                    //ASIGNANDO LOS COLORES
                    if(jsonObject.getString("color").equals("ROJO")){
                        clientes.setColor(Color.parseColor("#a0021c"));
                    }else if(jsonObject.getString("color").equals("VERDE")){
                        clientes.setColor(Color.parseColor("#0e6403"));
                    }else{
                        clientes.setColor(Color.parseColor("#090297"));
                    }

                    listaClientes.add(clientes);
                }
                // A new ClientesAdapter is built over the whole list on each successful search,
                // replacing the previous one.
                dialog.dismiss();
                ClientesAdapter adapter = new ClientesAdapter(listaClientes, getContext());
                recyclerClientes.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "No se ha podido establecer conexión con el servidor " + response, Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        }else{
            // When success is false, only the dialog is closed and the RecyclerView keeps whatever
            // adapter it already had.
            dialog.dismiss();
        }
    }

    /**
     * Declares no methods, and nothing in this fragment uses it.
     */
    public interface OnFragmentInteractionListener {
    }
}

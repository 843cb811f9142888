/*
 * Shows a per-collector summary: the spinner lists collectors fetched from the server, and the
 * button loads the selected collector's records into a RecyclerView. When the view is created,
 * LeerPreferences reads the stored credentials and checks whether the user or device is still
 * allowed, and only then CargarCobradores fills the spinner using the base url and domain it
 * loaded. A click takes the id after the last hyphen of the selected entry, and cargarWebService
 * sends a GET whose success and error callbacks are this fragment's own onResponse and
 * onErrorResponse. Every request builder overwrites the shared URL field, and dialog and
 * listaClientes are shared between the request and its callbacks.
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
 * Implements the Volley listener interfaces itself, so only the summary request in
 * cargarWebService delivers here. The other requests use their own anonymous listeners.
 */
public class ResumenRutasFragment extends Fragment implements Response.ErrorListener,Response.Listener<JSONObject> {
    //Objetos
    ImageButton BuscarCedula;
    ProgressDialog dialog;
    Spinner spnCobradores;
    ArrayList<Cliente> listaClientes;
    RecyclerView recyclerClientes;
    //Variables
    String url,URL,txtIdusuarioCobrador;
    /**
     * Reused by CargarCobradores and cargarWebService, and each call replaces the previous request
     * object.
     */
    JsonObjectRequest jsonObjectRequest;
    /**
     * Bundle keys shared by newInstance when writing the arguments and onCreate when reading them
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public ResumenRutasFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the two strings into the arguments bundle so they survive fragment recreation, and
     * onCreate restores them into mParam1 and mParam2.
     */
    public static ResumenRutasFragment newInstance(String param1, String param2) {
        ResumenRutasFragment fragment = new ResumenRutasFragment();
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

    /**
     * Filled by LeerPreferences from the "credenciales" preferences, with "NO" or "0" when a key
     * is absent. The request methods build their URLs and form parameters from these.
     */
    String txtidusuario,txtclave,txtusuario,txtperfil,txtperfil_nom,txtdominio,txtidoficina,imei,modo;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vista = inflater.inflate(R.layout.fragment_resumen_rutas, container, false);

        BuscarCedula = vista.findViewById(R.id.img_buscarcedula);
        spnCobradores = vista.findViewById(R.id.spn_cobradores);
        dialog = new ProgressDialog(getContext());
        listaClientes = new ArrayList<>();
        recyclerClientes = vista.findViewById(R.id.idRecyclerClientes);
        recyclerClientes.setLayoutManager(new LinearLayoutManager(getContext()));
        // Item changes do not resize the RecyclerView, so it can skip re-measuring itself when the
        // adapter is replaced.
        recyclerClientes.setHasFixedSize(true);
        // Must run before CargarCobradores because it sets url and txtdominio, which form the
        // collectors URL. Without them the URL would start with null.
        LeerPreferences();
        CargarCobradores();

        BuscarCedula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejects both an empty spinner (for example when the server returned no
                // collectors) and the placeholder text "Seleccione".
                if(spnCobradores.getSelectedItem() != null && !spnCobradores.getSelectedItem().toString().equals("Seleccione")){
                    String cobrador = spnCobradores.getSelectedItem().toString();
                    // Keeps the text after the last hyphen, so "NOMBRE - 123" gives "123" once
                    // trimmed. Text with no hyphen is used whole as the id.
                    String split[] = cobrador.split("-");
                    txtIdusuarioCobrador = split[split.length - 1].trim();
                    // A new list is created because onResponse only appends, so the rows of the
                    // previous search would otherwise remain.
                    listaClientes = new ArrayList<>();
                    cargarWebService();
                }else{
                    Toast.makeText(getContext(),"La Cedula no puede estar en blanco",Toast.LENGTH_LONG).show();
                }
            }
        });

        return vista;
    }

    /**
     * Picks one of three paths from the stored state. A stored "SUSPENDIDO" closes the fragment
     * without contacting the server. "ONLINE" mode validates the device with ValidaImei, and any
     * other mode asks the server for the user's status through VerificarEstado.
     */
    private void LeerPreferences() {
        SharedPreferences preferences = getActivity().getSharedPreferences("credenciales", Context.MODE_PRIVATE);
        txtidusuario = preferences.getString("idusuario", "NO");
        txtclave = preferences.getString("clave", "0");
        txtusuario = preferences.getString("usuario", "NO");
        txtperfil = preferences.getString("perfil", "0");
        txtperfil_nom = preferences.getString("perfil_nom", "NO");
        txtdominio = preferences.getString("urldominio", "NO");
        txtidoficina = preferences.getString("idoficina", "NO");
        imei = preferences.getString("imei", "NO");
        url = preferences.getString("url", "NO");
        modo = preferences.getString("modo", "ONLINE");
        String estadousuario = preferences.getString("estado", "ACTIVO");
        if (estadousuario.equals("SUSPENDIDO")) {
            CerrarFragmentLocal();
        } else if (modo.equals("ONLINE")) {
            ValidaImei();
        } else {
            VerificarEstado();
        }
    }

    private void ValidaImei() {
        // The endpoint is the base url, then the path from the imei string resource, then "/" and
        // the domain.
        URL = url + getResources().getString(R.string.imei) + "/" + txtdominio;
        // POST request whose body is the form map from getParams. The response is parsed here as
        // JSON text.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject respuestaJSON = new JSONObject(response);//Creamos un objeto JSON en función de la respuesta obtenida
                    Boolean success = respuestaJSON.getBoolean("success");//Obtenemos la propiedad success del JSON recibido
                    // Only an explicit false acts. A response without a boolean "success" throws
                    // JSONException, which is only printed, so the fragment stays open.
                    if (success.equals(false)) {
                        Toast.makeText(getContext(), "Este Teléfono ha sido desactivado! ", Toast.LENGTH_SHORT).show();
                        // Unlike CerrarFragmentLocal, this also wipes every stored credential.
                        CerrarFragment();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NoConnectionError is a subclass of Volley's NetworkError, so it must be tested
                // first or it would be reported as the generic "Error de Red".
                String mensaje = "";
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
                    mensaje = "Err: " + error.toString();
                }
                Toast.makeText(getContext(), mensaje, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {//Envia parametros al servidor.
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("imei", imei.trim());
                parametros.put("idusuario", txtidusuario);
                parametros.put("clave", txtclave);
                return parametros;
            }
        };
        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Clears the whole "credenciales" file and then removes this fragment through the fragment
     * manager.
     */
    private void CerrarFragment() {
        SharedPreferences preferences = getActivity().getSharedPreferences("credenciales", Context.MODE_PRIVATE);
        // commit() writes to disk synchronously, so the cleared values are in place before the
        // fragment is removed.
        preferences.edit().clear().commit();
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Used when the mode is not "ONLINE". It asks the server whether the user is still active,
     * sending imei and user id but no password.
     */
    private void VerificarEstado() {
        URL = url + getResources().getString(R.string.verificar_estado) + "/" + txtdominio;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject respuestaJSON = new JSONObject(response);//Creamos un objeto JSON en función de la respuesta obtenida
                    Boolean success = respuestaJSON.getBoolean("success");//Obtenemos la propiedad success del JSON recibido
                    if (success.equals(false)) {
                        Toast.makeText(getContext(), "Usuario SUSPENDIDO!", Toast.LENGTH_SHORT).show();
                        SharedPreferences pref_temporal = getActivity().getSharedPreferences("credenciales", Context.MODE_PRIVATE);
                        // Persists the suspension so the next LeerPreferences closes the fragment
                        // at once without another request.
                        pref_temporal.edit().putString("estado", "SUSPENDIDO").commit();
                        CerrarFragmentLocal();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String mensaje = "";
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
                    mensaje = "Err: " + error.toString();
                }
                Toast.makeText(getContext(), mensaje, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {//Envia parametros al servidor.
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("imei", imei.trim());
                parametros.put("idusuario", txtidusuario);
                return parametros;
            }
        };
        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Removes the fragment but leaves the stored credentials untouched.
     */
    private void CerrarFragmentLocal() {
        Toast.makeText(getContext(), "Usuario SUSPENDIDO!", Toast.LENGTH_SHORT).show();
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * POST with no body to the collectors endpoint. Each element of the "orden" array contributes
     * its "nombre" to the spinner, in server order.
     */
    private void CargarCobradores() {
        URL = url + getResources().getString(R.string.cobradores_supervisor) + "/" + txtdominio;
        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, null, new Response.Listener<org.json.JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray json;
                ArrayList<String> listaCobradores = new ArrayList<String>();
                JSONObject jsonObject = null;
                try {
                    json = response.getJSONArray("orden");
                    for (int i = 0; i < json.length(); i++) {
                        jsonObject = json.getJSONObject(i);
                        listaCobradores.add(jsonObject.getString("nombre"));
                    }
                    // The raw ArrayAdapter shows the collector names as plain dropdown rows. An
                    // empty "orden" array leaves the spinner with no items.
                    ArrayAdapter<CharSequence> list = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, listaCobradores);
                    spnCobradores.setAdapter(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing "orden" array or "nombre" key ends up here, and the whole response
                    // is shown in the toast.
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

    private void cargarWebService() {
        // Each search creates a new dialog, so the callbacks dismiss the one shown for this
        // request.
        dialog = new ProgressDialog(getContext());
        dialog.setMessage("Cargando Registros, por favor espere...!");
        dialog.show();
        // Path is base url, summary resource, domain, then the collector id taken from the
        // spinner.
        URL = url + getString(R.string.consulta_resumen)  + "/" + txtdominio + "/" + txtIdusuarioCobrador;
        jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null, this, this);
        // Allows 10000 ms per attempt, and keeps Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Error callback of the summary request. It maps the error type to a message in the same order
     * as the other handlers, then closes the progress dialog.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        String mensaje = "";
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
            mensaje = "Err: " + error.toString();
        }
        Toast.makeText(getContext(), mensaje, Toast.LENGTH_LONG).show();
        dialog.dismiss();
    }

    @Override
    public void onResponse(JSONObject response) {
        boolean respuesta = false;
        JSONArray suceso = response.optJSONArray("success");
        JSONObject jsonObject = null;
        try {
            jsonObject = suceso.getJSONObject(0);
            respuesta = jsonObject.optBoolean("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only when the flag is true is the "consulta" array read. In every branch the progress
        // dialog is dismissed.
        if (respuesta) {
            JSONArray json = response.optJSONArray("consulta");
            JSONObject jsonObjectClientes = null;
            try {
                // Rows are numbered from one, so a "consulta" array of two objects gives counters
                // "1" and "2". Missing fields become empty strings through optString.
                for (int i = 0; i < json.length(); i++) {
                    Cliente cliente = new Cliente();
                    jsonObjectClientes = json.getJSONObject(i);
                    cliente.setNumero("CONSULTAS");
                    cliente.setContador(String.valueOf(i+1));
                    cliente.setNombre(jsonObjectClientes.optString("Cliente"));
                    cliente.setFechai("Fecha Registro: "+jsonObjectClientes.optString("fecha_registro"));
                    cliente.setValor(jsonObjectClientes.optString("valor"));
                    // Every row gets the same fixed color regardless of its data.
                    cliente.setColor(Color.parseColor("#090297"));
                    listaClientes.add(cliente);
                }
                dialog.dismiss();
                // A new adapter is attached after each successful search, with the list rebuilt
                // for this collector.
                ClientesAdapter viaticosAdapter = new ClientesAdapter(listaClientes, getContext());
                recyclerClientes.setAdapter(viaticosAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "No se ha podido establecer conexión con el servidor " + response, Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        } else {
            dialog.dismiss();
        }
    }


    public interface OnFragmentInteractionListener {
    }
}

/*
 * Looks up a customer's sales by ID number (cedula) on a remote server, lists them in a
 * RecyclerView, and lets the user set or clear a "clavo" flag on that customer. When the view is
 * created it loads the stored credentials from the "credenciales" preferences. It removes itself
 * if the stored state is "SUSPENDIDO", then posts a device check whose negative answer wipes those
 * credentials and removes the fragment. The search button sends a GET handled by this class's own
 * onResponse and onErrorResponse, which fill the list and pick which flag button to show from the
 * last sale's estadocliente. Both flag buttons POST to another endpoint through marcarClavo, and
 * every request shares the single ProgressDialog field.
 */
package gardalio.co.hsp.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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
import gardalio.co.hsp.adapter.VentasAdapter;
import gardalio.co.hsp.entidades.Venta;
import gardalio.co.hsp.entidades.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both success and error listener for the customer search request only; the device check
 * and flag requests use their own anonymous listeners.
 */
public class VerificarClienteFragment extends Fragment implements Response.ErrorListener, Response.Listener<JSONObject> {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled by LeerPreferences from "credenciales", with "NO" or "0" when a key is absent; later
     * used in URLs and request bodies.
     */
    String txtusuario,txtidoficina, txtdominio,txtclave,txtperfil,txtidusuario;
    /**
     * URL is overwritten by each request builder, while url holds the stored base that every
     * endpoint path is appended to.
     */
    String txtperfil_nom,URL, modo,imei,url;
    private String mParam1;
    private String mParam2;
    EditText Cedula;
    ImageButton BuscarCedula;
    RecyclerView recyclerVentas;
    /**
     * Replaced with a new list on each search click so onResponse appends only the new results.
     */
    ArrayList<Venta> listaVentas;
    /**
     * Created in onCreateView, replaced in buscarCliente and reused by marcarClavo, so a flag
     * request may show the same dialog a search created.
     */
    ProgressDialog dialog;
    Button BtnQuitarClavo,BtnMarcarClavo;
    JsonObjectRequest jsonObjectRequest;

    StringRequest stringRequest;

    public VerificarClienteFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment VerificarClienteFragment.
     */
    public static VerificarClienteFragment newInstance(String param1, String param2) {
        // The two arguments end up in mParam1 and mParam2 through onCreate.
        VerificarClienteFragment fragment = new VerificarClienteFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View vista = inflater.inflate(R.layout.fragment_verificar_cliente, container, false);

        //obtenemos el recyclerview declarado en el layout
        listaVentas = new ArrayList<>();
        recyclerVentas = vista.findViewById(R.id.idRecyclerVentas);
        recyclerVentas.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerVentas.setHasFixedSize(true);

        Cedula = vista.findViewById(R.id.txt_cedula);

        BuscarCedula = vista.findViewById(R.id.img_buscarcedula);

        BtnQuitarClavo = vista.findViewById(R.id.cmd_quitarclavo);
        BtnMarcarClavo = vista.findViewById(R.id.cmd_marcarclavo);

        // Created here so marcarClavo has a dialog to show even before any search has run.
        dialog = new ProgressDialog(getContext());
        // Runs before the listeners are attached, so url, txtdominio and the other credential
        // fields are set before any click can build a request.
        LeerPreferences();

        BuscarCedula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a non-blank cedula starts a search; spaces alone count as blank.
                if (Cedula.getText().toString().trim().length() > 0) {
                    // Drops the previous results, otherwise a second search would append to the
                    // first.
                    listaVentas = new ArrayList<>();
                    buscarCliente();
                } else {
                    Toast.makeText(getContext(), "La Cedula no puede estar en blanco", Toast.LENGTH_LONG).show();
                }
            }
        });

        BtnQuitarClavo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends valor "1" with an empty observation; marking sends "2" with the text typed
                // in the dialog.
                marcarClavo("1","");
            }
        });

        BtnMarcarClavo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EditText observacion = new EditText(getContext());
                AlertDialog.Builder constructor = new AlertDialog.Builder(getContext());
                constructor.setTitle("Observación para el cliente...");
                constructor.setMessage("")
                        .setView(observacion)
                        .setPositiveButton("Marcar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The observation may be empty, in which case obs is sent as "".
                        marcarClavo("2",""+observacion.getText().toString());
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
            }
        });
        return vista;
    }



    /**
     * Reads every credential with a fallback default, so a missing "estado" counts as "ACTIVO" and
     * a missing "modo" as "ONLINE".
     */
    private void LeerPreferences() {
        SharedPreferences pref = getActivity().getSharedPreferences("credenciales", Context.MODE_PRIVATE);
        txtidusuario = pref.getString("idusuario", "NO");
        txtclave = pref.getString("clave", "0");
        txtusuario = pref.getString("usuario", "NO");
        txtperfil = pref.getString("perfil", "0");
        txtperfil_nom = pref.getString("perfil_nom", "NO");
        txtdominio = pref.getString("urldominio", "NO");
        txtidoficina = pref.getString("idoficina", "NO");
        imei = pref.getString("imei", "NO");
        url = pref.getString("url", "NO");
        modo = pref.getString("modo","ONLINE");

        String estado = pref.getString("estado","ACTIVO");
        // A suspended user gets a toast and the fragment is removed, but ValidaImei below still
        // runs either way.
        if (estado.equals("SUSPENDIDO")) {
            CerrarFragmentLocal();
        }
        ValidaImei();

    }

    private void ValidaImei() {
        // Built as base + resource path + "/" + domain; for a base "B", resource "R" and domain
        // "D" the request goes to "BR/D".
        URL = url + getResources().getString(R.string.imei) + "/" + txtdominio;
        final StringRequest solicitud = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment is gone, and then getContext would be
                // null, so the response is ignored.
                if (!isAdded()) return;
                try {
                    JSONObject arreglo = new JSONObject(response);

                    // A reply without a "success" key throws JSONException, which is only printed,
                    // so the fragment stays open.
                    if (!arreglo.getBoolean("success")) {
                        Toast.makeText(getContext(), "Este Teléfono ha sido desactivado!", Toast.LENGTH_SHORT).show();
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
                String mensaje;
                // NoConnectionError is a subclass of Volley's NetworkError, so it must be tested
                // before the NetworkError branch or it would never be reported on its own.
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
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("imei", imei.trim());
                parametros.put("idusuario", txtidusuario);
                parametros.put("clave", txtclave);
                return parametros;
            }
        };
        // No retry policy is set here, so Volley's default timeout and retries apply to this
        // request.
        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(solicitud);
    }

    private void CerrarFragment() {
        SharedPreferences pref = getActivity().getSharedPreferences("credenciales", Context.MODE_PRIVATE);
        // commit writes synchronously and clear removes every key, so a later LeerPreferences
        // falls back to the defaults.
        pref.edit().clear().commit();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().remove(this).commit();
    }

    /**
     * Unlike CerrarFragment, this keeps the stored credentials and only removes the fragment.
     */
    private void CerrarFragmentLocal() {
        Toast.makeText(getContext(), "Usuario SUSPENDIDO!", Toast.LENGTH_SHORT).show();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().remove(this).commit();
    }

    private void buscarCliente() {
        // A fresh dialog per search, assigned to the shared field so the listeners dismiss this
        // one.
        dialog = new ProgressDialog(getContext());
        dialog.setMessage("Cargando Registros, por favor espere...!");
        dialog.show();

        // The cedula text is appended to the path as typed, after the domain, with no encoding.
        URL = url + getString(R.string.buscar_cedula_supervisor) + "/" + txtdominio + "/" + Cedula.getText().toString();

        // Passing this twice routes the reply to onResponse and any failure to onErrorResponse
        // below.
        jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null, this, this);

        // Starts with a 10000 ms timeout and keeps Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String mensaje;
        // Same mapping as in ValidaImei; order matters because NoConnectionError is also a
        // NetworkError.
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
        // Dismisses the search dialog so the screen is usable again after the failure.
        dialog.dismiss();


    }

    @Override
    public void onResponse(JSONObject response) {
        // Expects "success" to be an array whose first object carries a boolean "success".
        JSONArray arreglo = response.optJSONArray("success");
        boolean ok = false;
        try {
            // An empty array throws JSONException here, which leaves ok false and takes the
            // no-results branch.
            ok = arreglo.getJSONObject(0).optBoolean("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (ok) {
            JSONArray json_venta = response.optJSONArray("ventas");
            Venta venta = null;
            try {
                String estado = null;
                // Each element becomes one Venta, with optString giving "" for any missing field.
                for (int i = 0; i < json_venta.length(); i++) {
                    venta = new Venta();
                    JSONObject jsonObject = json_venta.getJSONObject(i);
                    venta.setIdVenta(jsonObject.optString("Id"));
                    venta.setCliente(jsonObject.optString("Cliente"));
                    venta.setFRegistro(jsonObject.optString("fecha_registro"));
                    venta.setFInicio(jsonObject.optString("fecha_inicio"));
                    venta.setFFinal(jsonObject.optString("fecha_final"));
                    venta.setTotal(jsonObject.optString("total"));
                    venta.setAbonos(jsonObject.optString("Abonos"));
                    venta.setCuotas(jsonObject.optString("numero_cuotas"));
                    venta.setModalidad(jsonObject.optString("Modo"));
                    venta.setEstado(jsonObject.optString("Estado"));
                    venta.setCobro(jsonObject.optString("Cobrador"));
                    venta.setEstadoCliente(jsonObject.optString("estadocliente"));

                    // Keeps only the last sale's estadocliente, which alone drives the button
                    // choice below.
                    estado = jsonObject.optString("estadocliente");

                    listaVentas.add(venta);
                }

                dialog.dismiss();
                VentasAdapter adapter = new VentasAdapter(listaVentas, getContext());
                recyclerVentas.setAdapter(adapter);

                // estado stays null only when "ventas" is empty. "0" or "1" shows Marcar, and
                // anything else, including "", shows Quitar. For example, a last sale with "2"
                // shows only Quitar.
                if (estado == null) {
                    BtnMarcarClavo.setVisibility(View.GONE);
                    BtnQuitarClavo.setVisibility(View.GONE);
                } else if (estado.equals("0") || estado.equals("1")) {
                    BtnMarcarClavo.setVisibility(View.VISIBLE);
                    BtnQuitarClavo.setVisibility(View.GONE);
                }else{
                    BtnMarcarClavo.setVisibility(View.GONE);
                    BtnQuitarClavo.setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // The toast includes the whole response text.
                Toast.makeText(getContext(), "No se ha podido establecer conexión con el servidor " + response, Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        } else {
            // listaVentas was emptied at click time, so this adapter clears any previous results
            // from the list.
            recyclerVentas.setAdapter(new VentasAdapter(listaVentas, getContext()));
            BtnMarcarClavo.setVisibility(View.GONE);
            BtnQuitarClavo.setVisibility(View.GONE);
            dialog.dismiss();
        }

    }

    /**
     * valorCliente is "1" to clear or "2" to set the flag. The URL ends with the domain and the
     * stored user id, and the customer is identified by the cedula in the body.
     */
    private void marcarClavo(String valorCliente,String obs) {
        URL = url + getResources().getString(R.string.marcar_clavo_supervisor) + "/" + txtdominio + "/" + txtidusuario;
        dialog.setMessage("Marcando cliente, por favor espere...");
        dialog.show();

        stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    // Expects string fields "success" and "opc"; if either is missing, the catch
                    // below shows the parse message instead.
                    JSONObject boss = new JSONObject(response);
                    String success = boss.getString("success");
                    String opc = boss.getString("opc");

                    // Only the exact value "SI" counts as success; both buttons then stay hidden
                    // until the next search chooses again.
                    if(success.equals("SI")){
                        BtnMarcarClavo.setVisibility(View.GONE);
                        BtnQuitarClavo.setVisibility(View.GONE);
                        dialog.dismiss();
                    }else{
                        // On any other value, opc is shown as the error text.
                        Toast.makeText(getContext(),"Se produjo el siguiente error: "+opc,Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(),"Se produjo el siguiente error: "+e.getMessage(),Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String mensaje;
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
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parametros = new HashMap<>();
                // Read when Volley builds the body, so it is whatever the field holds at send
                // time, even if edited after the search.
                String cedula = Cedula.getText().toString();
                parametros.put("cedula", cedula);
                parametros.put("valor", valorCliente);
                parametros.put("obs", obs);
                // tipo carries the stored profile name, "NO" when none was saved.
                parametros.put("tipo",txtperfil_nom);
                return parametros;
            }
        };
        // Same 10000 ms starting timeout with default retries as the search request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Declares no methods, and nothing in this class calls or implements it.
     */
    public interface OnFragmentInteractionListener {
    }
}

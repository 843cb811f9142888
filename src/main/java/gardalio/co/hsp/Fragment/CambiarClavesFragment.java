/*
 * Lets a supervisor choose a collector from a server-loaded spinner and set a new password for
 * that collector. When the view is created, it reads stored credentials from the "credenciales"
 * preferences and checks the session. A stored SUSPENDIDO state removes the fragment at once;
 * ONLINE mode posts the device IMEI for validation; any other mode asks the server for the user's
 * state. It then requests the collector list. The search button reveals the password card only for
 * a real selection, and the change button posts the collector id and new password once both fields
 * are filled and equal.
 */
package gardalio.co.hsp.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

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
import gardalio.co.hsp.entidades.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request URL is built from url and txtdominio, which only LeerPreferences sets, so it must
 * run before any request method.
 */
public class CambiarClavesFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    String URL;
    /**
     * Most of these hold values copied from the "credenciales" preferences. txtIdusuarioCobrador
     * is instead parsed from the spinner's selected text by the search and save steps.
     */
    String txtdominio, txtidusuario, txtclave, txtusuario, txtperfil, txtperfil_nom, txtidoficina, txtIdusuarioCobrador;
    JsonObjectRequest jsonObjectRequest;
    StringRequest stringRequest;
    ProgressDialog dialog;
    /**
     * When a key is missing, these fall back to defaults: imei and url to "NO", and modo to
     * "ONLINE". A missing url therefore yields a request URL that starts with "NO".
     */
    String imei, url, modo;

    ImageButton BuscarCedula;
    Spinner spnCobradores;
    EditText txtClave, txtClave2;
    CardView CVClave;
    Button CmdCambiarClave;


    private String mParam1;
    private String mParam2;


    public CambiarClavesFragment() {
    }


    /**
     * The two strings travel in the argument bundle, so they survive re-creation of the fragment;
     * onCreate copies them into mParam1 and mParam2.
     */
    public static CambiarClavesFragment newInstance(String param1, String param2) {
        CambiarClavesFragment fragment = new CambiarClavesFragment();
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
        View view = inflater.inflate(R.layout.fragment_cambiar_claves, container, false);
        BuscarCedula = view.findViewById(R.id.img_buscarcedula);
        spnCobradores = view.findViewById(R.id.spn_cobradores);
        txtClave = view.findViewById(R.id.txt_clave);
        txtClave2 = view.findViewById(R.id.txt_clave2);
        CVClave = view.findViewById(R.id.cv_clave);
        CmdCambiarClave = view.findViewById(R.id.cmd_cambiarclave);

        // One dialog per view, reused by every save attempt; GuardarClaves shows it and each
        // response or error path dismisses it.
        dialog = new ProgressDialog(getContext());

        // LeerPreferences must come first because CargarCobradores builds its URL from the url and
        // txtdominio it sets. Both calls only enqueue requests, so their responses can arrive in
        // either order.
        LeerPreferences();

        CargarCobradores();

        BuscarCedula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "Seleccione" is treated as the placeholder entry, and a null item means the
                // spinner is empty. For "NOMBRE - 1234", splitting on "-" gives ["NOMBRE ", "
                // 1234"], and the trimmed last part "1234" becomes the collector id. Text without
                // "-" is used whole.
                if (spnCobradores.getSelectedItem() != null && !spnCobradores.getSelectedItem().toString().equals("Seleccione")){
                    String[] partes = spnCobradores.getSelectedItem().toString().split("-");
                    txtIdusuarioCobrador = partes[partes.length - 1].trim();

                    CVClave.setVisibility(View.VISIBLE);
                    CmdCambiarClave.setVisibility(View.VISIBLE);
                }else{
                    Toast.makeText(getContext(), "La Cedula no puede estar en blanco", Toast.LENGTH_LONG).show();
                    CVClave.setVisibility(View.GONE);
                    CmdCambiarClave.setVisibility(View.GONE);
                }
            }
        });

        CmdCambiarClave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two empty fields are equal and pass this check; GuardarClaves then rejects the
                // blanks.
                if (txtClave.getText().toString().equals(txtClave2.getText().toString())){
                    GuardarClaves();
                }else{
                    Toast.makeText(getContext(), "Las contraseñas no son Iguales", Toast.LENGTH_LONG).show();
                }
            }
        });


        return view;
    }

    private void LeerPreferences(){
        SharedPreferences preferences;
        String estado;
        // MODE_PRIVATE restricts this preferences file to the app; each getString default applies
        // only when its key was never stored.
        preferences = getActivity().getSharedPreferences("credenciales", Context.MODE_PRIVATE);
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
        estado = preferences.getString("estado", "ACTIVO");

        // Suspension is checked before mode, so a device marked SUSPENDIDO is closed locally
        // without contacting the server, whatever its mode.
        if (estado.equals("SUSPENDIDO")){
            CerrarFragmentLocal();
        }

        else if (modo.equals("ONLINE")){
            ValidaImei();
        }else{
            VerificarEstado();
        }

    }

    //Validando IMEI del teléfono en el servidor
    private void ValidaImei(){
        // The URL is read when the request is built, so CargarCobradores overwriting the shared
        // URL field right after does not change where this request goes.
        URL = url + getResources().getString(R.string.imei) + "/" + txtdominio;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);

                    // A false "success" clears every stored credential through CerrarFragment. A
                    // response without "success", or one that is not JSON, throws JSONException,
                    // which is only printed, so the fragment stays open.
                    if (!object.getBoolean("success")) {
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
                String mensaje = null;

                // Volley's NoConnectionError is a subclass of NetworkError, so it must be tested
                // before NetworkError to get its own message. Anything unmatched is shown with its
                // toString.
                mensaje =  (error instanceof NoConnectionError) ? "No Tiene Conexion a Intenet o la Red Local" :
                        (error instanceof ServerError) ? "No tiene Conexion con el Servidor" :
                                (error instanceof AuthFailureError) ? "Fallo la autenticación en el servidor" :
                                        (error instanceof ParseError) ? "ParseError" :
                                                (error instanceof NetworkError) ? "Error de Red" :
                                                        (error instanceof TimeoutError) ? "Tiempo de Proceso Excedido" : "Err: " + error.toString();

                Toast.makeText(getContext(), mensaje, Toast.LENGTH_LONG).show();

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("imei",imei.trim());
                parametros.put("idusuario",txtidusuario);
                parametros.put("clave", txtclave);
                return parametros;
            }
        };

        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(stringRequest);
    }

    private void CerrarFragment(){
        // commit writes the cleared preferences synchronously, so the credentials are gone before
        // the fragment is removed.
        getActivity().getSharedPreferences("credenciales", Context.MODE_PRIVATE).edit().clear().commit();
        getFragmentManager().beginTransaction().remove(this).commit();


    }

    private void VerificarEstado(){
        URL = url + getResources().getString(R.string.verificar_estado) + "/" + txtdominio;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);

                    // Storing SUSPENDIDO makes the next LeerPreferences close the fragment without
                    // a network call.
                    if (!object.getBoolean("success")) {
                        Toast.makeText(getContext(), "Usuario SUSPENDIDO!", Toast.LENGTH_SHORT).show();
                        getActivity().getSharedPreferences("credenciales", Context.MODE_PRIVATE).edit()
                                .putString("estado", "SUSPENDIDO")
                                .commit();

                        CerrarFragmentLocal();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                String mensaje = null;

                mensaje =  (error instanceof NoConnectionError) ? "No Tiene Conexion a Intenet o la Red Local" :
                        (error instanceof ServerError) ? "No tiene Conexion con el Servidor" :
                                (error instanceof AuthFailureError) ? "Fallo la autenticación en el servidor" :
                                        (error instanceof ParseError) ? "ParseError" :
                                                (error instanceof NetworkError) ? "Error de Red" :
                                                        (error instanceof TimeoutError) ? "Tiempo de Proceso Excedido" : "Err: " + error.toString();

                Toast.makeText(getContext(), mensaje, Toast.LENGTH_LONG).show();

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("imei",imei.trim());
                parametros.put("idusuario",txtidusuario);
                return parametros;
            }
        };

        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(stringRequest);

    }

    /**
     * Unlike CerrarFragment, this keeps the stored credentials and only removes the fragment.
     */
    private void CerrarFragmentLocal(){
        Toast.makeText(getContext(), "Usuario SUSPENDIDO!", Toast.LENGTH_SHORT).show();
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    private void CargarCobradores(){
        URL = url + getResources().getString(R.string.cobradores_supervisor) + "/" + txtdominio;
        // The request has no JSON body. It expects an object whose "orden" array holds objects
        // that each have a "nombre" string. The search handler takes the collector id from the
        // text after the last "-" of that name.
        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray data;
                        ArrayList<String> listcobradores = new ArrayList<String>();

                        try {
                            data = response.getJSONArray("orden");
                            for (int i = 0; i < data.length(); i++) {
                                listcobradores.add(data.getJSONObject(i).getString("nombre"));
                            }

                            // The new adapter replaces any previous list. An empty "orden" leaves
                            // the spinner with no selection, so the search button reports the
                            // blank field.
                            ArrayAdapter<CharSequence> adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, listcobradores);
                            spnCobradores.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing "orden" or "nombre" lands here, and the raw response is
                            // shown in the message.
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

    private void GuardarClaves(){
        boolean error = false;
        String Mensaje = "";

        // The else-if means only the first blank field is reported, so Mensaje never holds more
        // than one line.
        if (txtClave.getText().toString().equals("")){
            error = true;
            Mensaje += "La clave no puede estar en blanco\n";
        } else if (txtClave2.getText().toString().equals("")){
            error = true;
            Mensaje += "Se debe confirmar la clave\n";
        }

        if (error == true){
            Toast.makeText(getContext(), Mensaje, Toast.LENGTH_LONG).show();
        }else{
            URL = url + getResources().getString(R.string.cambioclave_supervisor) + "/" + txtdominio;
            // the collector selected now, even if another one was searched before
            String[] partes = spnCobradores.getSelectedItem().toString().split("-");
            txtIdusuarioCobrador = partes[partes.length - 1].trim();

            // The dialog is shown before enqueueing and is dismissed in the success, failure,
            // parse-error and network-error paths.
            dialog.setMessage("Cambiando clave, por favor espere...");
            dialog.show();
            stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // "success" is compared as the string "SI", not a boolean. "opc" is read
                        // before that check, so a success response without "opc" takes the
                        // JSONException path and is shown as an error.
                        String success = jsonObject.getString("success");
                        String opc = jsonObject.getString("opc");

                        // Clearing the fields and hiding the card means another change needs a
                        // fresh search, which parses the collector id again.
                        if (success.equals("SI")) {
                            txtClave.setText(null);
                            txtClave2.setText(null);
                            CVClave.setVisibility(View.GONE);
                            CmdCambiarClave.setVisibility(View.GONE);

                            dialog.dismiss();

                        } else {

                            Toast.makeText(getContext(), "Se produjo el siguiente error: " + opc, Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Se produjo el siguiente error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    String mensaje = null;

                    // The same ordered type checks as in ValidaImei, so NoConnectionError is
                    // matched before its parent NetworkError.
                    mensaje =  (error instanceof NoConnectionError) ? "No Tiene Conexion a Intenet o la Red Local" :
                            (error instanceof ServerError) ? "No tiene Conexion con el Servidor" :
                                    (error instanceof AuthFailureError) ? "Fallo la autenticación en el servidor" :
                                            (error instanceof ParseError) ? "ParseError" :
                                                    (error instanceof NetworkError) ? "Error de Red" :
                                                            (error instanceof TimeoutError) ? "Tiempo de Proceso Excedido" : "Err: " + error.toString();

                    Toast.makeText(getContext(), mensaje, Toast.LENGTH_LONG).show();

                    dialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> parametros = new HashMap<>();
                    // Both values are read when Volley builds the body, not when the button is
                    // pressed, so the password is whatever the field holds at send time.
                    parametros.put("idusuario", txtIdusuarioCobrador);
                    parametros.put("clave", txtClave.getText().toString());


                    return parametros;
                }
            };
            // The timeout is raised to 10 seconds, while the retry count and backoff multiplier
            // keep Volley's defaults.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(stringRequest);
        }
    }

    /**
     * An empty callback contract; nothing in this fragment calls through it.
     */
    public interface OnFragmentInteractionListener {
    }
}

/*
 * Shows an expense form that either posts the expense to a server or stores it in a local SQLite
 * table, depending on the "modo" value kept in the "credenciales" preferences. onCreateView binds
 * the widgets, then LeerPreferences loads the stored credentials and mode and either closes the
 * screen for a suspended user or starts a background device or status check. The same mode then
 * picks where the spinner of expense details comes from (a server list or the local motivos table)
 * and which save method the button runs. The Volley paths share the URL field and the credential
 * fields, so LeerPreferences must run before any request is built.
 */
package gardalio.co.hsp.Fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import gardalio.co.hsp.AdminSQLiteOpenHelper;
import gardalio.co.hsp.R;
import gardalio.co.hsp.entidades.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the form widgets, the credentials read from preferences and the last built request; each
 * field is set in onCreateView or LeerPreferences before the click handler can use it.
 */
public class GastosFragment extends Fragment {
    /**
     * Copied from the arguments in onCreate; nothing else in this class reads them.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Filled by LeerPreferences with fallback values such as "NO" or "0" when a key is missing;
     * modo falls back to "ONLINE", so a device with no saved mode takes the server path.
     */
    String txtidusuario, txtclave, txtusuario, txtperfil, txtperfil_nom, txtdominio, txtidoficina, imei, url, modo;
    Button BtnGuardarGasto;
    EditText ValorGasto, DescripcionGasto;
    Spinner spnDetalleGasto;
    /**
     * Rebuilt by each request method just before queuing, so it holds only the most recent
     * endpoint.
     */
    String URL;
    /**
     * Created once per view; only the online save shows it, and each of its response paths
     * dismisses it.
     */
    ProgressDialog dialog;
    JsonObjectRequest jsonObjectRequest;
    StringRequest stringRequest;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public GastosFragment() { }

    /**
     * Packs both strings into the argument bundle rather than fields, because the framework
     * restores arguments when it recreates the fragment while ordinary fields are lost.
     */
    public static GastosFragment newInstance(String param1, String param2) {
        GastosFragment fragment = new GastosFragment();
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
        View vista = inflater.inflate(R.layout.fragment_gastos, container, false);
        ValorGasto = vista.findViewById(R.id.txt_valorgasto);
        spnDetalleGasto = vista.findViewById(R.id.spn_detallegasto);
        DescripcionGasto = vista.findViewById(R.id.txt_descripciongasto);
        BtnGuardarGasto = vista.findViewById(R.id.btn_guardargasto);
        dialog = new ProgressDialog(getContext());
        // Must run before the mode check below, since it sets modo and the URL parts that
        // CargarDetalles reads. If it removes a suspended user's fragment, the spinner is still
        // loaded in this same call.
        LeerPreferences();
        if (modo.equals("ONLINE")) {
            CargarDetalles();
        }else{
            CargarDetallesLocal();
        }
        BtnGuardarGasto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the mode read when the view was created; changing the preference while the
                // screen is open does not switch the save path.
                if (modo.equals("ONLINE")) {
                    guardarGasto();
                }else{
                    guardarGastoLocal();
                }
            }
        });
        return vista;
    }

    /**
     * Reads every credential from the "credenciales" file on each view creation instead of keeping
     * it across instances.
     */
    private void LeerPreferences(){
        SharedPreferences preferences = getActivity().getSharedPreferences("credenciales", Context.MODE_PRIVATE);
        txtidusuario  = preferences.getString("idusuario","NO");
        txtclave  = preferences.getString("clave","0");
        txtusuario  = preferences.getString("usuario","NO");
        txtperfil  = preferences.getString("perfil","0");
        txtperfil_nom  = preferences.getString("perfil_nom","NO");
        txtdominio  = preferences.getString("urldominio","NO");
        txtidoficina = preferences.getString("idoficina", "NO");
        imei = preferences.getString("imei", "NO");
        url = preferences.getString("url", "NO");
        String estado = preferences.getString("estado", "ACTIVO");
        modo = preferences.getString("modo","ONLINE");
        // Compared exactly, so only the string "SUSPENDIDO" blocks the screen; a missing key reads
        // as "ACTIVO" and counts as allowed.
        if (estado.equals("SUSPENDIDO")) {
            CerrarFragmentLocal();
        }
        // Online mode validates this device against the server. Any other mode checks the account
        // status instead; a suspended user is already locked out and checks neither.
        else if (modo.equals("ONLINE")) {
            ValidaImei();
        }else {
            VerificarEstado();
        }
    }

    private void ValidaImei() {
        // Only the domain goes in the path; the user id and password are sent in the body by getParams.
        URL = url+getResources().getString(R.string.imei)+"/"+txtdominio;
        // The request is asynchronous: the form stays usable while the check is pending, and only
        // a reply whose success flag is false closes it.
        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject (response);
                    boolean success = jsonObject.getBoolean("success");
                    if (!success) {
                        Toast.makeText(getContext(),"Este Teléfono ha sido desactivado!", Toast.LENGTH_SHORT).show();
                        CerrarFragment();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks the success key, is only logged, so the
                    // screen stays open.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure also leaves the screen open and only shows the error text.
                Toast.makeText(getContext(),error.toString()+" Error Listener "+error, Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the values are those held
                // in the fields at send time; the device id is trimmed of surrounding spaces.
                Map<String,String> parametros=new HashMap<>();
                parametros.put("imei",imei.trim());
                parametros.put("idusuario",txtidusuario);
                parametros.put("clave",txtclave);
                return parametros;
            }
        };
        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(request);
    }

    /**
     * Unlike CerrarFragmentLocal, this wipes every key in the credentials file, so a later
     * LeerPreferences call reads only fallback values and the mode returns to ONLINE.
     */
    private void CerrarFragment() {
        SharedPreferences preferences = getActivity().getSharedPreferences("credenciales", Context.MODE_PRIVATE);
        // commit writes synchronously, so the cleared file is saved before the fragment is
        // removed.
        preferences.edit().clear().commit();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(GastosFragment.this);
        fragmentTransaction.commit();
    }

    /**
     * Sends the device id and user id but no password, and unlike ValidaImei it persists the
     * suspension, so the next LeerPreferences stops at the estado check without any network call.
     */
    private void VerificarEstado() {
        URL = url+getResources().getString(R.string.verificar_estado)+"/"+txtdominio;
        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject (response);
                    boolean success = jsonObject.getBoolean("success");
                    if (!success) {
                        Toast.makeText(getContext(),"Usuario SUSPENDIDO!", Toast.LENGTH_SHORT).show();
                        SharedPreferences preferences = getActivity().getSharedPreferences("credenciales", Context.MODE_PRIVATE);
                        // The status is saved under "estado", the key every screen reads.
                        preferences.edit().putString("estado", "SUSPENDIDO").commit();
                        CerrarFragmentLocal();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A failed request is ignored, so use without a connection continues with the last
            // stored status.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> parametros=new HashMap<>();
                parametros.put("imei",imei.trim());
                parametros.put("idusuario",txtidusuario);
                return parametros;
            }
        };
        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(request);
    }

    /**
     * Removes only this fragment and keeps the stored credentials; it runs both for a stored
     * suspension and for one just reported by the server.
     */
    private void CerrarFragmentLocal() {
        Toast.makeText(getContext(),"Usuario SUSPENDIDO!", Toast.LENGTH_SHORT).show();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(GastosFragment.this);
        fragmentTransaction.commit();
    }

    /**
     * Posts with no body; the reply object goes to onResponse and a transport failure to
     * onErrorResponse, both passed as method references.
     */
    private void CargarDetalles() {
        URL=url+getResources().getString(R.string.listado_detalles)+"/"+txtdominio;
        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL,null, this::onResponse, this::onErrorResponse);
        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Expects an object whose "detalle" array holds entries with a "nombre" and lists the names in
     * server order. No "Seleccione" entry is added here, so the first name is preselected and the
     * blank-selection check in guardarGasto only fires when the list is empty.
     */
    private void onResponse(JSONObject response) {
        JSONArray jsonArray = response.optJSONArray("detalle");
        ArrayList<String> lista = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++){
                String nomdet;
                JSONObject jsonObject;
                jsonObject = jsonArray.getJSONObject(i);
                nomdet = jsonObject.getString("nombre");
                lista.add(nomdet);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item,lista);
            spnDetalleGasto.setAdapter(adapter);
        } catch (JSONException e) {
            // An entry without nombre aborts the whole list, so the spinner never receives the new
            // adapter.
            e.printStackTrace();
            Toast.makeText(getContext(), "No se ha podido establecer conexión con el servidor " + response,Toast.LENGTH_LONG).show();
        }
    }

    private void onErrorResponse(VolleyError error) {
        Toast.makeText(getContext(),"No se ha podido conectar",Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs all three checks before deciding, so every problem appears in one toast; for example an
     * empty value and an empty description give two lines.
     */
    private void guardarGasto() {
        String mensaje = "";
        int valida = 0;
        if (ValorGasto.getText().toString().equals("")) {
            mensaje = mensaje + "El Valor NO puede estar en blanco\n";
            valida = 1;
        }
        if (spnDetalleGasto.getSelectedItem() == null || spnDetalleGasto.getSelectedItem().toString().equals("Seleccione")){
            mensaje = mensaje+"Debe seleccionar un Detalle\n";
            valida = 1;
        }
        if (DescripcionGasto.getText().toString().equals("")) {
            mensaje = mensaje + "La Descripción NO puede estar en blanco\n";
            valida = 1;
        }
        if (valida == 1){
            Toast.makeText(getContext(),mensaje,Toast.LENGTH_LONG).show();
        }else{
            // Only a valid form builds the URL and shows the progress dialog.
            URL = url+getResources().getString(R.string.guardar_gasto)+"/"+txtdominio;
            dialog.setMessage("Guardando datos, por favor espere...");
            dialog.show();
            stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean success = jsonObject.getBoolean("success");
                        // getString throws when opc is missing, so even a successful reply without
                        // that key lands in the catch block and is reported as an error.
                        String opc = jsonObject.getString("opc");
                        if (success) {
                            Toast.makeText(getContext(), "Gasto registrado correctamente...!", Toast.LENGTH_LONG).show();
                            // Replaces the screen with a new instance so the form starts empty;
                            // because the transaction is on the back stack, Back returns to the
                            // previous instance.
                            GastosFragment fragment = new GastosFragment();
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.content_main, fragment);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                            dialog.dismiss();
                        }else{
                            Toast.makeText(getContext(), "Se produjo el siguiente error: "+opc, Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Se produjo el siguiente error: "+e.getMessage(), Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getContext(), error.toString() + " Error Listener " + error, Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> parametros= new HashMap<>();
                    parametros.put("idusuario",txtidusuario);
                    // Sends the spinner text as shown, which for the server-loaded list is the
                    // bare nombre.
                    parametros.put("detalle",spnDetalleGasto.getSelectedItem().toString());
                    parametros.put("valorgasto",ValorGasto.getText().toString());
                    parametros.put("descripcion",DescripcionGasto.getText().toString());
                    return  parametros;
                }
            };
            VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(stringRequest);
        }
    }

    /**
     * Opens the helper with the name BdSigpa and version 3 on each call and closes the cursor and
     * database before returning.
     */
    private void CargarDetallesLocal(){
        AdminSQLiteOpenHelper adminSQLiteOpenHelper = new AdminSQLiteOpenHelper(getContext(),"BdSigpa",null,3);
        SQLiteDatabase baseDatos = adminSQLiteOpenHelper.getReadableDatabase();
        // Each row becomes text such as "Taxi - 7": the name, a dash separator and the motivo id,
        // which guardarGastoLocal later splits apart.
        Cursor fila = baseDatos.rawQuery("SELECT nombre || ' - ' || idmotivo FROM motivos ORDER BY nombre",null);
        // With no rows the adapter is never set, so the spinner has no selection and the save
        // validation rejects it.
        if (fila.moveToFirst()){
            ArrayList<String> lisdet = new ArrayList<>();
            // The placeholder goes first so no real motivo is preselected; both save methods
            // reject this exact text.
            lisdet.add("Seleccione");
            do {
                String detalle = "";
                detalle=fila.getString(0);
                lisdet.add(detalle);
            }while (fila.moveToNext());
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this.getContext(), android.R.layout.simple_spinner_dropdown_item,lisdet);
            spnDetalleGasto.setAdapter(adapter);
        }
        fila.close();
        baseDatos.close();
    }

    /**
     * Applies the same validation as guardarGasto, then inserts a row into the local gastos table
     * stamped with the device's current time instead of calling the server.
     */
    private void guardarGastoLocal() {
        String mensaje = "";
        int valida = 0;
        if (ValorGasto.getText().toString().equals("")) {
            mensaje = mensaje + "El Valor NO puede estar en blanco\n";
            valida = 1;
        }
        if (spnDetalleGasto.getSelectedItem() == null || spnDetalleGasto.getSelectedItem().toString().equals("Seleccione")){
            mensaje = mensaje+"Debe seleccionar un Detalle\n";
            valida = 1;
        }
        if (DescripcionGasto.getText().toString().equals("")) {
            mensaje = mensaje + "La Descripción NO puede estar en blanco\n";
            valida = 1;
        }
        if (valida == 1){
            Toast.makeText(getContext(), mensaje, Toast.LENGTH_LONG).show();
        }else {
            AdminSQLiteOpenHelper adminSQLiteOpenHelper = new AdminSQLiteOpenHelper(getContext(), "BdSigpa", null, 3);
            SQLiteDatabase baseDatos = adminSQLiteOpenHelper.getWritableDatabase();
            Calendar fechaActual = Calendar.getInstance();
            // Formats the local time in 24-hour form, so half past two in the afternoon ends in
            // 14:30:00.
            SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String fecha = formato.format(fechaActual.getTime());
            String detalle = spnDetalleGasto.getSelectedItem().toString();
            // The entry is "nombre - idmotivo"; the id is the last part
            String[] dat = detalle.split("-");
            ContentValues contentValues = new ContentValues();
            contentValues.put("idmotivo", Integer.parseInt(dat[dat.length - 1].trim()));
            // Appends three zeros to the typed text, so an entry of 25 is stored as "25000" and
            // 1.5 as "1.5000".
            contentValues.put("valor",ValorGasto.getText().toString()+"000");
            contentValues.put("detalle", DescripcionGasto.getText().toString());
            contentValues.put("fecha", fecha);
            // insert returns the new row id, or -1 when SQLite rejects the row; the database is
            // closed before either outcome is reported.
            Long codigo = baseDatos.insert("gastos", null, contentValues);
            baseDatos.close();
            if (codigo == -1) {
                Toast.makeText(getContext(), "No se pudo registrar el gasto", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(getContext(), "Gasto registrado correctamente...!", Toast.LENGTH_LONG).show();
            // On success the form is replaced by a new empty instance, as in the online path.
            GastosFragment fragment = new GastosFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_main, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            dialog.dismiss();
        }
    }

    /**
     * Declares no methods, and nothing in this class implements or calls it.
     */
    public interface OnFragmentInteractionListener {

    }
}

/*
 * Shows the payments recorded for one sale, whose id comes from the launching intent's "idventa"
 * extra. onCreate reads stored credentials and settings from the "credenciales" preferences.
 * Depending on the stored mode, it either fetches the payments as JSON from the server or reads
 * them from the local SQLite "pagos" table. Each payment becomes a RegistrosVo row in a one-column
 * RecyclerView. In online mode a separate POST also checks the device's registration and closes
 * the app if the server reports it inactive. The progress dialog opened first is dismissed by
 * whichever loader completes, including on its error paths.
 */
package gardalio.co.hsp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;

import gardalio.co.hsp.adapter.AdapterDatos;
import gardalio.co.hsp.entidades.RegistrosVo;
import gardalio.co.hsp.entidades.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class N_VerAbonosActivity extends AppCompatActivity {

    /**
     * Rows for AdapterDatos, created in onCreate before either loader appends to it.
     */
    ArrayList<RegistrosVo> listDatos;
    RecyclerView recycler;
    String IdVenta;

    ProgressDialog progreso;

    /**
     * Base server address from preferences; URL holds the full address of the latest request and
     * is overwritten by each request builder.
     */
    String url = "";
    String URL = "";
    /**
     * An exact "ONLINE" in modo selects the server loader and the device check, and any other
     * value uses the local database; Tipo is sent to the server and decides how each row's value
     * text is built.
     */
    String modo = "";
    String Tipo = "";
    String p11_PagoSuper, p12_ModiPape;

    /**
     * Credential and profile values from preferences, each defaulting to "NO" or "0" when the key
     * is absent.
     */
    String txtusuario, txtclave, txtperfil, txtperfil_nom, txtdominio, txtidusuario, txtidoficina, imei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_n__ver_abonos);

        // Shown before loading starts so it covers both the asynchronous server request and the
        // synchronous local query.
        progreso = new ProgressDialog(this);
        progreso.setMessage("Cargando Abonos, por favor espere...");
        progreso.show();

        Bundle extra = getIntent().getExtras();

        if (extra != null){
            IdVenta = extra.getString("idventa");
        } else {
            progreso.setMessage("Error cargando datos...");
            finish();
        }

        // Must run before the profile check and the mode branch below, because it fills txtperfil,
        // p11_PagoSuper and modo; in online mode it also starts the device check.
        LeerPreferences();

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.item_list,null,false);
        ImageButton imgbPagos = view.findViewById(R.id.img_borrarpago);

        // The delete-payment button is visible only for profile "6" with the supervisor-payment
        // flag "SI"; every other combination hides it.
        if (txtperfil.equals("6")){
            if (p11_PagoSuper.equals("SI")){
                imgbPagos.setVisibility(View.VISIBLE);
            } else {
                imgbPagos.setVisibility(View.GONE);
            }
        } else {
            imgbPagos.setVisibility(View.GONE);
        }

        showToolbar("Lista de Abonos",true, getResources().getDrawable(R.drawable.logo_icon_blanco));

        recycler = findViewById(R.id.registrosRecycler);
        recycler.setHasFixedSize(true);
        // A grid with span count 1 lays the rows out as a single vertical column.
        recycler.setLayoutManager(new GridLayoutManager(this, 1));
        listDatos = new ArrayList<RegistrosVo>();

        if (modo.equals("ONLINE")){
            llenarRegistros();
        } else {
            LlenarRegistrosLocal();
        }
    }

    /**
     * Installs the layout's toolbar as the action bar with the given title and back arrow; tapping
     * the arrow finishes this activity.
     */
    public void showToolbar(String title, boolean upButton, Drawable icono) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(upButton);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void LeerPreferences() {
        SharedPreferences prefe = getSharedPreferences("credenciales", Context.MODE_PRIVATE);
        txtidusuario = prefe.getString("idusuario", "NO");
        txtclave = prefe.getString("clave", "0");
        txtusuario = prefe.getString("usuario", "NO");
        txtperfil = prefe.getString("perfil", "0");
        txtperfil_nom = prefe.getString("perfil_nom", "NO");
        txtdominio = prefe.getString("urldominio", "NO");
        txtidoficina = prefe.getString("idoficina", "NO");
        imei = prefe.getString("imei", "NO");
        url = prefe.getString("url", "NO");
        // Defaults of "ONLINE" and "AGRUPADO" mean a device with no saved settings loads from the
        // server with single-value rows.
        modo = prefe.getString("modo", "ONLINE");
        Tipo = prefe.getString("tipo", "AGRUPADO");
        p11_PagoSuper = prefe.getString("p11_pagosupervisor", "NO");
        p12_ModiPape = prefe.getString("p12_modpapeleria", "NO");

        if (modo.equals("ONLINE")) {
            ValidaImei();
        }

    }

    /**
     * Builds base URL + imei path + "/" + domain and POSTs the trimmed imei, user id and password
     * as form fields. The request runs in parallel with the list loading.
     */
    private void ValidaImei() {
        URL = url + getResources().getString(R.string.imei) + "/" + txtdominio;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            Boolean success = object.getBoolean("success");

                            // A false "success" shows a notice and finishAffinity closes this
                            // activity and the ones below it in the task. Malformed JSON is only
                            // logged, and network errors only show a toast, so in those cases the
                            // screen stays open.
                            if (!success) {
                                Toast.makeText(getApplicationContext(), "Este Teléfono ha sido desactivado!", Toast.LENGTH_SHORT).show();
                                finish();
                                finishAffinity();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(N_VerAbonosActivity.this, error.toString() + " Error Listener " + error, Toast.LENGTH_LONG).show();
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
        VolleySingleton.getIntanciaVolley(this).addToRequestQueue(stringRequest);
    }

    private void llenarRegistros() {

        progreso.setMessage("Cargando Pagos, por favor espere...");
        // For example, Tipo "CAPITAL" gives base + listado_abonos path + "/domain/saleId/CAPITAL";
        // the response must contain an "abonos" array.
        URL = url + getResources().getString(R.string.listado_abonos) + "/" + txtdominio + "/" + IdVenta + "/" + Tipo;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray mjsonPagos = null;
                JSONObject mjsonObject = null;

                try {
                    mjsonPagos = response.getJSONArray("abonos");
                    progreso.setMessage("Cargando datos, por favor espere... Total: " + mjsonPagos.length());
                    for (int i = 0; i < mjsonPagos.length(); i++) {

                        RegistrosVo registrosVo = new RegistrosVo();

                        mjsonObject = mjsonPagos.getJSONObject(i);

                        // The counter is 1-based, so the third element (i = 2) is labelled "3".
                        registrosVo.setContador(String.valueOf(i + 1));
                        registrosVo.setIdpago(mjsonObject.getString("id_pago"));
                        registrosVo.setNombre(mjsonObject.getString("nombres"));
                        registrosVo.setFecha(mjsonObject.getString("fecha"));

                        // With valor "5000" and valor_c "20000", CAPITAL yields "INTERES:
                        // 5000\nCAPITAL: 20000". AGRUPADO yields "VALOR: 5000", and any other Tipo
                        // leaves the value unset.
                        if (Tipo.equals("AGRUPADO")) {
                            registrosVo.setValor("VALOR: " + mjsonObject.getString("valor"));
                        } else if (Tipo.equals("CAPITAL")) {
                            registrosVo.setValor("INTERES: " + mjsonObject.getString("valor") + "\nCAPITAL: " + mjsonObject.getString("valor_c"));
                        }

                        listDatos.add(registrosVo);
                    }

                    // The adapter is attached once after all rows are built, so an empty "abonos"
                    // array shows an empty list.
                    AdapterDatos adapterDatos = new AdapterDatos(listDatos);
                    recycler.setAdapter(adapterDatos);

                    progreso.dismiss();

                } catch (JSONException e) {
                    // A missing key anywhere stops the loop; rows added before it stay in
                    // listDatos, but no adapter is attached in this path.
                    e.printStackTrace();
                    Snackbar.make(recycler, "Error de conexión de datos.", Snackbar.LENGTH_SHORT).show();
                    progreso.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures arrive here instead of in the listener above.
                Snackbar.make(recycler, "Error de conexión de datos.", Snackbar.LENGTH_SHORT).show();
                progreso.dismiss();
            }
        });
        VolleySingleton.getIntanciaVolley(this).addToRequestQueue(jsonObjectRequest);

    }

    private void LlenarRegistrosLocal() {
        progreso.setMessage("Cargando Pagos, por favor espere...");

        // Opens the local "BdSigpa" database at version 1 through AdminSQLiteOpenHelper.
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BdSigpa", null, 1);
        SQLiteDatabase db = admin.getReadableDatabase();

        // The sale id is bound as an argument instead of being concatenated into the SQL
        Cursor registros = db.rawQuery("SELECT date(fecharegistro), time(fecharegistro), CAST(ROUND(valor / 1000,0) AS INTEGER)" +
                " FROM pagos WHERE idventa = ? ORDER BY fecharegistro", new String[]{String.valueOf(IdVenta)});

        // The query returns the date part, the time part and the amount divided by 1000 and
        // rounded, oldest first; for example, 25400 shows as "VALOR: 25". No rows skips the
        // adapter, but the cursor and database are still closed and the dialog is dismissed.
        if (registros.moveToFirst()) {
            int cont = 0;
            do {
                cont = cont + 1;

                RegistrosVo registrosVo = new RegistrosVo();

                // Column 0 (date) is stored through setNombre and column 1 (time) through
                // setFecha, matching the fields the server rows fill.
                registrosVo.setContador(String.valueOf(cont));
                registrosVo.setNombre(registros.getString(0));
                registrosVo.setFecha(registros.getString(1));
                registrosVo.setValor("VALOR: " + registros.getString(2));

                listDatos.add(registrosVo);
            } while (registros.moveToNext());

            AdapterDatos adapterDatos = new AdapterDatos(listDatos);
            recycler.setAdapter(adapterDatos);
        }
        // The cursor is closed before its database.
        registros.close();
        db.close();
        progreso.dismiss();
    }
}

/*
 * Registers a payment on one sale. The screen loads the sale by POST, recomputes the new balance
 * as the amount is typed, and posts the payment together with the last known coordinates. onCreate
 * binds the views and calls LeerPreferences, which fills url, modo and Tipo (and, in ONLINE mode,
 * starts a device check). It then installs the text watcher, starts location updates if permission
 * is held, and loads the sale in ONLINE mode. Several pieces of state are shared: the URL field is
 * rebuilt before every request, and Tipo picks the calculation branch and is also sent to the
 * server. The coordinate strings are written by the inner location listener and read when the save
 * request builds its parameters.
 */
package gardalio.co.hsp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import gardalio.co.hsp.entidades.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity handles its own clicks; onClick dispatches on the view id of the payments button,
 * the save button, both phone fields and the cedula field.
 */
public class N_ClavosAbonoActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * These fields are filled from the sale response. Cedula, TelCelular and TelFijo are also
     * click targets for copying or calling.
     */
    TextView IdVenta,Cedula,Nombre,Direccion,TelCelular,TelFijo,Orden;
    /**
     * The watcher parses SaldoActual and ValorCuota with Double.valueOf once ValorAbono is
     * non-empty, so they must hold numeric text by then.
     */
    EditText ValorVenta,SaldoActual,ValorCuota,FechaVenta,UltAbono,DiasAtraso,OtroDato;
    /**
     * ValorAbono drives the watcher. NuevoSaldo is written by the watcher and sent as-is when
     * saving, and ValorInteres is only filled in the non-AGRUPADO branch.
     */
    EditText ValorAbono,ValorInteres,NuevoSaldo;

    Button VerAbonos;
    ImageButton GuardarAbono;

    /**
     * Tipo selects the balance formula and is sent with the load and save requests. modo decides
     * whether any network call is made. Contador is taken from the intent extras.
     */
    String Tipo,Modalidad,modo,Contador;

    //Variables necesarias para gps-------------
    String tvLatitud,tvLongitud;
    //------------------------------------------

    //Variables necesarias para conectarse con la bd--
    ProgressDialog dialog; // muestra el proceso de carga
    /**
     * The listener is kept in a field so onDestroy can unregister it; it stays null if
     * locationStart never got past the permission check.
     */
    Localizacion Local;
    /**
     * URL is shared by all three requests and is rebuilt from url, a string resource, "/" and
     * txtdominio right before each one.
     */
    String URL;
    /**
     * These values are read from the "credenciales" preferences; the default is "NO" for most of
     * them and "0" for clave and perfil.
     */
    String txtidusuario,txtclave,txtusuario,txtperfil,txtperfil_nom,txtdominio,txtidoficina;
    String imei,url;
    String tipoRequest;
    //------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_nclavos_abono);

        IdVenta = findViewById(R.id.txt_idventa);
        ValorVenta = findViewById(R.id.txt_valorventa);
        SaldoActual = findViewById(R.id.txt_saldoactual);
        ValorCuota = findViewById(R.id.txt_valorcuota);
        FechaVenta = findViewById(R.id.txt_fechaventa);
        UltAbono = findViewById(R.id.txt_ultimoabono);
        DiasAtraso = findViewById(R.id.txt_diasatraso);
        ValorAbono = findViewById(R.id.txt_valorabono);
        ValorInteres = findViewById(R.id.txt_valorinteres);
        NuevoSaldo = findViewById(R.id.txt_nuevosaldo);
        OtroDato = findViewById(R.id.txt_otrodato);
        Cedula = findViewById(R.id.txt_cedula);
        Nombre = findViewById(R.id.txt_nombre);
        Direccion = findViewById(R.id.txt_direccion);
        TelCelular = findViewById(R.id.txt_telcelular);
        TelFijo = findViewById(R.id.txt_telfijo);
        Orden = findViewById(R.id.txt_orden);

        GuardarAbono = findViewById(R.id.imgb_guardarabono);
        VerAbonos = findViewById(R.id.cmd_verabonos);

        // One dialog is shared by the load and the save, so each response path has to dismiss it.
        dialog = new ProgressDialog(this);

        VerAbonos.setOnClickListener(this);
        GuardarAbono.setOnClickListener(this);
        TelCelular.setOnClickListener(this);
        TelFijo.setOnClickListener(this);
        Cedula.setOnClickListener(this);

        // This must run before the watcher and before the modo check below, because it sets modo,
        // Tipo, url and txtdominio.
        LeerPreferences();

        ValorAbono.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // In the AGRUPADO branch the payment is capped at the current balance and the new
                // balance is simply balance minus payment.
                if (Tipo.equals("AGRUPADO")){

                    if (ValorAbono.getText().length() > 0) {
                        //SI EL VALOR DEL ABONO ES MENOR O IGUAL QUE EL SALDO ACTUAL
                        if (Double.valueOf(ValorAbono.getText().toString()) <= Double.valueOf(SaldoActual.getText().toString())) {
                            // The balance is parsed as in the comparison above, and the int cast
                            // drops decimals. Example: saldo "50000", abono 12500.75 gives 37499.
                            Double saldo = Double.valueOf(SaldoActual.getText().toString());
                            Double abono = Double.valueOf(ValorAbono.getText().toString());
                            int nuevosaldo = (int) (saldo - abono);
                            NuevoSaldo.setText(String.valueOf(nuevosaldo));
                        } else {
                            // When the payment is too large, the payment is reset to the full
                            // balance.
                            Toast.makeText(getApplicationContext(), "El Valor del Abono NO puede ser mayor que el Saldo Actual", Toast.LENGTH_SHORT).show();
                            // setText fires this watcher again; the re-entrant pass sees payment
                            // equal to balance, passes the check and computes 0, and the next line
                            // writes 0 as well.
                            ValorAbono.setText(SaldoActual.getText().toString());
                            NuevoSaldo.setText("0");
                        }
                    } else {
                        // Clearing the payment clears the new balance instead of parsing empty
                        // text.
                        NuevoSaldo.setText("");
                    }
                }
                else{
                    // In any other Tipo, the limit is the balance plus one installment. For
                    // example, with balance 100000 and installment 5000, payments up to 105000 are
                    // accepted.
                    if (ValorAbono.getText().length() > 0) {
                        if (Double.valueOf(ValorAbono.getText().toString()) <= Double.valueOf(SaldoActual.getText().toString()) + Double.valueOf(ValorCuota.getText().toString())) {
                            Double saldo = Double.valueOf(SaldoActual.getText().toString());
                            Double abono = Double.valueOf(ValorAbono.getText().toString());
                            // The installment is truncated to an int before use. That value is
                            // shown as interest and also added into the new balance.
                            int intcuota = Double.valueOf(ValorCuota.getText().toString()).intValue();
                            // Example: balance 100000, installment 5000, payment 20000 gives
                            // 100000 + 5000 - 20000 = 85000.
                            int nuevosaldo = (int) (saldo + intcuota - abono);
                            ValorInteres.setText(String.valueOf(intcuota));
                            // A payment no larger than the installment leaves the shown balance
                            // unchanged. Example: payment 3000 against installment 5000 shows
                            // 100000, while 20000 shows the computed 85000.
                            if (Double.valueOf(ValorAbono.getText().toString())>Double.valueOf(ValorCuota.getText().toString())){
                                NuevoSaldo.setText(String.valueOf(nuevosaldo));
                            }
                            else{
                                NuevoSaldo.setText(SaldoActual.getText().toString());
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "El Valor del Abono NO puede ser mayor que el Saldo Actual", Toast.LENGTH_SHORT).show();
                            // The reset uses the balance, not balance plus installment. The
                            // re-entrant watcher pass writes its own result, which the next line
                            // then overwrites with 0.
                            ValorAbono.setText(SaldoActual.getText().toString());
                            NuevoSaldo.setText("0");
                        }
                    }
                    else{
                        // Both derived fields are cleared together so no stale interest remains
                        // after the amount is erased.
                        NuevoSaldo.setText("");
                        ValorInteres.setText("");
                    }
                }
            }
        });

        //VARIABLES LOCATION
        tvLatitud = "";
        tvLongitud = "";

        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            // IdVenta is filled from the "id_venta" extra; LlenarRegistro later sends this text as
            // idventa.
            IdVenta.setText(extras.getString("id_venta"));
            Contador = (extras.getString("contador"));
        }else{
            Toast.makeText(this, "Error cargando datos de la Venta", Toast.LENGTH_LONG).show();
            // finish() does not return from onCreate, so the steps below still run on this path.
            finish();   // cerramos esta activity
        }

        // Utilización el método ActivityCompat.checkSelfPermission(), para comprobar[verificar]
        // si el ACCESS_FINE_LOCATION permiso se ha otorgado a la aplicación.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {  // si no permite usar ubicacion

            // CUANDO EL PERMISO NO HA SIDO APROBADO
            ActivityCompat.requestPermissions(this, // solicitando permiso de localizacion
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1000);

        } else {    // si ya acepto mostrarle datos actuales de gps
            // Location starts only when fine or coarse permission is already held. Otherwise the
            // request with code 1000 is answered in onRequestPermissionsResult, which calls
            // locationStart on a grant.
            locationStart();    // iniciando localizacion
        }

        // barra de herramientas
        showToolbar("Abonar Cuota",true,getResources().getDrawable(R.drawable.logo_icon_blanco));
        // Only ONLINE mode loads the sale; in any other mode the screen keeps just the IdVenta
        // from the extras.
        if (modo.equals("ONLINE")) {
            // This must follow the extras step, because the request reads IdVenta's text for its
            // idventa parameter.
            LlenarRegistro();
        }

    }

    /**
     * Registers Local with both the network and GPS providers, so the newest fix from either one
     * overwrites the stored coordinates.
     */
    private void locationStart() {
        LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);  // cargando el LocationManager
        Local = new Localizacion();    // Localizacion local = clase que se creo para almacenar la ubicacion del actual gps
        Local.setMainActivity(this);    // asignando la activity principal

        locManager.isProviderEnabled(LocationManager.GPS_PROVIDER); // preguntando estado del gps

        // requestLocationUpdates needs a granted location permission. Without one, this asks again
        // with code 1000 and returns before registering anything.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1000);
            return;
        }
        // Minimum time 0 and distance 0 ask for every update the provider delivers.
        locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, Local);
        locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, Local);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location updates end with the screen.
        if (Local != null) ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(Local);
    }

    //PERMITE VALIDAR SI EL PERMISO ES O NO ACEPTADO
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // si permite solicitar de nuevo permiso
        if (requestCode == 1000) {
            // Only FINE_LOCATION is requested under code 1000, so the first result is the one that
            // matters. Code 1001 from onClickLlamada is not handled here, so a granted call
            // permission takes effect on the user's next tap.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationStart();
            }
        }
    }

    // BARRA -----------------------------
    public void showToolbar(String tittle,boolean upButton,Drawable icon){
        // The toolbar becomes the action bar before its title and up button are set, so
        // getSupportActionBar is non-null on the next lines.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(tittle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(upButton);
    }

    /**
     * Reads the stored session: with nothing stored, modo defaults to "ONLINE" and Tipo to
     * "AGRUPADO".
     */
    private void LeerPreferences(){
        SharedPreferences prefe = getSharedPreferences("credenciales", Context.MODE_PRIVATE);
        txtidusuario = prefe.getString("idusuario","NO");
        txtclave = prefe.getString("clave","0");
        txtusuario = prefe.getString("usuario","NO");
        txtperfil = prefe.getString("perfil","0");
        txtperfil_nom = prefe.getString("perfil_nom","NO");
        txtdominio = prefe.getString("urldominio","NO");
        txtidoficina = prefe.getString("idoficina","NO");
        imei = prefe.getString("imei","NO");
        url = prefe.getString("url","NO");
        modo = prefe.getString("modo","ONLINE");
        Tipo = prefe.getString("tipo","AGRUPADO");

        // The device check runs asynchronously, while the rest of onCreate continues.
        if (modo.equals("ONLINE")){
            ValidaImei();
        }

    }

    //VALIDA SI EL DISPOSITIVO ESTA AUTORIUZADO
    private void ValidaImei() {
        // Posts imei (trimmed), idusuario and clave, and expects a JSON object with a boolean
        // "success".
        URL = url+getResources().getString(R.string.imei)+"/"+txtdominio;

        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    boolean success = object.getBoolean("success");

                    // A false "success" closes this activity and, through finishAffinity, the
                    // activities beneath it in the task.
                    if (!success){
                        Toast.makeText(getApplicationContext(),"Este Teléfono ha sido desactivado!",Toast.LENGTH_SHORT).show();
                        finish();
                        finishAffinity();
                    }

                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the screen stays open.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only shows a toast, and the screen stays open.
                Toast.makeText(N_ClavosAbonoActivity.this, error.toString() + " Error Listener " + error, Toast.LENGTH_LONG).show();
            }
        }) {

            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("imei", imei.trim());
                params.put("idusuario", txtidusuario);
                params.put("clave", txtclave);
                return params;
            }

        };
        VolleySingleton.getIntanciaVolley(this).addToRequestQueue(request);

    }

    // LEER DATOS DE LA BASE DE DATOS -----------------------------------------------------------------

    // LLENAR REGISTRO --------------------------------------------------------
    private void LlenarRegistro(){
        // Loads the sale named by IdVenta for this user and Tipo, and copies each returned field
        // into the form.
        URL = url+getResources().getString(R.string.cargar_venta_clavo)+"/"+txtdominio;

        dialog.setMessage("Cargado datos, por favor espere...");
        // The dialog stays up until one of the three response paths below dismisses it.
        dialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject object = new JSONObject(response);
                    boolean success = object.getBoolean("success");

                    if (success){

                        // getString throws JSONException when a key is absent; the catch below
                        // then shows the generic error and dismisses the dialog.
                        IdVenta.setText(object.getString("idventa"));
                        ValorVenta.setText(object.getString("valorventa"));
                        SaldoActual.setText(object.getString("saldoactual"));
                        ValorCuota.setText(object.getString("valorcuota"));
                        FechaVenta.setText(object.getString("fechaventa"));
                        UltAbono.setText(object.getString("ultabono"));
                        DiasAtraso.setText(object.getString("diasatraso"));
                        OtroDato.setText(object.getString("otrodato"));
                        // Clearing ValorAbono fires the watcher's empty-text branch, which clears
                        // NuevoSaldo (and ValorInteres outside AGRUPADO).
                        ValorAbono.setText("");
                        NuevoSaldo.setText("");
                        Cedula.setText(object.getString("cedula"));
                        Nombre.setText(object.getString("nombre"));
                        Direccion.setText(object.getString("direccion"));
                        TelCelular.setText(object.getString("telcelular"));
                        TelFijo.setText(object.getString("telfijo"));
                        Orden.setText(object.getString("orden"));

                        // This must follow the DiasAtraso assignment, because the colors are
                        // derived from that text.
                        CalcularColores();

                        dialog.dismiss();


                    }else{
                        Toast.makeText(getApplicationContext(),"Se produjo un error, por favor intente de nuevo",Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Se produjo un error, por favor intente de nuevo",Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(N_ClavosAbonoActivity.this, error.toString() + " Error Listener " + error, Toast.LENGTH_LONG).show();

                dialog.dismiss();
            }
        }) {

            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when the request is sent, so the values are read at send
                // time.
                params.put("idventa", IdVenta.getText().toString());
                params.put("idusuario", txtidusuario);
                params.put("tipo",Tipo);
                return params;
            }

        };
        VolleySingleton.getIntanciaVolley(this).addToRequestQueue(request);

    }
    // -------------------------------------------------------------------------------------------------

    // EVENTOS ----------------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        // The ids matched here are the five views registered as click targets in onCreate.
        switch (v.getId()){
            case R.id.cmd_verabonos:
                // Passes the sale id under the key "idventa" to the payments list.
                Intent intent = new Intent(this, N_VerAbonosActivity.class);
                intent.putExtra("idventa",IdVenta.getText().toString());
                startActivity(intent);
                break;
            case R.id.imgb_guardarabono:
                // Outside ONLINE mode, the save button does nothing.
                if (modo.equals("ONLINE")){
                    guardarAbono();
                }
                break;
            case R.id.txt_telcelular:
                onClickLlamada(TelCelular.getText().toString());
                break;
            case R.id.txt_telfijo:
                // The landline number is dialed with "60" prepended to the shown text.
                onClickLlamada("60"+TelFijo.getText().toString());
                break;
            case R.id.txt_cedula:
                // Copies the cedula as plain text with an empty label, so it can be pasted
                // elsewhere.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", Cedula.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), "Cedula Copiada",Toast.LENGTH_SHORT).show();

                break;
        }
    }

    /**
     * Validates the amount, then posts the payment with the sale id, coordinates, Tipo, days late
     * and the watcher's new balance. The screen closes on success.
     */
    private void guardarAbono() {
        // The button stays disabled while a request is pending, and each outcome path below
        // re-enables it, so one tap sends at most one request.
        GuardarAbono.setEnabled(false);
        dialog.setMessage("Guardando Abono, por favor espere...");
        dialog.show();

        // Only the exact texts "" and "0" are rejected; "00" or "0.0" pass this check.
        if (!ValorAbono.getText().toString().equals("") && !ValorAbono.getText().toString().equals("0")) {

            URL = url + getResources().getString(R.string.guardar_abono)+"/"+txtdominio;
            StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        boolean success = object.getBoolean("success");

                        if (success){
                            Toast.makeText(getApplicationContext(),"Abono Registrado Correctamente ",Toast.LENGTH_SHORT).show();
                            // Hides the keyboard before the screen closes.
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(NuevoSaldo.getWindowToken(),0);
                            ValorAbono.setText("");
                            NuevoSaldo.setText("");
                            // finish() only schedules the close, so the dialog is still dismissed
                            // on the next line.
                            finish();

                            dialog.dismiss();

                        }else{
                            // On failure, the server's "opc" text is shown to the user.
                            Toast.makeText(getApplicationContext(),"Se presento el siguiente error: "+object.getString("opc"),Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(),"Se presento el siguiente error: "+e.getMessage(),Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                    // This runs after success, a server-reported failure or a parse error, so the
                    // button is usable again if the screen stays open.
                    GuardarAbono.setEnabled(true);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(N_ClavosAbonoActivity.this, error.toString() + " (Error Listener) " + error, Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    GuardarAbono.setEnabled(true);
                }
            }) {

                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("idventa", IdVenta.getText().toString());
                    params.put("valorabono", ValorAbono.getText().toString());
                    // These are the last values written by Localizacion, or empty strings if no
                    // fix has arrived yet.
                    params.put("latitud", tvLatitud);
                    params.put("longitud", tvLongitud);
                    params.put("idusuario", txtidusuario);
                    params.put("tipo", Tipo);
                    // valorcuota is always sent as "0", whatever ValorCuota shows.
                    params.put("valorcuota", "0");
                    params.put("diasatraso", DiasAtraso.getText().toString());
                    // The new balance is sent as displayed, so it reflects the watcher's last
                    // computation, including its truncation to int.
                    params.put("nuevosaldo", NuevoSaldo.getText().toString());
                    return params;
                }

            };
            VolleySingleton.getIntanciaVolley(this).addToRequestQueue(request);
        }else{
            // An empty or zero amount never reaches the network; the dialog shown above is
            // dismissed here and the button is enabled again.
            dialog.dismiss();
            Toast.makeText(getApplicationContext(),"El Abono tiene que ser mayor que 0...",Toast.LENGTH_LONG).show();
            GuardarAbono.setEnabled(true);
        }

    }

    /**
     * ACTION_CALL dials directly and needs CALL_PHONE. Without it, this requests code 1001 and
     * returns without calling.
     */
    public void onClickLlamada(String numero){
        // crenado llamada
        Intent intent = new Intent(Intent.ACTION_CALL); // llamadada

        intent.setData(Uri.parse("tel:"+numero));

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CALL_PHONE}, 1001);
            return;
        }else{
            startActivity(intent);  // lanzando activity
        }
    }

    /**
     * Picks one text color from DiasAtraso and applies it to the six client fields.
     */
    private void CalcularColores(){
        String color;

        // Integer.parseInt needs integer text; a value such as "12.5" would throw here. Example:
        // 25 days fails the first range and lands in the 21–30 branch.
        if (Integer.parseInt(DiasAtraso.getText().toString())>=11 && Integer.parseInt(DiasAtraso.getText().toString())<=20){
            color = "#FBC02D";
        }
        else if (Integer.parseInt(DiasAtraso.getText().toString())>=21 && Integer.parseInt(DiasAtraso.getText().toString())<=30){
            color = "#301790";
        }
        else if (Integer.parseInt(DiasAtraso.getText().toString())>=31 && Integer.parseInt(DiasAtraso.getText().toString())<=40){
            color = "#752DFB";
        }
        else if ((Integer.parseInt(DiasAtraso.getText().toString())>=41 && Integer.parseInt(DiasAtraso.getText().toString())<=60) || Integer.parseInt(DiasAtraso.getText().toString())>=61){
            color = "#f03017";
        }
        else{
            // Delays of 10 or fewer, including zero and negative values, get black.
            color = "#000000";
        }

        Cedula.setTextColor(Color.parseColor(color));
        Nombre.setTextColor(Color.parseColor(color));
        Direccion.setTextColor(Color.parseColor(color));
        TelCelular.setTextColor(Color.parseColor(color));
        TelFijo.setTextColor(Color.parseColor(color));
        Orden.setTextColor(Color.parseColor(color));

    }

    // -------------------------------------------------------------------------------------------------

    /* CLASE PARA EL GPS
     * Para utilizar el evento LocationListener, se debe de tener una clase que lo implemente, esa
     * clase es declarada cuando se esta solicitando los servicios de ubicación por medio del
     * LocationManager (ubicacion).*/
    public class Localizacion implements LocationListener {
        /**
         * onLocationChanged writes the outer activity's fields directly as an inner class, so this
         * reference is not needed to store coordinates.
         */
        N_ClavosAbonoActivity mainActivity; // clase ya creada

        public N_ClavosAbonoActivity getMainActivity() {
            return mainActivity;
        }

        public void setMainActivity(N_ClavosAbonoActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        // al cambiar la ubicación del dispositivo
        @Override
        public void onLocationChanged(Location loc) {
            // Este metodo se ejecuta cada vez que el GPS recibe nuevas coordenadas
            // debido a la deteccion de un cambio de ubicacion
            loc.getLatitude();
            loc.getLongitude(); // obteniendo las coordenadas

            // The latest fix is stored as decimal strings, and guardarAbono sends them exactly as
            // stored.
            tvLatitud = String.valueOf(loc.getLatitude());
            tvLongitud = String.valueOf(loc.getLongitude());

        }

        /**
         * Turning a provider off keeps the last stored coordinates.
         */
        @Override
        public void onProviderDisabled(String provider) {
            // Este metodo se ejecuta cuando el GPS es desactivado
        }
        /**
         * Turning a provider on changes nothing until its next location update arrives.
         */
        @Override
        public void onProviderEnabled(String provider) {
            // Este metodo se ejecuta cuando el GPS es activado
        }
        /**
         * Status changes are ignored; only onLocationChanged updates state.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
    // --------------------------------------

}

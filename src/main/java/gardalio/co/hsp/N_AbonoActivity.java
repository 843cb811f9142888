/*
 * Shows one sale at a time from a collection route, lets the user record a payment against it, and
 * steps forward or back through the route list. Values read from shared preferences choose between
 * ONLINE mode, where each sale is loaded and each payment saved by Volley POST requests to the
 * stored server URL, and a local mode that reads and writes the BdSigpa SQLite database instead.
 * Contador holds the zero-based position in the route, and tipoRequest tells the loaders whether
 * to fetch by sale id or by that position; the navigation methods update both before reloading.
 * Two text watchers recompute the new balance as the payment or interest field changes. A location
 * listener keeps the latest latitude and longitude, which are sent with each saved payment.
 */
package gardalio.co.hsp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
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
import com.android.volley.toolbox.StringRequest;
import gardalio.co.hsp.entidades.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class N_AbonoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Client and sale header data. IdVenta's text is also the sale id sent by every load and save,
     * so it must hold the current sale before any request is built.
     */
    TextView Cedula, Nombre, Direccion, TelCelular, TelFijo, Orden, IdVenta;
    /**
     * Sale figures written by the loaders. ValorAbono and ValorInteres are typed by the user, and
     * NuevoSaldo is computed by the watchers set up in onCreate.
     */
    EditText ValorVenta, SaldoActual, ValorCuota, FechaVenta, UltAbono, DiasAtraso, ValorAbono, NuevoSaldo, OtroDato, ValorInteres;
    Button VerAbonos, Renovar;

    ImageButton GuardarAbono, Anterior, Siguiente, ImgWhatsapp, ImgLlamar;

    /**
     * A single progress dialog shared by all loads and saves. Each one shows it, and their
     * response, error and validation branches dismiss it.
     */
    ProgressDialog dialog;
    /**
     * Listener registered by locationStart. It is kept here so onDestroy can unregister it.
     */
    Localizacion Local;

    /**
     * Session values copied from the credenciales preferences by LeerPreferences. Also holds the
     * route position (Contador) and the load kind (tipoRequest). IdCliente, Nombres, Apellidos and
     * Modalidad are set only by LlenarRegistro and read only by the Renovar click. URL holds the
     * address of the most recently built request.
     */
    String tipoRequest, Contador, URL, txtidusuario, txtclave, txtusuario, txtperfil,
            txtperfil_nom, txtdominio, txtidoficina, imei, url, Tipo, Modalidad, modo,
            IdCliente, Nombres, Apellidos;

    /**
     * Last known coordinates, as text. Both stay empty until the first location fix arrives.
     */
    String tvLatitud, tvLongitud;

    /**
     * Binds the views, reads preferences and wires the watchers. It then takes the sale id and
     * list position from the intent, starts location updates, and loads the first sale.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_n__abono);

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

        Anterior = findViewById(R.id.btn_anterior);
        Siguiente = findViewById(R.id.btn_siguiente);

        ImgWhatsapp = findViewById(R.id.cmd_whatsapp);
        ImgLlamar = findViewById(R.id.cmd_llamar);

        VerAbonos = findViewById(R.id.cmd_verabonos);
        Renovar = findViewById(R.id.cmd_renovar);

        dialog = new ProgressDialog(this);

        VerAbonos.setOnClickListener(this);
        Renovar.setOnClickListener(this);

        GuardarAbono.setOnClickListener(this);

        Anterior.setOnClickListener(this);
        Siguiente.setOnClickListener(this);

        TelCelular.setOnClickListener(this);
        TelFijo.setOnClickListener(this);
        Cedula.setOnClickListener(this);

        ImgWhatsapp.setOnClickListener(this);
        ImgLlamar.setOnClickListener(this);

        // Must run after the views are bound, since in local mode it hides Renovar. It must also
        // run before the Tipo check below, which reads the Tipo it sets.
        LeerPreferences();

        // Renovar is shown only for AGRUPADO sales, and the interest field only for the other
        // type.
        if (!Tipo.equals("AGRUPADO")) {
            Renovar.setVisibility(View.GONE);
        } else {
            ValorInteres.setVisibility(View.GONE);
        }

        // Recomputes NuevoSaldo each time the payment changes. Both branches assume SaldoActual
        // (and ValorCuota outside AGRUPADO) already hold numbers written by a loader, because
        // parseDouble throws on empty text.
        ValorAbono.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For AGRUPADO sales the payment is capped at the current balance, and no interest
                // is involved.
                if (Tipo.equals("AGRUPADO")) {
                    if (ValorAbono.getText().length() > 0) {
                        if (Double.parseDouble(ValorAbono.getText().toString()) <= Double.parseDouble(SaldoActual.getText().toString()  )) {
                            // SaldoActual is parsed as in the comparison above. Saldo 350 and abono
                            // 50 give 300, and intValue() below drops any fraction, so 299.7
                            // becomes 299.
                            Double Resultado = Double.parseDouble(SaldoActual.getText().toString()) - Double.parseDouble(ValorAbono.getText().toString());

                            int calc = Resultado.intValue();
                            NuevoSaldo.setText(String.valueOf(calc));
                        } else {
                            // A payment above the balance is replaced by the balance itself. That
                            // setText fires this watcher again; the nested run computes 0, and the
                            // line below sets the same value.
                            Toast.makeText(getApplicationContext(), "El Valor del Abono NO puede ser mayor que el Saldo Actual", Toast.LENGTH_SHORT).show();
                            ValorAbono.setText(SaldoActual.getText().toString());
                            NuevoSaldo.setText("0");
                        }
                    } else {
                        // Clearing the payment also clears the computed balance.
                        NuevoSaldo.setText("");
                    }
                } else {
                    if (ValorAbono.getText().length() > 0) {
                        // Outside AGRUPADO the cap is the balance plus one installment. With
                        // balance 300 and installment 20, payments up to 320 are accepted.
                        if (Double.parseDouble(ValorAbono.getText().toString()) <= Double.parseDouble(SaldoActual.getText().toString()) + Double.parseDouble(ValorCuota.getText().toString()) ) {
                            Double Resultado = Double.parseDouble(SaldoActual.getText().toString()) + Double.valueOf(ValorCuota.getText().toString()).intValue() - Double.parseDouble(ValorAbono.getText().toString());

                            int Inte = Double.valueOf(ValorCuota.getText().toString()).intValue();
                            int calc = Resultado.intValue();
                            // Setting ValorInteres fires its watcher, which briefly writes payment
                            // minus interest; the branch below then overwrites that value. Example
                            // with balance 300, installment 20 and payment 50: calc is 270, the
                            // interest field gets 20, the watcher writes 30, and because 50
                            // exceeds 20 the final new balance is 270.
                            ValorInteres.setText(String.valueOf(Inte));

                            // A payment no larger than one installment leaves the balance
                            // unchanged. A payment of 15 on an installment of 20 shows 300.
                            if (Double.parseDouble(ValorAbono.getText().toString()) > Double.parseDouble(ValorCuota.getText().toString())) {
                                NuevoSaldo.setText(String.valueOf(calc));
                            } else {
                                NuevoSaldo.setText(SaldoActual.getText().toString());
                            }

                        } else {
                            // The setText below runs this watcher again with the capped value.
                            // Whatever balance that nested run computes is then replaced by 0 on
                            // the next line.
                            Toast.makeText(getApplicationContext(), "El Valor del Abono NO puede ser mayor que el Saldo Actual", Toast.LENGTH_SHORT).show();
                            ValorAbono.setText(SaldoActual.getText().toString());
                            NuevoSaldo.setText("0");
                        }
                    } else {
                        // Clearing the interest fires its watcher, which copies the now empty
                        // payment text into NuevoSaldo.
                        NuevoSaldo.setText("");
                        ValorInteres.setText("");
                    }
                }
            }
        });

        // Recomputes NuevoSaldo when the interest changes. In the non-AGRUPADO path it is also
        // fired indirectly, each time the payment watcher writes the installment into this field.
        ValorInteres.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ValorInteres.getText().length()>0) {
                    if (ValorAbono.getText().length() > 0 && Double.parseDouble(ValorAbono.getText().toString()) > 0) {
                        // With payment 50 and interest 20 this gives 30. intValue() drops any
                        // fraction.
                        Double Resultado = Double.parseDouble(ValorAbono.getText().toString()) - Double.parseDouble(ValorInteres.getText().toString());
                        int calc = Resultado.intValue();
                        NuevoSaldo.setText(String.valueOf(calc));
                    } else if (!ValorInteres.getText().toString().equals("0")) {
                        // Writing "0" here fires this same watcher again, which then leaves it.
                        ValorInteres.setText("0");
                    }
                } else {
                    // With no interest, the new balance simply mirrors the payment text.
                    NuevoSaldo.setText(ValorAbono.getText().toString());
                }
            }
        });

        tvLatitud = "";
        tvLongitud = "";

        Bundle datos = this.getIntent().getExtras();

        if(datos != null) {
            IdVenta.setText( datos.getString("id_venta") );
            // The caller's contador is one-based. Subtracting 1 gives the zero-based offset used
            // by the navigation methods and by the local LIMIT query, so contador "1" becomes
            // Contador "0". tipoRequest LISTA makes the first load look the sale up by id.
            Contador = String.valueOf(Integer.parseInt(datos.getString("contador")) - 1);
            tipoRequest = "LISTA";
        } else {
            Toast.makeText(this, "Error cargando datos de la Venta", Toast.LENGTH_LONG).show();
            finish();
        }

        // Updates start at once only if fine or coarse location is already granted. Otherwise fine
        // location is requested, and locationStart runs later from the permission callback.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000 );
        } else {
            locationStart();
        }

        showToolbar("Abonar Cuota", true, getResources().getDrawable(R.drawable.logo_icon_blanco));

        // In local mode this first load finds the sale by IdVenta, because tipoRequest is still
        // LISTA.
        if (modo.equals("ONLINE")) {
            LlenarRegistro();
        } else {
            LlenarRegistroLocal();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location updates end with the screen.
        if (Local != null) ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(Local);
    }

    /**
     * Registers the same listener with both the network and GPS providers, with zero minimum time
     * and distance. Every fix from either provider overwrites the coordinates, so the latest fix
     * always wins.
     */
    private void locationStart() {
        LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Local = new Localizacion();
        Local.setMainActivity(this);
        // Checked again because this method is also reached from the permission callback.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            return;
        }
        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, Local);
        mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, Local);

    }

    /**
     * Clase para manejar la ubicacion del GPS
     */

    public class Localizacion implements LocationListener {

        /**
         * locationStart sets this to the activity that created the listener.
         */
        N_AbonoActivity mainActivity;

        public N_AbonoActivity getMainActivity() {
            return mainActivity;
        }

        public void setMainActivity(N_AbonoActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        /**
         * As an inner class, this writes straight into the enclosing activity's coordinate fields.
         * guardarAbono and guardarAbonoLocal read those fields when a payment is saved.
         */
        @Override
        public void onLocationChanged(Location loc) {
            // Este metodo se ejecuta cada vez que el GPS recibe nuevas coordenadas
            // debido a la deteccion de un cambio de ubicacion
            tvLatitud = String.valueOf(loc.getLatitude());
            tvLongitud = String.valueOf(loc.getLongitude());
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Este metodo se ejecuta cuando el GPS es desactivado
            Toast.makeText(getApplicationContext(), "GPS Desactivado ", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Este metodo se ejecuta cuando el GPS es activado
            Toast.makeText(getApplicationContext(), "GPS Activado ", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Only the two unavailable states show a message; AVAILABLE and any other status code
            // stay silent.
            switch (status) {
                case LocationProvider.AVAILABLE:
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    Toast.makeText(getApplicationContext(), "GPS Fuera de Servicio ", Toast.LENGTH_SHORT).show();
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Toast.makeText(getApplicationContext(), "GPS No Disponible ", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Metodo onRequestPermissionsResult
     */

    @Override
    public void onRequestPermissionsResult(int iRequestCode, String[] arrPermissions, int[] arrResult) {
        super.onRequestPermissionsResult(iRequestCode, arrPermissions, arrResult);
        // Code 1000 is the location request; the CALL_PHONE request in onClickLlamada uses 1001.
        // Only arrResult[0] is checked. locationStart rechecks location permission itself.
        if (iRequestCode == 1000) {
            if (arrResult.length > 0 && arrResult[0] == PackageManager.PERMISSION_GRANTED) {
                locationStart();
            }
        }
    }

    /**
     * Metodo showToolbar
     * Toolbar configurable por Activity
     */
    public void showToolbar(String titulo, boolean upButton, Drawable logo) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // setSupportActionBar must run first. Otherwise getSupportActionBar would have no toolbar
        // to return, and requireNonNull would throw.
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle(titulo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(upButton);
    }

    /**
     * Keys that are missing fall back to the defaults shown. A device with no saved session
     * therefore runs in ONLINE mode with tipo AGRUPADO.
     */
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
        modo = prefe.getString("modo", "ONLINE");
        Tipo = prefe.getString("tipo", "AGRUPADO");

        // Only ONLINE mode checks the device with the server. Local mode hides Renovar, since the
        // client fields it sends are filled only by the online loader.
        if (modo.equals("ONLINE")){
            ValidaImei();
        } else {
            Renovar.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the stored device id together with the user id and clave. A reply with success false
     * closes this activity and, through finishAffinity, the activities below it in the task.
     * Malformed JSON is only logged, and a network error only shows a toast, so the screen stays
     * open in both cases.
     */
    private void ValidaImei() {
        URL = url + getResources().getString(R.string.imei) + "/" + txtdominio;
        StringRequest stringRequest = new StringRequest(Request.Method.POST,URL, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);

                if (!jsonObject.getBoolean("success")) {
                    Toast.makeText(getApplicationContext(), "Este Teléfono ha sido desactivado!", Toast.LENGTH_SHORT).show();
                    finish();
                    finishAffinity();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> Toast.makeText(this, error.toString()+" Error Listener "+ error, Toast.LENGTH_LONG).show()){
            // Volley calls getParams when it builds the POST body. The values are read at that
            // moment, not when the request object is created.
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> parametros=new HashMap<>();
                parametros.put("imei",imei.trim());
                parametros.put("idusuario",txtidusuario);
                parametros.put("clave",txtclave);
                return parametros;
            }
        };
        VolleySingleton.getIntanciaVolley(this).addToRequestQueue(stringRequest);
    }

    /**
     * Asks the server for one sale. The POST carries the current IdVenta text, Contador and
     * tipoRequest, and the JSON reply fills every field on screen. Modalidad, IdCliente, Nombres
     * and Apellidos go only into fields, for the Renovar screen.
     */
    private void LlenarRegistro() {
        URL = url + getResources().getString(R.string.cargar_venta) + "/" + txtdominio;

        dialog.setMessage("Cargado datos, por favor espere...");
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,URL, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.getBoolean("success")) {
                    IdVenta.setText( jsonObject.getString("idventa") );
                    ValorVenta.setText( jsonObject.getString("valorventa") );
                    SaldoActual.setText( jsonObject.getString("saldoactual") );
                    ValorCuota.setText( jsonObject.getString("valorcuota") );
                    FechaVenta.setText( jsonObject.getString("fechaventa") );
                    UltAbono.setText( jsonObject.getString("ultabono") );
                    DiasAtraso.setText( jsonObject.getString("diasatraso") );
                    Modalidad = jsonObject.getString("modalidad");
                    OtroDato.setText( jsonObject.getString("otrodato") );
                    // Clearing the payment fires its watcher, which empties NuevoSaldo, and also
                    // ValorInteres outside AGRUPADO.
                    ValorAbono.setText("");
                    NuevoSaldo.setText("");
                    IdCliente = jsonObject.getString("idcliente");
                    Cedula.setText( jsonObject.getString("cedula") );
                    Nombres = jsonObject.getString("nombres");
                    Apellidos = jsonObject.getString("apellidos");
                    Nombre.setText( jsonObject.getString("nombre") );
                    Direccion.setText( jsonObject.getString("direccion") );
                    TelCelular.setText( jsonObject.getString("telcelular") );
                    TelFijo.setText( jsonObject.getString("telfijo") );
                    Orden.setText( jsonObject.getString("orden") );

                    // Runs after DiasAtraso is set, because the colors depend on that value.
                    CalcularColores();
                    dialog.dismiss();

                } else {
                    // When the server reports failure, the fields keep the previous sale's data.
                    Toast.makeText(getApplicationContext(), "Se produjo un error, por favor intente de nuevo", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Se produjo un error, por favor intente de nuevo", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        }, error -> {
            Toast.makeText(this, error.toString()+" Error Listener "+ error, Toast.LENGTH_LONG).show();
            dialog.dismiss();
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> parametros=new HashMap<>();
                parametros.put("idventa",IdVenta.getText().toString());
                parametros.put("contador",Contador);
                parametros.put("tipoRequest",tipoRequest);
                parametros.put("idusuario",txtidusuario);
                parametros.put("tipo",Tipo);
                return parametros;
            }
        };
        VolleySingleton.getIntanciaVolley(this).addToRequestQueue(stringRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cmd_verabonos:
                Intent Abonos = new Intent(this, N_VerAbonosActivity.class);
                Abonos.putExtra("idventa", IdVenta.getText().toString());
                startActivity(Abonos);
                break;

            // Passes the client and balance to N_Renovar and then closes this screen, so going
            // back does not return here.
            case R.id.cmd_renovar:
                    Intent renovar = new Intent(this, N_Renovar.class);
                    Bundle parRenovar=new Bundle();
                    parRenovar.putString("idventa",IdVenta.getText().toString());
                    parRenovar.putString("idcliente",IdCliente);
                    parRenovar.putString("nombres",Nombres);
                    parRenovar.putString("apellidos",Apellidos);
                    parRenovar.putString("telcelular",TelCelular.getText().toString());
                    parRenovar.putString("telijo",TelFijo.getText().toString());
                    parRenovar.putString("direccion",Direccion.getText().toString());
                    parRenovar.putString("SaldoActual",SaldoActual.getText().toString());
                    parRenovar.putString("Modalidad",Modalidad);
                    renovar.putExtras(parRenovar);
                    startActivity(renovar);
                    finish();
                break;

            // The same button saves to the server or to the local database, depending on modo.
            case R.id.imgb_guardarabono:
                if (modo.equals("ONLINE")) {
                    guardarAbono();
                }  else {
                    guardarAbonoLocal();
                }
                break;

            case R.id.btn_anterior:
                cargarAnteriorAbono();
                break;

            case R.id.btn_siguiente:
                cargarSiguienteAbono();
                break;

            case R.id.cmd_whatsapp:
                onClickWhatsapp(TelCelular.getText().toString());
                break;

            case R.id.cmd_llamar:
                onClickLlamada(TelCelular.getText().toString());
                break;

            // Tapping the id number copies it to the clipboard.
            case R.id.txt_cedula:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", Cedula.getText().toString());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(getApplicationContext(), "Cedula Copiada", Toast.LENGTH_SHORT).show();
                break;

            // Both phone views dial through onClickLlamada. The landline has "60" put in front of
            // it first.
            case R.id.txt_telcelular:
                onClickLlamada(TelCelular.getText().toString());
                break;

            case R.id.txt_telfijo:
                onClickLlamada("60" + TelFijo.getText().toString());
                break;
        }
    }


    private void guardarAbono() {
        // The button stays disabled until the request ends, so repeated taps cannot post a second
        // payment while one is in flight. Every branch below turns it back on.
        GuardarAbono.setEnabled(false);
        dialog.setMessage("Guardando Abono, por favor espere...");
        dialog.show();
        // Only empty text and a literal "0" are rejected here.
        if ( !ValorAbono.getText().toString().equals("") &&  !ValorAbono.getText().toString().equals("0") ) {
            URL = url + getResources().getString(R.string.guardar_abono) + "/" + txtdominio;

            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getBoolean("success")) {
                        Toast.makeText(getApplicationContext(), "Abono Registrado Correctamente ", Toast.LENGTH_SHORT).show();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(NuevoSaldo.getWindowToken(), 0);
                        ValorAbono.setText("");
                        NuevoSaldo.setText("");

                        // After a saved payment, the screen moves on to the next sale in the
                        // route.
                        cargarSiguienteAbono();
                        dialog.dismiss();
                    } else {
                        // Shows the server's opc field as the error text.
                        Toast.makeText(getApplicationContext(), "Se presento el siguiente error: " + jsonObject.getString("opc"), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Se presento el siguiente error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
                GuardarAbono.setEnabled(true);
            }, error -> {
                Toast.makeText(this, error.toString()+" (Error Listener) "+ error, Toast.LENGTH_LONG).show();
                dialog.dismiss();
                GuardarAbono.setEnabled(true);
            }){
                @Override
                protected Map<String, String> getParams() {
                    // NuevoSaldo and ValorInteres are sent as the watchers last left them. The
                    // coordinates are whatever the listener has stored so far.
                    Map<String,String> parametros=new HashMap<>();
                    parametros.put("idventa",IdVenta.getText().toString());
                    parametros.put("valorabono",ValorAbono.getText().toString());
                    parametros.put("latitud",tvLatitud);
                    parametros.put("longitud",tvLongitud);
                    parametros.put("idusuario",txtidusuario);
                    parametros.put("tipo",Tipo);
                    parametros.put("valorcuota",ValorCuota.getText().toString());
                    parametros.put("diasatraso",DiasAtraso.getText().toString());
                    parametros.put("valorinteres",ValorInteres.getText().toString());
                    parametros.put("nuevosaldo",NuevoSaldo.getText().toString());
                    return parametros;
                }
            };
            VolleySingleton.getIntanciaVolley(this).addToRequestQueue(stringRequest);
        } else {
            dialog.dismiss();
            Toast.makeText(getApplicationContext(), "El Abono tiene que ser mayor que 0...", Toast.LENGTH_LONG).show();
            GuardarAbono.setEnabled(true);
        }
    }

    /**
     * Advances Contador and reloads with LISTASIGUIENTE; past the end of the list it stays on the
     * last item. TotalListaRuta is parsed from a string on each call. With TotalListaRuta "10" and
     * Contador "9", the step gives 10, which is not below 10, so Contador goes back to 9 and
     * nothing loads.
     */
    private void cargarSiguienteAbono() {
        Contador = String.valueOf(Integer.parseInt(Contador ) +1);
        if (Integer.parseInt(Contador) < (Integer.parseInt(MainActivity.TotalListaRuta)) ) {
            tipoRequest = "LISTASIGUIENTE";
            if (modo.equals("ONLINE")) {
                LlenarRegistro();
            } else {
                LlenarRegistroLocal();
            }
        } else {
            Toast.makeText(this, " Este es el Ultimo Registro...! ", Toast.LENGTH_SHORT).show();
            Contador = String.valueOf(Integer.parseInt(MainActivity.TotalListaRuta) -1);
        }
    }

    /**
     * Steps Contador back and reloads with LISTAANTERIOR. With Contador "0" the step gives -1, so
     * it resets to 0 and nothing loads.
     */
    private void cargarAnteriorAbono() {
        Contador = String.valueOf(Integer.parseInt(Contador ) -1);
        if (Integer.parseInt(Contador) >= 0) {
            tipoRequest = "LISTAANTERIOR";
            if (modo.equals("ONLINE")) {
                LlenarRegistro();
            } else {
                LlenarRegistroLocal();
            }
        } else {
            Toast.makeText(this, " Este es el Primer Registro...! ", Toast.LENGTH_SHORT).show();
            Contador = "0";
        }
    }

    /**
     * Places the call at once when CALL_PHONE is granted. Otherwise it only asks for the
     * permission. The result callback acts on code 1000 alone, so the user has to tap again after
     * granting.
     */
    public void onClickLlamada(String tlfn){

        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + tlfn));

        //Comprobamos si tenemos el permiso para realizar llamadas
        //En caso de que no se den los permisos se estos se solicitaran
        if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1001 ); //Request code 1001
            return;
        } else {
            startActivity(intent);
        }
    }

    /**
     * The argument is the mobile number, not a message. It is placed after a fixed prefix in a
     * messaging link with a preset greeting. Any exception from startActivity, such as no app
     * being able to open the link, is only printed.
     */
    public void onClickWhatsapp(String mensaje){

        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=+57"+ mensaje +"&text=Hola..."));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colors the client fields by DiasAtraso, in bands of 11 to 20, 21 to 30, 31 to 40, and 41 or
     * more. The last test covers that final band through its two joined conditions. Ten or fewer
     * days, zero and negative values get the default color; 25 days, for example, falls in the
     * second band. DiasAtraso must hold an integer string, because each test parses it again.
     */
    private void CalcularColores() {
        String color = "";
        if ( Integer.parseInt( DiasAtraso.getText().toString() )  >= 11 && Integer.parseInt( DiasAtraso.getText().toString() )  <= 20) {
            color = "#FBC02D";
        } else if (Integer.parseInt( DiasAtraso.getText().toString() ) >= 21 && Integer.parseInt( DiasAtraso.getText().toString() )  <= 30) {
            color = "#301790";
        } else if (Integer.parseInt( DiasAtraso.getText().toString() ) >= 31 && Integer.parseInt( DiasAtraso.getText().toString() )  <= 40) {
            color = "#752DFB";
        } else if ((Integer.parseInt( DiasAtraso.getText().toString() ) >= 41 && Integer.parseInt( DiasAtraso.getText().toString() )  <= 60) || Integer.parseInt( DiasAtraso.getText().toString() ) >= 61) {
            color = "#f03017";
        } else {
            color = "#000000";
        }

        Cedula.setTextColor(Color.parseColor(color));
        Nombre.setTextColor(Color.parseColor(color));
        Direccion.setTextColor(Color.parseColor(color));
        TelCelular.setTextColor(Color.parseColor(color));
        TelFijo.setTextColor(Color.parseColor(color));
        Orden.setTextColor(Color.parseColor(color));
    }

    /**
     * Loads one sale from the local database into the same fields the online loader fills. It
     * picks the row by id or by route position, according to tipoRequest.
     */
    private void LlenarRegistroLocal() {
        dialog.setMessage("Cargado datos, por favor espere...");
        dialog.show();
        String SQL;

        String condicion = "";
        String[] argumentos = null;
        // LISTA matches the sale id through a bound placeholder. The two navigation kinds select
        // by position instead.
        switch (tipoRequest) {
            case "LISTA":
                condicion = " v.idventa = ? ";
                argumentos = new String[]{IdVenta.getText().toString()};
                break;
            case "LISTASIGUIENTE":
            case "LISTAANTERIOR":
                // LIMIT offset,1 skips Contador rows of sales ordered by the client's orden and
                // takes the next one, so Contador 3 selects the fourth sale. This condition has no
                // placeholders, so argumentos stays null.
                condicion = " v.idventa = (SELECT v1.idventa FROM ventas v1 INNER JOIN clientes c1 ON v1.idcliente = c1.idcliente ORDER BY c1.orden LIMIT "+ Contador +",1) ";
                break;
            default:
                // Matches every sale; moveToFirst below keeps only the first row.
                condicion = " 1 ";
                break;
        }

        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BdSigpa", null, 1);
        SQLiteDatabase bd = admin.getReadableDatabase();

        // Money columns are divided by 1000 and rounded to whole numbers, matching the "000" added
        // on save. Column 2 is the total minus the sum of payments with estado '1', counting 0
        // when there are none. Column 5 is the newest such payment as "value, date", or SIN PAGOS.
        // Column 6 is days behind: the installment times the days since registration, minus the
        // amount paid, over one installment. For example, installment 10000, 30 days elapsed and
        // 200000 paid give (300000 - 200000) / 10000 = 10.
        SQL = "SELECT v.idventa, CAST(ROUND(v.total / 1000,0) AS INTEGER), " +
                "CAST(ROUND((v.total - CASE WHEN (SELECT SUM(p.valor) FROM pagos p WHERE p.estado = '1' " +
                "AND p.idventa = v.idventa) IS NULL THEN 0 ELSE (SELECT SUM(p.valor) FROM pagos p WHERE p.estado  = '1' " +
                "AND p.idventa = v.idventa) END) / 1000,0) AS INTEGER), " +
                "CAST(ROUND(v.valorcuota / 1000,0) AS INTEGER), " +
                "date(v.fecharegistro) || ', ' || CASE WHEN v.modalidad='1' THEN 'Diario' " +
                "WHEN v.modalidad='2' THEN 'Semanal' WHEN v.modalidad='3' THEN 'Quincenal' " +
                "WHEN v.modalidad='4' THEN 'Mensual' END, " +
                "CASE WHEN (SELECT CAST(ROUND(p.valor / 1000,0) AS INTEGER) || ', ' || date(p.fecharegistro) " +
                "FROM pagos p WHERE p.estado = '1' AND p.idventa = v.idventa ORDER BY p.fecharegistro DESC LIMIT 1) IS NULL THEN " +
                "'SIN PAGOS' ELSE (SELECT CAST(ROUND(p.valor / 1000,0) AS INTEGER) || ', ' || date(p.fecharegistro) FROM pagos p WHERE p.estado  = '1' " +
                "AND p.idventa = v.idventa ORDER BY p.fecharegistro DESC LIMIT 1)  END, " +
                "CAST(ROUND(( (v.valorcuota * (julianday('now') - julianday(v.fecharegistro))) - " +
                "CASE WHEN (SELECT SUM(p.valor) FROM pagos p  WHERE p.estado  = '1' AND p.idventa = v.idventa) IS NULL " +
                "THEN 0 ELSE (SELECT SUM(p.valor) FROM pagos p WHERE p.estado  = '1' AND p.idventa = v.idventa) END " +
                ") /  v.valorcuota,0) AS INTEGER), " +

                "c.cedula, c.nombres || ' ' || c.apellidos, c.direccion, " +
                "c.telcelular, c.telfijo, c.direccionotro, c.orden " +
                " FROM ventas v INNER JOIN clientes c ON v.idcliente = c.idcliente " +
                "WHERE " + condicion ;

        Cursor fila = bd.rawQuery(SQL, argumentos);
        if (fila.moveToFirst()) {
            // Cursor indexes follow the SELECT order. Columns 7 to 13 are cedula, full name,
            // address, the two phones, direccionotro and orden, so OtroDato takes 12 and Orden
            // takes 13.
            IdVenta.setText( fila.getString(0) );
            ValorVenta.setText( fila.getString(1) );
            SaldoActual.setText( fila.getString(2) );
            ValorCuota.setText( fila.getString(3) );
            FechaVenta.setText( fila.getString(4) );
            UltAbono.setText( fila.getString(5) );
            DiasAtraso.setText( fila.getString(6) );
            OtroDato.setText( fila.getString(12) );
            ValorAbono.setText("");
            NuevoSaldo.setText("");

            Cedula.setText( fila.getString(7) );
            Nombre.setText( fila.getString(8) );
            Direccion.setText( fila.getString(9) );
            TelCelular.setText( fila.getString(10) );
            TelFijo.setText( fila.getString(11) );
            Orden.setText( fila.getString(13) );

            CalcularColores();

        } else {
            // When no row matches, the previous sale stays on screen.
            Toast.makeText(this, "No existe un listado para mostrar", Toast.LENGTH_SHORT).show();
        }

        bd.close();
        fila.close();
        dialog.dismiss();
    }

    /**
     * Inserts the payment into the local pagos table unless an identical one exists, then advances
     * like the online save. Unlike guardarAbono, it does not disable the save button; all the work
     * runs synchronously on this thread.
     */
    private void guardarAbonoLocal() {
        dialog.setMessage("Guardando Abono, por favor espere...");
        dialog.show();
        if ( !ValorAbono.getText().toString().equals("") &&  !ValorAbono.getText().toString().equals("0") ) {
            String SQL;
            // INSERTAR EN LA TABLA PAGOS
            AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BdSigpa", null, 1);
            SQLiteDatabase bd = admin.getWritableDatabase();

            // Both strings come from the same instant. The full timestamp is stored, while the
            // date alone is matched against date(fecharegistro).
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedDate = df.format(c.getTime());

            SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate2 = df2.format(c.getTime());
            // CONSULTAR SI YA EXISTE ESE REGISTRO FINANCIERO (valor is stored in pesos, typed + "000")
            SQL = "SELECT idpago FROM pagos WHERE idventa = ? AND  date(fecharegistro) = ? AND valor = ? ";
            Cursor fila = bd.rawQuery(SQL, new String[]{IdVenta.getText().toString(), formattedDate2, ValorAbono.getText().toString() + "000"});
            int repetidos = fila.getCount();
            fila.close();
            // A duplicate is a row for the same sale, on the same day, with the same stored value.
            // Paying 50 twice on one day is refused, while 50 and then 60 are both saved.
            if (repetidos == 0) {
                ContentValues registroPagos = new ContentValues();
                registroPagos.put("idventa", IdVenta.getText().toString());
                registroPagos.put("valor", ValorAbono.getText().toString() + "000" );
                registroPagos.put("fecharegistro", formattedDate);
                registroPagos.put("latitud", tvLatitud);
                registroPagos.put("longitud", tvLongitud);
                // estado "1" is the value the loading query sums as paid, so the new payment
                // lowers the balance shown on the next load.
                registroPagos.put("estado", "1");
                registroPagos.put("bandera", "1");
                bd.insert("pagos", null, registroPagos);

                bd.close();

                Toast.makeText(getApplicationContext(), "Abono Registrado Correctamente ", Toast.LENGTH_SHORT).show();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(NuevoSaldo.getWindowToken(), 0);
                ValorAbono.setText("");
                NuevoSaldo.setText("");

                cargarSiguienteAbono();
                dialog.dismiss();
            } else {
                // A duplicate only clears the inputs; the screen does not advance.
                bd.close();
                dialog.dismiss();
                ValorAbono.setText("");
                NuevoSaldo.setText("");
                Toast.makeText(getApplicationContext(), "Abono YA Registrado...! ", Toast.LENGTH_LONG).show();
            }
        } else {
            dialog.dismiss();
            Toast.makeText(getApplicationContext(), "El Abono tiene que ser mayor que 0...", Toast.LENGTH_LONG).show();
        }
    }
}

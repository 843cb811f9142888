/*
 * Switches the app between an online mode and an offline mode backed by a local SQLite database,
 * and uploads the records captured while offline. On view creation it reads the saved credentials,
 * checks the phone or user status against the server with Volley, and shows one of two cards
 * according to the stored mode. Going offline downloads sales, clients, payments and expense
 * reasons into local tables and stores mode OFFLINE; going online first requires that nothing is
 * pending, then drops and recreates those tables and stores mode ONLINE. Sending serializes rows
 * flagged bandera '1', plus every expense, into text parameters and marks them as sent once the
 * server answers SI. The shared preferences file credenciales holds the session values, the mode
 * and the suspension state that these steps read and write.
 */
package gardalio.co.hsp.Fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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

import gardalio.co.hsp.AdminSQLiteOpenHelper;
import gardalio.co.hsp.R;
import gardalio.co.hsp.entidades.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the Volley listener for the JSON download started by trabajarOff, so the
 * onResponse and onErrorResponse overrides below serve only that request; every other request uses
 * anonymous listeners.
 */
public class ConfiguracionFragment extends Fragment implements Response.ErrorListener, Response.Listener<JSONObject> {
    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * The two cards are alternatives: each place that changes the mode shows one and hides the
     * other.
     */
    CardView CVModoOff, CVModoOn;
    Button BtnModoOffline, BtnModoOnline, BtnEnviarDatos;

    /**
     * A single dialog field is shared by trabajarOff and enviarDatosServidor, so their callbacks
     * close whichever dialog was created last.
     */
    ProgressDialog dialog;

    /**
     * URL is rebuilt before each request from url (the server base stored in preferences), a path
     * string resource and path segments; modo holds the stored mode, ONLINE by default.
     */
    String URL, url, modo;
    StringRequest stringRequest;
    JsonObjectRequest jsonObjectRequest;

    /**
     * These are filled by LeerPreferences with the defaults "NO" or "0" when a key is absent, and
     * are read by the request parameter maps and URLs built below.
     */
    String txtidusuario, txtclave, txtusuario, txtperfil, txtperfil_nom, txtdominio, txtidoficina, imei;

    public ConfiguracionFragment() {

    }

    /**
     * Stores both values in the argument bundle so they survive the fragment being recreated by
     * the system, which uses the empty constructor.
     */
    public static ConfiguracionFragment newInstance(String param1, String param2) {
        ConfiguracionFragment fragment = new ConfiguracionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are null when the fragment was built with the empty constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View vista = inflater.inflate(R.layout.fragment_configuracion, container, false);

        CVModoOff = vista.findViewById(R.id.cv_offline);
        CVModoOn = vista.findViewById(R.id.cv_online);
        BtnModoOffline = vista.findViewById(R.id.cmd_modooff);
        BtnModoOnline = vista.findViewById(R.id.cmd_modoon);
        BtnEnviarDatos = vista.findViewById(R.id.cmd_enviardatos);

        // This must run before the visibility check, because it fills modo; it can also start a
        // status request or remove the fragment.
        LeerPreferences();

        // A stored mode of ONLINE shows only CVModoOff, and any other value (OFFLINE) shows only
        // CVModoOn.
        if (modo.equals("ONLINE")) {
            CVModoOn.setVisibility(View.GONE);
            CVModoOff.setVisibility(View.VISIBLE);
        } else {
            CVModoOn.setVisibility(View.VISIBLE);
            CVModoOff.setVisibility(View.GONE);
        }

        // Starts the download of server data into the local tables.
        BtnModoOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trabajarOff();
            }
        });

        // Uploads the pending local records; the button stays disabled until that request
        // finishes.
        BtnEnviarDatos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarDatosServidor();
            }
        });

        // Going back online is allowed only when no local records are waiting to be sent, because
        // BorrarDatos destroys every local table.
        BtnModoOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same database name and version 3 as every other access in this class.
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(getContext(), "BdSigpa", null, 3);
                SQLiteDatabase db = admin.getWritableDatabase();

                //CONSULTA SI HAY DATOS POR ENVIAR AL SERVIDOR
                String queryRows = "SELECT 'ventas', COUNT(*) FROM ventas WHERE bandera='1'" +
                        " UNION SELECT 'pagos', COUNT(*) FROM pagos WHERE bandera='1'" +
                        " UNION SELECT 'clientes', COUNT(*) FROM clientes WHERE bandera='1'" +
                        " UNION SELECT 'gastos', COUNT(*) FROM gastos";

                // The UNION returns one row per table, a label and a count; ventas, pagos and
                // clientes count only rows with bandera '1', while gastos counts every row, since
                // the send deletes expenses instead of flagging them.
                Cursor fila = db.rawQuery(queryRows, null);

                //falso si no hay datos
                boolean flagContenido = false;
                //Texto resumen
                String cmsg = "Actualmente tiene: ";

                if (fila.getCount() > 0) {
                    if (fila.moveToFirst()) {
                        do {

                            // Only tables with a nonzero count join the summary, and flagContenido
                            // puts a comma before every entry after the first; with 2 pending
                            // ventas and 3 gastos the text gets one entry "2 ventas" plus a
                            // newline, and another beginning ", " with "3 gastos".
                            if (fila.getInt(1) > 0) {
                                if (flagContenido == true) {
                                    cmsg = cmsg + ", ";
                                }

                                cmsg = cmsg + fila.getString(1) + " " + fila.getString(0) + "\n";
                                flagContenido = true;
                            }

                        } while (fila.moveToNext());
                    }
                }

                // The suffix is added in every case, but the text is shown only when flagContenido
                // is true.
                cmsg = cmsg + ", sin ENVIAR al SERVIDOR...!";
                fila.close();

                db.close();

                // With nothing pending the tables are wiped at once; otherwise the dialog only
                // reports the counts and the mode stays as it is.
                if (flagContenido == false) {
                    BorrarDatos();
                } else {
                    //CREAR ALERTA
                    AlertDialog.Builder constructor = new AlertDialog.Builder(getContext());
                    constructor.setTitle("Información...");
                    // Because the dialog is not cancelable, its single button is the only way to
                    // close it.
                    constructor.setMessage(cmsg + "\n\n" + " , Información pendiente pasar al Servidor")
                            .setNegativeButton("NO SE Puede Borrar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setCancelable(false).show();
                }
            }
        });

        return vista;
    }

    //******************** METODOS PARA LEER PREFERENCIAS ********************
    private void LeerPreferences() {
        // Private preferences file shared with the rest of the app; the same file is written later
        // by VerificarEstado, BorrarDatos, onResponse and cleared by CerrarFragment.
        SharedPreferences sp = getActivity().getSharedPreferences("credenciales", Context.MODE_PRIVATE);
        txtidusuario = sp.getString("idusuario", "NO");
        txtclave = sp.getString("clave", "0");
        txtusuario = sp.getString("usuario", "NO");
        txtperfil = sp.getString("perfil", "0");
        txtperfil_nom = sp.getString("perfil_nom", "NO");
        txtdominio = sp.getString("urldominio", "NO");
        txtidoficina = sp.getString("idoficina", "NO");
        imei = sp.getString("imei", "NO");
        url = sp.getString("url", "NO");
        modo = sp.getString("modo", "ONLINE");

        // estado defaults to ACTIVO, so only an explicit stored SUSPENDIDO blocks the screen.
        String estado = sp.getString("estado", "ACTIVO");

        // A stored suspension closes the screen with no network call; otherwise ONLINE mode
        // validates the device, and any other mode checks the user status.
        if (estado.equals("SUSPENDIDO")) {
            CerrarFragmentLocal();
        } else if (modo.equals("ONLINE")) {
            ValidaImei();
        } else {
            VerificarEstado();
        }
    }

    //******************************* validar imei *************************************
    private void ValidaImei() {
        // The path is the base url, then the imei string resource, then a slash and the domain;
        // with url "B", resource "P" and domain "d" the request goes to "BP/d".
        URL = url + getResources().getString(R.string.imei) + "/" + txtdominio;

        // This local stringRequest shadows the field of the same name, so the field is left
        // unchanged here.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    boolean succes = jsonObject.getBoolean("success");

                    // Only an explicit false logs the session out; true changes nothing and a body
                    // that is not valid JSON is only printed.
                    if (!succes) {
                        Toast.makeText(getContext(), "Este Teléfono ha sido desactivado!", Toast.LENGTH_SHORT).show();
                        CerrarFragment();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // In Volley NoConnectionError extends NetworkError, so it must be tested before
                // NetworkError to get its own message.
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
                    message = error.toString();
                }

                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // Sent as form fields of the POST body; the stored imei is trimmed before sending.
                params.put("imei", imei.trim());
                params.put("idusuario", txtidusuario);
                params.put("clave", txtclave);

                return params;
            }
        };
        // The request runs asynchronously on the shared queue, so onCreateView continues and shows
        // the cards before the answer arrives.
        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(stringRequest);
    }

    //*************** CERRAR LA SESION DEL USUARIO ****************
    private void CerrarFragment() {
        // Clearing the whole file removes the credentials, the mode and the estado flag; commit
        // writes synchronously before the fragment is removed.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("credenciales", Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();

        getFragmentManager().beginTransaction().remove(this).commit();
    }


    //********** VERIFICAR ESTADO DEL USUARIO CUANDO ESTA COMO OFFLINE *********
    private void VerificarEstado() {
        // Same URL pattern as ValidaImei, with the verificar_estado path resource.
        URL = url + getResources().getString(R.string.verificar_estado) + "/" + txtdominio;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    boolean succes = jsonObject.getBoolean("success");

                    // SUSPENDIDO is persisted so that the next LeerPreferences closes the screen
                    // without reaching the server.
                    if (!succes) {
                        Toast.makeText(getContext(), "Usuario SUSPENDIDO!", Toast.LENGTH_SHORT).show();

                        //GUARDAMOS LA VARIABLE DEL ESTADO DEL USUARIO
                        SharedPreferences sp = getActivity().getSharedPreferences("credenciales", Context.MODE_PRIVATE);
                        sp.edit().putString("estado", "SUSPENDIDO").commit();

                        //CERRAR
                        CerrarFragmentLocal();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored, so offline work goes on when the server cannot be
            // reached.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // Only the imei and user id are sent here; the clave goes only to the IMEI check.
                params.put("imei", imei.trim());
                params.put("idusuario", txtidusuario);

                return params;
            }
        };
        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(stringRequest);
    }

    //*************** HACEMOS EL CIERRE DEL FRAGMENT QUE SE LLAMA LOCALMENTE ****************
    private void CerrarFragmentLocal() {
        // Unlike CerrarFragment, this keeps the stored preferences, so a SUSPENDIDO estado remains
        // saved for later launches.
        Toast.makeText(getContext(), "Usuario SUSPENDIDO!", Toast.LENGTH_SHORT).show();

        getFragmentManager().beginTransaction().remove(this).commit();
    }

    //******************** METODOS PARA PROCESAR MODO OFF *******************
    private void trabajarOff() {
        // The dialog is hidden by onResponse; the fragment-level error handler shows only a toast.
        dialog = new ProgressDialog(getContext());
        dialog.setMessage("Cargando Registros, por favor espere...!");
        dialog.show();

        // The domain and user id travel as path segments, for example base + ruta_local + "/d/7"
        // for domain d and user 7.
        URL = url + getString(R.string.ruta_local) + "/" + txtdominio + "/" + txtidusuario;

        // A GET with a null body; both listeners are this fragment, so the answer goes to
        // onResponse or onErrorResponse below.
        jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null, this, this);

        // Initial timeout of 10000 ms, with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Llamando a la clase singletom de volley
        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(jsonObjectRequest);
    }

    //******************* METODO PARA BORRAR DATOS *********************
    private void BorrarDatos() {
        //Creación del objeto admin  SQLiteOpenHelper para acceder a la base de datos
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(getContext(), "BdSigpa", null, 3);
        // Each table is dropped before it is created, so the plain CREATE TABLE statements do not
        // fail on an existing table.
        SQLiteDatabase db = admin.getWritableDatabase();

        db.execSQL("DROP TABLE IF EXISTS ventas");
        db.execSQL("DROP TABLE IF EXISTS clientes");
        db.execSQL("DROP TABLE IF EXISTS pagos");
        db.execSQL("DROP TABLE IF EXISTS gastos");
        db.execSQL("DROP TABLE IF EXISTS motivos");

        //CREACIÓN DE LA TABLA VENTAS
        String sqlVentas = "CREATE TABLE ventas (idventa INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "idcliente INTEGER, valor TEXT, porcentaje TEXT, total TEXT, fechainicio TEXT, " +
                "fechafinal TEXT, fechapagototal TEXT, modalidad TEXT, numerocuotas TEXT, " +
                "valorcuota TEXT, fecharegistro TEXT, papeleria TEXT, estado TEXT, bandera TEXT)";
        // Amounts and dates are stored as TEXT; bandera is the text flag that the pending queries
        // compare with '1'.
        db.execSQL(sqlVentas);

        //CREACIÓN DE LA TABLA CLIENTES
        String sqlClientes = "CREATE TABLE clientes (idcliente INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "cedula TEXT, nombres TEXT, apellidos TEXT, telcelular TEXT, telfijo TEXT, " +
                "direccion TEXT, direccionotro TEXT, email TEXT, orden INTEGER, fecharegistro TEXT," +
                " estado TEXT, bandera TEXT)";
        // clientes has the same bandera flag; orden is the only numeric data column.
        db.execSQL(sqlClientes);

        ////CREACIÓN DE LA TABLA PAGOS
        String sqlPagos = "CREATE TABLE pagos (idpago INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "idventa INTEGER, valor INTEGER, latitud TEXT, longitud TEXT, fecharegistro TEXT, " +
                "estado TEXT, bandera TEXT)";
        // pagos keeps the GPS latitude and longitude as text beside the amount.
        db.execSQL(sqlPagos);

        ////CREACIÓN DE LA TABLA GASTOS
        String sqlGastos = "CREATE TABLE gastos (idgasto INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "idmotivo INTEGER, valor TEXT, detalle TEXT, fecha TEXT)";
        // gastos has no bandera column; the send deletes uploaded rows instead of flagging them.
        db.execSQL(sqlGastos);

        //CREACION DE LA TABLA MOTIVOS
        String sqlMotivos = "CREATE TABLE motivos (idmotivo INTEGER PRIMARY KEY, nombre TEXT)";
        // idmotivo has no AUTOINCREMENT because its values come from the server in detalle.
        db.execSQL(sqlMotivos);

        // The database is closed before the UI update; the tables are now empty.
        db.close();

        Toast.makeText(getContext(), "Borrado de la información local.. Completa", Toast.LENGTH_LONG).show();

        // Shows the same card layout that onCreateView uses for ONLINE mode.
        CVModoOn.setVisibility(View.GONE);
        CVModoOff.setVisibility(View.VISIBLE);

        SharedPreferences sp = getActivity().getSharedPreferences("credenciales", Context.MODE_PRIVATE);
        // commit writes synchronously, so the next LeerPreferences reads ONLINE and validates the
        // device.
        sp.edit().putString("modo", "ONLINE").commit();
    }

    //****************** METODO PARA ENVIAR DATOS AL SERVIDOR ******************
    private void enviarDatosServidor() {
        // The button is disabled so a second send cannot start while this one runs; every
        // response, error and no-data path below restores it.
        BtnEnviarDatos.setText("Por favor Espere...");
        BtnEnviarDatos.setEnabled(false);

        dialog = new ProgressDialog(getContext());
        dialog.setMessage("Enviando Registros al servidor, por favor espere...!");
        dialog.show();

        // Each string stays empty when its query returns no rows, and the server receives it as an
        // empty parameter.
        String sqlGastos = "", sqlPagos = "", sqlVentas = "", sqlVenpag = "", sqlClivenpag = "";
        boolean flag = false;

        //Variables para mensajes concatenados
        String clientes = "", pagos = "", venpag = "", ventas = "";
        int numRows, cont;

        //Haciendo consulta de la Gastos
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(getContext(), "BdSigpa", null, 3);
        // A readable connection is enough here; the updates after a successful send open a
        // writable one.
        SQLiteDatabase db = admin.getReadableDatabase();

        String query = null;

        //Ultimos id al momento del envio: solo esos registros se marcan como enviados
        Cursor ultimos = db.rawQuery("SELECT (SELECT COALESCE(MAX(idgasto), 0) FROM gastos), (SELECT COALESCE(MAX(idcliente), 0) FROM clientes), "
                + "(SELECT COALESCE(MAX(idventa), 0) FROM ventas), (SELECT COALESCE(MAX(idpago), 0) FROM pagos)", null);
        // A SELECT of scalar subqueries always yields exactly one row, and COALESCE turns an empty
        // table into 0, so the four reads below never hit a null.
        ultimos.moveToFirst();
        // The maximum ids are taken before the data is read and kept as Object[] because execSQL
        // binds its arguments from an array; if idventa 7 was the highest now and a sale 8 is
        // added while the request is in flight, only ids up to 7 are later marked as sent.
        final Object[] ultimoGasto = {ultimos.getLong(0)}, ultimoCliente = {ultimos.getLong(1)}, ultimaVenta = {ultimos.getLong(2)}, ultimoPago = {ultimos.getLong(3)};
        ultimos.close();

        // Every expense is sent, flagged or not, ordered by date.
        query = "SELECT fecha, valor, idmotivo, detalle FROM gastos ORDER BY fecha";
        Cursor fila = db.rawQuery(query, null);

        numRows = fila.getCount();
        cont = 0;

        if (numRows > 0) {
            // The expenses travel as the text of a multi-row INSERT into movimientos, which the
            // server receives in the gastos parameter.
            sqlGastos = "INSERT INTO movimientos (fecha, id_usuario, valor, id_tipo, detalle, estado) VALUES ";
            if (fila.moveToFirst()) {
                // cont is 0 only for the first row, so a comma separates every later tuple from
                // the previous one.
                do {
                    //verificamos si es el primer registro o no
                    if (cont == 1) {
                        sqlGastos = sqlGastos + ",";
                    }

                    // Each tuple holds date, user id, amount, motivo id, detail and estado '1',
                    // and single quotes in the detail are doubled, so a detail of it's becomes
                    // it''s.
                    sqlGastos = sqlGastos + "('" + fila.getString(0) + "','" + txtidusuario
                            + "','" + fila.getString(1) + "','" + fila.getString(2)
                            + "','" + fila.getString(3).replace("'", "''") + "','1')";
                    cont = 1;
                } while (fila.moveToNext());
            }
            // Any expense at all makes the send go ahead.
            flag = true;
        }

        fila.close();

        //VERIFICANDO SI HAY CLIENTES INGRESADOS TENGA INCLUIDO UNA VENTA CON SU PAGO DE ENTRADA
        query = "SELECT cedula, nombres, apellidos, telcelular, telfijo, direccion, " +
                "direccionotro, email, orden, fecharegistro, idcliente FROM clientes WHERE " +
                "bandera = '1' AND idcliente IN (SELECT v.idcliente FROM ventas v " +
                "WHERE v.bandera='1') ORDER BY fecharegistro";
        // Selects only pending clients that also have at least one pending sale; the sales and
        // payments nested under them are read per client below.
        fila = db.rawQuery(query, null);

        //si tiene datos, RECORREMOS
        if (fila.getCount() > 0) {
            if (fila.moveToFirst()) {
                clientes = "";

                // Records are comma-separated fields ending in "#%", led by a type tag: CL for
                // client, VE for sale, PA for payment; a client's VE records follow its CL, and
                // each VE is followed by its PA records.
                do {
                    //cadena de parametros clientes_ventas_pagos
                    clientes = clientes + "CL," + fila.getString(0) + "," + fila.getString(1) + "," + fila.getString(2) + "," + fila.getString(3) + "," + fila.getString(4) + "," + fila.getString(5)
                            + "," + fila.getString(6) + "," + fila.getString(7) + "," + fila.getString(8) + "," + fila.getString(9) + "#%";

                    //CONSULTANDO VENTAS RELACIONADAS AL CLIENTE FILA[10] de la consulta de arriba
                    query = "SELECT valor, porcentaje, total, fechainicio, fechafinal, " +
                            "fechapagototal, modalidad, numerocuotas, valorcuota, fecharegistro, papeleria, idventa " +
                            "FROM ventas WHERE bandera = '1' AND idcliente = '" + fila.getString(10) + "' ";
                    // Column 10 of the client row is its local idcliente, which is used only to
                    // find its sales and is never sent.
                    Cursor cdVentas = db.rawQuery(query, null);
                    if (cdVentas.getCount() > 0) {
                        if (cdVentas.moveToFirst()) {
                            do {
                                // A VE in this section has 11 fields and no client id, since its
                                // position after the CL record links the two; column 11, idventa,
                                // is used only for the payment lookup.
                                clientes = clientes + "VE," + cdVentas.getString(0) + "," + cdVentas.getString(1) + "," + cdVentas.getString(2) + "," + cdVentas.getString(3) + "," + cdVentas.getString(4)
                                        + "," + cdVentas.getString(5) + "," + cdVentas.getString(6) + "," + cdVentas.getString(7) + "," + cdVentas.getString(8) + "," + cdVentas.getString(9) + ","
                                        + cdVentas.getString(10) + "#%";

                                //con idventa columna 11, ahora buscar los pagos que dependen de esta venta
                                query = "SELECT valor, latitud, longitud, fecharegistro " +
                                        "FROM pagos WHERE bandera = '1' AND idventa = '" + cdVentas.getString(11) + "' ";
                                // Only pending payments of this sale are appended, each as a PA
                                // record with amount, latitude, longitude and date.
                                Cursor cdPagos = db.rawQuery(query, null);
                                if (cdPagos.getCount() > 0)//si tiene pagos
                                {
                                    if (cdPagos.moveToFirst()) {
                                        do {
                                            clientes = clientes + "PA," + cdPagos.getString(0) + "," + cdPagos.getString(1) + "," + cdPagos.getString(2) + "," + cdPagos.getString(3) + "#%";
                                        } while (cdPagos.moveToNext());
                                    }
                                }
                                cdPagos.close();
                            } while (cdVentas.moveToNext());
                        }
                    }
                    cdVentas.close();
                } while (fila.moveToNext());
            }
            // Any client row makes the send go ahead, even when no sale or payment is attached.
            flag = true;//si hay información, poner flag true;
        }
        fila.close();

        // The nested client, sale and payment records go to the server as clivenpag.
        sqlClivenpag = clientes;


        //BUSCANDO LAS VENTAS QUE TENGAN UN PAGO DE ENTRADA EN CASO DE QUE SU CLINETE CORRESPONDIENTE ESTE MARCADO COMO BANDERA=0
        query = "SELECT idcliente, valor, porcentaje, total, fechainicio, fechafinal, " +
                "fechapagototal, modalidad, numerocuotas, valorcuota, fecharegistro, papeleria, idventa " +
                "FROM ventas WHERE bandera = '1' AND idventa IN (SELECT p.idventa FROM pagos p WHERE p.bandera='1') " +
                "AND idcliente IN (SELECT idcliente FROM clientes WHERE bandera='0') ORDER BY fecharegistro";

        // Pending sales that have a pending payment and whose client was already sent (bandera
        // '0'); the client record is not included, so the id travels inside the sale.
        Cursor filaVen = db.rawQuery(query, null);
        if (filaVen.getCount() > 0) {
            if (filaVen.moveToFirst()) {
                venpag = "";
                do {
                    // A VE here has 12 fields with idcliente first; idventa, column 12, is read
                    // only to find the payments.
                    venpag = venpag + "VE," + filaVen.getString(0) + "," + filaVen.getString(1) + "," + filaVen.getString(2) + "," + filaVen.getString(3) + ","
                            + filaVen.getString(4) + "," + filaVen.getString(5) + "," + filaVen.getString(6) + "," + filaVen.getString(7) + "," + filaVen.getString(8) + ","
                            + filaVen.getString(9) + "," + filaVen.getString(10) + "," + filaVen.getString(11) + "#%";

                    //con id_venta buscar los pagos que dependen de esta venta
                    query = "SELECT valor, latitud, longitud, fecharegistro FROM pagos WHERE " +
                            "bandera = '1' AND idventa = '" + filaVen.getString(12) + "' ";
                    // The payments of each sale are appended right after its VE record, in the
                    // same PA format as clivenpag.
                    Cursor filaPag = db.rawQuery(query, null);
                    if (filaPag.getCount() > 0)//si tiene pagos
                    {
                        if (filaPag.moveToFirst()) {
                            do {
                                venpag = venpag + "PA," + filaPag.getString(0) + "," + filaPag.getString(1) + "," + filaPag.getString(2) + "," + filaPag.getString(3) + "#%";
                            } while (filaPag.moveToNext());
                        }
                    }
                    filaPag.close();
                } while (filaVen.moveToNext());
            }
            flag = true;//si hay información, poner flag true;
        }
        filaVen.close();

        // Sent as the venpag parameter.
        sqlVenpag = venpag;


        //BUSCANDO VENTAS QUE NO TIENEN PAGO DE ENTRADA O PAGOENTRADA 0
        query = "SELECT idcliente, valor, porcentaje, total, fechainicio, fechafinal, " +
                "fechapagototal, modalidad, numerocuotas, valorcuota, fecharegistro, papeleria, estado " +
                "FROM ventas WHERE bandera = '1' AND idventa NOT IN (SELECT p.idventa FROM pagos p " +
                "WHERE p.bandera='1') AND idcliente NOT IN (SELECT idcliente FROM clientes WHERE bandera='1') " +
                "ORDER BY fecharegistro";
        // Pending sales with no pending payment whose client is not pending; these VE records
        // carry 13 fields, idcliente first and estado last, and no PA records follow them.
        Cursor fila2 = db.rawQuery(query, null);
        if (fila2.getCount() > 0) {
            if (fila2.moveToFirst()) {
                ventas = "";
                do {
                    ventas = ventas + "VE," + fila2.getString(0) + "," + fila2.getString(1) + "," + fila2.getString(2) + "," + fila2.getString(3) + "," + fila2.getString(4)
                            + "," + fila2.getString(5) + "," + fila2.getString(6) + "," + fila2.getString(7) + "," + fila2.getString(8) + "," + fila2.getString(9) + "," + fila2.getString(10)
                            + "," + fila2.getString(11) + "," + fila2.getString(12) + "#%";
                } while (fila2.moveToNext());
            }
            flag = true;//si hay información, poner flag true;
        }
        fila2.close();

        // Sent as the ventas parameter.
        sqlVentas = ventas;


        //BUSCANDO PAGOS QUE NO TENGAN NI SU VENTA NI SU CLIENTE NI SE MANDARON AL SERVIDOR NUEVAMENTE
        query = "SELECT idventa, valor, latitud, longitud, fecharegistro, estado FROM pagos " +
                "WHERE bandera = '1' AND idventa NOT IN " +
                "(SELECT v.idventa FROM ventas v INNER JOIN clientes c ON v.idcliente=c.idcliente WHERE c.bandera='1' OR v.bandera='1') " +
                "ORDER BY fecharegistro";

        // A pending payment comes here only when its sale matches no sale-client pair where either
        // has bandera '1'; for example, a new payment on a sale and client both already sent is
        // listed here with its idventa so the server can link it.
        Cursor fila3 = db.rawQuery(query, null);
        if (fila3.getCount() > 0) {
            if (fila3.moveToFirst()) {
                // The PA records here have 6 fields, with idventa first and estado last, unlike
                // the 4-field PA records nested above.
                do {
                    //cadena de parametros a enviar al servidor
                    pagos = pagos + "PA," + fila3.getString(0) + "," + fila3.getString(1) + "," + fila3.getString(2) + ","
                            + fila3.getString(3) + "," + fila3.getString(4) + "#%";

                } while (fila3.moveToNext());
            }
            flag = true;//si hay información, poner flag true;
        }

        sqlPagos = pagos;

        fila3.close();

        // The connection is closed before the network call; the success handler reopens the
        // database to update it.
        db.close();

        // flag is true when at least one of the five sections had rows; otherwise nothing is sent.
        if (flag == true)//si hay algo v pasar
        {
            // Domain and user id are path segments, and the retry policy set below gives this
            // upload a 100000 ms initial timeout.
            URL = url + getResources().getString(R.string.guardar_local) + "/" + txtdominio + "/" + txtidusuario;

            //mostramos el texto a enviar para probar
            dialog.setMessage(sqlClivenpag);

            // Final copies let the anonymous getParams read the payload when Volley builds the
            // body.
            final String finalGastos = sqlGastos;
            final String finalPagos = sqlPagos;
            final String finalVentas = sqlVentas;
            final String finalVenpag = sqlVenpag;
            final String finalClivenpag = sqlClivenpag;

            //Haciendo la solicitud de la peticion al servidor
            stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Every response body is logged at error level under this tag, success or not.
                    Log.e("ERROR ENVIO", response);

                    try {
                        //Creando el objeto JSONObject para obtener los datos json
                        JSONObject jsonObject = new JSONObject(response);

                        // This endpoint reports success as the string SI rather than a boolean,
                        // and opc carries the server's error text.
                        String valido = jsonObject.getString("success");
                        String opc = jsonObject.getString("opc");

                        if (valido.equals("SI")) {
                            Toast.makeText(getContext(), "Datos enviados al Servidor...!", Toast.LENGTH_LONG).show();

                            // The earlier connection was closed, so a new writable one is opened
                            // for the flag updates.
                            AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(getContext(), "BdSigpa", null, 3);
                            SQLiteDatabase db = admin.getWritableDatabase();

                            // Only rows up to the snapshot ids are marked as sent; with
                            // ultimaVenta 7, ventas 1 to 7 with bandera '1' become '0' and a sale
                            // 8 created during the upload stays pending.
                            String query = "UPDATE ventas SET bandera = '0' WHERE bandera ='1' AND idventa <= ?";
                            db.execSQL(query, ultimaVenta);

                            query = "UPDATE clientes SET bandera = '0' WHERE bandera ='1' AND idcliente <= ?";
                            db.execSQL(query, ultimoCliente);

                            query = "UPDATE pagos SET bandera = '0' WHERE bandera ='1' AND idpago <= ?";
                            db.execSQL(query, ultimoPago);

                            // Expenses are removed up to the snapshot id, since the gastos table
                            // has no flag to reset.
                            query = "DELETE FROM gastos WHERE idgasto <= ?";
                            db.execSQL(query, ultimoGasto);

                            db.close();

                            BtnEnviarDatos.setText("Enviar Datos al Servidor");
                            BtnEnviarDatos.setEnabled(true);

                            // The dialog is closed and the button restored on every outcome:
                            // success, a server-side refusal or a JSON error.
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getContext(), "Se produjo el siguiente error: " + opc, Toast.LENGTH_LONG).show();

                            BtnEnviarDatos.setText("Enviar Datos al Servidor");
                            BtnEnviarDatos.setEnabled(true);

                            dialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Se produjo el siguiente error: " + e.getMessage(), Toast.LENGTH_LONG).show();

                        BtnEnviarDatos.setText("Enviar Datos al Servidor");
                        BtnEnviarDatos.setEnabled(true);

                        dialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Same error-to-message mapping as in ValidaImei; afterwards the button is
                    // restored so the user can retry.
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
                        message = error.toString();
                    }

                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();

                    BtnEnviarDatos.setText("Enviar Datos al Servidor");
                    BtnEnviarDatos.setEnabled(true);

                    dialog.dismiss();
                }
            }) {
                // Five form fields, one per section; a section with no rows is sent as an empty
                // string.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<>();

                    params.put("gastos", finalGastos);

                    params.put("pagos", finalPagos);

                    params.put("ventas", finalVentas);

                    params.put("venpag", finalVenpag);

                    params.put("clivenpag", finalClivenpag);

                    return params;
                }
            };

            //manejando el tiempo de espera de respuesta del servidor
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            //Llamando a la clase singletom de volley
            VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(stringRequest);

        } else //no hay datos por enviar
        {
            // No dialog text is needed here; the toast reports the empty state and the UI is
            // restored at once.
            Toast.makeText(getContext(), "No hay datos para enviar al servidor", Toast.LENGTH_LONG).show();

            BtnEnviarDatos.setText("Enviar Datos al Servidor");
            BtnEnviarDatos.setEnabled(true);

            //cerrar cuadro de dialogo;
            dialog.dismiss();
        }
    }

    //METODOS SOBREESCRITOS PARA TRABAJAR CON LA INTERFAZ
    @Override
    public void onErrorResponse(VolleyError error) {
        // Handles errors only for the trabajarOff download, with the same mapping of Volley error
        // types to messages.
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
            message = error.toString();
        }

        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(JSONObject response) {
        // The answer carries a success array whose first element holds opc and a success boolean;
        // optString and optBoolean fall back to "" and false when a key is missing.
        JSONArray jsonArray = response.optJSONArray("success");
        boolean validar = false;
        String opc = "";

        try {
            JSONObject jsonObject = jsonArray.getJSONObject(0);

            opc = jsonObject.optString("opc");
            validar = jsonObject.optBoolean("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The four tables are filled in order ventas, clientes, pagos, motivos; each method stops
        // at its first element that cannot be read, keeping the rows already inserted.
        if (validar) //Acceso Correcto
        {
            //SI SE ENCONTRÓ (VENTAS)
            ventas(response);

            //SI SE ENCONTRÓ (CLIENTES)
            clientes(response);

            //SI SE ENCONTRÓ (PAGOS)
            pagos(response);

            //SI SE ENCONTRÓ (DETALLE)
            detalle(response);

            //cerrar dialog
            dialog.hide();

            // Shows the card that onCreateView uses for OFFLINE mode.
            CVModoOn.setVisibility(View.VISIBLE);
            CVModoOff.setVisibility(View.GONE);

            SharedPreferences sp = getActivity().getSharedPreferences("credenciales", Context.MODE_PRIVATE);
            // The stored mode OFFLINE makes the next launch call VerificarEstado instead of
            // ValidaImei.
            sp.edit().putString("modo", "OFFLINE").commit();
        } else {
            // On refusal only CVModoOn is hidden, the stored mode stays as it was, and the
            // server's opc text is shown in upper case.
            CVModoOn.setVisibility(View.GONE);

            //Mostrar el mensaje capturado del servidor
            Toast.makeText(getContext(), opc.toUpperCase(), Toast.LENGTH_LONG).show();
            //cerrar dialog
            dialog.hide();
        }
    }

    //******************** METODOS ADICIONALES PARA RECIBIR DATOS DEL SERVIDOR **********************
    //Guardar Ventas localmente
    private void ventas(JSONObject response) {
        // The count toast is shown before any insert; the database is opened and closed for each
        // element.
        JSONArray ventas_json = response.optJSONArray("ventas");
        Toast.makeText(getContext(), "Procesando Ventas (" + ventas_json.length() + ")", Toast.LENGTH_SHORT).show();

        JSONObject jsonObject = null;
        try {
            for (int i = 0; i < ventas_json.length(); i++) {
                jsonObject = ventas_json.getJSONObject(i);

                //Haciendo insercion de la venta
                Context context = getContext();
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "BdSigpa", null, 3);
                SQLiteDatabase db = admin.getWritableDatabase();

                ContentValues values = new ContentValues();
                // Server ids are kept as local primary keys; SQLiteDatabase.insert returns -1
                // instead of throwing on a conflict, so a repeated id leaves the existing row and
                // the loop goes on.
                values.put("idventa", jsonObject.optInt("id_venta"));
                values.put("idcliente", jsonObject.optString("id_cliente"));
                values.put("valor", jsonObject.optString("valor"));
                values.put("porcentaje", jsonObject.optString("porcentaje"));
                values.put("total", jsonObject.optString("total"));
                values.put("fechainicio", jsonObject.optString("fecha_inicio"));
                values.put("fechafinal", jsonObject.optString("fecha_final"));
                values.put("fechapagototal", jsonObject.optString("fecha_pagototal"));
                values.put("modalidad", jsonObject.optString("modalidad"));
                values.put("numerocuotas", jsonObject.optString("numero_cuotas"));
                values.put("valorcuota", jsonObject.optString("valor_cuota"));
                values.put("fecharegistro", jsonObject.optString("fecha_registro"));
                values.put("estado", jsonObject.optString("estado"));
                // Downloaded rows get bandera '0', so they are neither counted as pending nor
                // uploaded again.
                values.put("bandera", "0");

                db.insert("ventas", null, values);

                db.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException ends the loop at the failing element; the rows already inserted are
            // kept and the dialog is hidden.
            Toast.makeText(getContext(), "No se ha podido establecer conexión con el servidor "
                    + response, Toast.LENGTH_LONG).show();
            dialog.hide();
        }
    }

    //Guardar clientes localmente
    private void clientes(JSONObject response) {
        // Same pattern as ventas for the clientes table, with the server's id_cliente as the local
        // key.
        JSONArray clientes_json = response.optJSONArray("clientes");
        Toast.makeText(getContext(), "Procesando Clientes (" + clientes_json.length() + ")", Toast.LENGTH_SHORT).show();

        JSONObject jsonObject = null;
        try {
            for (int i = 0; i < clientes_json.length(); i++) {
                jsonObject = clientes_json.getJSONObject(i);
                //Haciendo insercion del cliente
                Context context = getContext();
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "BdSigpa", null, 3);
                SQLiteDatabase db = admin.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("idcliente", jsonObject.optInt("id_cliente"));
                values.put("cedula", jsonObject.optString("cedula"));
                values.put("nombres", jsonObject.optString("nombres"));
                values.put("apellidos", jsonObject.optString("apellidos"));
                values.put("telcelular", jsonObject.optString("telcelular"));
                values.put("telfijo", jsonObject.optString("telfijo"));
                values.put("direccion", jsonObject.optString("direccion"));
                values.put("direccionotro", jsonObject.optString("direccion_otro"));
                values.put("email", jsonObject.optString("email"));
                // orden is read as an int, and optInt gives 0 when the key is missing or not
                // numeric.
                values.put("orden", jsonObject.optInt("orden"));
                values.put("fecharegistro", jsonObject.optString("fecha_registro"));
                values.put("estado", jsonObject.optString("estado"));
                values.put("bandera", "0");

                db.insert("clientes", null, values);

                db.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "No se ha podido establecer conexión con el servidor "
                    + response, Toast.LENGTH_LONG).show();
            dialog.hide();
        }
    }

    //Guardar Pagos localmente
    private void pagos(JSONObject response) {
        // Same pattern for payments; the server's id_venta links each payment to a sale inserted
        // by ventas.
        JSONArray pagos_json = response.optJSONArray("pagos");
        Toast.makeText(getContext(), "Procesando Pagos (" + pagos_json.length() + ")", Toast.LENGTH_SHORT).show();

        JSONObject jsonObject = null;
        try {
            for (int i = 0; i < pagos_json.length(); i++) {
                jsonObject = pagos_json.getJSONObject(i);

                //Haciendo insercion
                Context context = getContext();
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "BdSigpa", null, 3);
                SQLiteDatabase db = admin.getWritableDatabase();

                //hacemos insercion del pago
                ContentValues valuesP = new ContentValues();
                valuesP.put("idpago", jsonObject.optInt("id_pago"));
                valuesP.put("idventa", jsonObject.optString("id_venta"));
                valuesP.put("valor", jsonObject.optString("valor"));
                valuesP.put("latitud", jsonObject.optString("latitud"));
                valuesP.put("longitud", jsonObject.optString("longitud"));
                valuesP.put("fecharegistro", jsonObject.optString("fecha_registro"));
                valuesP.put("estado", jsonObject.optString("estado"));
                // Flagged '0' like the other downloaded rows, so only payments created on the
                // phone are later sent.
                valuesP.put("bandera", "0");

                db.insert("pagos", null, valuesP);

                db.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "No se ha podido establecer conexión con el servidor "
                    + response, Toast.LENGTH_LONG).show();
            dialog.hide();
        }
    }

    //Guardar detalle de Gastos localmente
    private void detalle(JSONObject response) {
        // Fills the motivos table from the detalle array, using each element's id and nombre.
        JSONArray detalle_json = response.optJSONArray("detalle");
        Toast.makeText(getContext(), "Procesando Detalles (" + detalle_json.length() + ")", Toast.LENGTH_SHORT).show();

        JSONObject jsonObject = null;
        try {
            for (int i = 0; i < detalle_json.length(); i++) {
                jsonObject = detalle_json.getJSONObject(i);
                //Haciendo insercion del motivo
                Context context = getContext();
                AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, "BdSigpa", null, 3);
                SQLiteDatabase db = admin.getWritableDatabase();

                ContentValues values = new ContentValues();
                // The server id becomes idmotivo, the column that gastos.idmotivo holds for each
                // expense.
                values.put("idmotivo", jsonObject.optInt("id"));
                values.put("nombre", jsonObject.optString("nombre"));

                db.insert("motivos", null, values);

                db.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "No se ha podido establecer conexión con el servidor "
                    + response, Toast.LENGTH_LONG).show();
            dialog.hide();
        }
    }

    /**
     * Callback contract a host activity can implement to receive a Uri from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Takes a new loan sale: it looks up the client by cédula, recomputes the total, cuota and
 * papelería whenever the amount, percentage or number of cuotas changes, validates the form, and
 * saves it. onCreateView binds the views, reads the stored credentials and parameters, and wires
 * both buttons. Each button then branches on modo: ONLINE goes to the server through Volley, and
 * any other value goes to the local SQLite tables. The layout, the cuota view and the loan
 * arithmetic come from overridable methods, so VentasCFragment reuses the whole flow with its own
 * formulas. Both save paths end in ventaGuardada, which swaps in a blank form.
 */
package gardalio.co.hsp.Fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new sale (tipo AGRUPADO): the client, found by cédula or typed as new, and the loan. Amounts
 * are typed and shown in thousands, as on the other screens. Online the sale goes to the server;
 * offline it is kept in the local tables with bandera '1' until it is sent.
 */
public class VentasFragment extends Fragment {
    /**
     * LeerPreferences fills these from the credenciales preferences. modo chooses between the
     * online and local paths, and the p-values stay as text and are parsed where they are used.
     */
    String txtidusuario, txtdominio, url, modo, Tipo, p1_MinimoPorcentaje, p7_VerPapeleria, p8_PorcentajePapeleria;
    EditText Cedula, Nombres, Apellidos, TelCelular, TelFijo, Direccion, DireccionOtro, Email, Valor, Porcentaje;
    TextView ValorTotal, ValorCuota, Papeleria;
    View LLPapeleria;
    Spinner spnModoPago, spnNumeroCuotas;
    ImageButton BuscarCedula;
    Button GuardarVenta;
    /**
     * Shown only while an online save is pending, and dismissed in both Volley callbacks.
     */
    ProgressDialog dialog;
    /**
     * Rebuilt before each request, so it always holds the address of the last call made.
     */
    String URL;

    public VentasFragment() {
        // Required empty public constructor
    }

    /** The layout of the screen; VentasCFragment has its own. */
    int layout() {
        return R.layout.fragment_ventas;
    }

    /** The view that shows the cuota. */
    int vistaCuota() {
        return R.id.txt_valorcuota;
    }

    /** AGRUPADO: the value plus its interest. */
    double total(double valor, double porcentaje) {
        return valor + valor * porcentaje / 100;
    }

    /** AGRUPADO: the total in equal cuotas. */
    double cuota(double valor, double porcentaje, int cuotas) {
        return total(valor, porcentaje) / cuotas;
    }

    /** An empty form of the same screen. */
    VentasFragment nuevo() {
        return new VentasFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layout() is called through the instance, so a subclass such as VentasCFragment inflates
        // its own screen with this same binding code.
        View vista = inflater.inflate(layout(), container, false);
        Cedula = vista.findViewById(R.id.txt_cedula);
        BuscarCedula = vista.findViewById(R.id.imgb_buscarcedula);
        Nombres = vista.findViewById(R.id.txt_nombres);
        Apellidos = vista.findViewById(R.id.txt_apellidos);
        TelCelular = vista.findViewById(R.id.txt_telcelular);
        TelFijo = vista.findViewById(R.id.txt_telfijo);
        Direccion = vista.findViewById(R.id.txt_direccion);
        DireccionOtro = vista.findViewById(R.id.txt_direccionotro);
        Email = vista.findViewById(R.id.txt_email);
        Valor = vista.findViewById(R.id.txt_valorventa);
        Porcentaje = vista.findViewById(R.id.txt_porcentaje);
        spnModoPago = vista.findViewById(R.id.spn_modopago);
        spnNumeroCuotas = vista.findViewById(R.id.spn_numerocuotas);
        LLPapeleria = vista.findViewById(R.id.LL_papeleria);
        Papeleria = vista.findViewById(R.id.txt_papeleria);
        ValorTotal = vista.findViewById(R.id.txt_valortotal);
        // The cuota view id comes from vistaCuota(). In the CAPITAL screen, ValorCuota therefore
        // points at the interest field.
        ValorCuota = vista.findViewById(vistaCuota());
        GuardarVenta = vista.findViewById(R.id.cmd_guardarventa);
        dialog = new ProgressDialog(getContext());

        // This must run before the next lines, which read p1_MinimoPorcentaje and p7_VerPapeleria;
        // until then those fields are null.
        LeerPreferences();

        spnModoPago.setAdapter(ArrayAdapter.createFromResource(getContext(), R.array.modos_pagos, android.R.layout.simple_spinner_dropdown_item));
        spnNumeroCuotas.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, numerosCuotas()));
        // The form starts at the minimum percentage, so a form left untouched passes the
        // percentage check in validarVenta.
        Porcentaje.setText(p1_MinimoPorcentaje);
        LLPapeleria.setVisibility(p7_VerPapeleria.equals("1") ? View.VISIBLE : View.GONE);

        // The listeners are registered after the initial text is set, so only later edits and
        // spinner selections trigger Calcular.
        calcularAlCambiar(this::Calcular, spnNumeroCuotas, Valor, Porcentaje);

        BuscarCedula.setOnClickListener(v -> {
            // modo defaults to ONLINE when the preference is absent, so any value other than
            // ONLINE searches the local table.
            if (modo.equals("ONLINE")) {
                buscarCliente();
            } else {
                buscarClienteLocal();
            }
        });
        GuardarVenta.setOnClickListener(v -> {
            // Nothing is sent or written unless every check passes; a failed check only shows the
            // list of messages.
            if (validarVenta()) {
                if (modo.equals("ONLINE")) {
                    guardarVenta();
                } else {
                    guardarVentaLocal();
                }
            }
        });
        return vista;
    }

    /** Runs `calcular` whenever one of the fields or the cuotas spinner changes. */
    public static void calcularAlCambiar(Runnable calcular, Spinner cuotas, TextView... campos) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every keystroke, so the figures follow partial input such as "5"
                // on the way to "500".
                calcular.run();
            }
        };
        for (TextView campo : campos) {
            campo.addTextChangedListener(watcher);
        }
        cuotas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                calcular.run();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Gives the texts "1" to "60". Parsing the selected item therefore always yields 1 to 60, and
     * the cuota division never divides by zero.
     */
    public static ArrayList<String> numerosCuotas() {
        ArrayList<String> cuotas = new ArrayList<>();
        for (int i = 1; i <= 60; i++) {
            cuotas.add(String.valueOf(i));
        }
        return cuotas;
    }

    private void LeerPreferences() {
        SharedPreferences prefe = requireActivity().getSharedPreferences("credenciales", Context.MODE_PRIVATE);
        txtidusuario = prefe.getString("idusuario", "NO");
        txtdominio = prefe.getString("urldominio", "NO");
        url = prefe.getString("url", "NO");
        modo = prefe.getString("modo", "ONLINE");
        Tipo = prefe.getString("tipo", "AGRUPADO");
        p1_MinimoPorcentaje = prefe.getString("p1_minimoporcentaje", "0");
        p7_VerPapeleria = prefe.getString("p7_verpapeleria", "0");
        p8_PorcentajePapeleria = prefe.getString("p8_porcentajepapeleria", "0");
    }

    /**
     * Empty or non-numeric text, such as "" or "12,5", gives 0 instead of throwing, so the live
     * calculation and the checks work on half-typed forms.
     */
    public static double numero(TextView campo) {
        try {
            return Double.parseDouble(campo.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int numeroCuotas() {
        return Integer.parseInt(spnNumeroCuotas.getSelectedItem().toString());
    }

    private double papeleria() {
        // Example: Valor 500 with p8 "5" gives 500 × 5 / 100 = 25 thousand. When p7 is not "1" the
        // result is 0, even though the value is still computed and saved.
        return p7_VerPapeleria.equals("1") ? numero(Valor) * Double.parseDouble(p8_PorcentajePapeleria) / 100 : 0;
    }

    /** Shows the total, the cuota and the papelería of the loan as it is typed, in thousands. */
    void Calcular() {
        // Example for AGRUPADO: Valor 500, Porcentaje 20 and 10 cuotas give a total of 600 and a
        // cuota of 60. The display is rounded to whole thousands, while the stored figures are
        // recomputed from the raw doubles.
        ValorTotal.setText(String.valueOf(Math.round(total(numero(Valor), numero(Porcentaje)))));
        ValorCuota.setText(String.valueOf(Math.round(cuota(numero(Valor), numero(Porcentaje), numeroCuotas()))));
        Papeleria.setText(String.valueOf(Math.round(papeleria())));
    }

    /** Like GastosFragment: every missing field is listed in one message. */
    private boolean validarVenta() {
        // Messages build up in field order, one per line, so a blank form reports every problem in
        // a single Toast.
        String mensaje = "";
        if (Cedula.getText().toString().trim().equals("")) mensaje = mensaje + "La Cedula NO puede estar en blanco\n";
        if (Nombres.getText().toString().trim().equals("")) mensaje = mensaje + "Los Nombres NO pueden estar en blanco\n";
        if (Apellidos.getText().toString().trim().equals("")) mensaje = mensaje + "Los Apellidos NO pueden estar en blanco\n";
        if (TelCelular.getText().toString().trim().equals("")) mensaje = mensaje + "El Celular NO puede estar en blanco\n";
        if (Direccion.getText().toString().trim().equals("")) mensaje = mensaje + "La Dirección NO puede estar en blanco\n";
        if (numero(Valor) <= 0) mensaje = mensaje + "El Valor tiene que ser mayor que 0\n";
        // The percentage may equal the minimum but not fall below it. With p1 "10", a percentage
        // of 10 passes and 9.5 is rejected.
        if (numero(Porcentaje) < Double.parseDouble(p1_MinimoPorcentaje)) {
            mensaje = mensaje + "El Porcentaje NO puede ser menor que " + p1_MinimoPorcentaje + "\n";
        }
        if (!mensaje.equals("")) {
            Toast.makeText(getContext(), mensaje, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void llenarCliente(JSONObject cliente) {
        Nombres.setText(cliente.optString("nombres"));
        Apellidos.setText(cliente.optString("apellidos"));
        TelCelular.setText(cliente.optString("telcelular"));
        TelFijo.setText(cliente.optString("telfijo"));
        Direccion.setText(cliente.optString("direccion"));
        DireccionOtro.setText(cliente.optString("direccion_otro"));
        Email.setText(cliente.optString("email"));
    }

    private void buscarCliente() {
        // Path: the base url, then the buscar_cedula_venta resource, then the domain, then the
        // trimmed cédula.
        URL = url + getString(R.string.buscar_cedula_venta) + "/" + txtdominio + "/" + Cedula.getText().toString().trim();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL, null, response -> {
            try {
                // The server reply carries its status in the first element of a "success" array,
                // and on a hit it carries the client in the first element of a "cliente" array.
                JSONObject success = response.getJSONArray("success").getJSONObject(0);
                // An empty object clears every field, because optString returns "" for absent
                // keys. A miss therefore leaves no data from an earlier search.
                llenarCliente(new JSONObject());
                if (success.optBoolean("success")) {
                    llenarCliente(response.getJSONArray("cliente").getJSONObject(0));
                } else {
                    Toast.makeText(getContext(), success.optString("opc"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Reached when the reply lacks the expected arrays; the raw response is appended
                // to the message.
                Toast.makeText(getContext(), "No se ha podido establecer conexión con el servidor " + response, Toast.LENGTH_LONG).show();
            }
        }, error -> Toast.makeText(getContext(), "No se ha podido conectar", Toast.LENGTH_SHORT).show());
        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(request);
    }

    private void buscarClienteLocal() {
        // The same database name and version are used by guardarVentaLocal, so both read and write
        // the same clientes table.
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(getContext(), "BdSigpa", null, 3);
        SQLiteDatabase bd = admin.getReadableDatabase();
        Cursor fila = bd.rawQuery("SELECT nombres, apellidos, telcelular, telfijo, direccion, direccionotro, email, estado FROM clientes WHERE cedula = ?",
                new String[]{Cedula.getText().toString().trim()});
        JSONObject cliente = new JSONObject();
        try {
            // A client with estado "2" is treated like one not found: the fields are cleared, but
            // the Toast tells the two cases apart.
            if (fila.moveToFirst() && !"2".equals(fila.getString(7))) {
                // The order of the keys matches the SELECT columns. The local column direccionotro
                // is stored under direccion_otro because that is the key llenarCliente reads.
                String[] campos = {"nombres", "apellidos", "telcelular", "telfijo", "direccion", "direccion_otro", "email"};
                for (int i = 0; i < campos.length; i++) cliente.put(campos[i], fila.getString(i));
            } else {
                Toast.makeText(getContext(), fila.getCount() > 0 ? "Cliente marcado como CLAVO" : "Cliente nuevo", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called on every path, so a miss or a CLAVO client leaves the form blank instead of
        // showing the previous client.
        llenarCliente(cliente);
        fila.close();
        bd.close();
    }

    /**
     * Shared by the online POST and the local save. Valor and Porcentaje go as typed, in
     * thousands. modalidad is the spinner position plus one, so the first mode is "1".
     */
    private Map<String, String> parametrosVenta() {
        Map<String, String> parametros = new HashMap<>();
        parametros.put("idusuario", txtidusuario);
        parametros.put("tipo", Tipo);
        parametros.put("cedula", Cedula.getText().toString().trim());
        parametros.put("nombres", Nombres.getText().toString().trim());
        parametros.put("apellidos", Apellidos.getText().toString().trim());
        parametros.put("telcelular", TelCelular.getText().toString().trim());
        parametros.put("telfijo", TelFijo.getText().toString().trim());
        parametros.put("direccion", Direccion.getText().toString().trim());
        parametros.put("direccionotro", DireccionOtro.getText().toString().trim());
        parametros.put("email", Email.getText().toString().trim());
        parametros.put("valor", Valor.getText().toString());
        parametros.put("porcentaje", Porcentaje.getText().toString());
        parametros.put("modalidad", String.valueOf(spnModoPago.getSelectedItemPosition() + 1));
        parametros.put("numerocuotas", spnNumeroCuotas.getSelectedItem().toString());
        return parametros;
    }

    private void guardarVenta() {
        URL = url + getString(R.string.guardar_venta) + "/" + txtdominio;
        dialog.setMessage("Guardando datos, por favor espere...");
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("success")) {
                    // Only a true "success" counts as saved. The server's "opc" text is shown
                    // otherwise, and the form keeps its data.
                    ventaGuardada();
                } else {
                    Toast.makeText(getContext(), "Se produjo el siguiente error: " + jsonObject.getString("opc"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The dialog is dismissed after any response, including one that fails to parse as
            // JSON.
            dialog.dismiss();
        }, error -> {
            Toast.makeText(getContext(), error.toString() + " Error Listener " + error, Toast.LENGTH_LONG).show();
            dialog.dismiss();
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body, so the values are read from the
                // fields at send time.
                return parametrosVenta();
            }
        };
        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(stringRequest);
    }

    /** The last day of the loan: one period (day, week, fortnight, month) per cuota after the start. */
    static String fechaFinal(Calendar inicio, String modalidad, int cuotas) {
        // The clone keeps the caller's Calendar unchanged. guardarVentaLocal also uses that
        // Calendar for fechainicio.
        Calendar fin = (Calendar) inicio.clone();
        switch (modalidad) {
            // Example: modalidad "2" with 4 cuotas ends 28 days after the start; modalidad "3"
            // with 2 cuotas ends 30 days after.
            case "2": fin.add(Calendar.DAY_OF_MONTH, 7 * cuotas); break;
            case "3": fin.add(Calendar.DAY_OF_MONTH, 15 * cuotas); break;
            // A monthly term moves the calendar month, and Calendar clamps the day when the target
            // month is shorter.
            case "4": fin.add(Calendar.MONTH, cuotas); break;
            // "1" and any unexpected value both count one day per cuota.
            default: fin.add(Calendar.DAY_OF_MONTH, cuotas); break;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(fin.getTime());
    }

    /** Offline: the client (when new) and the sale go to the local tables, in pesos, pending upload. */
    private void guardarVentaLocal() {
        Map<String, String> venta = parametrosVenta();
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(getContext(), "BdSigpa", null, 3);
        SQLiteDatabase bd = admin.getWritableDatabase();
        Calendar ahora = Calendar.getInstance();
        // A single instant supplies fechainicio, both fecharegistro values and the base for
        // fechafinal, so they all agree.
        String fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ahora.getTime());

        Cursor fila = bd.rawQuery("SELECT idcliente, estado FROM clientes WHERE cedula = ?", new String[]{venta.get("cedula")});
        long idcliente;
        if (fila.moveToFirst()) {
            idcliente = fila.getLong(0);
            // A CLAVO client stops the save before anything is inserted, so no partial sale is
            // written.
            if ("2".equals(fila.getString(1))) {
                fila.close();
                bd.close();
                Toast.makeText(getContext(), "Cliente marcado como CLAVO", Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            // The new client goes to the end of the route order: max(orden) + 1, or 1 when the
            // table is empty.
            Cursor orden = bd.rawQuery("SELECT IFNULL(MAX(orden), 0) + 1 FROM clientes", null);
            orden.moveToFirst();
            ContentValues cliente = new ContentValues();
            for (String campo : new String[]{"cedula", "nombres", "apellidos", "telcelular", "telfijo", "direccion", "direccionotro", "email"}) {
                cliente.put(campo, venta.get(campo));
            }
            cliente.put("orden", orden.getInt(0));
            cliente.put("fecharegistro", fecha);
            cliente.put("estado", "1");
            // The new client is stored as not CLAVO (estado is not "2") and flagged with bandera
            // "1" like the sale. An existing client keeps its stored data even if the form was
            // edited.
            cliente.put("bandera", "1");
            orden.close();
            // insert returns the new row id, which links the sale to this client.
            idcliente = bd.insert("clientes", null, cliente);
        }
        fila.close();

        double valor = numero(Valor), porcentaje = numero(Porcentaje);
        int cuotas = numeroCuotas();
        ContentValues registro = new ContentValues();
        registro.put("idcliente", idcliente);
        // Amounts are stored in pesos: a typed 500 is saved as 500000. The total, cuota and
        // papelería are computed from the thousands and scaled afterwards.
        registro.put("valor", String.valueOf(Math.round(valor * 1000)));
        // The percentage is kept as typed, because it is not an amount.
        registro.put("porcentaje", venta.get("porcentaje"));
        registro.put("total", String.valueOf(Math.round(total(valor, porcentaje) * 1000)));
        registro.put("fechainicio", fecha);
        registro.put("fechafinal", fechaFinal(ahora, venta.get("modalidad"), cuotas));
        registro.put("modalidad", venta.get("modalidad"));
        registro.put("numerocuotas", String.valueOf(cuotas));
        registro.put("valorcuota", String.valueOf(Math.round(cuota(valor, porcentaje, cuotas) * 1000)));
        registro.put("fecharegistro", fecha);
        registro.put("papeleria", String.valueOf(Math.round(papeleria() * 1000)));
        // estado "0" together with bandera "1" marks the sale as pending upload.
        registro.put("estado", "0");
        registro.put("bandera", "1");
        bd.insert("ventas", null, registro);
        bd.close();
        ventaGuardada();
    }

    /** As in GastosFragment: a fresh form replaces this one. */
    private void ventaGuardada() {
        Toast.makeText(getContext(), "Venta registrada correctamente...!", Toast.LENGTH_LONG).show();
        // The replacement comes from nuevo(), so a CAPITAL screen reopens as a blank CAPITAL form.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_main, nuevo());
        fragmentTransaction.commit();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

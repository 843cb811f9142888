/*
 * Renews an existing sale online. The screen is filled from the Intent extras of the sale being
 * renewed. The user types a new value, percentage, payment mode and number of cuotas, and the
 * figures are recomputed on each change with VentasFragment's shared helpers. Saving recomputes,
 * requires something left to hand over and a percentage at or above the minimum, then posts the
 * renewal with Volley. Success closes the activity; an error response leaves it open for another
 * try.
 */
package gardalio.co.hsp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import gardalio.co.hsp.Fragment.VentasFragment;
import gardalio.co.hsp.entidades.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renews a sale (AGRUPADO, online): a new loan for the same client, from which the previous
 * balance is settled, so the client is handed the new value less that balance.
 */
public class N_Renovar extends AppCompatActivity {
    TextView Nombre, TelCelular, Direccion, SaldoAnterior, ValorTotal, ValorCuota, AEntregar;
    EditText NuevoValor, Porcentaje;
    Spinner spnModoPago, spnNumeroCuotas;
    Button GuardarVenta;
    ProgressDialog dialog;
    /**
     * The stored values come from the credenciales preferences, and the ids come from the extras.
     * Tipo is sent as is, while Calcular always uses the value-plus-interest formula.
     */
    String IdVenta, IdCliente, txtidusuario, txtdominio, url, Tipo, p1_MinimoPorcentaje, URL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_n_renovar);

        Nombre = findViewById(R.id.txt_nombres);
        TelCelular = findViewById(R.id.txt_telcelular);
        Direccion = findViewById(R.id.txt_direccion);
        SaldoAnterior = findViewById(R.id.txt_saldoanterior);
        NuevoValor = findViewById(R.id.txt_nuevovalor);
        Porcentaje = findViewById(R.id.txt_porcentaje);
        spnModoPago = findViewById(R.id.spn_modopago);
        spnNumeroCuotas = findViewById(R.id.spn_numerocuotas);
        ValorTotal = findViewById(R.id.txt_valortotal);
        ValorCuota = findViewById(R.id.txt_valorcuota);
        AEntregar = findViewById(R.id.txt_aentregar);
        GuardarVenta = findViewById(R.id.cmd_guardarventa);
        dialog = new ProgressDialog(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Renovar");

        SharedPreferences prefe = getSharedPreferences("credenciales", Context.MODE_PRIVATE);
        txtidusuario = prefe.getString("idusuario", "NO");
        txtdominio = prefe.getString("urldominio", "NO");
        url = prefe.getString("url", "NO");
        Tipo = prefe.getString("tipo", "AGRUPADO");
        p1_MinimoPorcentaje = prefe.getString("p1_minimoporcentaje", "0");

        // The launching screen must supply idventa, idcliente, nombres, apellidos, telcelular,
        // direccion, SaldoActual and Modalidad.
        Bundle datos = getIntent().getExtras();
        IdVenta = datos.getString("idventa");
        IdCliente = datos.getString("idcliente");
        Nombre.setText(datos.getString("nombres") + " " + datos.getString("apellidos"));
        TelCelular.setText(datos.getString("telcelular"));
        Direccion.setText(datos.getString("direccion"));
        SaldoAnterior.setText(datos.getString("SaldoActual"));

        spnModoPago.setAdapter(ArrayAdapter.createFromResource(this, R.array.modos_pagos, android.R.layout.simple_spinner_dropdown_item));
        spnNumeroCuotas.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, VentasFragment.numerosCuotas()));
        try {
            // Modalidad "1" to "4" selects the matching position. A non-numeric value leaves the
            // first mode selected.
            spnModoPago.setSelection(Integer.parseInt(datos.getString("Modalidad")) - 1);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The percentage starts at the minimum, so it passes the check unless lowered.
        Porcentaje.setText(p1_MinimoPorcentaje);

        VentasFragment.calcularAlCambiar(this::Calcular, spnNumeroCuotas, NuevoValor, Porcentaje);
        GuardarVenta.setOnClickListener(v -> guardarRenovacion());
    }

    /** Total = value plus interest, cuota = total / cuotas, handed over = value - previous balance; in thousands. */
    private void Calcular() {
        double valor = VentasFragment.numero(NuevoValor);
        // Example: value 500, 20 percent, 10 cuotas and a previous balance of 115 give a total of
        // 600, a cuota of 60 and 385 to hand over.
        double total = valor + valor * VentasFragment.numero(Porcentaje) / 100;
        ValorTotal.setText(String.valueOf(Math.round(total)));
        ValorCuota.setText(String.valueOf(Math.round(total / Integer.parseInt(spnNumeroCuotas.getSelectedItem().toString()))));
        // A SaldoAnterior that does not parse counts as 0, and the whole new value is then shown
        // as to hand over.
        AEntregar.setText(String.valueOf(Math.round(valor - VentasFragment.numero(SaldoAnterior))));
    }

    private void guardarRenovacion() {
        // Recomputed first, so the check below reads the current fields and not a display left
        // stale.
        Calcular();
        // The new value must exceed the previous balance. With a balance of 115, a value of 115
        // gives 0 and is refused.
        if (VentasFragment.numero(AEntregar) <= 0) {
            Toast.makeText(this, "El Valor a Entregar tiene que ser mayor que 0", Toast.LENGTH_LONG).show();
            return;
        }
        if (VentasFragment.numero(Porcentaje) < Double.parseDouble(p1_MinimoPorcentaje)) {
            Toast.makeText(this, "El Porcentaje NO puede ser menor que " + p1_MinimoPorcentaje, Toast.LENGTH_LONG).show();
            return;
        }
        URL = url + getString(R.string.renovar) + "/" + txtdominio;
        dialog.setMessage("Guardando datos, por favor espere...");
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("success")) {
                    Toast.makeText(getApplicationContext(), "Renovación registrada correctamente...!", Toast.LENGTH_LONG).show();
                    // Only success closes the screen and returns to the one that launched it.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Se produjo el siguiente error: " + jsonObject.getString("opc"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The dialog is dismissed after any reply, including one that is not valid JSON.
            dialog.dismiss();
        }, error -> {
            Toast.makeText(this, error.toString() + " Error Listener " + error, Toast.LENGTH_LONG).show();
            dialog.dismiss();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("idventa", IdVenta);
                parametros.put("idcliente", IdCliente);
                parametros.put("idusuario", txtidusuario);
                parametros.put("tipo", Tipo);
                // Sent as typed, in thousands, like the new-sale form.
                parametros.put("valor", NuevoValor.getText().toString());
                parametros.put("porcentaje", Porcentaje.getText().toString());
                parametros.put("modalidad", String.valueOf(spnModoPago.getSelectedItemPosition() + 1));
                parametros.put("numerocuotas", spnNumeroCuotas.getSelectedItem().toString());
                return parametros;
            }
        };
        VolleySingleton.getIntanciaVolley(getApplicationContext()).addToRequestQueue(stringRequest);
    }
}

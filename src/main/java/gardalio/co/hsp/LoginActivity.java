/*
 * Shows the login screen and first checks the installed version against the server. It then either
 * skips straight to MainActivity for a saved session or posts the typed credentials to a login URL
 * for the given domain. Any version-check outcome leads to ValidarIngreso unless an update is
 * required, in which case a dialog that cannot be dismissed ends the activity. State is shared
 * through the credenciales SharedPreferences file: ValidarIngreso reads idusuario from it, and a
 * successful login writes the session and server parameters there before opening MainActivity.
 * Each request goes through the shared Volley queue.
 */
package gardalio.co.hsp;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;

import gardalio.co.hsp.entidades.VolleySingleton;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements  View.OnClickListener {

    EditText txtusuario, txtpassword, txtdominio;
    Button btnlogin, btnrecodar;
    RelativeLayout rellay1, rellay2;
    TextView TvVersion;
    ProgressDialog progreso;
    StringRequest stringRequest;
    /**
     * Installed versionName, which stays empty if the package lookup fails; it is both shown on
     * screen and sent to the version check.
     */
    String app_ver = "";
    /**
     * Holds a random UUID generated on each login attempt, not a hardware identifier; it is saved
     * to preferences only when login succeeds.
     */
    String imei="";
    String url="";
    /**
     * Base server address, without the login path or domain, which is saved as the url preference.
     */
    String url1="";
    String Dominio ="";


    static final Integer PHONESTATS = 0x1;
    private final String TAG = "LoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        try {
            app_ver = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }catch (PackageManager.NameNotFoundException e) {}

            rellay1 = findViewById(R.id.rellay1);
            rellay2 = findViewById(R.id.rellay2);
            txtusuario = findViewById(R.id.txt_usuario);
            txtpassword = findViewById(R.id.txt_password);
            txtdominio = findViewById(R.id.txt_dominio);
            TvVersion = findViewById(R.id.tv_version);
            TvVersion.setText("V "+app_ver);
            btnlogin = findViewById(R.id.btn_login);
            btnrecodar = findViewById(R.id.btn_recordar);

            // Looks for the preferences file that a successful login writes. While that file is
            // absent the fields are prefilled with demo credentials, which happens before the
            // first login or after app data is cleared.
            File directorio = new File(getApplicationContext().getApplicationInfo().dataDir + "/shared_prefs/credenciales.xml");
            if(!directorio.exists()) {
                txtusuario.setText("DEMO1");
                txtpassword.setText("demo1");
                txtdominio.setText("demo");
            }

            // Auto-login waits until the version check answers, so a user with a saved session
            // must still pass the update gate.
            ValidarVersion();

            btnlogin.setOnClickListener(this);

    }

    private void ValidarVersion() {

        // Posts the installed version to the server. A JSON reply with success true and an opc
        // value different from app_ver means an update is required.
        String urlversion = getResources().getString(R.string.hsp) + getResources().getString(R.string.validar_version);
        stringRequest = new StringRequest(Request.Method.POST, urlversion, response -> {
                try {
                    JSONObject json = new JSONObject(response);
                    boolean succes = json.getBoolean("success");
                    if(succes) {
                        String opc = json.getString("opc");
                        // This is an exact string comparison, so versionName 1.2 against opc 1.2.0
                        // still shows the dialog, and an empty app_ver fails against any non-empty
                        // opc.
                        if(!opc.equals(app_ver)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                            builder.setTitle("Importante");
                            builder.setMessage("Existe una nueva versión de la aplicación, se debe actualizar!");
                            // The dialog cannot be cancelled, so the back key cannot dismiss it,
                            // and both buttons finish the activity.
                            builder.setCancelable(false);
                            builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    final String appPackageName = getPackageName();
                                    try {
                                        // The market scheme opens the Play Store app; if no
                                        // activity can handle it, the web Play Store page opens
                                        // instead.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                }
                            });
                            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            builder.show();
                            // Returning here skips ValidarIngreso, so a stored session cannot
                            // bypass the required update.
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached when no update is needed, when success is false, or when the reply is
                // not valid JSON.
                ValidarIngreso();
        }, error -> {
                String mensaje = "";
                // NoConnectionError extends Volley's NetworkError, so it must be tested first or
                // it would be reported as a generic network error.
                if (error instanceof NoConnectionError)     mensaje = "No Tiene Conexion a Intenet o la Red Local"; else
                if (error instanceof ServerError)           mensaje = "No tiene Conexion con el Servidor"; else
                if (error instanceof AuthFailureError)      mensaje = "Fallo la autenticación en el servidor"; else
                if (error instanceof ParseError)            mensaje = "ParseError";  else
                if (error instanceof NetworkError)          mensaje = "Error de Red"; else
                if (error instanceof TimeoutError)          mensaje = "Tiempo de Proceso Excedido"; else mensaje = "Err: "+error.toString();
                Toast.makeText(getApplicationContext(), mensaje ,Toast.LENGTH_LONG).show();
                // A failed version check does not block the app; it still goes on to the
                // saved-session check.
                ValidarIngreso();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("version", "" + app_ver);
                return parametros;
            }
        };
        VolleySingleton.getIntanciaVolley(getApplicationContext()).addToRequestQueue(stringRequest);
    }




    private void ValidarIngreso() {

        // The NO default marks a missing key, and only the presence of idusuario decides whether a
        // session exists.
        SharedPreferences prefe = getSharedPreferences("credenciales", Context.MODE_PRIVATE);
        String idusuario = prefe.getString("idusuario", "NO");
        String usuario = prefe.getString("usuario", "NO");

        // isFinishing stops MainActivity from being launched when this activity is already
        // closing, for example when the response arrives after the user has left.
        if(!idusuario.equals("NO") && !isFinishing()) {
            Toast.makeText(getApplicationContext(), "Bienvenido "+usuario, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    public void onClick(View view) {
        // replace removes every space, not just leading and trailing ones, so " de mo " becomes
        // "demo".
        String xusuario = txtusuario.getText().toString().replace(" ", "");
        String xclave = txtpassword.getText().toString().replace(" ", "");
        Dominio = txtdominio.getText().toString().replace(" ", "");

        // The progress dialog is shown before validation, so each early return below must dismiss
        // it.
        progreso = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        progreso.setMessage("Verificando datos, por favor espere...");
        progreso.show();

        if(xusuario.equals("")) {
            progreso.dismiss();
            Toast.makeText(getApplicationContext(), "El USUARIO es Obligatorio.", Toast.LENGTH_SHORT).show();
            txtusuario.requestFocus();
            return;
        } else if(xclave.equals("")) {
            progreso.dismiss();
            Toast.makeText(getApplicationContext(), "La CONTRASEÑA es Obligatoria.", Toast.LENGTH_SHORT).show();
            txtpassword.requestFocus();
            return;
        } else if(Dominio.equals("")) {
            progreso.dismiss();
            Toast.makeText(getApplicationContext(), "El CÓDIGO es Obligatorio.", Toast.LENGTH_SHORT).show();
            txtdominio.requestFocus();
            return;
        }
        
        url = getResources().getString(R.string.hsp);
        url1 = url;
        // The domain code is appended as a path segment (base + login path + /demo), while url1
        // keeps the bare base address.
        url = url + getResources().getString(R.string.login)+"/"+Dominio;
        String cadena[];
        // A UUID has five hyphen-separated hex groups of 8, 4, 4, 4 and 12 characters. Joining the
        // first three gives the 16-character cadena, so 12345678-9abc-def0-... yields
        // 123456789abcdef0.
        imei = UUID.randomUUID().toString();
        cadena = imei.split("-");
        // The full UUID, not the shortened cadena, is placed on the system clipboard.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("",imei);
        clipboard.setPrimaryClip(clip);

        stringRequest = new StringRequest(Request.Method.POST, url, response -> {
                        try {

                            JSONObject json = new JSONObject(response);
                            boolean succes = json.getBoolean("success");

                            if (succes) {

                                // getString throws JSONException for any missing key, so if one
                                // field is absent nothing is stored and the catch block reports
                                // the error.
                                String xidusuario = json.getString("idusuario");
                                String xnombreusuario = json.getString("usuario");
                                String xperfil = json.getString("perfil");
                                String xperfil_nom = json.getString("perfil_nom");
                                String xidoficina = json.getString("idoficina");
                                String xtipo = json.getString("tipo");
                                String xparametro_1 = json.getString("parametro_1");
                                String xparametro_7 = json.getString("parametro_7");
                                String xparametro_8 = json.getString("parametro_8");
                                String xparametro_12 = json.getString("parametro_12");
                                String xparametro_17 = json.getString("parametro_17");
                                String xparametro_18 = json.getString("parametro_18");
                                String xparametro_20 = json.getString("parametro_20");
                                String xparametro_21 = json.getString("parametro_21");
                                String xparametro_31 = json.getString("parametro_31");

                                progreso.dismiss();
                                Toast.makeText(getApplicationContext(), "Bienvenido "+xnombreusuario, Toast.LENGTH_SHORT).show();

                                // Written to the same credenciales file that ValidarIngreso reads,
                                // so the next launch skips the login form.
                                SharedPreferences prefe = getSharedPreferences("credenciales", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefe.edit();
                                editor.putString("idusuario", xidusuario);
                                // Stores the password as typed, with spaces removed, alongside the
                                // session data.
                                editor.putString("clave", xclave);
                                editor.putString("usuario", xnombreusuario);
                                editor.putString("perfil", xperfil);
                                editor.putString("perfil_nom", xperfil_nom);
                                editor.putString("idoficina", xidoficina);
                                editor.putString("urldominio", Dominio);
                                editor.putString("imei", imei);
                                // The same 16-character value that getParams sends to the server.
                                editor.putString("cadena", cadena[0]+cadena[1]+cadena[2]);
                                editor.putString("url", url1);
                                editor.putString("modo", "ONLINE");
                                editor.putString("estado", "ACTIVO");
                                editor.putString("tipo", xtipo);
                                editor.putString("p1_minimoporcentaje", xparametro_1);
                                editor.putString("p7_verpapeleria", xparametro_7);
                                editor.putString("p8_porcentajepapeleria", xparametro_8);
                                editor.putString("p12_modificarpapeleria", xparametro_12);
                                editor.putString("p17_otrodescuento", xparametro_17);
                                editor.putString("p18_valordescuento", xparametro_18);
                                editor.putString("p20_modificarporcentajeventa", xparametro_20);
                                editor.putString("p21_actualizarcliente", xparametro_21);
                                editor.putString("p31_marcarclavo", xparametro_31);

                                // commit writes synchronously, so the preferences are saved before
                                // MainActivity starts and reads them.
                                editor.commit();
                                startActivity(new Intent(this, MainActivity.class));
                                finish();


                            } else {

                                // On rejection the server's opc text is shown, and all three
                                // fields, including the domain, are cleared.
                                String xopc = json.getString("opc");
                                progreso.dismiss();
                                Toast.makeText(getApplicationContext(), "Error: "+xopc, Toast.LENGTH_LONG).show();
                                txtusuario.setText(null);
                                txtpassword.setText(null);
                                txtdominio.setText(null);
                                txtusuario.requestFocus();
                            }

                        } catch (JSONException e) {
                            // Also reached when the reply is not JSON. The dialog is dismissed and
                            // the parser message shown, leaving the form as typed.
                            e.printStackTrace();
                            progreso.dismiss();
                            Toast.makeText(getApplicationContext(), "Error: "+e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }, error -> {
                        String mensaje = "";
                        // Uses the same order as the version check, testing NoConnectionError
                        // before its parent NetworkError.
                        if (error instanceof NoConnectionError)     mensaje = "No Tiene Conexion a Intenet o la Red Local"; else
                        if (error instanceof ServerError)           mensaje = "No tiene Conexion con el Servidor"; else
                        if (error instanceof AuthFailureError)      mensaje = "Fallo la autenticación en el servidor"; else
                        if (error instanceof ParseError)            mensaje = "ParseError";  else
                        if (error instanceof NetworkError)          mensaje = "Error de Red"; else
                        if (error instanceof TimeoutError)          mensaje = "Tiempo de Proceso Excedido"; else mensaje = "Err: "+imei;
                        Toast.makeText(getApplicationContext(), mensaje ,Toast.LENGTH_LONG).show();
                        // Network failures leave the form fields unchanged; only the progress
                        // dialog is closed.
                        progreso.dismiss();
            }){
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            // Only the user, the password and the 16-character cadena go in the
                            // POST body, since the domain travels in the URL path.
                            Map<String, String> parametros = new HashMap<String, String>();
                            parametros.put("usuario", "" + xusuario);
                            parametros.put("clave", "" + xclave);
                            parametros.put("cadena", cadena[0]+cadena[1]+cadena[2]);
                            return parametros;
                        }
                    };
                    VolleySingleton.getIntanciaVolley(getApplicationContext()).addToRequestQueue(stringRequest);
    }

}

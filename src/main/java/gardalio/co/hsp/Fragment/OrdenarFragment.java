/*
 * Shows the user's clients as a list fetched from a server, lets the user drag them into a new
 * order, and posts that order back. onCreateView reads stored credentials through LeerPreferences,
 * which in ONLINE mode also starts a device check (ValidaImei). It then calls cargarWebService,
 * whose GET reply is handled by onResponse: this fills listaClientes, sets the adapter and
 * attaches the drag helper. Each drag swaps entries in listaClientes, so the list's order at save
 * time is the order guardarOrden encodes when the floating button is pressed. guardarOrden reuses
 * the ProgressDialog that cargarWebService creates, so the load must have started first; both are
 * only wired in ONLINE mode.
 */
package gardalio.co.hsp.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import gardalio.co.hsp.R;
import gardalio.co.hsp.adapter.AdapterClientes;
import gardalio.co.hsp.entidades.RegistrosCl;
import gardalio.co.hsp.entidades.VolleySingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the success and error listener for the client-list GET, so onResponse and
 * onErrorResponse below handle only that request.
 */
public class OrdenarFragment extends Fragment implements Response.ErrorListener, Response.Listener<JSONObject>{
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    /**
     * Set from the "tipo" argument, or "P3" when the fragment has no arguments at all.
     */
    String TipoVista;

    // Variables para datos
    String modo;
    /**
     * Kept as a field because the anonymous getParams in guardarOrden reads it when Volley builds
     * the request body.
     */
    String sql="";
    String txtidusuario;
    String txtclave;
    String txtusuario;
    String txtperfil;
    String txtperfil_nom;
    String txtdominio;
    String txtidoficina;
    String imei;

    //Direccion URL
    String URL;
    /**
     * url is the base address from preferences; URL holds the full address of the last request
     * built and is overwritten by each request method.
     */
    String url;

    FloatingActionButton fab;

    //Progreso de carga de datos
    ProgressDialog dialog;

    // Clases
    ArrayList<RegistrosCl> listaClientes;
    /**
     * Shows listaClientes; its adapter is only set once a successful response arrives.
     */
    RecyclerView recyclerClientes;

    // Class Volley
    JsonObjectRequest jsonObjectRequest;
    StringRequest stringRequest;


    private OnFragmentInteractionListener mListener;

    public OrdenarFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OrdenarFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static OrdenarFragment newInstance(String param1, String param2) {
        // The arguments stored here are read back in onCreate; the "tipo" key read in onCreateView
        // is not among them.
        OrdenarFragment fragment = new OrdenarFragment();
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
        View vista =inflater.inflate(R.layout.fragment_ordenar, container, false);

        // getString returns null when "tipo" is missing from a non-null bundle, so TipoVista can
        // be null here.
        Bundle objetoVentas = getArguments();
        if(objetoVentas==null){
            TipoVista = "P3";
        } else {
            TipoVista = objetoVentas.getString("tipo");
        }

        //Inicializacion de Variables
        listaClientes = new ArrayList<>();
        fab = vista.findViewById(R.id.fab);

        recyclerClientes = vista.findViewById(R.id.idRecyclerClientes);
        // A span count of 1 makes the grid a single-column list.
        recyclerClientes.setLayoutManager(new GridLayoutManager(getContext(), 1));
        recyclerClientes.setHasFixedSize(true);

        // Must run before the mode check below, since it is what assigns modo.
        LeerPreferences();

        // In any other mode nothing is loaded and the button gets no click listener.
        if(modo.equals("ONLINE")){
            cargarWebService();
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    guardarOrden();
                }
            });
        }

        return vista;
    }

    private void LeerPreferences(){
        // The same "credenciales" file is wiped by CerrarFragment when the device is rejected.
        SharedPreferences prefe = getActivity().getSharedPreferences("credenciales", Context.MODE_PRIVATE);
        txtidusuario = prefe.getString("idusuario","NO");
        txtclave = prefe.getString("clave","0");
        txtusuario = prefe.getString("usuario","NO");
        txtperfil = prefe.getString("perfil","0");
        txtperfil_nom = prefe.getString("perfil_nom","NO");
        txtdominio = prefe.getString("urldominio","NO");
        txtidoficina = prefe.getString("idoficina","NO");
        imei = prefe.getString("imei","NO");
        url = prefe.getString("url","NO");
        // A missing entry counts as online, so a fresh install goes to the server.
        modo = prefe.getString("modo","ONLINE");

        if(modo.equals("ONLINE")) {
           // The check is asynchronous, so cargarWebService still starts at once; a rejection
           // arrives later and removes the fragment.
           ValidaImei();
        }
    }

    // Metodo que carga el listado de los clientes creados por el usuario
    private void cargarWebService() {
        dialog = new ProgressDialog(getContext());
        dialog.setMessage("Cargando Registros, por favor espere...!");
        dialog.show();
        // Built as base + list path + "/" + domain + "/" + user id; with domain "d1" and user "7"
        // the address ends in "/d1/7".
        URL=url+getString(R.string.listado_ordenar) + "/"+ txtdominio+"/"+txtidusuario;

        jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,URL,null,this,this);
        // 10-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Passing this as both listeners sends the reply to this fragment's onResponse or
        // onErrorResponse.
        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(jsonObjectRequest);

    }

    @Override
    public void  onErrorResponse(VolleyError error) {
        // NoConnectionError is a subclass of NetworkError in Volley, so it must be tested first or
        // it would show the generic network message.
        String detalleerror = "";
        // verificar de que tipo es el error
        if (error instanceof NoConnectionError) {
            detalleerror = "No Tiene Conexion a Intenet o la Red Local";
        } else if (error instanceof ServerError) {
            detalleerror = "No tiene Conexion con el Servidor";
        } else if (error instanceof AuthFailureError) {
            detalleerror = "Fallo la autenticación en el servidor";
        } else if (error instanceof ParseError) {
            detalleerror = "ParseError";
        } else if (error instanceof NetworkError) {
            detalleerror = "Error de Red";
        } else if (error instanceof TimeoutError) {
            detalleerror = "Tiempo de Proceso Excedido";
        } else {
            detalleerror = "Err: " + error.toString();
        }
        Toast.makeText(getContext(), detalleerror, Toast.LENGTH_LONG).show();
        // Closes the dialog opened in cargarWebService.
        dialog.dismiss();
    }

    @Override
    public void onResponse(JSONObject response) {
        // Expects a reply shaped like {"success":[{"success":true}],"ordenar":[...]}; if the first
        // element cannot be read, respuesta stays false.
        JSONArray jsonArray = response.optJSONArray("success");
        boolean respuesta=false;
        try {
            JSONObject jsonObject= jsonArray.getJSONObject(0);
            respuesta = jsonObject.optBoolean("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The save button is enabled only when the server reports success.
        if(respuesta) {
            fab.setEnabled(true);
            JSONArray json = response.optJSONArray("ordenar");
            try {
                // A missing key in any row throws and skips the adapter and drag setup; rows added
                // before that row stay in listaClientes.
                for (int i = 0; i < json.length(); i++) {
                    RegistrosCl registroscl = new RegistrosCl();
                    JSONObject jsonObject;
                    jsonObject = json.getJSONObject(i);
                    registroscl.setId(jsonObject.getString("id_cliente"));
                    registroscl.setNombre(jsonObject.getString("nombres"));
                    // The id number is shown with a prefix, e.g. "123" becomes "C.C. 123".
                    registroscl.setCedula("C.C. " + jsonObject.getString("cedula"));
                    registroscl.setVentas(jsonObject.getString("ventas"));
                    // The server's order value is stored for display, but guardarOrden sends list
                    // positions instead.
                    registroscl.setOrden(jsonObject.getString("orden"));
                    listaClientes.add(registroscl);
                }

                dialog.dismiss();
                AdapterClientes adapter = new AdapterClientes(listaClientes);
                recyclerClientes.setAdapter(adapter);
                // Draws a vertical divider line between rows.
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), LinearLayout.VERTICAL);
                recyclerClientes.addItemDecoration(dividerItemDecoration);

                // Dragging is only possible after data has loaded, since the helper is attached
                // here.
                ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
                itemTouchHelper.attachToRecyclerView(recyclerClientes);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "No se ha podido establecer conexión con el servidor " + response, Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        }else {
            fab.setEnabled(false);
            dialog.dismiss();
        }
    }

    /**
     * Drag is allowed in all four directions; swipe flags are 0, so swiping never triggers and
     * onSwiped stays empty.
     */
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.END | ItemTouchHelper.DOWN |
            ItemTouchHelper.START | ItemTouchHelper.UP,0) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // ItemTouchHelper calls this each time the dragged row crosses a neighbour, so a long
            // drag is a chain of swaps: moving A from 0 to 2 in [A,B,C] swaps 0↔1 then 1↔2, giving
            // [B,C,A].
            int posicionInicial = viewHolder.getAdapterPosition();
            int posicionFinal = target.getAdapterPosition();
            Collections.swap(listaClientes,posicionInicial,posicionFinal);
            // Tells the adapter about the swap so the rows on screen match listaClientes.
            recyclerClientes.getAdapter().notifyItemMoved(posicionInicial,posicionFinal);
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }
    };

    private void ValidaImei() {
        // Posts the stored device id and credentials to the domain's check address.
        URL=url+getResources().getString(R.string.imei)+"/"+txtdominio;
        StringRequest request= new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                boolean respuesta;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    respuesta = jsonObject.getBoolean("success");
                    // Only an explicit false rejects the device; a missing or non-boolean
                    // "success" throws, is caught, and leaves the fragment open.
                    if (respuesta==false){
                        Toast.makeText(getContext(),"Este Teléfono ha sido desactivado!",Toast.LENGTH_SHORT).show();
                        // Wipes every stored credential and removes this fragment.
                        CerrarFragment();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String detalleerror = "";
                // verificar de que tipo es el error
                if (error instanceof NoConnectionError) {
                    detalleerror = "No Tiene Conexion a Intenet o la Red Local";
                } else if (error instanceof ServerError) {
                    detalleerror = "No tiene Conexion con el Servidor";
                } else if (error instanceof AuthFailureError) {
                    detalleerror = "Fallo la autenticación en el servidor";
                } else if (error instanceof ParseError) {
                    detalleerror = "ParseError";
                } else if (error instanceof NetworkError) {
                    detalleerror = "Error de Red";
                } else if (error instanceof TimeoutError) {
                    detalleerror = "Tiempo de Proceso Excedido";
                } else {
                    detalleerror = "Err: " + error.toString();
                }
                Toast.makeText(getContext(), detalleerror, Toast.LENGTH_LONG).show();
            }
        }){
            // Sent as the form body of the POST; the device id is trimmed of surrounding
            // whitespace first.
            protected Map<String, String>getParams(){
                Map<String,String> parametros = new HashMap<String, String>();
                parametros.put("imei" , imei.trim());
                parametros.put("idusuario", txtidusuario);
                parametros.put("clave", txtclave);
                return parametros;
            }
        };
        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(request);
    }

    private void CerrarFragment(){
        SharedPreferences preferences = getActivity().getSharedPreferences("credenciales", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the credentials are gone before the fragment is
        // removed.
        preferences.edit().clear().commit();
        getFragmentManager().beginTransaction().remove(this).commit();

    }

    private void guardarOrden() {
        // Reset so a second save does not append to the string from the previous one.
        sql="";
        // Reuses the dialog created in cargarWebService.
        dialog.setMessage("Guardando Orden, por favor espere...");
        dialog.show();

        // Generamos la cadena sql para hacer la actualizacion de los registros
        for (int i=0; i < listaClientes.size(); i++){
            // Encodes each client's id with its 1-based position; ids 15, 8, 22 in on-screen order
            // give "15=1;8=2;22=3;".
            sql=sql+listaClientes.get(i).getId()+"="+(i+1)+";";
        }

        URL = url+getResources().getString(R.string.guardar_orden)+"/"+txtdominio;
        stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    boolean respuesta = jsonObject.getBoolean("success");
                    // getString throws when "opc" is absent, even on success, which sends control
                    // to the catch and its error toast.
                    String opc = jsonObject.getString("opc");

                    if(respuesta){
                        Toast.makeText(getContext(),"Orden Registrado correctamente...",Toast.LENGTH_LONG).show();
                        dialog.dismiss();

                    }else{
                        Toast.makeText(getContext(),"Se produjo el siguiente error: "+ opc,Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(),"Se produjo el siguiente error: "+ e.getMessage(),Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(),error.toString()+" Error Listener " + error,Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        })
        {

            // Volley calls this when it builds the body, after the loop above has filled sql.
            protected Map<String,String>getParams() throws AuthFailureError{

                Map<String,String> parametros = new HashMap<>();
                parametros.put("sql",sql);
                parametros.put("idusuario",txtidusuario);
                return parametros;
            }
        };

        // Same 10-second timeout and default retries as the list request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getIntanciaVolley(getContext()).addToRequestQueue(stringRequest);

    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        // Forwards to the host only while attached, since onDetach clears the listener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface; any other host makes attaching fail with
        // a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity it has left.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }
}

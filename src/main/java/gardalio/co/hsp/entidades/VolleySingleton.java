package gardalio.co.hsp.entidades;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley request queue of the app, built on the application context so that it outlives
 * the screens that queue requests on it.
 */
public class VolleySingleton {
    private static VolleySingleton intanciaVolley;
    private final RequestQueue request;

    private VolleySingleton(Context context) {
        request = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleySingleton getIntanciaVolley(Context context) {
        if (intanciaVolley == null) {
            intanciaVolley = new VolleySingleton(context);
        }
        return intanciaVolley;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        this.request.add(request);
    }
}

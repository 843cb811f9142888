package gardalio.co.hsp.Fragment;

import android.net.Uri;

import gardalio.co.hsp.R;

/**
 * A new sale of tipo CAPITAL: the cuota is the interest of one period, valor x porcentaje / 100,
 * and the total is the value lent. Everything else is VentasFragment's.
 */
public class VentasCFragment extends VentasFragment {

    public VentasCFragment() {
        // Required empty public constructor
    }

    @Override
    int layout() {
        return R.layout.fragment_ventas_c;
    }

    @Override
    int vistaCuota() {
        return R.id.txt_interes;
    }

    @Override
    double total(double valor, double porcentaje) {
        return valor;
    }

    @Override
    double cuota(double valor, double porcentaje, int cuotas) {
        return valor * porcentaje / 100;
    }

    @Override
    VentasFragment nuevo() {
        return new VentasCFragment();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

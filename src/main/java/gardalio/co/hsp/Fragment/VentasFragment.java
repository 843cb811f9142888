package gardalio.co.hsp.Fragment;

import android.net.Uri;

import androidx.fragment.app.Fragment;

public class VentasFragment extends Fragment {

    public VentasFragment() {
        // Required empty public constructor
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

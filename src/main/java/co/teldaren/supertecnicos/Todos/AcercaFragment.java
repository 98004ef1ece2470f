/*
 * Shows a fixed screen inflated from the fragment_acerca layout and keeps no state or logic of its
 * own.
 */
package co.teldaren.supertecnicos.Todos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.teldaren.supertecnicos.R;

public class AcercaFragment extends Fragment {

    public AcercaFragment() {
        // Required empty public constructor
    }

    /**
     * Passing false lets the fragment manager attach the view to container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_acerca, container, false);
    }

}

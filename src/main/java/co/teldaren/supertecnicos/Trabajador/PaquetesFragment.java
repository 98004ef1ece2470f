/*
 * Offers two payment buttons, each of which opens its own fixed payment address through an
 * ACTION_VIEW intent, so an installed app that handles web links opens it. The fragment does not
 * follow the payment or change credits itself.
 */
package co.teldaren.supertecnicos.Trabajador;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import co.teldaren.supertecnicos.R;

public class PaquetesFragment extends Fragment {
    //widget
    Button valor_55;
    Button valor_105;

    public PaquetesFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_paquetes, container, false);
        valor_55=(Button)view.findViewById(R.id.btn_valor_55_000_fragment_paquetes);
        valor_105=(Button)view.findViewById(R.id.btn_valor_105_000_fragment_paquetes);
        valor_55.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://biz.payulatam.com/PAYMENT_LINK_ID_55");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // If no installed app can handle the link, startActivity throws
                // ActivityNotFoundException.
                startActivity(intent);
            }
        });
        valor_105.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the first button, with a different fixed address.
                Uri uri = Uri.parse("https://biz.payulatam.com/PAYMENT_LINK_ID_105");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        return view;
    }

}

/*
 * Shows the signed-in user's profile by copying the static fields of Modelo_usuario into the text
 * views of the profile layout, once, when the view is created. Accounts whose tcuenta is "cliente"
 * get an emptied credits label and no credit count, and every other account also sees its credit
 * balance. Nothing refreshes these views later, so a change in Modelo_usuario appears only when
 * the view is created again.
 */
package co.teldaren.supertecnicos.Todos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.teldaren.supertecnicos.General.Modelo_usuario;
import co.teldaren.supertecnicos.R;

public class PerfilFragment extends Fragment{
    public TextView nombre;
    public TextView apellido;
    public TextView usuario;
    public TextView creditos;
    public TextView correo;
    public TextView telefono;
  public   TextView mcreditos;

    public PerfilFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_perfil, container, false);
        nombre=(TextView)view.findViewById(R.id.Nombre_fragment_perfil);
        apellido=(TextView)view.findViewById(R.id.Apellido_fragment_perfil);
        usuario=(TextView)view.findViewById(R.id.Usuario_fragment_perfil);
        correo=(TextView)view.findViewById(R.id.Correo_fragment_perfil);
        telefono=(TextView)view.findViewById(R.id.Telefono_fragment_perfil);
        // equals is called on Modelo_usuario.tcuenta, so that field must be set before this
        // fragment is shown.
        if(Modelo_usuario.tcuenta.equals("cliente")) {
            mcreditos=(TextView)view.findViewById(R.id.textView42);
            mcreditos.setText("");
                nombre.setText(Modelo_usuario.nombre);
                apellido.setText(Modelo_usuario.apellido);
                usuario.setText(Modelo_usuario.usuario);
                correo.setText(Modelo_usuario.correo);
                telefono.setText(Modelo_usuario.telefono);

        }
        else
        {
                nombre.setText(Modelo_usuario.nombre);
                apellido.setText(Modelo_usuario.apellido);
                usuario.setText(Modelo_usuario.usuario);
                correo.setText(Modelo_usuario.correo);
                telefono.setText(Modelo_usuario.telefono);
                creditos=(TextView)view.findViewById(R.id.Creditos_fragment_perfil);
                // String.valueOf is needed because setText with an int would be read as a string
                // resource id, not as the number itself.
                creditos.setText(String.valueOf(Modelo_usuario.creditos));
        }

        return view;
    }


}

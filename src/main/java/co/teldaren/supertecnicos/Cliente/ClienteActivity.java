/*
 * Hosts the client's main screen. It hands the stored user name and password to Url.credenciales,
 * shows InicialClienteFragment in the EscenariClien container, and fills the drawer list with five
 * menu labels. Tapping a label clears Modelo_usuario.id_usuario_seleccionado, swaps the matching
 * fragment into the same container and closes the drawer. Pressing back asks for confirmation and,
 * on CONTINUAR, ends the process with System.exit.
 */
package co.teldaren.supertecnicos.Cliente;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import co.teldaren.supertecnicos.General.Modelo_usuario;
import co.teldaren.supertecnicos.R;
import co.teldaren.supertecnicos.Todos.AcercaFragment;
import co.teldaren.supertecnicos.Todos.PerfilFragment;
import co.teldaren.supertecnicos.Todos.ReportarFragment;
import co.teldaren.supertecnicos.Url.Url;

import com.google.android.gms.common.api.GoogleApiClient;

public class ClienteActivity extends AppCompatActivity {
    /**
     * Shown only on first creation; menu taps always build fresh fragment instances instead of
     * reusing this one.
     */
    InicialClienteFragment inicial = new InicialClienteFragment();
    private static final String LOGTAG = "android-localizacion";

    private static final int PETICION_PERMISO_LOCALIZACION = 101;
    private GoogleApiClient apiClient;
    AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente);

        Url.credenciales(Modelo_usuario.usuario, Modelo_usuario.password);

        getSupportFragmentManager().beginTransaction().replace(R.id.EscenariClien,inicial).commit();

        final ListView listView = (ListView) findViewById(R.id.list_viewc);
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layoutc);
        // The order here fixes the drawer positions, and the click handler matches items against
        // these same literals, so renaming a label means changing both places.
        String[] opciones = new String[]{"Inicio","Perfil","Pedidos","Reportar Errores","Acerca De"};
        ArrayAdapter adapter =new ArrayAdapter(this,android.R.layout.simple_list_item_1,android.R.id.text1,opciones);
        listView.setAdapter(adapter);
        AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Cleared on every menu tap, so an InicialClienteFragment opened from the drawer
                // reads 0 and shows no selected technician.
                Modelo_usuario.id_usuario_seleccionado=0;
                if(listView.getItemAtPosition(position)=="Inicio")
                {

                    getSupportFragmentManager().beginTransaction().replace(R.id.EscenariClien,new InicialClienteFragment()).commit();

                }else if(listView.getItemAtPosition(position)=="Perfil"){

                    getSupportFragmentManager().beginTransaction().replace(R.id.EscenariClien,new PerfilFragment()).commit();

                }else if(listView.getItemAtPosition(position)=="Pedidos"){

                    getSupportFragmentManager().beginTransaction().replace(R.id.EscenariClien,new PedidosFragment()).commit();

                }else if(listView.getItemAtPosition(position)=="Reportar Errores"){

                    getSupportFragmentManager().beginTransaction().replace(R.id.EscenariClien,new ReportarFragment()).commit();

                }else{
                    // Any item not matched above, which in this list is only Acerca De, opens
                    // AcercaFragment.
                    getSupportFragmentManager().beginTransaction().replace(R.id.EscenariClien,new AcercaFragment()).commit();
                }
                drawerLayout.closeDrawers();
            }
        };
        listView.setOnItemClickListener(listener);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour entirely: back never pops a fragment or finishes the
        // activity directly, it only opens this dialog.
        builder=new AlertDialog.Builder(this);
        builder.setMessage("¿Seguro que quiere salir?")
                .setTitle("CERRAR APLICACION")
                .setCancelable(false)
                .setNegativeButton("CANCELAR",new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialogInterface,int i){dialogInterface.cancel();} })
                .setPositiveButton("CONTINUAR",new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialogInterface,int i){
                    // Terminates the whole process rather than just finishing the activity.
                    System.exit(0);}});
        AlertDialog dialog=builder.create();
        dialog.show();
    }







}

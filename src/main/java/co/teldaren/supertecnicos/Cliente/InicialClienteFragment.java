/*
 * Lets a client request a repair. On creation it loads appliance names from the server into a
 * spinner. The button checks the location providers, the selection, the address and note fields,
 * and the stored user and coordinates, then asks the client to accept the inspection fee.
 * Accepting sends a crear_pedido GET request carrying the user, appliance, encoded address and
 * note, phone, coordinates, selected technician and current date and time. Both requests share
 * this fragment as listener, so the flags arti and accion tell onResponse and onErrorResponse
 * which reply is being handled, and results appear through custom toast layouts.
 */
package co.teldaren.supertecnicos.Cliente;

import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import co.teldaren.supertecnicos.General.Modelo_mapa;
import co.teldaren.supertecnicos.General.Modelo_usuario;
import co.teldaren.supertecnicos.R;
import co.teldaren.supertecnicos.Url.Url;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InicialClienteFragment extends Fragment implements Response.Listener<JSONObject>, Response.ErrorListener {
    Button btnPedirServis;
    TextView direccio,nota;

    String id_usuario,telefono;
    AlertDialog.Builder builder;
    /**
     * Copied from Modelo_mapa in onCreateView; a value of 0 counts as no location and blocks the
     * order.
     */
    double latitud=0,longitud=0;
    Context context;

    TextView text_usuario_seleccionado,mensaje_toast;

    RequestQueue colaArticulos, colaPedido;

    JsonRequest requestPedido, requestArticulos;
    Datos_pedidos datos =new Datos_pedidos();

    String msg;



    View toast_fail;
    View toast_ok;

    /**
     * Technician id taken from Modelo_usuario when the view is built; 0 means none was chosen, and
     * the value is sent as id_usuario_receptor.
     */
    int usuario_seleccionado;

    /**
     * arti is 1 while the appliance list is awaited and becomes 0 after a successful reply; accion
     * is 1 from confirming the order until its reply is handled.
     */
    int arti,accion=0;
    /**
     * Bound to the looper of the thread that constructs the fragment; both toast helpers post
     * through it.
     */
    final Handler handler=new Handler();
    Spinner spinArti;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Each toast layout is inflated once and reused by every toast_ok or toast_fail call,
        // which only replaces its message text.
        toast_ok= getActivity().getLayoutInflater().inflate(R.layout.toast_ok,null);
        toast_fail= getActivity().getLayoutInflater().inflate(R.layout.toast_fail,null);
        // Inflate the layout for this fragment

        View v=inflater.inflate(R.layout.fragment_inicial_cliente, container, false);
        spinArti=(Spinner)v.findViewById(R.id.spinnerinicialcliente);
        direccio=(TextView)v.findViewById(R.id.txtDirecciClient);
        nota=(TextView)v.findViewById(R.id.txtNotasClien);
        btnPedirServis=(Button)v.findViewById(R.id.btnPedirServiClien);
        text_usuario_seleccionado=(TextView) v.findViewById(R.id.textView25);
        context=getContext();
        usuario_seleccionado= Modelo_usuario.id_usuario_seleccionado;
        // With a technician chosen the label just reads Seleccionado; otherwise tapping it opens
        // PedidosFragment so one can be picked.
        if(usuario_seleccionado!=0) {
            text_usuario_seleccionado.setText("Seleccionado");
            text_usuario_seleccionado.setTextColor(getResources().getColor(R.color.VVIVO));
        }else{
            text_usuario_seleccionado.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.EscenariClien, new PedidosFragment()).commit();
                }
            });

        }
        // Separate queues for the list load and the order; both are passed to Url.detener in
        // onDestroyView.
        colaArticulos = Volley.newRequestQueue(getContext());
        colaPedido = Volley.newRequestQueue(getContext());

        id_usuario=Modelo_usuario.id_usuario;
        telefono=Modelo_usuario.telefono;

        longitud= Modelo_mapa.longitud;
        latitud= Modelo_mapa.latitud;


        // Set before the request is queued so its reply is routed to the spinner-filling branch of
        // onResponse.
        arti=1;
        voidpedirarticulos();

        btnPedirServis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and the first failing one picks the message: location
                // providers, spinner selection, both text fields, then user id and coordinates.
                // The network and GPS providers must both be enabled.
                if(isNetworkProvider(getContext())&isGPSProvider(getContext())) {
                    // The first spinner entry is the placeholder articulos added in onResponse, so
                    // leaving it selected counts as no choice.
                    if(spinArti.getSelectedItem()!=null && !spinArti.getSelectedItem().toString().equals("articulos")){
                        if (!direccio.getText().toString().equals("") & !nota.getText().toString().equals("")){
                            if (!id_usuario.equals("")&latitud!=0&longitud!=0) {
                                    builder=new AlertDialog.Builder(getContext());
                                    builder.setMessage("Pidiendo este servicio aceptas el valor de la revision por: $20.000")
                                            .setTitle("PETICION DE SERVICIO")
                                            .setCancelable(false)
                                            .setNegativeButton("Cancelar",new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialogInterface,int i){dialogInterface.cancel();} })
                                            .setPositiveButton("Continuar",new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialogInterface,int i){

                                                // Set before sending so the reply is treated as the
                                                // order result.
                                                accion=1;
                                                voidpedirservicio();

                                            }});
                                    AlertDialog dialog=builder.create();
                                    dialog.show();
                            } else {
                                toast_fail("Requerimientos imnecesarios, inicio incorrecto",0);
                            }
                        }else {

                            toast_fail("Llena todos los campos",0);
                        }

                    }else {
                        toast_fail("Seleccione un articulo",0);
                    }

                } else {
                    toast_fail("Activa el Gps",0);
                }
            }
        });

        return v;
    }

    private void voidpedirarticulos(){
        String url =Url.url+"tconsulta=cargar_electrodomesticos";
        requestArticulos = new JsonObjectRequest(Request.Method.GET,url,null,this,this);

        colaArticulos.add(requestArticulos);
    }
    private void voidpedirservicio(){

        // Date and time parts are joined without zero padding; for example 9:05:07 becomes 9:5:7,
        // and the fifth day of the third month starts 5/3/.
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH empieza en 0
        String fecha=String.valueOf(c.get(Calendar.DATE))+"/"+String.valueOf(c.get(Calendar.MONTH)+1)+"/"+String.valueOf(c.get(Calendar.YEAR));

        String segundo=String.valueOf(c.get(Calendar.SECOND));
        String minuto=String.valueOf(c.get(Calendar.MINUTE));
        String horas=String.valueOf(c.get(Calendar.HOUR_OF_DAY))+":"+minuto+":"+segundo;

        // Only direccion and nota go through codificar; the appliance name and the other values
        // are inserted as they are.
        String url = Url.url + "id_usuario_pedido=" + id_usuario + "&electrodomestico=" + spinArti.getSelectedItem().toString()+"&direccion="+codificar(direccio.getText().toString())+"&nota="+codificar(nota.getText().toString())+"&telefono="+telefono+"&longitud="+longitud+"&latitud="+latitud+"&id_usuario_receptor="+usuario_seleccionado+"&fecha="+fecha+"&hora="+horas+"&tconsulta=crear_pedido";

        // Spaces and # left in the assembled URL, such as those in an appliance name, become %20
        // and %23 so they stay inside the query instead of breaking it or starting a fragment.
        for(int i=0;i<url.length();i++){
            url=url.replaceAll(" ","%20");
            url= url.replaceAll("#","%23");
        }
        requestPedido = new JsonObjectRequest(Request.Method.GET,url,null,this,this);

        colaPedido.add(requestPedido);
    }

    //codifica el texto escrito por el usuario para usarlo como parametro de la url
    private String codificar(String texto){
        // Uses form encoding, so a space becomes + and # becomes %23; UTF-8 is a charset every
        // Java platform must support, so the fallback is not expected to run.
        try {
            return URLEncoder.encode(texto, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return texto;
        }
    }

    /**
     * Reports whether the GPS provider is enabled in settings, not whether a position fix is
     * available.
     */
    public static boolean isGPSProvider(Context context){
        //GPS
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    /**
     * Same check for the network location provider.
     */
    public static boolean isNetworkProvider(Context context){
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // arti stays 1 until a list reply succeeds, so any error before then shows the connection
        // message.
        if (arti==1) {
            toast_fail("Conexion a internet inestable",0);
        }if (accion==1) {
            // The refusal message differs by whether a technician was chosen for this order.
            if(usuario_seleccionado!=0) {

                toast_fail("Ya realizaste un pedido o el tecnico no tiene creditos",0);
            }else {
                toast_fail("Ya realizaste un pedido",0);
                accion=0;
            }
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        if (arti==1) {
            // Rebuilds the spinner from the datos array with the placeholder articulos first, so
            // real appliances start at position 1.
            JSONArray json = response.optJSONArray("datos");
            ArrayList<String> listaArticulos = new ArrayList<String>();
            listaArticulos.add("articulos");
            JSONObject jsonObject = null;

            try {
                for (int i = 0; i < json.length(); i++) {
                    jsonObject = json.getJSONObject(i);
                    // datos only carries each name through its setter and getter; after the loop
                    // it holds just the last name.
                    datos.setNombre_electrodomestico(jsonObject.optString("nombre_electrodomestico"));
                    listaArticulos.add(datos.getNombre_electrodomestico());
                }
                ArrayAdapter arrayAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, listaArticulos);
                spinArti.setAdapter(arrayAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Cleared after the first list reply, so later replies skip this branch.
            arti=0;
        }if (accion==1) {
            toast_ok("Pedido Realizado",0);
            accion=0;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Url.detener(colaArticulos, colaPedido);
    }

    //se implementa el metodo que esta encargado de desactivar el teclado y mostrar el toast
    public void toast_fail(String Mensaje, final int time_toast){
        //desactiva el teclado
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(direccio.getWindowToken(), 0);
        //crea el toast
        mensaje_toast=(TextView)toast_fail.findViewById(R.id.Mensaje_toast_fail);
        mensaje_toast.setText(Mensaje);

        // A new Toast is made per call but shares the single inflated toast_fail view; time_toast
        // is the delay in milliseconds before showing, and every caller in this class passes 0.
        final Toast toast=new Toast(getContext());
        toast.setView(toast_fail);
        toast.setDuration(Toast.LENGTH_LONG);
        //muestra el toast
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        },time_toast);
    }
    //se implementa el metodo que esta encargado de desactivar el teclado y mostrar el toast
    public void toast_ok(String Mensaje, final int time_toast){
        //desactiva el teclado
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(direccio.getWindowToken(), 0);
        //crea el toast
        mensaje_toast=(TextView)toast_ok.findViewById(R.id.Mensaje_toast_ok);
        mensaje_toast.setText(Mensaje);

        // Same flow as toast_fail, using the toast_ok layout and its Mensaje_toast_ok field.
        final Toast toast=new Toast(getContext());
        toast.setView(toast_ok);
        toast.setDuration(Toast.LENGTH_LONG);
        //muestra el toast
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        },time_toast);
    }



}

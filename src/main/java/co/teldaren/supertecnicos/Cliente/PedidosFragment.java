/*
 * Shows the signed-in user's service orders as "Pedido n" rows and lets the user act on one
 * through dialogs, all through Volley GET requests whose query strings are appended to Url.url.
 * Each order's fields are kept in parallel lists indexed by row position. Tapping a row with an
 * assigned technician first fetches the technician's name, then opens a dialog chosen by the
 * order's state. Cancel, complete and warranty requests replace the fragment with a new instance
 * once the server answers. Every request uses this fragment as both listeners, and the shared
 * consulta tag tells the callbacks which reply they are handling.
 */
package co.teldaren.supertecnicos.Cliente;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PedidosFragment extends Fragment implements Response.Listener<JSONObject>,Response.ErrorListener{

    /**
     * Toasts are posted through this handler with a delay in milliseconds instead of being shown
     * at once.
     */
    final Handler handler = new Handler();

    /**
     * consulta is read when a reply arrives, not when the request was sent, so it must still hold
     * the tag of the request being answered; posi holds the row last tapped and is read by every
     * action method and the technician reply.
     */
    String   id_usuario, msg,  consulta;
    int posi;

    /**
     * Shown as "Aliado" in the dialogs; it is reset on each tap and replaced by the technician's
     * full name once the lookup answers.
     */
    String colaborador_default = "En espera";

    View toast_fail, toast_ok;
    TextView mensaje_toast;
    ListView listView;

    /**
     * articulos holds the row labels; the lists below are filled together, so index p in each of
     * them describes the order shown in row p.
     */
    ArrayList<String> articulos = new ArrayList<>();
    ArrayList<String> id_pedido = new ArrayList<>();
    ArrayList<String> nombre_electrodomestico = new ArrayList<>();
    ArrayList<String> direccion = new ArrayList<>();
    ArrayList<String> nota = new ArrayList<>();
    ArrayList<String> telefono = new ArrayList<>();
    /**
     * Receiver ids read with optInt, which gives 0 when the key is missing or not numeric; 0 is
     * taken to mean no technician is assigned.
     */
    ArrayList<Integer> colaborador = new ArrayList<>();
    /**
     * Only states 1 and 2 open a dialog; any other value makes a tap do nothing.
     */
    ArrayList<Integer> estado = new ArrayList<>();

    Context context;
    //Colas y peticiones volley

    RequestQueue rq, rq_cancelar, rq_realizado;
    /**
     * The list load uses rq; cancel and warranty use rq_cancelar; completion and technician lookup
     * use rq_realizado.
     */
    JsonRequest jrq, jrq_cancelar, jrq_realizado;


    public PedidosFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Both toast layouts are inflated once per view and reused by every toast shown
        // afterwards.
        toast_ok = getActivity().getLayoutInflater().inflate(R.layout.toast_ok, null);
        toast_fail = getActivity().getLayoutInflater().inflate(R.layout.toast_fail, null);
        // Inflate the layout for this fragment
        View vista =  inflater.inflate(R.layout.fragment_pedidos, container, false);
        //List view
        listView = (ListView) vista.findViewById(R.id.list_fragment_trabajos);

        // Kept for the adapter built later in onResponse.
        context = getContext();

        rq = Volley.newRequestQueue(getContext());
        rq_cancelar= Volley.newRequestQueue(getContext());
        rq_realizado= Volley.newRequestQueue(getContext());

        //consultar usuario
        id_usuario = Modelo_usuario.id_usuario;

        // The list only gets rows after this request answers, so until then there is nothing to
        // tap.
        Llenar_lista();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int p, long id) {
                posi = p;
                colaborador_default = "En espera";

                // With receiver id 7 the name is looked up and the dialog opens from onResponse;
                // with 0 the dialog opens here and only when the state is 1.
                if(colaborador.get(p) != 0){
                    Consultar_tecnico(posi);
                }else {
                    if (estado.get(posi) == 1) {

                        // Not cancelable, so only one of its buttons closes it; an unassigned
                        // order offers just going back or cancelling.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage("# pedido: " + id_pedido.get(p).toString() +
                                "\nElectrodomestico: " + nombre_electrodomestico.get(p).toString() +
                                "\nAliado: " + colaborador_default +
                                "\nDireccion: " + direccion.get(p).toString() +
                                "\nNota: " + nota.get(p).toString() +
                                "\nTelefono: " + telefono.get(p).toString()).
                                setTitle("Pedido " + (p + 1))
                                .setCancelable(false)
                                .setNeutralButton("Atras", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Works on posi, which was set when this row was tapped.
                                        CancelarPedido();
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
        });
        return vista;
    }

    private void CancelarPedido() {
        consulta = "cancelar";
        // With id_pedido "15" and id_usuario "3" the query appended to Url.url is
        // id_pedido=15&id_usuario=3&tconsulta=cancelar_pedido.
        String ip= Url.url + "id_pedido="+id_pedido.get(posi).toString()+"&id_usuario="+id_usuario+"&tconsulta=cancelar_pedido";
        jrq_cancelar = new JsonObjectRequest(Request.Method.GET, ip, null, this,this);
        rq_cancelar.add(jrq_cancelar);
        // When the server has applied the change, onResponse replaces the fragment by a new
        // instance, whose onCreateView reloads the list.
    }
    private void GarantiaPedido() {
        // Warranty requests go into the cancellation queue, with their own tag.
        consulta = "garantia";
        String ip= Url.url + "id_pedido="+id_pedido.get(posi).toString()+"&id_usuario="+id_usuario+"&tconsulta=crear_garantia";
        jrq_cancelar = new JsonObjectRequest(Request.Method.GET, ip, null, this,this);
        rq_cancelar.add(jrq_cancelar);

    }
    private void TrabajoRealizado() {
        consulta = "completar";
        // Same query shape as cancellation, with tconsulta=completar_pedido.
        String ip= Url.url + "id_pedido="+id_pedido.get(posi).toString()+"&id_usuario="+id_usuario+"&tconsulta=completar_pedido";
        jrq_realizado = new JsonObjectRequest(Request.Method.GET, ip, null, this,this);

        rq_realizado.add(jrq_realizado);
    }

    private void Consultar_tecnico(int p) {
        consulta = "consultar_tecnico";
        // Looks the technician up by the receiver id of row p; the user id is not sent.
        String ip= Url.url + "id_tecnico="+String.valueOf(colaborador.get(p))+"&tconsulta=cargar_tecnico";

        jrq_realizado = new JsonObjectRequest(Request.Method.GET, ip, null, this,this);
        rq_realizado.add(jrq_realizado);
    }


    private void Llenar_lista() {
        consulta = "cargar";
        // The reply carries the user's orders in a "datos" array, read by the cargar branch of
        // onResponse.
        String ip= Url.url +"id_usuario="+id_usuario+"&tconsulta=cargar_pedidos";
        jrq = new JsonObjectRequest(Request.Method.GET, ip, null, this,this);
        rq.add(jrq);
    }


    /**
     * A failed technician lookup asks to try again, as tapping an assigned order then opens nothing.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed load detaches any adapter, so the list shows no rows.
        if(consulta.equals("cargar")){
            listView.setAdapter(null);
            // A delay of 0 posts the toast to show on the handler's next turn.
            toast_fail("Sin servicios", 0);
        }else {
            if(consulta.equals("completar") ){
                toast_fail("No se completó el pedido", 0);
            }else if(consulta.equals("cancelar")){
                toast_fail("No se cancelo el pedido",0);
            }else if(consulta.equals("garantia")){
                toast_fail("No se pidio la garantia",0);
            }else if(consulta.equals("consultar_tecnico")){
                toast_fail("Intente nuevamente",0);
            }
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        //Llenar lista
        if(consulta.equals("cargar")) {
            // One holder is reused for every element; each value is read back right after being
            // set, before the next element overwrites it.
            Datos_pedidos mListItemData = new Datos_pedidos();

            JSONArray json = response.optJSONArray("datos");

            try {
                for (int i = 0; i < json.length(); i++) {
                    JSONObject jsonObject = json.getJSONObject(i);
                    //capturar datos
                    mListItemData.setId_pedido(jsonObject.optString("id_pedido"));
                    mListItemData.setNombre_electrodomestico(jsonObject.optString("nombre_electrodomestico"));
                    mListItemData.setDireccion(jsonObject.optString("direccion"));
                    mListItemData.setNota(jsonObject.optString("nota"));
                    mListItemData.setTelefono(jsonObject.optString("telefono"));
                    mListItemData.setId_usuario_receptor(jsonObject.optInt("id_usuario_receptor"));
                    mListItemData.setEstado(jsonObject.optInt("estado_pedido"));

                    //Agregar al arrayList
                    id_pedido.add(mListItemData.getId_pedido());
                    nombre_electrodomestico.add(mListItemData.getNombre_electrodomestico());
                    direccion.add(mListItemData.getDireccion());
                    nota.add(mListItemData.getNota());
                    telefono.add(mListItemData.getTelefono());
                    colaborador.add(mListItemData.getId_usuario_receptor());
                    estado.add(mListItemData.getEstado());

                    // Labels count from 1: element 0 becomes "Pedido 1", matching the dialog title
                    // built from p + 1.
                    articulos.add("Pedido " + (i + 1));
                }
                // The adapter is set only after the whole array is read, so a JSONException
                // mid-loop leaves no adapter attached.
                ArrayAdapter<String> adp = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, articulos);
                listView.setAdapter(adp);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(consulta.equals("consultar_tecnico")){
            Datos_pedidos mListItemData = new Datos_pedidos();
            JSONArray json = response.optJSONArray("datos");
            try {
               // Only the first element of the technician reply is read, for its nombre and
               // apellido.
               JSONObject jsonObject = json.getJSONObject(0);
                    //capturar datos
                    mListItemData.setNombre(jsonObject.optString("nombre"));
                    mListItemData.setApellido(jsonObject.optString("apellido"));

                    // The two names are joined by one space, and this text replaces "En espera"
                    // for the dialog below.
                    colaborador_default =mListItemData.getNombre()+" "+mListItemData.getApellido();

                    // posi still holds the tapped row because Consultar_tecnico received that same
                    // value.
                    int p = posi;

                    // State 1 with a technician adds Realizado next to Cancelar; state 2 offers
                    // choosing the same technician again or asking for a warranty instead.
                    if (estado.get(p) == 1) {

                        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage("# pedido: " + id_pedido.get(p).toString() +
                                "\nElectrodomestico: " + nombre_electrodomestico.get(p).toString() +
                                "\nAliado: " + colaborador_default +
                                "\nDireccion: " + direccion.get(p).toString() +
                                "\nNota: " + nota.get(p).toString() +
                                "\nTelefono: " + telefono.get(p).toString()).
                                setTitle("Pedido " + (p + 1))
                                .setCancelable(false)
                                .setNeutralButton("Atras", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .setPositiveButton("Realizado", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        TrabajoRealizado();
                                    }
                                })
                                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        CancelarPedido();
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }else if(estado.get(p)== 2){
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage("# pedido: " + id_pedido.get(p).toString() +
                                "\nElectrodomestico: " + nombre_electrodomestico.get(p).toString() +
                                "\nAliado: " + colaborador_default +
                                "\nDireccion: " + direccion.get(p).toString() +
                                "\nNota: " + nota.get(p).toString() +
                                "\nTelefono: " + telefono.get(p).toString() +
                                "\n¿Un nuevo pedido con este aliado?\nSeleccionalo" +
                                "\n¿Garantia?\nPidela")
                                .setTitle("Pedido " + (p + 1))
                                .setCancelable(false)
                                .setNeutralButton("Atras", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .setPositiveButton("Seleccionar aliado", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Stores the technician's id in the static user model
                                        // before swapping the container to the client start
                                        // fragment.
                                        Modelo_usuario.id_usuario_seleccionado = colaborador.get(posi);
                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.EscenariClien, new InicialClienteFragment()).commit();
                                    }
                                })
                                .setNegativeButton("Garantia", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        GarantiaPedido();
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else {
            // cancelar, garantia or completar: the server applied it, so the list is reloaded.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.EscenariClien, new PedidosFragment() ).commit();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All three queues created in onCreateView are passed on each time the view is torn down,
        // so a new view always starts with its own queues.
        Url.detener(rq, rq_cancelar, rq_realizado);
    }

    //Ventana de alerta al usuario toast
    public void toast_fail(String mensaje, int tiempo){
        // Reuses the toast_fail view inflated in onCreateView: its message text is set, then a
        // Toast with that custom view is shown after tiempo milliseconds, always for the long
        // duration.
        mensaje_toast = (TextView) toast_fail.findViewById(R.id.Mensaje_toast_fail);
        mensaje_toast.setText(mensaje);
        final Toast toast = new Toast(getContext());
        toast.setView(toast_fail);
        toast.setDuration(Toast.LENGTH_LONG);
        handler.postDelayed(new Runnable(){
            public void run(){
                toast.show();
            }
        }, tiempo );
    }
    public void toast_ok(String mensaje, int tiempo){
        // Same steps as toast_fail, using the toast_ok layout and its own message TextView.
        mensaje_toast = (TextView) toast_ok.findViewById(R.id.Mensaje_toast_ok);
        mensaje_toast.setText(mensaje);
        final Toast toast = new Toast(getContext());
        toast.setView(toast_ok);
        toast.setDuration(Toast.LENGTH_LONG);
        handler.postDelayed(new Runnable(){
            public void run(){
                toast.show();
            }
        }, tiempo );
    }
}

/*
 * Shows a worker a map centred on their stored position, draws open service requests as clickable
 * circles and accepted jobs as markers, and lets the worker claim an open request. Three GET
 * queries go through peticion into one shared onResponse, which branches on the consulta field.
 * Open requests fill the id_pedido, nombre, nombre_electrodomestico and nota lists, accepted jobs
 * fill the lists ending in t, and the click handlers turn a circle or marker id back into a list
 * position. A claim, whether it succeeds or fails, replaces this fragment with a fresh one that
 * reloads everything.
 */
package co.teldaren.supertecnicos.Trabajador;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InicialTrabajadorFragment extends Fragment implements
        OnMapReadyCallback,Response.Listener<JSONObject>,Response.ErrorListener,GoogleMap.OnMarkerClickListener,GoogleMap.OnCircleClickListener  {

    GoogleMap googleMap1;
    /**
     * Three separate queues are used: rq loads open requests, rq_aceptar sends the claim and
     * rq_aceptados loads accepted jobs, and onDestroyView hands all three to Url.detener.
     */
    RequestQueue rq;
    RequestQueue rq_aceptar;
    RequestQueue rq_aceptados;
    String id_usuario;
    double longitud;
    double latitud;
    JsonRequest jrq;
    JsonRequest jrq_aceptar;
    JsonRequest jrq_aceptados;
    /**
     * Names the query whose reply is being handled, and both response handlers branch on it, so
     * each caller must set it before building its request with peticion.
     */
    String consulta;
    Marker markerg;
    Circle circleg;
    /**
     * Parallel lists for open requests, one entry per circle in drawing order; onCircleClick
     * indexes them with the position it derives.
     */
    ArrayList<String> id_pedido = new ArrayList<String>();
    ArrayList<String> nombre = new ArrayList<String>();
    ArrayList<String> nombre_electrodomestico = new ArrayList<String>();
    ArrayList<String> nota = new ArrayList<String>();

    /**
     * Parallel lists for accepted jobs, one entry per job marker in adding order; onMarkerClick
     * indexes them.
     */
    ArrayList<String> id_pedidot = new ArrayList<String>();
    ArrayList<String> nombret = new ArrayList<String>();
    ArrayList<String> nombre_electrodomesticot = new ArrayList<String>();
    ArrayList<String> direcciont = new ArrayList<String>();
    ArrayList<String> notat = new ArrayList<String>();
    ArrayList<String> telefonot = new ArrayList<String>();

    /**
     * posi is the open-request index from the last circle click, later read by aceptarservicio;
     * posit is the accepted-job index from the last marker click.
     */
    int posi;
    int i=0;
    /**
     * Counts the circles drawn by this instance; it starts at zero in each new fragment, unlike
     * Staticas.veces.
     */
    int longi;
    int posit;
    /**
     * Credit balance copied from Modelo_usuario when the view is created; the Continuar button
     * checks this copy.
     */
    int creditos;

    AlertDialog.Builder builder;
    //toasts
    View toast_ok;
    View toast_fail;
    TextView mensaje_toast;
    final Handler handler=new Handler();
    String msg;


    public InicialTrabajadorFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //toast
        toast_ok = getActivity().getLayoutInflater().inflate(R.layout.toast_ok, null);
        //toast
        toast_fail = getActivity().getLayoutInflater().inflate(R.layout.toast_fail, null);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_inicial_trabajador, container, false);
        // Position, user id and credits are read from the static models once here, and the map and
        // the queries use these copies.
        id_usuario=Modelo_usuario.id_usuario;
        longitud=Modelo_mapa.longitud;
        latitud=Modelo_mapa.latitud;
        creditos=Modelo_usuario.creditos;
        rq= Volley.newRequestQueue(getContext());
        rq_aceptar=Volley.newRequestQueue(getContext());
        rq_aceptados=Volley.newRequestQueue(getContext());
        // The map is a child fragment of this layout, so it is found through the child fragment
        // manager, and onMapReady runs once it is ready.
        SupportMapFragment mapa=(SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapa.getMapAsync(InicialTrabajadorFragment.this);
        return view;
    }

    private void coordenadasbd() {
        consulta="coordenadasbd";
        String url = Url.url  + "id_usuario=" + id_usuario + "&tconsulta=cargar_trabajos";
        jrq = peticion(url);
        rq.add(jrq);
    }
    private void coordenadatrabajosbd() {
        consulta="coordenadatrabajosbd";
        String url = Url.url  + "id_usuario=" + id_usuario + "&tconsulta=cargar_trabajos_aceptados";
        jrq_aceptados = peticion(url);
        rq_aceptados.add(jrq_aceptados);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap1=googleMap;
        googleMap1.setOnCircleClickListener(this);
        googleMap1.setOnMarkerClickListener(this);
        LatLng miposicion=new LatLng(latitud,longitud);
        // The position marker is added before any job marker; onMarkerClick ignores the id m0 and
        // subtracts one from other marker ids to skip it.
        googleMap1.addMarker(new MarkerOptions().position(miposicion).title("Mi Posicion").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
        googleMap1.moveCamera(CameraUpdateFactory.newLatLngZoom(miposicion,16.1f));
        // los pedidos se cargan cuando el mapa ya puede mostrarlos
        coordenadasbd();
        // Accepted jobs are requested 2000 ms after the open requests, on their own queue.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                coordenadatrabajosbd();
            }
        },2000);
    }
    // cada petición lleva su propia consulta, para que una respuesta tardía no se lea como la de otra
    private JsonObjectRequest peticion(String url) {
        // For example, if aceptarservicio sets consulta while the delayed accepted-jobs reply is
        // still in flight, that reply still writes back coordenadatrabajosbd before onResponse
        // runs.
        final String propia = consulta;
        return new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                consulta = propia;
                InicialTrabajadorFragment.this.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                consulta = propia;
                InicialTrabajadorFragment.this.onErrorResponse(error);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Url.detener(rq, rq_aceptar, rq_aceptados);
    }

    //errores volley
    @Override
    public void onErrorResponse(VolleyError error) {
        // Only a failed claim gives feedback; errors from the two loading queries match no branch
        // and are dropped.
        if(consulta.equals("aceptarservicio"))
        {
            toast_fail("Pedido ya escogido o cancelado",0);
            // A new instance replaces this one in EscenaTraba and goes on the back stack, so the
            // map and both lists are rebuilt from fresh queries.
            Fragment fragment =new InicialTrabajadorFragment();
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.EscenaTraba,fragment).addToBackStack(null).commit();

        }
    }
    //respuestas de api rest
    @Override
    public void onResponse(JSONObject response) {
        if(consulta.equals("coordenadasbd")) {
            // One Datos_trabajos object is reused for every row; its strings are pushed into the
            // lists on each pass, so the lists keep each row's own values.
            Datos_trabajos trabajos= new Datos_trabajos();
            JSONArray json=response.optJSONArray("datos");
            try {
                for(i=0;i<json.length();i++)
                {
                    JSONObject jsonObject=json.getJSONObject(i);
                    trabajos.setId_pedido(jsonObject.optString("id_pedido"));
                    trabajos.setLatitud(jsonObject.optString("latitud"));
                    trabajos.setLongitud(jsonObject.optString("longitud"));
                    trabajos.setNombre(jsonObject.optString("nombre"));
                    trabajos.setApellido(jsonObject.optString("apellido"));
                    trabajos.setNombre_electrodomestico(jsonObject.optString("nombre_electrodomestico"));
                    trabajos.setDireccion(jsonObject.optString("direccion"));
                    trabajos.setNota(jsonObject.optString("nota"));
                    LatLng miposicion=new LatLng(Double.parseDouble(trabajos.getLatitud()),Double.parseDouble(trabajos.getLongitud()));
                    // Radius 66 is in metres, and the fill has alpha 32 out of 255, so the map
                    // shows through the circle.
                    CircleOptions circulotrabajo= new CircleOptions().center(miposicion).radius(66).strokeColor(Color.parseColor("#0D47A1")).strokeWidth(2).fillColor(Color.argb(32,33,150,243));
                    // Circles must be clickable, or onCircleClick never fires for them.
                    circulotrabajo.clickable(true);
                    String combin=trabajos.getNombre() + " " + trabajos.getApellido();
                    id_pedido.add(trabajos.getId_pedido());
                    nombre.add(combin);
                    nombre_electrodomestico.add(trabajos.getNombre_electrodomestico());
                    nota.add(trabajos.getNota());
                    //aumento las vezes hasta que se refresque el mapa y comienzo con los los marker
                    Staticas.veces++;
                    longi++;
                    googleMap1.addCircle(circulotrabajo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A successful claim is handled like a failed one: a toast, then a fresh fragment.
        if(consulta.equals("aceptarservicio"))
        {
            toast_ok("Servicio aceptado",0);
            Fragment fragment =new InicialTrabajadorFragment();
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.EscenaTraba,fragment).addToBackStack(null).commit();
        }
        if(consulta.equals("coordenadatrabajosbd")) {
            Datos_trabajos trabajos= new Datos_trabajos();
            JSONArray json=response.optJSONArray("datos");
            try {
                for(i=0;i<json.length();i++)
                {
                    JSONObject jsonObject=json.getJSONObject(i);
                    trabajos.setId_pedido(jsonObject.optString("id_pedido"));
                    trabajos.setLatitud(jsonObject.optString("latitud"));
                    trabajos.setLongitud(jsonObject.optString("longitud"));
                    trabajos.setNombre(jsonObject.optString("nombre"));
                    trabajos.setApellido(jsonObject.optString("apellido"));
                    trabajos.setNombre_electrodomestico(jsonObject.optString("nombre_electrodomestico"));
                    trabajos.setDireccion(jsonObject.optString("direccion"));
                    trabajos.setNota(jsonObject.optString("nota"));
                    // Of the two loading queries, only accepted jobs carry a phone number, which
                    // the marker dialog shows.
                    trabajos.setTelefono(jsonObject.optString("telefono"));
                    LatLng miposicion=new LatLng(Double.parseDouble(trabajos.getLatitud()),Double.parseDouble(trabajos.getLongitud()));
                    String combin=trabajos.getNombre() + " " + trabajos.getApellido();

                    id_pedidot.add(trabajos.getId_pedido());
                    nombret.add(combin);
                    nombre_electrodomesticot.add(trabajos.getNombre_electrodomestico());
                    direcciont.add(trabajos.getDireccion());
                    notat.add(trabajos.getNota());
                    telefonot.add(trabajos.getTelefono());
                    // Markers are titled with the appliance name and added in the same order as
                    // the t lists, so marker order matches list order.
                    googleMap1.addMarker(new MarkerOptions().position(miposicion).title(trabajos.getNombre_electrodomestico()));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    //mirar info de los marker
    @Override
    public boolean onMarkerClick(Marker marker) {
        // m0 gets no dialog; returning false lets the map run its default marker behaviour,
        // showing the Mi Posicion title.
        if(marker.getId().equals("m0"))
        {

        }
        else
        {
            markerg=marker;
            // Marker ids are taken to be m plus a number; removing m and subtracting one skips the
            // position marker, so m3 gives index 2, the third accepted job.
            String valor=marker.getId().replaceAll("m","");
            posit=Integer.parseInt(valor);
            posit--;
            builder=new AlertDialog.Builder(getContext());
            builder.setMessage("# pedido: " + id_pedidot.get(posit).toString() + "\n" +
                    "Nombre Completo: " + nombret.get(posit).toString() + "\n"+
                    "Electrodoméstico: " +nombre_electrodomesticot.get(posit).toString()+"\n"+
                    "Dirección: " + direcciont.get(posit).toString() + "\n"+
                    "Nota: " + notat.get(posit).toString() + "\n" +
                    "Teléfono: " + telefonot.get(posit).toString()
            ).setTitle("Servicio").setCancelable(false).setNeutralButton("Atrás", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog=builder.create();
            alertDialog.show();
            // Returning true consumes the click, so job markers get the dialog instead of the
            // default info window.
            return true;
        }
        return false;
    }

    /**
     * Reads posi from the last circle click, so it must run after onCircleClick; consulta is set
     * first so that peticion captures it.
     */
    private void aceptarservicio() {
        consulta="aceptarservicio";
        String url = Url.url + "id_pedido=" + id_pedido.get(posi).toString() + "&id_usuario=" + id_usuario + "&tconsulta=aceptar_trabajo";
        jrq_aceptar = peticion(url);
        rq_aceptar.add(jrq_aceptar);
    }
    //obtener los trabajos escogidos
    @Override
    public void onCircleClick(Circle circle) {
        circleg=circle;
        String valor=circle.getId().replaceAll("ci","");

        // los ids de los circulos se cuentan en todo el proceso: Staticas.veces cuenta todos los circulos puestos
        int valori=Integer.parseInt(valor);
        // Example: with 8 circles drawn in the process (veces = 8), 3 of them by this instance
        // (longi = 3), the id ci7 gives 7 + 3 - 8 = 2, the third open request, so ci5, ci6 and ci7
        // map to 0, 1 and 2.
        valori=valori+longi;
        valori=valori-Staticas.veces;
        posi=valori;
        builder=new AlertDialog.Builder(getContext());
        builder.setMessage("Nombre Completo: " + nombre.get(posi).toString() + "\n"+
                "Electrodoméstico: " +nombre_electrodomestico.get(posi).toString()+"\n"+
                "Nota: " + nota.get(posi).toString()
        ).setTitle("¿Obtener servicio?").setCancelable(false).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a zero balance blocks the claim, and the balance checked is the copy taken
                // when the view was created.
                if(creditos==0)
                {
                    Toast.makeText(getContext(),"No tienes créditos para aceptar el servicio",Toast.LENGTH_LONG).show();

                }
                else
                {
                    aceptarservicio();
                    // The global balance drops by one as soon as the claim is sent, before any
                    // reply, so a fragment created afterwards reads the lowered value.
                    Modelo_usuario.creditos=creditos-1;
                }
            }
        });
        AlertDialog alertDialog=builder.create();
        alertDialog.show();
    }
    //Los mensajes toast del programa
    //toast falso
    public void toast_fail(String mensaje,int tiempo)
    {
        // The inflated toast layout is reused and only its message text changes; tiempo is a delay
        // in milliseconds before the toast shows.
        mensaje_toast=(TextView)toast_fail.findViewById(R.id.Mensaje_toast_fail);
        mensaje_toast.setText(mensaje);
        final Toast toast=new Toast(getContext());
        toast.setView(toast_fail);
        toast.setDuration(Toast.LENGTH_LONG);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        },tiempo);
    }
    //toast true
    public void toast_ok(String mensaje,int tiempo)
    {
        // Same scheme as toast_fail, using the success layout and its own message view.
        mensaje_toast=(TextView)toast_ok.findViewById(R.id.Mensaje_toast_ok);
        mensaje_toast.setText(mensaje);
        final Toast toast=new Toast(getContext());
        toast.setView(toast_ok);
        toast.setDuration(Toast.LENGTH_LONG);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        },tiempo);
    }
}

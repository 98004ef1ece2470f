/*
 * Runs the login screen. When its view is created it snapshots the coordinates, clears
 * Staticas.activo, and wires the buttons: login sends the username and password as a Volley GET to
 * Url.url, register and recover each swap a fragment into ScreenInicial, and terms opens the
 * browser. The fragment is its own response and error listener. onResponse reads the first element
 * of "datos", copies fields into Modelo_usuario and routes by estado. Pending requests are handed
 * to Url.detener in onDestroyView.
 */
package co.teldaren.supertecnicos.General;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import co.teldaren.supertecnicos.Cliente.ClienteActivity;
import co.teldaren.supertecnicos.R;
import co.teldaren.supertecnicos.Trabajador.Staticas;
import co.teldaren.supertecnicos.Trabajador.TrabajadorActivity;
import co.teldaren.supertecnicos.Url.Url;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inicio_sesion_fragment extends Fragment implements Response.Listener<JSONObject>, Response.ErrorListener {

    Button btn_iniciar_sesion;
    Button btn_registrarse;
    Button recuperar_contraseña;
    RequestQueue requestQueue;
    JsonRequest jsonRequest;
    TextView usuario;
    TextView contraseña;
    String url;
    String urlf;
    TextView mensaje_toast;
    final Handler handler = new Handler();
    View toast_ok, toast_fail;
    String msg;
    double latitud;
    double longitud;
    TextView terminosycondiciones;
    public static String tcuenta;







    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        toast_ok = getActivity().getLayoutInflater().inflate(R.layout.toast_ok, null);
        toast_fail = getActivity().getLayoutInflater().inflate(R.layout.toast_fail, null);

        View view=inflater.inflate(R.layout.fragment_inicio_sesion, container, false);

        usuario=(TextView)view.findViewById(R.id.Txt_usuario_inicio_sesion);
        contraseña=(TextView) view.findViewById(R.id.Txt_contraseña_inicio_sesion);
        btn_iniciar_sesion=(Button)view.findViewById(R.id.Btn_iniciar_sesion_inicio_sesion);
        btn_registrarse=(Button) view.findViewById(R.id.Btn_registrarse_inicio_sesion);
        recuperar_contraseña=(Button)view.findViewById(R.id.btn_recuperar_inicio_sesion);

        terminosycondiciones=(TextView) view.findViewById(R.id.textView21);



        // Snapshot taken when the view is created; onResponse writes these values back to
        // Modelo_mapa before it starts the next activity.
        latitud=Modelo_mapa.latitud ;
        longitud=Modelo_mapa.longitud;
        // Stops Inicial_activity's listener from replacing this fragment on later fixes.
        Staticas.activo="no";

        // Each view gets its own queue, which is passed to Url.detener in onDestroyView.
        requestQueue= Volley.newRequestQueue(getContext());

        btn_iniciar_sesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The non-short-circuit | evaluates both checks; both providers must be enabled,
                // or only the fail toast is shown.
                if(!isNetworkProvider(getContext())|!isGPSProvider(getContext())){

                    toast_fail("Active el Gps o la precisión alta",0);

                }else {
                    // Only an exactly empty field is rejected; a field holding just spaces passes
                    // through to the request.
                    if (usuario.getText().toString().equals("") | contraseña.getText().toString().equals("")) {
                        toast_fail("Llenar todos los campos",0);

                    }


                    else {
                        voidiniciarsesion();
                    }

                }
                }
        });
        btn_registrarse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                voidregistrarse();


            }
        });
        recuperar_contraseña.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recuperar_contraseña();
            }
        });
        terminosycondiciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url="https://app-host.example/?vista=tyc";
                Intent i=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);

            }
        });

        return view;
    }

    /**
     * Replaces the login screen with the recovery screen and adds a back stack entry, so Back
     * returns here.
     */
    private void recuperar_contraseña() {
        Fragment Recuperacion= new Recuperacion();


        FragmentManager fm =getActivity().getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.ScreenInicial, Recuperacion);

        ft.addToBackStack(null);
        ft.commit();
    }


    /**
     * Reports whether the GPS provider is switched on in settings; this says nothing about
     * permission or whether a fix exists.
     */
    public static boolean isGPSProvider(Context context) {
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    public static boolean isNetworkProvider(Context context) {
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Replaces the login screen with Registro_fragment and adds a back stack entry, so Back
     * returns to login.
     */
    private void voidregistrarse() {

            Fragment Registro_fragment= new Registro_fragment();
            FragmentManager fm =getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.ScreenInicial, Registro_fragment);
            ft.addToBackStack(null);
            ft.commit();


    }


    private void voidiniciarsesion() {

        // Each value is passed through Uri.encode. The first pass of the loop below turns any
        // remaining space into %20, and later passes find none.
        url =Url.url+"usuario="+Uri.encode(usuario.getText().toString())+"&password="+Uri.encode(contraseña.getText().toString())+"&tconsulta=iniciar_sesion"; {

            for(int i=0;i<url .length();i++) {
                url=url.replaceAll(" ", "%20");

            }

            // The fragment is both the success and the error listener of this request.
            jsonRequest= new JsonObjectRequest(Request.Method.GET, url, null,this, this);

            requestQueue.add(jsonRequest);
        }



    }
    @Override
    public void onErrorResponse(VolleyError error) {
        // Any Volley failure, a network error included, shows the wrong-credentials message.
        toast_fail("Usuario o contraseña incorrectos",0);


    }

    @Override
    public void onResponse(JSONObject response) {
        // An empty "datos" array makes getJSONObject(0) throw JSONException, which the catch
        // reports as wrong credentials.
        JSONArray json = response.optJSONArray("datos");
        JSONObject jsonObject=null;
        try {
            jsonObject=json.getJSONObject(0);
            // optString returns "" for a missing key, so a missing estado matches neither "0" nor
            // "1" and falls through to the certificado branch.
            Modelo_usuario.estado=jsonObject.optString("estado");
            Modelo_usuario.certificado=jsonObject.optString("certificado");


            // estado "0" shows the account is disabled. "1" stores the profile and opens the
            // matching activity. Any other value goes to Verificacion when certificado is
            // "certificado", or else shows the pending-validation message.
            if(Modelo_usuario.estado.equals("0")){
                toast_fail("Cuenta Inhabilitada",0);
            }else {

                if (Modelo_usuario.estado.equals("1")){
                    // Queued 2000 ms ahead; the new activity starts and this one finishes before
                    // the toast appears.
                    toast_ok("Bienvenido " + usuario.getText().toString(), 2000);


                    Modelo_usuario.id_usuario=jsonObject.optString("id_usuario");
                    Modelo_usuario.nombre=jsonObject.optString("nombre");
                    Modelo_usuario.apellido=jsonObject.optString("apellido");
                    Modelo_usuario.usuario=jsonObject.optString("usuario");
                    Modelo_usuario.password=jsonObject.optString("password");

                    Modelo_usuario.correo=jsonObject.optString("correo");
                    Modelo_usuario.telefono=jsonObject.optString("telefono_u");
                    Modelo_usuario.tcuenta=jsonObject.optString("tcuenta");
                    // optInt returns 0 when "creditos" is missing or not numeric.
                    Modelo_usuario.creditos=jsonObject.optInt("creditos");

                    // Any tcuenta other than exactly "cliente", including "", opens
                    // TrabajadorActivity.
                    if(Modelo_usuario.tcuenta.equals("cliente")){
                        Intent cliente= new Intent(getContext(), ClienteActivity.class);
                        Modelo_mapa.latitud=latitud;
                        Modelo_mapa.longitud=longitud;
                        // The host is captured before startActivity; finishing it takes the login
                        // screen off the stack, so Back from the next activity does not return
                        // here.
                        Activity activity = getActivity();
                        startActivity(cliente);
                        activity.finish();

                    }else {

                        Intent cliente= new Intent(getContext(), TrabajadorActivity.class);
                        Modelo_mapa.latitud=latitud;
                        Modelo_mapa.longitud=longitud;
                        Activity activity = getActivity();
                        startActivity(cliente);
                        activity.finish();
                    }


                }else {

                    // Only the id, username and password are stored before Verificacion replaces
                    // this screen with a back stack entry.
                    if (Modelo_usuario.certificado.equals("certificado")) {
                        Modelo_usuario.id_usuario=jsonObject.optString("id_usuario");
                        Modelo_usuario.usuario=jsonObject.optString("usuario");
                        Modelo_usuario.password=jsonObject.optString("password");
                        Fragment Verificacion = new Verificacion();

                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.ScreenInicial, Verificacion);
                        ft.addToBackStack(null);
                        ft.commit();
                    }else {
                        toast_fail("Ya has enviado el certificado, espera validación.",0);
                    }
                }
            }
        } catch (JSONException e) {
            toast_fail("Usuario o contraseña incorrectos",0);

        }



    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hands over the queue created in onCreateView once the view is torn down.
        Url.detener(requestQueue);
    }

    /**
     * Hides the soft keyboard through the password field's window token, then shows the fail
     * layout the same way as the activity's helper: the text is set, a long Toast is built, and it
     * is posted after delay ms.
     */
    public void  toast_fail(String toast, int delay) {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contraseña.getWindowToken(), 0);

        mensaje_toast = (TextView)toast_fail.findViewById(R.id.Mensaje_toast_fail);
        mensaje_toast.setText(toast);

        final Toast toast2 = new Toast(getContext());
        toast2.setView(toast_fail);
        toast2.setDuration(Toast.LENGTH_LONG);
        handler.postDelayed(new Runnable()  {
            public void run()  {
                toast2.show();
            }
        }, delay);

    }
    /**
     * Works the same as toast_fail, but with the shared OK layout.
     */
    public void toast_ok(String toast,int delay){
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contraseña.getWindowToken(), 0);

        mensaje_toast =(TextView)toast_ok.findViewById(R.id.Mensaje_toast_ok);
        mensaje_toast.setText(toast);

        final Toast toast2 = new Toast(getContext());
        toast2.setView(toast_ok);
        toast2.setDuration(Toast.LENGTH_LONG);
        handler.postDelayed(new Runnable()  {
            public void run()  {
                toast2.show();
            }
        }, delay);

    }
}

/*
 * Runs the password-recovery screen with two Volley GET calls to Url.url: one sends an email
 * address, the other sends a code with a new password. The consulta field records which request
 * was sent last, so the shared onResponse and onErrorResponse pick the matching message; neither
 * reads the response body. A third button opens a new login fragment. The queue goes to
 * Url.detener when the view is destroyed.
 */
package co.teldaren.supertecnicos.General;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import co.teldaren.supertecnicos.R;
import co.teldaren.supertecnicos.Url.Url;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class Recuperacion extends Fragment implements Response.Listener<JSONObject>, Response.ErrorListener {

    TextView mensaje_toast;
    View toast_ok, toast_fail;
    RequestQueue requestQueue;
    JsonRequest jsonRequest;
    final Handler handler = new Handler();
    String msg;
    /**
     * Set just before each request and read by both callbacks. If both requests are pending, the
     * first one's callback reports under the second one's label.
     */
    String consulta;

    TextView correo;
    TextView codigo;
    TextView contraseña;
    Button enviar_correo;
    Button cambiar_contraseña;
    Button iniciar_sesion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        toast_ok = getActivity().getLayoutInflater().inflate(R.layout.toast_ok, null);
        toast_fail = getActivity().getLayoutInflater().inflate(R.layout.toast_fail, null);


        View view=inflater.inflate(R.layout.fragment_recuperacion, container, false);
        correo=(TextView)view.findViewById(R.id.txt_correo_recuperacion);
        codigo=(TextView)view.findViewById(R.id.txt_codigo_recuperacion);
        contraseña=(TextView)view.findViewById(R.id.txt_contraseña_recuperacion);
        enviar_correo=(Button)view.findViewById(R.id.btn_enviar_correo_recuperacion);
        cambiar_contraseña=(Button)view.findViewById(R.id.btn_cambiar_contraseña_recuperacion);
        iniciar_sesion=(Button)view.findViewById(R.id.btn_iniciar_sesion_recuperacion);
        enviar_correo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviar_correo();
            }
        });
        cambiar_contraseña.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cambiar_contraseña();
            }
        });
        iniciar_sesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciar_sesion();
            }
        });

        // Created after the listeners are wired, but before any click can happen, so the click
        // handlers always find it.
        requestQueue=Volley.newRequestQueue(getContext());
        return view;
    }

    /**
     * Pushes a new login fragment instead of popping the stack, so each trip adds another back
     * stack entry.
     */
    public void iniciar_sesion() {
        Fragment Inicio_sesion_fragment = new Inicio_sesion_fragment();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.ScreenInicial, Inicio_sesion_fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void cambiar_contraseña() {
        String url;
        // The label only has to match the callback checks; it is separate from the tconsulta
        // parameter sent to the server.
        consulta="cambiar_contraseña";
        // No empty check is made, so blank fields are sent as empty parameters.
        url=Url.url+"codigo="+Uri.encode(codigo.getText().toString())+"&password="+Uri.encode(contraseña.getText().toString())+"&tconsulta=cambiar_contraseña";{

        for(int i=0;i<url .length();i++) {
            url=url.replaceAll(" ", "%20");

        }

        jsonRequest= new JsonObjectRequest(Request.Method.GET, url, null,this, this);
        requestQueue.add(jsonRequest);
        }
    }
    public void enviar_correo() {
        String url;
        // The label "enviar_email" differs from the "enviar_correo" sent as tconsulta; only the
        // label is compared in the callbacks.
        consulta="enviar_email";
        url=Url.url+"correo="+Uri.encode(correo.getText().toString())+"&tconsulta=enviar_correo";{

        for(int i=0;i<url .length();i++) {
            url=url.replaceAll(" ", "%20");

        }

        jsonRequest= new JsonObjectRequest(Request.Method.GET, url, null,this, this);
        requestQueue.add(jsonRequest);

        }
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        // Only the two known labels produce a message; any other value shows nothing.
        if (consulta.equals("cambiar_contraseña")) {
            toast_fail("Codigo incorrecto",0);
        }
        if (consulta.equals("enviar_email")) {
            toast_fail("Email ya enviado o no existe el correo",0);
        }
    }


    @Override
    public void onResponse(JSONObject response) {
        // Success here means only that the HTTP call succeeded and the body parsed as JSON; its
        // contents are not inspected.
        if (consulta.equals("cambiar_contraseña")) {
            toast_ok("Contraseña cambiada",0);
        }
        if (consulta.equals("enviar_email")) {
            toast_ok("Email enviado",0);
        }
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Url.detener(requestQueue);
    }

    /**
     * Unlike the login fragment's helpers, this one leaves the keyboard open; it sets the text on
     * the shared view and posts a new Toast after delay ms.
     */
    public void  toast_fail(String toast, int delay) {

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
     * Works the same as toast_fail, but with the shared OK layout and its text view.
     */
    public void toast_ok(String toast,int delay){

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

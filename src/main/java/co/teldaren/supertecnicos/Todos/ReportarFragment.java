/*
 * Lets the user type an error report and send it to the server as a GET query through Volley, then
 * shows a custom toast saying whether the request succeeded. The fragment is both the success and
 * the error listener, so each reply just picks one of two fixed messages. Both toast layouts are
 * inflated once when the view is created and are reused by every later toast. The request queue is
 * handed to Url.detener when the view is destroyed.
 */
package co.teldaren.supertecnicos.Todos;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import org.json.JSONObject;

public class ReportarFragment extends Fragment implements Response.Listener<JSONObject>, Response.ErrorListener {
    String id_usuario;
    public TextView reporte;
    String errorfinal;
    RequestQueue rq;
    JsonRequest jrq;
    Button button;
    View toast_ok;
    View toast_fail;
    TextView mensaje_toast;
    final Handler handler=new Handler();
    String msg;

    public ReportarFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //toast
        toast_ok = getActivity().getLayoutInflater().inflate(R.layout.toast_ok, null);
        //toast
        toast_fail = getActivity().getLayoutInflater().inflate(R.layout.toast_fail, null);
        View view = inflater.inflate(R.layout.fragment_reportar, container, false);
        reporte=(TextView) view.findViewById(R.id.txt_reporte_fragment_reportar);
        button=(Button)view.findViewById(R.id.btn_enviar_reporte_fragment_reportar);
        // The user id is read once here, so a later change in Modelo_usuario does not reach
        // reports sent from this view.
        id_usuario=Modelo_usuario.id_usuario;
        rq= Volley.newRequestQueue(getContext());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Enviar_Reporte();
            }
        });
        return view;
    }

    private void Enviar_Reporte() {

        // Encoding keeps spaces, ampersands and other reserved characters in the report from
        // breaking the query string, so a text such as a&b arrives as one error value.
        errorfinal = Uri.encode(reporte.getText().toString());
        String url = Url.url + "id_usuario=" + id_usuario + "&error=" + errorfinal + "&tconsulta=reportar_error";
        jrq = new JsonObjectRequest(Request.Method.GET, url, null, this, this);
        rq.add(jrq);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        toast_fail("Reporte de error no enviado, intente mas tarde",0);
    }

    @Override
    public void onResponse(JSONObject response) {
        toast_ok("Reporte de error enviado",0);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Url.detener(rq);
    }
    //Los mensajes toast del programa
    //toast falso
    public void toast_fail(String mensaje,int tiempo)
    {
        // The message view is looked up inside the reused toast layout on each call, so the newest
        // text replaces the previous one.
        mensaje_toast=(TextView)toast_fail.findViewById(R.id.Mensaje_toast_fail);
        mensaje_toast.setText(mensaje);
        final Toast toast=new Toast(getContext());
        toast.setView(toast_fail);
        toast.setDuration(Toast.LENGTH_LONG);
        // The delay is in milliseconds; callers pass 0, which still posts the show to the
        // handler's thread for its next loop turn.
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

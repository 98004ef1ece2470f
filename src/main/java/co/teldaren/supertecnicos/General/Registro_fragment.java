/*
 * Runs the sign-up screen: the email is checked against a pattern, then the server is asked
 * whether the email and user name are free. Each field turns light blue or red, and the register
 * button stays disabled until both checks pass and the two password fields match. Every text
 * change on the email or user field fires a GET through voidvalidar. Replies reach this fragment's
 * onResponse or onErrorResponse, which read the shared consulta field to learn which check
 * answered. Registering needs the user to accept a terms dialog, then sends all fields in one GET
 * and on success swaps to the login fragment.
 */
package co.teldaren.supertecnicos.General;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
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

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Serves directly as the Volley listener for registration; validation requests wrap these same
 * callbacks so they can set consulta first.
 */
public class Registro_fragment extends Fragment implements  Response.Listener<JSONObject>,Response.ErrorListener {
    TextView nombre, apellido, usuario, contraseña, validar_contraseña, correo, telefono;
    Button btn_registrarse,btn_iniciar_sesion;
    /**
     * The two validity flags hold the strings "true" or "false" and are compared with equals; they
     * start as "false", so the button stays off until each server check succeeds.
     */
    String url, valido_correo = "false", valido_usuario = "false";
    JsonRequest jsonRequest_registrar,jsonRequest_validar;
    /**
     * Separate queues serve registration and the live checks; both are passed to Url.detener when
     * the view is destroyed.
     */
    RequestQueue requestQueue_registrar, requestQueue_validar;
    Spinner spin;
    String msg;

    View toast_ok, toast_fail;
    TextView mensaje_toast;
    /**
     * A Handler built with no looper argument binds to the looper of the thread that creates the
     * fragment, and the toasts are posted through it.
     */
    final Handler handler = new Handler();
    /**
     * Names what the next reply answers: "registro", "validar correo" or "validar usuario". Any
     * other value makes both callbacks do nothing.
     */
    String consulta;
    AlertDialog.Builder builder;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Both toast layouts are inflated once and reused by every toast_ok and toast_fail call,
        // which only swap their text.
        toast_ok = getActivity().getLayoutInflater().inflate(R.layout.toast_ok, null);
        toast_fail = getActivity().getLayoutInflater().inflate(R.layout.toast_fail, null);

        View vista = inflater.inflate(R.layout.fragment_registro, container, false);
        nombre = (TextView) vista.findViewById(R.id.Txt_nombre_registro);
        apellido = (TextView) vista.findViewById(R.id.Txt_apellido_registro);
        usuario = (TextView) vista.findViewById(R.id.Txt_usuario_registro);
        contraseña = (TextView) vista.findViewById(R.id.Txt_contraseña_registro);
        validar_contraseña = (TextView) vista.findViewById(R.id.Txt_contraseña_confirmar_registro);
        correo = (TextView) vista.findViewById(R.id.Txt_correo_registro);
        telefono = (TextView) vista.findViewById(R.id.Txt_telefono_registro);
        spin = (Spinner) vista.findViewById(R.id.Spin_opciones_registro);

        // Account types come from the datos array; the chosen item is sent as tcuenta when
        // registering.
        ArrayAdapter<CharSequence> adaptador = ArrayAdapter.createFromResource(getContext(), R.array.datos, R.layout.support_simple_spinner_dropdown_item);
        spin.setAdapter(adaptador);

        btn_registrarse = (Button) vista.findViewById(R.id.Btn_registrarse_registro);
        // Starts disabled; only the watchers and server callbacks below can turn it on.
        btn_registrarse.setEnabled(false);
        btn_iniciar_sesion = (Button) vista.findViewById(R.id.Btn_iniciar_sesion_registro);

        requestQueue_registrar = Volley.newRequestQueue(getContext());
        requestQueue_validar = Volley.newRequestQueue(getContext());
/*------------------------------------------- VALIDAR PATRON CORREO ------------------------------------------------*/
        correo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Pattern patron_correo=Pattern.compile("^[a-z0-9]+([a-z0-9][._-]*)*[@]+[a-z0-9]+[.]+[a-z]{2,}$", Pattern.CASE_INSENSITIVE);
                if (patron_correo.matcher(correo.getText().toString()).matches()){
                    if (correo.length()>0) {
                        // A well-formed address is not yet valid: the flag keeps its value until
                        // the server reply arrives in onResponse or onErrorResponse.
                        voidvalidar("usuarios", "correo", correo.getText().toString());
                    }else
                        {
                        correo.setBackgroundColor(correo.getContext().getResources().getColor(R.color.ROJO));
                        valido_correo = "false";
                        btn_registrarse.setEnabled(false);
                    }
                }else if (correo.length()<1) {
                    correo.setBackgroundColor(correo.getContext().getResources().getColor(R.color.ROJO));
                    valido_correo = "false";
                    btn_registrarse.setEnabled(false);
                }else {
                    // Malformed text marks the field red and clears the flag at once, without
                    // sending any request.
                    correo.setBackgroundColor(correo.getContext().getResources().getColor(R.color.ROJO));
                    valido_correo = "false";
                    btn_registrarse.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

/*------------------------------------------- VALIDAR USUARIO ------------------------------------------------*/
        usuario.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every non-empty change asks the server; no format rule applies to the user name.
                if (usuario.length()>0) {
                    voidvalidar("usuarios", "usuario", usuario.getText().toString());
                } else if (usuario.length()<1){
                    usuario.setBackgroundColor(usuario.getContext().getResources().getColor(R.color.ROJO));
                    valido_usuario = "false";
                    btn_registrarse.setEnabled(false);
                }else {
                    usuario.setBackgroundColor(usuario.getContext().getResources().getColor(R.color.ROJO));
                    valido_usuario = "false";
                    btn_registrarse.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

/*------------------------------------------- VALIDAR CONTRASEÑA Y HABILITAR BOTON ------------------------------------------------*/

        contraseña.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Retyping the main password compares it with the confirmation only once the
                // confirmation has text; while the confirmation is empty, the button is just
                // turned off and its colour is left alone.
                if (validar_contraseña.length()>0) {

                    // Painted red first, then repainted light blue below when the two fields
                    // match.
                    validar_contraseña.setBackgroundColor(correo.getContext().getResources().getColor(R.color.ROJO));
                    // Enabling needs all three conditions: both server flags "true" and equal
                    // passwords. With both flags true, "abc" against "abc" enables the button.
                    // With a flag still "false", the field turns blue but the button keeps its
                    // current state.
                    if (valido_correo.equals("true") && valido_usuario.equals("true") && validar_contraseña.getText().toString().equals(contraseña.getText().toString())) {
                        validar_contraseña.setBackgroundColor(correo.getContext().getResources().getColor(R.color.CELESTE));
                        btn_registrarse.setEnabled(true);
                    } else if(validar_contraseña.getText().toString().equals(contraseña.getText().toString())) {
                        validar_contraseña.setBackgroundColor(correo.getContext().getResources().getColor(R.color.CELESTE));
                    }else {
                        validar_contraseña.setBackgroundColor(usuario.getContext().getResources().getColor(R.color.ROJO));
                        btn_registrarse.setEnabled(false);
                    }
                }else {
                    btn_registrarse.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
/*------------------------------------------- VALIDAR CONTRASEÑA Y HABILITAR BOTON ------------------------------------------------*/

        validar_contraseña.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the password watcher from the confirmation side, except that an empty
                // confirmation is also painted red.
                if (validar_contraseña.length()>0) {

                    validar_contraseña.setBackgroundColor(correo.getContext().getResources().getColor(R.color.ROJO));
                    if (valido_correo.equals("true") && valido_usuario.equals("true") && validar_contraseña.getText().toString().equals(contraseña.getText().toString())) {
                        validar_contraseña.setBackgroundColor(correo.getContext().getResources().getColor(R.color.CELESTE));
                        btn_registrarse.setEnabled(true);
                    } else if(validar_contraseña.getText().toString().equals(contraseña.getText().toString())) {
                        validar_contraseña.setBackgroundColor(correo.getContext().getResources().getColor(R.color.CELESTE));
                    }else {
                        validar_contraseña.setBackgroundColor(usuario.getContext().getResources().getColor(R.color.ROJO));
                        btn_registrarse.setEnabled(false);
                    }
                }else {
                        validar_contraseña.setBackgroundColor(usuario.getContext().getResources().getColor(R.color.ROJO));
                        btn_registrarse.setEnabled(false);
                    }
                }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        btn_registrarse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single | evaluates every field's text and gives the same result as || here;
                // any empty field stops registration with a toast.
                if (nombre.getText().toString().equals("")|apellido.getText().toString().equals("")|usuario.getText().toString().equals("")|contraseña.getText().toString().equals("")|correo.getText().toString().equals("")|telefono.getText().toString().equals("")){
                    toast_fail("Llena todos los campos",0);
                }else {
                    // Registration only proceeds from the dialog's Si button. No cancels the
                    // dialog, Ver opens the terms page through ACTION_VIEW, and
                    // setCancelable(false) keeps Back from dismissing it.
                    builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(Html.fromHtml("<p>Presiona SI solo si aceptas las politicas de privacidad y los términos y condiciones de uso, de lo contrario presiona No.</p>" +
                            "<a href='https://portal.example/?vista=tyc'>TÉRMINOS Y CONDICIONES DE USO</a><br>" +
                            "<a href='https://portal.example/?vista=tyc'>POLÍTICAS DE PRIVACIDAD</a>"))
                            .setTitle("REGISTRO")
                            .setCancelable(false)
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                            .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    voidregistrarse();
                                }
                            })
                            .setNeutralButton("Ver", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Uri uri = Uri.parse("https://portal.example/?vista=tycs");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    // The message view is looked up after show(); LinkMovementMethod makes the
                    // HTML links inside it respond to taps.
                    TextView tx1 = (TextView) alert.findViewById(android.R.id.message);
                    tx1.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        });

        btn_iniciar_sesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voidiniciarsesion();
            }
        });
        return vista;
    }
    /**
     * Replaces the ScreenInicial container with a new login fragment and adds the change to the
     * back stack, so Back returns to this form.
     */
    private void voidiniciarsesion() {
        Inicio_sesion_fragment iniciar=new Inicio_sesion_fragment();
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.ScreenInicial,iniciar).addToBackStack(null).commit();
    }

    /**
     * Builds a comprobar GET for one column and value. The reply counts as free or taken only by
     * whether Volley calls onResponse or onErrorResponse; the body is never read.
     */
    private void voidvalidar(String tabla,String columna,String dato) {
        consulta = "validar "+columna;
        // Table, column and value each go through Uri.encode, so an @ or a space in the typed data
        // is escaped inside the query.
        url= Url.url+"tabla="+Uri.encode(tabla)+"&columna="+Uri.encode(columna)+"&dato="+Uri.encode(dato)+"&tconsulta=comprobar";
        for (int i=0;i<url.length();i++){
            url=url.replaceAll(" ","%20");
        }
        // cada validación lleva su propia consulta, para que la respuesta del correo no se tome por la del usuario
        final String propia = consulta;
        // The captured label is restored before delegating because an email check and a user check
        // can overlap. Without it, a later voidvalidar call would overwrite consulta, and an
        // earlier reply would be applied to the wrong field.
        jsonRequest_validar = new JsonObjectRequest(Request.Method.GET,url,null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                consulta = propia;
                Registro_fragment.this.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                consulta = propia;
                Registro_fragment.this.onErrorResponse(error);
            }
        });
        requestQueue_validar.add(jsonRequest_validar);
    }
    /**
     * Sends every form field plus the spinner choice in one GET and routes the reply straight to
     * this fragment's callbacks, with consulta set to "registro".
     */
    private void voidregistrarse() {
        consulta="registro";
        url= Url.url+"nombre="+Uri.encode(nombre.getText().toString())+"&apellido="+Uri.encode(apellido.getText().toString())+"&usuario="+Uri.encode(usuario.getText().toString())+"&password="+Uri.encode(contraseña.getText().toString())+"&correo="+Uri.encode(correo.getText().toString())+"&telefono="+Uri.encode(telefono.getText().toString())+"&tcuenta="+Uri.encode(spin.getSelectedItem().toString())+"&tconsulta=registrar";
        for (int i=0;i<url.length();i++){
            url=url.replaceAll(" ","%20");
        }
        jsonRequest_registrar = new JsonObjectRequest(Request.Method.GET, url, null,this, this);
        requestQueue_registrar.add(jsonRequest_registrar);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // A registration failure only shows a toast; the form keeps its contents for another try.
        if (consulta.equals("registro")) {
            toast_fail("Error en el registro, intente de nuevo", 0);

        } else if (consulta.equals("validar correo")) {
            correo.setBackgroundColor(correo.getContext().getResources().getColor(R.color.ROJO));
            valido_correo = "false";
            // The flag was just set to "false", so this test always disables the button.
            if (valido_correo.equals("true") && valido_usuario.equals("true")){
                btn_registrarse.setEnabled(true);
            }else {
                btn_registrarse.setEnabled(false);
            }
        } else if (consulta.equals("validar usuario")) {
            usuario.setBackgroundColor(usuario.getContext().getResources().getColor(R.color.ROJO));
            valido_usuario = "false";
            if (valido_correo.equals("true") && valido_usuario.equals("true")){
                btn_registrarse.setEnabled(true);
            }else {
                btn_registrarse.setEnabled(false);
            }
        }
    }

    @Override
    public void onResponse(JSONObject response) {

        // Any successful registration reply, whatever its body, greets the user by the entered
        // name and swaps to the login fragment.
        if (consulta.equals("registro")) {
            toast_ok("Bienvenido " + nombre.getText().toString() + " a Supertecnicos", 0);
            Inicio_sesion_fragment iniciar=new Inicio_sesion_fragment();
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.ScreenInicial,iniciar).addToBackStack(null).commit();

        } else if (consulta.equals("validar correo")) {
            correo.setBackgroundColor(correo.getContext().getResources().getColor(R.color.CELESTE));
            valido_correo = "true";
            // With the email accepted, the button turns on only if the user check also passed and
            // the passwords match; a user check that is still pending or failed keeps it off.
            if (valido_correo.equals("true") && valido_usuario.equals("true") && validar_contraseña.getText().toString().equals(contraseña.getText().toString())){
                btn_registrarse.setEnabled(true);
            }else {
                btn_registrarse.setEnabled(false);
            }
        } else if (consulta.equals("validar usuario")) {
            usuario.setBackgroundColor(usuario.getContext().getResources().getColor(R.color.CELESTE));
            valido_usuario = "true";
            if (valido_correo.equals("true") && valido_usuario.equals("true") && validar_contraseña.getText().toString().equals(contraseña.getText().toString())){
                btn_registrarse.setEnabled(true);
            }else {
                btn_registrarse.setEnabled(false);
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both request queues are handed to Url.detener as the view is torn down.
        Url.detener(requestQueue_registrar, requestQueue_validar);
    }

    /**
     * Hides the keyboard using the password field's window token, writes msg into the shared fail
     * layout and shows a long toast after demora milliseconds. Callers here pass 0, so the toast
     * is shown on the handler's next pass.
     */
    public void toast_fail(String msg, int demora) {
        InputMethodManager cerrar_teclado = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        cerrar_teclado.hideSoftInputFromWindow(contraseña.getWindowToken(), 0);

        mensaje_toast = (TextView) toast_fail.findViewById(R.id.Mensaje_toast_fail);
        mensaje_toast.setText(msg);
        final Toast toast = new Toast(getContext());
        toast.setView(toast_fail);
        toast.setDuration(Toast.LENGTH_LONG);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        }, demora);
    }

    /**
     * Same steps as toast_fail, but with the success layout and its message view.
     */
    public void toast_ok(String msg, int demora) {
        InputMethodManager cerrar_teclado = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        cerrar_teclado.hideSoftInputFromWindow(contraseña.getWindowToken(), 0);

        mensaje_toast = (TextView) toast_ok.findViewById(R.id.Mensaje_toast_ok);
        mensaje_toast.setText(msg);
        final Toast toast = new Toast(getContext());
        toast.setView(toast_ok);
        toast.setDuration(Toast.LENGTH_LONG);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        }, demora);
    }
}

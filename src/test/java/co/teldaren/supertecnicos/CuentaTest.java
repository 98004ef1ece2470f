/*
 * Exercises the account screens of Inicial_activity: start-up and location permission, GPS checks,
 * login by account type and state, registration with per-field server checks, password recovery
 * and the worker's certificate upload. Tests drive widgets through helpers inherited from
 * Dispositivo and the three at the bottom, then inspect toasts, dialogs, started intents and
 * servidor's records. Several tests hold servidor's monitor while recreating the activity through
 * inicio, so a pending reply comes after the rotation and the new instance must still work.
 * Galeria supplies the gallery image that the upload reads.
 */
package co.teldaren.supertecnicos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import co.teldaren.supertecnicos.Cliente.ClienteActivity;
import co.teldaren.supertecnicos.General.Inicial_activity;
import co.teldaren.supertecnicos.General.Inicio_sesion_fragment;
import co.teldaren.supertecnicos.General.Recuperacion;
import co.teldaren.supertecnicos.General.Registro_fragment;
import co.teldaren.supertecnicos.General.Verificacion;
import co.teldaren.supertecnicos.Trabajador.TrabajadorActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import servidor.Acciones;

public class CuentaTest extends Dispositivo {

    @Test
    public void arrancaYMuestraElInicioDeSesion() {
        Inicial_activity inicial = arrancar();
        assertTrue(pantalla(inicial) instanceof Inicio_sesion_fragment);
        // With location permission granted, imageView8 stays invisible; the next test shows it
        // becoming visible without permission.
        assertEquals(View.INVISIBLE, inicial.findViewById(R.id.imageView8).getVisibility());
        assertTrue(inicial.findViewById(R.id.Btn_iniciar_sesion_inicio_sesion).isShown());

        inicial.onBackPressed();
        assertEquals("¿Seguro que quiere salir?", mensaje(dialogo()));
    }

    @Test
    public void pideLaUbicacionSiNoTienePermiso() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<Inicial_activity> controlador = Robolectric.buildActivity(Inicial_activity.class).setup();
        Inicial_activity inicial = controlador.get();
        assertEquals(View.VISIBLE, inicial.findViewById(R.id.imageView8).getVisibility());
        ShadowActivity.PermissionsRequest pedido = shadowOf(inicial).getLastRequestedPermission();
        // Only fine location is requested, even though both location permissions were denied.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, pedido.requestedPermissions);

        // a request cut short, or denied for good, is not asked again and again
        inicial.onRequestPermissionsResult(1000, new String[0], new int[0]);
        // The call above, with empty arrays, stands for an interrupted request, and this one is a
        // plain denial.
        inicial.onRequestPermissionsResult(1000, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // assertSame proves that neither result started a fresh permission request.
        assertSame(pedido, shadowOf(inicial).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        inicial.onRequestPermissionsResult(1000, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting and reporting success must register at least one location listener.
        assertTrue(shadowOf(ubicacion()).getLocationUpdateListeners().size() > 0);

        // once the activity is gone, the location updates stop
        controlador.pause().stop().destroy();
        // The full pause, stop and destroy sequence must unregister every listener.
        assertTrue(shadowOf(ubicacion()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void sinGpsPideActivarlo() {
        Inicial_activity inicial = arrancar();
        shadowOf(ubicacion()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Turning GPS off while the screen is up must raise this toast without any user action.
        toast("Active el Gps o la precisión alta");

        // the login screen checks it again before it asks the server
        escribir(inicial, R.id.Txt_usuario_inicio_sesion, "tecnico");
        escribir(inicial, R.id.Txt_contraseña_inicio_sesion, "tecnico123");
        tocar(inicial, R.id.Btn_iniciar_sesion_inicio_sesion);
        toast("Active el Gps o la precisión alta");
        // The activity must keep running, since the login was refused.
        assertFalse(inicial.isFinishing());
    }

    @Test
    public void iniciaSesionSegunLaCuenta() {
        // The technician account tecnico/tecnico123, user 0 in servidor, opens the worker
        // activity, and a client with estado "1" opens the client one.
        assertTrue(entrar("tecnico", "tecnico123") instanceof TrabajadorActivity);
        servidor.nuevo("Ana", "Gómez", "ana", "clave1", "ana@correo.co", "3100000000", "cliente").estado = "1";
        assertTrue(entrar("ana", "clave1") instanceof ClienteActivity);

        Inicial_activity inicial = arrancar();
        // textView21 must fire an ACTION_VIEW intent carrying the terms address.
        tocar(inicial, R.id.textView21);
        Intent terminos = shadowOf(inicial).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terminos.getAction());
        assertEquals("https://app-host.example/?vista=tyc", terminos.getDataString());
    }

    @Test
    public void inicioDeSesionRechazado() {
        Inicial_activity inicial = arrancar();
        // Four refusals follow, each with its own toast: an empty form, a wrong password, a
        // disabled account with estado "0", and a worker with estado "2" whose certificado is
        // "enviado".
        tocar(inicial, R.id.Btn_iniciar_sesion_inicio_sesion);
        toast("Llenar todos los campos");

        intentar(inicial, "tecnico", "otra");
        toast("Usuario o contraseña incorrectos");

        servidor.nuevo("Eva", "Ruiz", "eva", "clave2", "eva@correo.co", "3100000001", "cliente").estado = "0";
        intentar(inicial, "eva", "clave2");
        toast("Cuenta Inhabilitada");

        Acciones.Usuario pendiente = servidor.nuevo("Luis", "Mora", "luis", "clave3", "luis@correo.co", "3100000002", "trabajador");
        pendiente.estado = "2";
        pendiente.certificado = "enviado";
        intentar(inicial, "luis", "clave3");
        toast("Ya has enviado el certificado, espera validación.");
        // None of these attempts may start another activity.
        assertNull(shadowOf(inicial).getNextStartedActivity());
    }

    @Test
    public void registraYLuegoIniciaSesion() {
        Inicial_activity inicial = registro();
        llenarRegistro(inicial, "maria@correo.co", "maria", "secreta", "secreta");
        ((Spinner) inicial.findViewById(R.id.Spin_opciones_registro)).setSelection(0);
        // Position 0 of the account-type spinner, chosen just above, must be the client type, as
        // the stored tcuenta confirms below.
        assertTrue(inicial.findViewById(R.id.Btn_registrarse_registro).isEnabled());

        tocar(inicial, R.id.Btn_registrarse_registro);
        pulsar(AlertDialog.BUTTON_POSITIVE);
        toast("Bienvenido María a Supertecnicos");
        // After the welcome, the screen returns to login, and the new account is the second user
        // in servidor, after the technician.
        esperar(() -> pantalla(inicial) instanceof Inicio_sesion_fragment);
        assertEquals("cliente", servidor.usuarios.get(1).tcuenta);

        intentar(inicial, "maria", "secreta");
        esperar(inicial::isFinishing);
        // Waits for the login reply through isFinishing, then checks which activity was started.
        assertEquals(ClienteActivity.class.getName(), shadowOf(inicial).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registroHabilitaElBotonSoloSiTodoEsValido() {
        Inicial_activity inicial = registro();
        View boton = inicial.findViewById(R.id.Btn_registrarse_registro);

        // Each fill breaks one rule in turn: a malformed e-mail, an e-mail already used by the
        // technician, a taken user name, and mismatched passwords. The button must stay disabled
        // each time.
        llenarRegistro(inicial, "no-es-correo", "pedro", "uno", "uno");
        assertFalse(boton.isEnabled());
        llenarRegistro(inicial, "tecnico@supertecnicos.co", "pedro", "uno", "uno");
        assertFalse(boton.isEnabled());
        llenarRegistro(inicial, "pedro@correo.co", "tecnico", "uno", "uno");
        assertFalse(boton.isEnabled());
        llenarRegistro(inicial, "pedro@correo.co", "pedro", "uno", "dos");
        assertFalse(boton.isEnabled());
        // A fresh user name is still not enough while the passwords differ.
        validar(inicial, R.id.Txt_usuario_registro, "pedro2");
        assertFalse(boton.isEnabled());
        // Mixed case and a longer domain suffix are accepted, as the CELESTE background set by the
        // check shows.
        validar(inicial, R.id.Txt_correo_registro, "Pedro.Gomez@Correo.online");
        assertEquals(inicial.getResources().getColor(R.color.CELESTE), ((ColorDrawable) inicial.findViewById(R.id.Txt_correo_registro).getBackground()).getColor());
        llenarRegistro(inicial, "pedro@correo.co", "pedro", "uno", "uno");
        assertTrue(boton.isEnabled());

        // Even with the button enabled, an empty phone is caught on the tap itself.
        escribir(inicial, R.id.Txt_telefono_registro, "");
        tocar(inicial, R.id.Btn_registrarse_registro);
        toast("Llena todos los campos");

        escribir(inicial, R.id.Txt_telefono_registro, "3200000000");
        tocar(inicial, R.id.Btn_registrarse_registro);
        // The confirmation dialog's neutral button opens the terms instead of registering, so
        // servidor still has only its one user.
        pulsar(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("https://portal.example/?vista=tycs", shadowOf(inicial).getNextStartedActivity().getDataString());
        assertEquals(1, servidor.usuarios.size());
    }

    @Test
    public void registroConRespuestasQueTardan() {
        Inicial_activity inicial = registro();
        View boton = inicial.findViewById(R.id.Btn_registrarse_registro);
        // the server answers the e-mail and the user name only after both were typed: each reply marks its own field
        escribir(inicial, R.id.Txt_nombre_registro, "Pedro");
        escribir(inicial, R.id.Txt_apellido_registro, "Gil");
        escribir(inicial, R.id.Txt_telefono_registro, "3200000000");
        escribir(inicial, R.id.Txt_contraseña_registro, "uno");
        escribir(inicial, R.id.Txt_contraseña_confirmar_registro, "uno");
        // Both replies are delayed until the block ends, so the button can only become enabled if
        // neither reply is applied to the other field.
        synchronized (servidor) {
            escribir(inicial, R.id.Txt_correo_registro, "pedro@correo.co");
            escribir(inicial, R.id.Txt_usuario_registro, "pedro");
        }
        esperar(boton::isEnabled);

        // the screen is made anew, as on turning the phone, before the registration is answered
        tocar(inicial, R.id.Btn_registrarse_registro);
        synchronized (servidor) {
            pulsar(AlertDialog.BUTTON_POSITIVE);
            // Confirming sends the registration; the activity is recreated before servidor can
            // answer, and inicio.get then returns the new instance.
            inicio.recreate();
        }
        Inicial_activity nueva = inicio.get();
        tocar(nueva, R.id.Btn_iniciar_sesion_registro);
        // Logging in as pedro from the new instance proves that the registration completed despite
        // the recreation.
        intentar(nueva, "pedro", "uno");
        esperar(nueva::isFinishing);
    }

    @Test
    public void recuperaLaContrasenaConElCodigo() {
        Inicial_activity inicial = arrancar();
        tocar(inicial, R.id.btn_recuperar_inicio_sesion);
        esperar(() -> pantalla(inicial) instanceof Recuperacion);

        escribir(inicial, R.id.txt_correo_recuperacion, "nadie@correo.co");
        tocar(inicial, R.id.btn_enviar_correo_recuperacion);
        // An unknown e-mail gets the same toast as a repeated request, so the two cases look alike
        // on screen.
        toast("Email ya enviado o no existe el correo");
        escribir(inicial, R.id.txt_correo_recuperacion, "tecnico@supertecnicos.co");
        tocar(inicial, R.id.btn_enviar_correo_recuperacion);
        toast("Email enviado");
        // The code is read straight from servidor's record for the technician, user 0.
        String codigo = servidor.usuarios.get(0).codigo;

        // Picks a code certain to be wrong: if the real code is 123456 it types 654321, otherwise
        // it types 123456.
        escribir(inicial, R.id.txt_codigo_recuperacion, codigo.equals("123456") ? "654321" : "123456");
        escribir(inicial, R.id.txt_contraseña_recuperacion, "nueva123");
        tocar(inicial, R.id.btn_cambiar_contraseña_recuperacion);
        toast("Codigo incorrecto");
        escribir(inicial, R.id.txt_codigo_recuperacion, codigo);
        tocar(inicial, R.id.btn_cambiar_contraseña_recuperacion);
        toast("Contraseña cambiada");

        // the screen is made anew, as on turning the phone, before the server answers
        synchronized (servidor) {
            // A new e-mail request is pending while the activity is recreated; the new instance
            // must still return to login and accept the changed password.
            tocar(inicial, R.id.btn_enviar_correo_recuperacion);
            inicio.recreate();
        }
        Inicial_activity nueva = inicio.get();
        tocar(nueva, R.id.btn_iniciar_sesion_recuperacion);
        esperar(() -> pantalla(nueva) instanceof Inicio_sesion_fragment);
        intentar(nueva, "tecnico", "nueva123");
        esperar(nueva::isFinishing);
    }

    /**
     * A minimal content provider for the gallery result. Every query returns one row holding
     * imagen's path, or null when imagen is unset, under whatever column names the caller asked
     * for. The write methods change nothing.
     */
    public static class Galeria extends ContentProvider {
        /**
         * Static so that a test can set the file before the activity queries the provider.
         */
        static File imagen;

        @Override
        public Cursor query(Uri uri, String[] columnas, String seleccion, String[] argumentos, String orden) {
            MatrixCursor cursor = new MatrixCursor(columnas);
            cursor.addRow(new Object[]{imagen == null ? null : imagen.getPath()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports image/png, whatever it names.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues valores) {
            return null;
        }

        @Override
        public int delete(Uri uri, String seleccion, String[] argumentos) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues valores, String seleccion, String[] argumentos) {
            return 0;
        }
    }

    @Test
    public void enviaElCertificadoYVuelveAlInicio() throws Exception {
        Acciones.Usuario pendiente = servidor.nuevo("Luis", "Mora", "luis", "clave3", "luis@correo.co", "3100000002", "trabajador");
        pendiente.estado = "2";
        pendiente.certificado = "certificado";
        Inicial_activity inicial = arrancar();
        intentar(inicial, "luis", "clave3");
        esperar(() -> pantalla(inicial) instanceof Verificacion);

        tocar(inicial, R.id.btn_cargar_contrato_fragment_verificar);
        ShadowActivity.IntentForResult pedido = shadowOf(inicial).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pedido.intent.getAction());
        Robolectric.setupContentProvider(Galeria.class, "galeria");
        // an image the gallery gives no path for
        Galeria.imagen = null;
        shadowOf(inicial).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://galeria/1")));
        shadowOf(Looper.getMainLooper()).idle();
        // An image with no path must leave the worker on the verification screen.
        assertTrue(pantalla(inicial) instanceof Verificacion);

        Galeria.imagen = File.createTempFile("certificado", ".png");
        // These exact bytes must later reach servidor unchanged in pendiente.archivo.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 0, 13, 10, (byte) 0xff};
        Files.write(Galeria.imagen.toPath(), bytes);
        tocar(inicial, R.id.btn_cargar_contrato_fragment_verificar);
        pedido = shadowOf(inicial).getNextStartedActivityForResult();
        // the screen is made anew, as on turning the phone, before the upload is answered
        synchronized (servidor) {
            // The picked image is delivered and the activity recreated while servidor's monitor is
            // held, so the upload reply comes after the old screen is gone.
            shadowOf(inicial).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://galeria/1")));
            inicio.recreate();
        }
        // The upload itself still completes, and the new instance must start on the verification
        // screen.
        esperar(() -> pendiente.archivo != null);
        Inicial_activity nueva = inicio.get();
        assertTrue(pantalla(nueva) instanceof Verificacion);

        // A second upload from the new instance must succeed end to end and return to login.
        tocar(nueva, R.id.btn_cargar_contrato_fragment_verificar);
        pedido = shadowOf(nueva).getNextStartedActivityForResult();
        shadowOf(nueva).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://galeria/1")));
        toast("Certificado enviado correctamente");
        esperar(() -> pantalla(nueva) instanceof Inicio_sesion_fragment);
        assertArrayEquals(bytes, pendiente.archivo);
        // certificado must change from its earlier value once the file is stored.
        assertNotEquals("certificado", pendiente.certificado);
    }

    // The registration screen, opened from the login screen.
    private Inicial_activity registro() {
        Inicial_activity inicial = arrancar();
        tocar(inicial, R.id.Btn_registrarse_inicio_sesion);
        esperar(() -> pantalla(inicial) instanceof Registro_fragment);
        return inicial;
    }

    /**
     * Types both login fields and taps the button without waiting, so each caller checks the
     * outcome itself.
     */
    private static void intentar(Activity activity, String usuario, String password) {
        escribir(activity, R.id.Txt_usuario_inicio_sesion, usuario);
        escribir(activity, R.id.Txt_contraseña_inicio_sesion, password);
        tocar(activity, R.id.Btn_iniciar_sesion_inicio_sesion);
    }

    // Types a field and waits for it to be marked valid or not.
    private static void validar(Activity activity, int id, String texto) {
        View campo = activity.findViewById(id);
        // Clearing the background first makes the wait below end only when this check sets a new
        // ColorDrawable, not on a colour left by an earlier check.
        campo.setBackground(null);
        escribir(activity, id, texto);
        esperar(() -> campo.getBackground() instanceof ColorDrawable);
    }

    // Fills the form a field at a time, each checked by the server before the next, as a person types.
    private static void llenarRegistro(Activity activity, String correo, String usuario, String password, String confirmar) {
        escribir(activity, R.id.Txt_nombre_registro, "María");
        escribir(activity, R.id.Txt_apellido_registro, "López");
        escribir(activity, R.id.Txt_telefono_registro, "3200000000");
        // E-mail and user name go through validar, so each server check finishes before the next
        // field, while the other fields are only typed.
        validar(activity, R.id.Txt_correo_registro, correo);
        validar(activity, R.id.Txt_usuario_registro, usuario);
        escribir(activity, R.id.Txt_contraseña_registro, password);
        escribir(activity, R.id.Txt_contraseña_confirmar_registro, confirmar);
    }
}

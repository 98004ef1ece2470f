/*
 * Base for the app's Robolectric tests: before each test it starts a local server, points the
 * app's Url.url at it and grants location, and after each test it stops that server. arrancar
 * starts the launcher activity and feeds it a GPS fix. entrar builds on arrancar to log in and
 * start whatever activity the login asks for. pedido writes orders straight into the server's
 * list. Each UI helper idles the main looper after acting, and esperar is the one wait all of them
 * share.
 */
package co.teldaren.supertecnicos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.teldaren.supertecnicos.General.Inicial_activity;
import co.teldaren.supertecnicos.General.Modelo_usuario;
import co.teldaren.supertecnicos.Url.Url;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.Acciones;

// The device: the server stand-in on 127.0.0.1, the app started from its launcher with location granted.
@RunWith(RobolectricTestRunner.class)
public abstract class Dispositivo {
    /**
     * A new server is made in encender and stopped in apagar for every test; subclasses read and
     * change its usuarios and pedidos lists directly.
     */
    protected Acciones servidor;
    /**
     * Null until arrancar runs; it then holds the controller of the launcher activity.
     */
    protected ActivityController<Inicial_activity> inicio;

    @Before
    public void encender() throws IOException {
        servidor = Acciones.iniciar(0);
        // Url.url is static, so it must be set before the app makes any request; each test gets a
        // fresh server and its own url.
        Url.url = servidor.url();
        // A static field outlives a test in the same process, so it is reset here to keep one
        // test's selection from reaching the next.
        Modelo_usuario.id_usuario_seleccionado = 0;
        // The grants go on the application's shadow before any activity is built, so the app's
        // permission checks already see them as given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both providers are switched on, and arrancar later reports its fix through the GPS one.
        shadowOf(ubicacion()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(ubicacion()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void apagar() {
        servidor.detener();
    }

    protected static LocationManager ubicacion() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    // The launcher activity, given a location fix: it shows the login screen.
    protected Inicial_activity arrancar() {
        // setup() drives the activity through create, start and resume before the location fix is
        // sent.
        inicio = Robolectric.buildActivity(Inicial_activity.class).setup();
        final Inicial_activity inicial = inicio.get();
        Location fijo = new Location(LocationManager.GPS_PROVIDER);
        fijo.setLatitude(4.6097);
        fijo.setLongitude(-74.0817);
        fijo.setAccuracy(5);
        // Wall time and elapsed realtime are both set to now, so the fix reads as current rather
        // than stale.
        fijo.setTime(System.currentTimeMillis());
        fijo.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(ubicacion()).simulateLocation(fijo);
        // pantalla turns non-null as soon as any of the three containers holds a fragment.
        esperar(() -> pantalla(inicial) != null);
        return inicial;
    }

    // Logs in through the login screen and starts the activity the app asks for.
    protected AppCompatActivity entrar(String usuario, String password) {
        Inicial_activity inicial = arrancar();
        escribir(inicial, R.id.Txt_usuario_inicio_sesion, usuario);
        escribir(inicial, R.id.Txt_contraseña_inicio_sesion, password);
        tocar(inicial, R.id.Btn_iniciar_sesion_inicio_sesion);
        // The login finishes the launcher, so waiting on isFinishing makes sure the next activity
        // has been started before its intent is read.
        esperar(inicial::isFinishing);
        Intent siguiente = shadowOf(inicial).getNextStartedActivity();
        try {
            // The class named in the intent is loaded and narrowed with asSubclass, which throws
            // ClassCastException if it is not an AppCompatActivity.
            Class<? extends AppCompatActivity> clase = Class.forName(siguiente.getComponent().getClassName()).asSubclass(AppCompatActivity.class);
            // Building from the same intent hands its extras to the new activity, as a real start
            // would.
            return Robolectric.buildActivity(clase, siguiente).setup().get();
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded is turned into a test failure.
            throw new AssertionError(e);
        }
    }

    // An order that a client placed earlier, as the server keeps it.
    protected Acciones.Pedido pedido(Acciones.Usuario cliente, String electrodomestico, int receptor, int estado) {
        Acciones.Pedido pedido = new Acciones.Pedido();
        // Ids follow the list size: with two orders already stored, the next one gets id 3, and
        // its address becomes "Calle 3".
        pedido.id = servidor.pedidos.size() + 1;
        pedido.cliente = cliente.id;
        pedido.receptor = receptor;
        pedido.estado = estado;
        pedido.electrodomestico = electrodomestico;
        pedido.direccion = "Calle " + pedido.id;
        pedido.nota = "No funciona";
        pedido.telefono = cliente.telefono;
        pedido.latitud = "4.61";
        pedido.longitud = "-74.08";
        servidor.pedidos.add(pedido);
        return pedido;
    }

    protected static Fragment pantalla(AppCompatActivity activity) {
        // The ids are tried in this order, and the first container holding a fragment wins; null
        // means none of them has one yet.
        for (int id : new int[]{R.id.ScreenInicial, R.id.EscenariClien, R.id.EscenaTraba}) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(id);
            if (fragment != null) {
                return fragment;
            }
        }
        return null;
    }

    // Lets the device's clock run with real time until the condition holds.
    protected static void esperar(BooleanSupplier condicion) {
        // The limit is wall-clock time, not looper time, so at most about 10 real seconds are
        // spent, however far the looper clock moves.
        long limite = System.currentTimeMillis() + 10000;
        while (true) {
            // idleFor moves the paused main looper's clock 10 ms ahead and runs everything due by
            // then, so posted callbacks and delayed tasks fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condicion.getAsBoolean()) {
                return;
            }
            // The condition is checked before the limit, so a condition that becomes true on the
            // last pass still passes.
            assertTrue("the condition never held", System.currentTimeMillis() < limite);
            try {
                // The real sleep gives work on other threads, such as server replies, time to
                // arrive between looper steps.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // Waits for a toast with this text, one of the app's own or a plain one.
    protected static void toast(String texto) {
        esperar(() -> {
            // Toasts built on a custom view are matched by their TextView's text; plain toasts are
            // found by ShadowToast.showedToast.
            for (Toast shown : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
                if (shown.getView() instanceof TextView && ((TextView) shown.getView()).getText().toString().equals(texto)) {
                    return true;
                }
            }
            return ShadowToast.showedToast(texto);
        });
    }

    protected static Dialog dialogo() {
        // Only the latest dialog is looked at, so one from an earlier step that is still showing
        // satisfies the wait at once.
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    // Presses a button of the dialog on screen.
    protected static void pulsar(int boton) {
        // performClick returns false when the button has no listener, which fails the test; the
        // idle then runs the work the click posted.
        assertTrue(((AlertDialog) dialogo()).getButton(boton).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String mensaje(Dialog dialogo) {
        // The message is read from the platform's standard message view of the dialog.
        return ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void elegir(Activity activity, int lista, int posicion) {
        ListView vista = activity.findViewById(lista);
        // The adapter builds a fresh row for the position (no view to reuse), and the position
        // doubles as the item id.
        assertTrue(vista.performItemClick(vista.getAdapter().getView(posicion, null, vista), posicion, posicion));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void escribir(Activity activity, int id, String texto) {
        ((TextView) activity.findViewById(id)).setText(texto);
        // Idling after setText lets any work posted by text listeners run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tocar(Activity activity, int id) {
        View vista = activity.findViewById(id);
        // performClick returns false when the view has no click listener, which fails the test.
        assertTrue(vista.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}

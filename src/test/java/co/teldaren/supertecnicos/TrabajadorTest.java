/*
 * Exercises the technician's side of the app against the local server. Before each test three
 * orders are seeded from new clients: two open with receptor 0, and one already assigned to the
 * technician. mapa logs in once per test and then waits until the home fragment's map shows a
 * given number of circles and markers, so every call also serves as the wait for the map to
 * reload. The technician and the orders are the server's own objects, so tests change them
 * directly and check them after the app acts.
 */
package co.teldaren.supertecnicos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import co.teldaren.supertecnicos.Todos.AcercaFragment;
import co.teldaren.supertecnicos.Todos.PerfilFragment;
import co.teldaren.supertecnicos.Todos.ReportarFragment;
import co.teldaren.supertecnicos.Trabajador.InicialTrabajadorFragment;
import co.teldaren.supertecnicos.Trabajador.PaquetesFragment;
import co.teldaren.supertecnicos.Trabajador.TrabajadorActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;

import servidor.Acciones;

public class TrabajadorTest extends Dispositivo {
    /**
     * The first user in the server's list; tests compare its id and creditos with what the server
     * holds after the app acts.
     */
    private Acciones.Usuario tecnico;
    private Acciones.Pedido nevera, lavadora, estufa;
    /**
     * Null until the first mapa call logs in; later calls in the same test reuse it.
     */
    private AppCompatActivity trabajador;

    @Before
    public void pedidosDeClientes() {
        tecnico = servidor.usuarios.get(0);
        // Ids come from pedido's size+1 rule, so nevera is 1, lavadora 2 and estufa 3, which is
        // why the estufa dialog reads "# pedido: 3".
        nevera = pedido("Ana", "Nevera", 0);
        lavadora = pedido("Beto", "Lavadora", 0);
        estufa = pedido("Caro", "Estufa", tecnico.id);
    }

    @Test
    public void tomaUnPedidoDelMapa() {
        // Two circles for the open nevera and lavadora, and two markers: the first is the
        // technician's own position, the second the assigned estufa.
        GoogleMap mapa = mapa(2, 2);
        assertEquals("Mi Posicion", mapa.getMarkers().get(0).getTitle());
        mapa.click(mapa.getMarkers().get(1));
        assertTrue(mensaje(dialogo()).startsWith("# pedido: 3\nNombre Completo: Caro Cliente\nElectrodoméstico: Estufa"));
        pulsar(AlertDialog.BUTTON_NEUTRAL);

        // Circle 1 is lavadora's, since the circles keep the seeding order.
        mapa.click(mapa.getCircles().get(1));
        assertEquals("Nombre Completo: Beto Cliente\nElectrodoméstico: Lavadora\nNota: No funciona", mensaje(dialogo()));
        pulsar(AlertDialog.BUTTON_POSITIVE);
        toast("Servicio aceptado");
        assertEquals(tecnico.id, lavadora.receptor);
        // Accepting costs one credit: the 5 the technician starts with drop to 4.
        assertEquals(4, tecnico.creditos);

        // the map reloads: the order taken is a marker now, and the circle left still offers its own order
        mapa = mapa(1, 3);
        assertEquals("Lavadora", mapa.getMarkers().get(1).getTitle());
        mapa.click(mapa.getCircles().get(0));
        assertTrue(mensaje(dialogo()).contains("Electrodoméstico: Nevera"));
    }

    @Test
    public void sinCreditosNoTomaPedidos() {
        // Set on the server's object before the map loads, so the accept is refused and nevera
        // keeps no receptor.
        tecnico.creditos = 0;
        GoogleMap mapa = mapa(2, 2);
        mapa.click(mapa.getCircles().get(0));
        pulsar(AlertDialog.BUTTON_POSITIVE);
        toast("No tienes créditos para aceptar el servicio");
        assertEquals(0, nevera.receptor);
    }

    @Test
    public void unPedidoYaTomadoSeRechaza() {
        GoogleMap mapa = mapa(2, 2);
        // Changed after the map is drawn, so the circle still offers nevera while the server no
        // longer takes it as open; credits stay at 5.
        nevera.estado = 0;
        mapa.click(mapa.getCircles().get(0));
        pulsar(AlertDialog.BUTTON_POSITIVE);
        toast("Pedido ya escogido o cancelado");
        assertEquals(0, nevera.receptor);
        assertEquals(5, tecnico.creditos);
    }

    @Test
    public void elMenuAbreCadaPantalla() {
        mapa(2, 2);
        Class<?>[] pantallas = {InicialTrabajadorFragment.class, PerfilFragment.class, PaquetesFragment.class, ReportarFragment.class, AcercaFragment.class};
        // The loop runs from the last menu entry down to index 1, leaving home (index 0) for
        // later, so the profile is the screen left open.
        for (int i = pantallas.length - 1; i > 0; i--) {
            elegir(trabajador, R.id.list_viewt, i);
            assertEquals(pantallas[i], pantalla(trabajador).getClass());
        }
        // The loop ended on the profile screen, which shows the technician's 5 credits.
        assertEquals("5", ((TextView) trabajador.findViewById(R.id.Creditos_fragment_perfil)).getText().toString());

        // back home from the menu, with the open orders still unanswered when the accepted ones are asked for:
        // each reply is read as its own, and a circle still offers its own order
        synchronized (servidor) {
            elegir(trabajador, R.id.list_viewt, 0);
            // The looper clock moves 2100 ms ahead while the monitor on servidor is still held, so
            // everything the app has due in that span runs before the monitor is released.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        }
        // Once released, the wait passes only when the map again shows 2 circles and 2 markers.
        GoogleMap mapa = mapa(2, 2);
        mapa.click(mapa.getCircles().get(1));
        assertTrue(mensaje(dialogo()).contains("Electrodoméstico: Lavadora"));

        // Back from home asks for confirmation in a dialog instead of leaving at once.
        trabajador.onBackPressed();
        assertEquals("¿Seguro que quiere salir?", mensaje(dialogo()));
    }

    @Test
    public void losPaquetesAbrenSuEnlaceDePago() {
        mapa(2, 2);
        // Index 2 is the packages screen, per the menu order checked in elMenuAbreCadaPantalla.
        elegir(trabajador, R.id.list_viewt, 2);
        tocar(trabajador, R.id.btn_valor_55_000_fragment_paquetes);
        // getNextStartedActivity removes the intent it returns, so the second button's check sees
        // only its own link.
        Intent pago = shadowOf(trabajador).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pago.getAction());
        assertEquals("https://biz.payulatam.com/PAYMENT_LINK_ID_55", pago.getDataString());
        tocar(trabajador, R.id.btn_valor_105_000_fragment_paquetes);
        assertEquals("https://biz.payulatam.com/PAYMENT_LINK_ID_105", shadowOf(trabajador).getNextStartedActivity().getDataString());
    }

    // Logs in as the technician the first time; waits for the map on screen to show these circles and markers.
    private GoogleMap mapa(int circulos, int marcadores) {
        // Logging in happens only once per test; every later call reuses the same activity.
        if (trabajador == null) {
            trabajador = entrar("tecnico", "tecnico123");
            assertTrue(trabajador instanceof TrabajadorActivity);
        }
        // A one-element array lets the callback set the map from inside the lambda.
        GoogleMap[] mapa = new GoogleMap[1];
        // The home fragment must be on screen and resumed before its map fragment is looked up.
        esperar(() -> pantalla(trabajador) instanceof InicialTrabajadorFragment && pantalla(trabajador).isResumed());
        Fragment inicio = pantalla(trabajador);
        ((SupportMapFragment) inicio.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(listo -> mapa[0] = listo);
        // The counts tell when the app has drawn the server's data, for example 1 circle and 3
        // markers once lavadora is taken.
        esperar(() -> mapa[0] != null && mapa[0].getCircles().size() == circulos && mapa[0].getMarkers().size() == marcadores);
        return mapa[0];
    }

    private Acciones.Pedido pedido(String cliente, String electrodomestico, int receptor) {
        // Each call makes a new user on the server from the given name and places an order for it
        // with estado 1.
        return pedido(servidor.nuevo(cliente, "Cliente", cliente, "clave", cliente + "@correo.co", "310", "cliente"), electrodomestico, receptor, 1);
    }
}

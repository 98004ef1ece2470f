/*
 * Exercises the client role end to end. Each test starts from the client logged in by
 * entrarComoCliente and acts on screens through helpers inherited from Dispositivo or defined at
 * the bottom. It then checks both the screen and the orders, users and reports held by servidor.
 * pedir and abrirPedido wait for data loaded from the server before touching widgets, and
 * recargado detects a list reload as a new fragment instance. Some tests hold servidor's monitor
 * so that a screen change happens before a reply.
 */
package co.teldaren.supertecnicos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.teldaren.supertecnicos.Cliente.ClienteActivity;
import co.teldaren.supertecnicos.Cliente.InicialClienteFragment;
import co.teldaren.supertecnicos.Cliente.PedidosFragment;
import co.teldaren.supertecnicos.Todos.AcercaFragment;
import co.teldaren.supertecnicos.Todos.PerfilFragment;
import co.teldaren.supertecnicos.Todos.ReportarFragment;

import java.time.Duration;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;

import servidor.Acciones;

public class ClienteTest extends Dispositivo {
    private Acciones.Usuario ana;
    private AppCompatActivity cliente;

    /**
     * A fresh client account ana is added to servidor and logged in. Estado "1" lets the login
     * through, while CuentaTest shows "0" being refused as a disabled account.
     */
    @Before
    public void entrarComoCliente() {
        ana = servidor.nuevo("Ana", "Gómez", "ana", "clave1", "ana@correo.co", "3100000000", "cliente");
        ana.estado = "1";
        cliente = entrar("ana", "clave1");
        assertTrue(cliente instanceof ClienteActivity);
    }

    @Test
    public void elMenuAbreCadaPantalla() {
        assertTrue(pantalla(cliente) instanceof InicialClienteFragment);
        Class<?>[] pantallas = {InicialClienteFragment.class, PerfilFragment.class, PedidosFragment.class, ReportarFragment.class, AcercaFragment.class};
        // Walks the menu from the last entry down to index 0, so every pick differs from the
        // screen already showing and home is checked last. Index 2 is the orders list, which is
        // empty for ana, hence the toast.
        for (int i = pantallas.length - 1; i >= 0; i--) {
            elegir(cliente, R.id.list_viewc, i);
            assertEquals(pantallas[i], pantalla(cliente).getClass());
            if (i == 2) {
                toast("Sin servicios");
            }
        }
        cliente.onBackPressed();
        assertEquals("¿Seguro que quiere salir?", mensaje(dialogo()));
    }

    @Test
    public void pideUnServicioSoloUnaVez() {
        pedir("Nevera", "Calle 10 # 5-20", "No enfría");
        assertEquals("PETICION DE SERVICIO", titulo());
        // an order in the afternoon keeps its hour of the day
        TimeZone zona = TimeZone.getDefault();
        // Shifts the default zone so that local time is about 15:00 whatever the real UTC hour h
        // is, using an offset of 15 - h hours. At 09:xx UTC the offset is +6 and local time is
        // 15:xx. The offset spans +15 to -8, which ZoneOffset accepts.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
        try {
            pulsar(AlertDialog.BUTTON_POSITIVE);
            toast("Pedido Realizado");
        } finally {
            // Restored in finally so that a failed toast check cannot leave later tests in the
            // shifted zone.
            TimeZone.setDefault(zona);
        }
        Acciones.Pedido pedido = servidor.pedidos.get(0);
        // The hour text is split on ':' and its first part must be 12 or more; on failure, the
        // whole hour text is the message.
        assertTrue(pedido.hora, Integer.parseInt(pedido.hora.split(":")[0]) >= 12);
        assertEquals(ana.id, pedido.cliente);
        assertEquals("Calle 10 # 5-20", pedido.direccion);
        assertEquals("No enfría", pedido.nota);
        assertEquals(4.6097, Double.parseDouble(pedido.latitud), 1e-9);
        // An ordinary order carries receptor 0, while in vuelveAPedirAlMismoTecnico the re-order
        // goes to 1.
        assertEquals(0, pedido.receptor);

        pedir("Lavadora", "Calle 11", "Otra");
        pulsar(AlertDialog.BUTTON_POSITIVE);
        toast("Ya realizaste un pedido");
        assertEquals(1, servidor.pedidos.size());
    }

    @Test
    public void elPedidoRevisaLosDatos() {
        // The spinner's first entry, "articulos", is not an appliance, so choosing it is rejected.
        pedir("articulos", "Calle 10", "Nota");
        toast("Seleccione un articulo");
        pedir("Estufa", "", "Nota");
        toast("Llena todos los campos");
        shadowOf(ubicacion()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        pedir("Estufa", "Calle 10", "Nota");
        toast("Activa el Gps");
        assertTrue(servidor.pedidos.isEmpty());

        // with no appliances loaded, the spinner is empty
        shadowOf(ubicacion()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With servidor stopped, reopening home cannot load appliances, so pedir would wait
        // forever for more than one spinner entry. The form is therefore filled directly.
        servidor.detener();
        elegir(cliente, R.id.list_viewc, 0);
        toast("Conexion a internet inestable");
        escribir(cliente, R.id.txtDirecciClient, "Calle 10");
        escribir(cliente, R.id.txtNotasClien, "Nota");
        tocar(cliente, R.id.btnPedirServiClien);
        toast("Seleccione un articulo");
    }

    @Test
    public void unaClaveConSignosSirveEnCadaPeticion() {
        // & and # would split or cut a URL query if sent raw. Url.credenciales passes both through
        // Uri.encode, so the order still completes.
        servidor.nuevo("Beto", "Ruiz", "beto", "mi&clave#1", "beto@correo.co", "3100000003", "cliente").estado = "1";
        cliente = entrar("beto", "mi&clave#1");
        pedir("Nevera", "Calle 1", "Hace ruido");
        pulsar(AlertDialog.BUTTON_POSITIVE);
        toast("Pedido Realizado");
    }

    @Test
    public void dejaLaPantallaAntesDeLaRespuesta() {
        // an order placed, and another screen opened before the server answers
        pedir("Nevera", "Calle 10", "No enfría");
        // Both steps run while the test holds servidor's monitor, so any server code synchronized
        // on it waits until the menu has moved on to the profile.
        synchronized (servidor) {
            pulsar(AlertDialog.BUTTON_POSITIVE);
            elegir(cliente, R.id.list_viewc, 1);
        }
        // an order cancelled, and another screen opened before the list reloads
        elegir(cliente, R.id.list_viewc, 2);
        abrirPedido(0);
        synchronized (servidor) {
            pulsar(AlertDialog.BUTTON_NEGATIVE);
            elegir(cliente, R.id.list_viewc, 1);
        }
        // Once the cancellation reaches servidor, one more second of main-looper time lets any
        // late reply or reload run. The profile must still be showing afterwards.
        esperar(() -> servidor.pedidos.get(0).estado == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(pantalla(cliente) instanceof PerfilFragment);
    }

    @Test
    public void listaYCancelaSusPedidos() {
        elegir(cliente, R.id.list_viewc, 2);
        toast("Sin servicios");

        // With these arguments the order has no technician yet, which the dialog shows as Aliado:
        // En espera.
        pedido(ana, "Nevera", 0, 1);
        elegir(cliente, R.id.list_viewc, 2);
        assertEquals("Pedido 1", abrirPedido(0));
        assertTrue(mensaje(dialogo()).contains("Aliado: En espera"));
        pulsar(AlertDialog.BUTTON_NEGATIVE);
        esperar(() -> servidor.pedidos.get(0).estado == 0);
    }

    @Test
    public void completaYPideGarantia() {
        // The positive button must move this order to estado 2 and reload the list. Reopening it
        // then offers a warranty, and the negative button sets it back to estado 1 with technician
        // 1.
        Acciones.Pedido pedido = pedido(ana, "Nevera", 1, 1);
        elegir(cliente, R.id.list_viewc, 2);
        abrirPedido(0);
        assertTrue(mensaje(dialogo()).contains("Aliado: Carlos Pérez"));
        // Captured so that recargado can recognise a reload as a new fragment instance replacing
        // this one.
        Object antes = pantalla(cliente);
        pulsar(AlertDialog.BUTTON_POSITIVE);
        esperar(() -> pedido.estado == 2);
        recargado(antes);

        abrirPedido(0);
        assertTrue(mensaje(dialogo()).contains("¿Garantia?"));
        Object completado = pantalla(cliente);
        pulsar(AlertDialog.BUTTON_NEGATIVE);
        esperar(() -> pedido.estado == 1 && pedido.receptor == 1);
        recargado(completado);
    }

    @Test
    public void vuelveAPedirAlMismoTecnico() {
        // Accepting this finished order switches to home with the technician preselected. The next
        // order then goes to receptor 1, and the technician at index 0 ends with 4 credits.
        pedido(ana, "Nevera", 1, 2);
        elegir(cliente, R.id.list_viewc, 2);
        abrirPedido(0);
        pulsar(AlertDialog.BUTTON_POSITIVE);
        esperar(() -> pantalla(cliente) instanceof InicialClienteFragment);
        assertEquals("Seleccionado", ((TextView) cliente.findViewById(R.id.textView25)).getText().toString());

        pedir("Televisor", "Carrera 7", "No prende");
        pulsar(AlertDialog.BUTTON_POSITIVE);
        toast("Pedido Realizado");
        assertEquals(1, servidor.pedidos.get(1).receptor);
        assertEquals(4, servidor.usuarios.get(0).creditos);
    }

    @Test
    public void elTecnicoElegidoSinCreditosNoRecibePedidos() {
        // With no credits, the technician taken from the old order cannot receive the new one, and
        // servidor keeps only the first order.
        servidor.usuarios.get(0).creditos = 0;
        pedido(ana, "Nevera", 1, 2);
        elegir(cliente, R.id.list_viewc, 2);
        abrirPedido(0);
        pulsar(AlertDialog.BUTTON_POSITIVE);
        pedir("Televisor", "Carrera 7", "No prende");
        pulsar(AlertDialog.BUTTON_POSITIVE);
        toast("Ya realizaste un pedido o el tecnico no tiene creditos");
        assertEquals(1, servidor.pedidos.size());
    }

    @Test
    public void muestraElPerfilSinCreditos() {
        elegir(cliente, R.id.list_viewc, 1);
        assertEquals("Ana", texto(R.id.Nombre_fragment_perfil));
        assertEquals("ana@correo.co", texto(R.id.Correo_fragment_perfil));
        // A client profile leaves both credit fields empty rather than showing 0.
        assertEquals("", texto(R.id.textView42));
        assertEquals("", texto(R.id.Creditos_fragment_perfil));
    }

    @Test
    public void reportaUnError() {
        elegir(cliente, R.id.list_viewc, 3);
        escribir(cliente, R.id.txt_reporte_fragment_reportar, "La app se cierra & no abre");
        tocar(cliente, R.id.btn_enviar_reporte_fragment_reportar);
        toast("Reporte de error enviado");
        // Reports are stored as "user: text", and the & inside the text must arrive unchanged.
        assertEquals("ana: La app se cierra & no abre", servidor.reportes.get(0));

        servidor.detener();
        tocar(cliente, R.id.btn_enviar_reporte_fragment_reportar);
        toast("Reporte de error no enviado, intente mas tarde");
    }

    // Fills the order form on the home screen, choosing the appliance by name, and presses the button.
    private void pedir(String electrodomestico, String direccion, String nota) {
        Spinner articulos = cliente.findViewById(R.id.spinnerinicialcliente);
        // Appliances arrive from servidor after the screen opens, and position 0 is the
        // "articulos" entry, so more than one entry means the list has loaded.
        esperar(() -> articulos.getCount() > 1);
        // There is no break, so the last matching entry is selected; if none matches, the current
        // selection stays.
        for (int i = 0; i < articulos.getCount(); i++) {
            if (articulos.getItemAtPosition(i).equals(electrodomestico)) {
                articulos.setSelection(i);
            }
        }
        escribir(cliente, R.id.txtDirecciClient, direccion);
        escribir(cliente, R.id.txtNotasClien, nota);
        tocar(cliente, R.id.btnPedirServiClien);
    }

    // Waits for the orders list and taps a row; returns its label.
    private String abrirPedido(int posicion) {
        ListView lista = cliente.findViewById(R.id.list_fragment_trabajos);
        // The adapter may still be null while orders load, so both an adapter and enough rows are
        // awaited before tapping.
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > posicion);
        elegir(cliente, R.id.list_fragment_trabajos, posicion);
        return (String) lista.getAdapter().getItem(posicion);
    }

    // The orders list reloads itself after a change.
    private void recargado(Object antes) {
        // Compares fragment identity, not class, so a reload counts even when the same class
        // returns.
        esperar(() -> pantalla(cliente) != antes);
    }

    private String texto(int id) {
        return ((TextView) cliente.findViewById(id)).getText().toString();
    }

    private static String titulo() {
        return ((TextView) dialogo().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }
}

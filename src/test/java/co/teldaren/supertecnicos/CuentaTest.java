package co.teldaren.supertecnicos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import co.teldaren.supertecnicos.General.Inicial_activity;
import co.teldaren.supertecnicos.General.Inicio_sesion_fragment;

import org.junit.Test;

public class CuentaTest extends Dispositivo {

    @Test
    public void arrancaYMuestraElInicioDeSesion() {
        Inicial_activity inicial = arrancar();
        assertTrue(pantalla(inicial) instanceof Inicio_sesion_fragment);
        assertEquals(View.INVISIBLE, inicial.findViewById(R.id.imageView8).getVisibility());
        assertTrue(inicial.findViewById(R.id.Btn_iniciar_sesion_inicio_sesion).isShown());
    }
}

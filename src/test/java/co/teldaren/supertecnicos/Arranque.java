/*
 * Prints a text outline of the first screen. The test points Url.url at the chosen server, starts
 * the app through the inherited arrancar helper, and walks the window's view tree from its decor
 * view.
 */
package co.teldaren.supertecnicos;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.teldaren.supertecnicos.Url.Url;

import org.junit.Test;

// The README's start command: the app on the device, against the server stand-in (or the server that
// -Dsupertecnicos.url names), and what its screen then shows.
public class Arranque extends Dispositivo {

    @Test
    public void arrancar_app() {
        // The -D property wins when given; otherwise Url.url keeps its built-in base.
        Url.url = System.getProperty("supertecnicos.url", Url.url);
        System.out.println("Servidor: " + Url.url);
        mostrar(arrancar().getWindow().getDecorView(), "");
    }

    private static void mostrar(View vista, String sangria) {
        if (!vista.isShown()) {
            return;
        }
        // EditText and Button are both TextView subclasses, so they must be tested first. An
        // EditText with hint Usuario and no text prints [Usuario: ].
        if (vista instanceof EditText) {
            System.out.println(sangria + "[" + ((EditText) vista).getHint() + ": " + ((EditText) vista).getText() + "]");
        } else if (vista instanceof Button) {
            System.out.println(sangria + "(" + ((Button) vista).getText() + ")");
        } else if (vista instanceof TextView) {
            System.out.println(sangria + ((TextView) vista).getText());
        } else if (vista instanceof ViewGroup) {
            // Each nesting level adds one space of indent, and a hidden view skips its whole
            // subtree.
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                mostrar(((ViewGroup) vista).getChildAt(i), sangria + " ");
            }
        }
    }
}

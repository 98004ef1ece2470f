package co.teldaren.supertecnicos.Url;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class Url {

    // Dirección base del servidor; el código le agrega "nombre=valor&...".
    public static String url = "https://portal.example/aplicacion/acciones.php?";

    // Las credenciales que llevan las peticiones siguientes; reemplazan a las de una sesión anterior.
    public static void credenciales(String usuario, String password) {
        url = url.replaceAll("usuario=.*", "") + "usuario=" + Uri.encode(usuario) + "&password=" + Uri.encode(password) + "&";
    }

    // Al cerrarse una pantalla: cancela lo pendiente de sus colas, para que ninguna respuesta llegue a ella, y las detiene.
    public static void detener(RequestQueue... colas) {
        for (RequestQueue cola : colas) {
            cola.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            cola.stop();
        }
    }
}

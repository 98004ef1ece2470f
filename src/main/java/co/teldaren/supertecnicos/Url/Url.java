package co.teldaren.supertecnicos.Url;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class Url {

    // Dirección base del servidor; el código le agrega "nombre=valor&...".
    public static String url = "https://portal.example/aplicacion/acciones.php?";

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

package co.teldaren.supertecnicos.Url;

public class Url {

    // Dirección base del servidor; el código le agrega "nombre=valor&...".
    public static String url = "https://portal.example/aplicacion/acciones.php?";
}

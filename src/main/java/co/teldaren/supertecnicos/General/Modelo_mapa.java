/*
 * Static latitude and longitude shared across screens, written on every location fix and restored
 * by the login fragment.
 */
package co.teldaren.supertecnicos.General;

public class Modelo_mapa {

    public static double latitud;
    public static double longitud;
}

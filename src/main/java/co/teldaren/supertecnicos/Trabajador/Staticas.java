/*
 * Holds process-wide static state; veces counts every job circle drawn.
 */
package co.teldaren.supertecnicos.Trabajador;

public class Staticas {

    public static int veces=0;
    public static String activo;

}

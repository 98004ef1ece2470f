/*
 * Static fields for the logged-in user, filled by the login response; strings stay null and ints
 * stay zero until written.
 */
package co.teldaren.supertecnicos.General;

public class Modelo_usuario {

    public static String estado;
    public static String nombre;
    public static String apellido;
    public static String usuario;
    public static String password;
    public static String correo;
    public static String telefono;
    public static String tcuenta;
    public static String id_usuario;
    public static int id_usuario_seleccionado;
    public static int creditos;
    public static String certificado;
}

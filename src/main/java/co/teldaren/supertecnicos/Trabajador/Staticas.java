package co.teldaren.supertecnicos.Trabajador;

public class Staticas {

    public  static String map;// este se pone por si el pedido fue aceptado, que entre en el otro if
    public static int veces=0;
    public static String activo;

}

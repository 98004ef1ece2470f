/*
 * Carries one job for the worker side as a plain record: the order id, the client's name, the
 * appliance, address, note, phone and a position given as latitude and longitude. Every setter
 * stores its value unchanged and every getter returns it, so nulls and any text pass straight
 * through.
 */
package co.teldaren.supertecnicos.Trabajador;

public class Datos_trabajos {
    /**
     * Kept as a String so it matches the order id type in Datos_pedidos.
     */
    private String id_pedido;
    /**
     * Coordinates stay as text, so any caller that needs numbers must parse latitud and longitud
     * itself, and a malformed value only fails there.
     */
    private String latitud;
    private String longitud;
    private String nombre;
    private String apellido;
    private String nombre_electrodomestico;
    private String direccion;
    private String nota;
    private String telefono;

    public String getId_pedido() {
        return id_pedido;
    }

    public void setId_pedido(String id_pedido) {
        this.id_pedido = id_pedido;
    }

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellido() {
        return apellido;
    }

    public void setApellido(String apellido) {
        this.apellido = apellido;
    }

    public String getNombre_electrodomestico() {
        return nombre_electrodomestico;
    }

    public void setNombre_electrodomestico(String nombre_electrodomestico) {
        this.nombre_electrodomestico = nombre_electrodomestico;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getNota() {
        return nota;
    }

    public void setNota(String nota) {
        this.nota = nota;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }
}

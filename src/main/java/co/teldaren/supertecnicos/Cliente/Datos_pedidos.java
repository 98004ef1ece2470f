/*
 * Holds one order as a plain mutable record. Each setter stores the value exactly as given and
 * each getter returns it, with no checks or conversion. The order id is kept as a String, while
 * the receiving user id and estado are ints. A new instance therefore reads null for the text
 * fields and 0 for those two until they are set.
 */
package co.teldaren.supertecnicos.Cliente;

public class Datos_pedidos {
    private String id_pedido;
    private String nombre_electrodomestico;
    private String direccion;
    private String nota;
    private String telefono;
    /**
     * Stays 0 until setId_usuario_receptor is called, and the setter accepts any int.
     */
    private int id_usuario_receptor;
    /**
     * Has the same default of 0, and no range is enforced here.
     */
    private int estado;
    private String nombre;
    private String apellido;

    public String getId_pedido() {
        return id_pedido;
    }

    public void setId_pedido(String id_pedido) {
        this.id_pedido = id_pedido;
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

    public int getId_usuario_receptor() {
        return id_usuario_receptor;
    }

    public void setId_usuario_receptor(int id_usuario_receptor) {
        this.id_usuario_receptor = id_usuario_receptor;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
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
}

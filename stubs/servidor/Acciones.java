// Stand-in for the app's server, acciones.php, which can't be had here: a small HTTP server on 127.0.0.1
// that keeps users, orders, appliances and reports in memory and answers every tconsulta the app sends
// (a GET query, or the multipart POST of the certificate). Success is a JSON object, lists under "datos";
// a refusal is an HTTP error. Seeded with a few appliances and one validated technician with credits.
// Alone: java -cp target/classes servidor.Acciones PORT
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Acciones {

    public static class Usuario {
        public int id;
        public String nombre, apellido, usuario, password, correo, telefono, tcuenta;
        public String estado;       // "1" activa, "0" inhabilitada, otro: pendiente de validación
        public String certificado;  // "certificado": aún debe enviarlo
        public int creditos;
        public String codigo;       // código de recuperación enviado al correo
        public byte[] archivo;      // certificado recibido
    }

    public static class Pedido {
        public int id, cliente, receptor;
        public int estado;          // 1 abierto, 2 realizado, 0 cancelado
        public String electrodomestico, direccion, nota, telefono, latitud, longitud, fecha, hora;
    }

    static class Rechazo extends Exception {
        final int codigo;

        Rechazo(int codigo) {
            this.codigo = codigo;
        }
    }

    public final List<Usuario> usuarios = new ArrayList<>();
    public final List<Pedido> pedidos = new ArrayList<>();
    public final List<String> electrodomesticos = new ArrayList<>(Arrays.asList("Nevera", "Lavadora", "Estufa", "Horno microondas", "Televisor"));
    public final List<String> reportes = new ArrayList<>();
    private final SecureRandom azar = new SecureRandom();
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        Acciones servidor = iniciar(Integer.parseInt(args[0]));
        System.out.println("Servidor en " + servidor.url());
    }

    public static Acciones iniciar(int puerto) throws IOException {
        Acciones servidor = new Acciones();
        Usuario tecnico = servidor.nuevo("Carlos", "Pérez", "tecnico", "tecnico123", "tecnico@supertecnicos.co", "3001234567", "trabajador");
        tecnico.estado = "1";
        tecnico.certificado = "validado";
        tecnico.creditos = 5;
        servidor.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        servidor.http.createContext("/", servidor::atender);
        servidor.http.start();
        return servidor;
    }

    // La dirección base que toma Url.url.
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/acciones.php?";
    }

    public void detener() {
        http.stop(0);
    }

    public Usuario nuevo(String nombre, String apellido, String usuario, String password, String correo, String telefono, String tcuenta) {
        Usuario u = new Usuario();
        u.id = usuarios.size() + 1;
        u.nombre = nombre;
        u.apellido = apellido;
        u.usuario = usuario;
        u.password = password;
        u.correo = correo;
        u.telefono = telefono;
        u.tcuenta = tcuenta;
        usuarios.add(u);
        return u;
    }

    private void atender(HttpExchange x) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = x.getRequestURI().getRawQuery();
        if (query != null) {
            // Los valores llegan codificados, salvo algún carácter crudo (la ñ de cambiar_contraseña), en UTF-8.
            for (String par : new String(query.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).split("&")) {
                int igual = par.indexOf('=');
                if (igual > 0) {
                    p.put(URLDecoder.decode(par.substring(0, igual), "UTF-8"), URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
                }
            }
        }
        Map<String, byte[]> archivos = new HashMap<>();
        String tipo = x.getRequestHeaders().getFirst("Content-Type");
        if (tipo != null && tipo.startsWith("multipart/form-data")) {
            partes(x.getRequestBody().readAllBytes(), tipo.substring(tipo.indexOf("boundary=") + 9), p, archivos);
        }
        int codigo = 200;
        String cuerpo;
        try {
            synchronized (this) {
                cuerpo = responder(String.valueOf(p.get("tconsulta")), p, archivos);
            }
        } catch (Rechazo r) {
            codigo = r.codigo;
            cuerpo = "{}";
        } catch (RuntimeException e) {
            codigo = 400;
            cuerpo = "{}";
        }
        byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", cuerpo.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        x.sendResponseHeaders(codigo, bytes.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(bytes);
        }
    }

    // Las partes de un cuerpo multipart/form-data: los campos van a p, los archivos a archivos.
    private static void partes(byte[] cuerpo, String limite, Map<String, String> p, Map<String, byte[]> archivos) {
        String texto = new String(cuerpo, StandardCharsets.ISO_8859_1);
        for (String parte : texto.split("--" + limite)) {
            int fin = parte.indexOf("\r\n\r\n");
            if (fin < 0 || !parte.endsWith("\r\n")) {
                continue;
            }
            String cabeza = parte.substring(0, fin);
            byte[] valor = parte.substring(fin + 4, parte.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String nombre = cabeza.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (cabeza.contains("filename=")) {
                archivos.put(nombre, valor);
            } else {
                p.put(nombre, new String(valor, StandardCharsets.UTF_8));
            }
        }
    }

    private String responder(String t, Map<String, String> p, Map<String, byte[]> archivos) throws Rechazo {
        switch (t) {
            case "iniciar_sesion": {
                Usuario u = autenticar(p);
                return datos(json("id_usuario", u.id, "nombre", u.nombre, "apellido", u.apellido, "usuario", u.usuario,
                        "password", u.password, "correo", u.correo, "telefono_u", u.telefono, "tcuenta", u.tcuenta,
                        "creditos", u.creditos, "estado", u.estado, "certificado", u.certificado));
            }
            case "comprobar":
                if (!"usuarios".equals(p.get("tabla")) || buscar(p.get("columna"), p.get("dato")) != null) {
                    throw new Rechazo(409);
                }
                return "{}";
            case "registrar": {
                String tcuenta = p.get("tcuenta");
                for (String campo : new String[]{"nombre", "apellido", "usuario", "password", "correo", "telefono"}) {
                    if (p.get(campo).isEmpty()) {
                        throw new Rechazo(400);
                    }
                }
                if (!tcuenta.equals("cliente") && !tcuenta.equals("trabajador")) {
                    throw new Rechazo(400);
                }
                if (buscar("usuario", p.get("usuario")) != null || buscar("correo", p.get("correo")) != null) {
                    throw new Rechazo(409);
                }
                Usuario u = nuevo(p.get("nombre"), p.get("apellido"), p.get("usuario"), p.get("password"), p.get("correo"), p.get("telefono"), tcuenta);
                // Un cliente queda activo; un técnico espera su certificado y la validación.
                u.estado = tcuenta.equals("cliente") ? "1" : "2";
                u.certificado = tcuenta.equals("cliente") ? "" : "certificado";
                return datos(json("id_usuario", u.id));
            }
            case "enviar_correo": {
                Usuario u = buscar("correo", p.get("correo"));
                if (u == null || u.codigo != null) {
                    throw new Rechazo(404);
                }
                u.codigo = String.valueOf(100000 + azar.nextInt(900000));
                // No hay servidor de correo: el código se escribe aquí.
                System.out.println("Correo a " + u.correo + ": su código de recuperación es " + u.codigo);
                return "{}";
            }
            case "cambiar_contraseña": {
                String password = p.get("password");
                for (Usuario u : usuarios) {
                    if (u.codigo != null && u.codigo.equals(p.get("codigo")) && !password.isEmpty()) {
                        u.password = password;
                        u.codigo = null;
                        return "{}";
                    }
                }
                throw new Rechazo(404);
            }
        }
        Usuario u = autenticar(p);
        if (p.containsKey("id_usuario") && !p.get("id_usuario").equals(String.valueOf(u.id))) {
            throw new Rechazo(403);
        }
        switch (t) {
            case "cargar_certificado": {
                byte[] imagen = archivos.get("imagen");
                if (imagen == null) {
                    throw new Rechazo(400);
                }
                if (!"certificado".equals(u.certificado)) {
                    return "Certificado ya existente";
                }
                u.archivo = imagen;
                u.certificado = "enviado";
                return "Certificado enviado correctamente";
            }
            case "cargar_electrodomesticos": {
                List<String> lista = new ArrayList<>();
                for (int i = 0; i < electrodomesticos.size(); i++) {
                    lista.add(json("id_electrodomestico", i + 1, "nombre_electrodomestico", electrodomesticos.get(i)));
                }
                return datos(lista.toArray(new String[0]));
            }
            case "crear_pedido": {
                if (!p.get("id_usuario_pedido").equals(String.valueOf(u.id)) || !electrodomesticos.contains(p.get("electrodomestico"))) {
                    throw new Rechazo(400);
                }
                Double.parseDouble(p.get("latitud"));
                Double.parseDouble(p.get("longitud"));
                for (Pedido abierto : pedidos) {
                    if (abierto.cliente == u.id && abierto.estado == 1) {
                        throw new Rechazo(409);
                    }
                }
                int receptor = Integer.parseInt(p.get("id_usuario_receptor"));
                if (receptor != 0) {
                    gastarCredito(porId(receptor));
                }
                Pedido pedido = new Pedido();
                pedido.id = pedidos.size() + 1;
                pedido.cliente = u.id;
                pedido.receptor = receptor;
                pedido.estado = 1;
                pedido.electrodomestico = p.get("electrodomestico");
                pedido.direccion = p.get("direccion");
                pedido.nota = p.get("nota");
                pedido.telefono = p.get("telefono");
                pedido.latitud = p.get("latitud");
                pedido.longitud = p.get("longitud");
                pedido.fecha = p.get("fecha");
                pedido.hora = p.get("hora");
                pedidos.add(pedido);
                return datos(json("id_pedido", pedido.id));
            }
            case "cargar_pedidos": {
                List<String> lista = new ArrayList<>();
                for (Pedido pedido : pedidos) {
                    if (pedido.cliente == u.id) {
                        lista.add(json("id_pedido", pedido.id, "nombre_electrodomestico", pedido.electrodomestico, "direccion", pedido.direccion,
                                "nota", pedido.nota, "telefono", pedido.telefono, "id_usuario_receptor", pedido.receptor, "estado_pedido", pedido.estado));
                    }
                }
                if (lista.isEmpty()) {
                    throw new Rechazo(404);
                }
                return datos(lista.toArray(new String[0]));
            }
            case "cargar_tecnico": {
                Usuario tecnico = porId(Integer.parseInt(p.get("id_tecnico")));
                return datos(json("nombre", tecnico.nombre, "apellido", tecnico.apellido));
            }
            case "cancelar_pedido": {
                Pedido pedido = propio(p, u, 1);
                pedido.estado = 0;
                return "{}";
            }
            case "completar_pedido": {
                Pedido pedido = propio(p, u, 1);
                if (pedido.receptor == 0) {
                    throw new Rechazo(409);
                }
                pedido.estado = 2;
                return "{}";
            }
            case "crear_garantia": {
                // La garantía vuelve a abrir el pedido realizado, con el mismo técnico.
                Pedido pedido = propio(p, u, 2);
                pedido.estado = 1;
                return "{}";
            }
            case "reportar_error":
                if (p.get("error").isEmpty()) {
                    throw new Rechazo(400);
                }
                reportes.add(u.usuario + ": " + p.get("error"));
                return "{}";
            case "cargar_trabajos":
            case "cargar_trabajos_aceptados": {
                // Los abiertos sin técnico, o los abiertos que tomó este técnico.
                int receptor = t.equals("cargar_trabajos") ? 0 : u.id;
                List<String> lista = new ArrayList<>();
                for (Pedido pedido : pedidos) {
                    if (pedido.estado == 1 && pedido.receptor == receptor) {
                        Usuario cliente = porId(pedido.cliente);
                        lista.add(json("id_pedido", pedido.id, "latitud", pedido.latitud, "longitud", pedido.longitud, "nombre", cliente.nombre,
                                "apellido", cliente.apellido, "nombre_electrodomestico", pedido.electrodomestico, "direccion", pedido.direccion,
                                "nota", pedido.nota, "telefono", pedido.telefono));
                    }
                }
                return datos(lista.toArray(new String[0]));
            }
            case "aceptar_trabajo": {
                Pedido pedido = porPedido(p);
                if (pedido.estado != 1 || pedido.receptor != 0) {
                    throw new Rechazo(409);
                }
                gastarCredito(u);
                pedido.receptor = u.id;
                return "{}";
            }
            default:
                throw new Rechazo(400);
        }
    }

    private Usuario autenticar(Map<String, String> p) throws Rechazo {
        Usuario u = buscar("usuario", p.get("usuario"));
        if (u == null || !u.password.equals(p.get("password"))) {
            throw new Rechazo(401);
        }
        return u;
    }

    private Usuario buscar(String columna, String dato) {
        for (Usuario u : usuarios) {
            if (columna.equals("usuario") ? u.usuario.equals(dato) : columna.equals("correo") && u.correo.equalsIgnoreCase(dato)) {
                return u;
            }
        }
        return null;
    }

    private Usuario porId(int id) {
        return usuarios.get(id - 1);
    }

    private Pedido porPedido(Map<String, String> p) {
        return pedidos.get(Integer.parseInt(p.get("id_pedido")) - 1);
    }

    // El pedido id_pedido del cliente u, en el estado dado.
    private Pedido propio(Map<String, String> p, Usuario u, int estado) throws Rechazo {
        Pedido pedido = porPedido(p);
        if (pedido.cliente != u.id || pedido.estado != estado) {
            throw new Rechazo(409);
        }
        return pedido;
    }

    // Tomar un pedido cuesta un crédito; un técnico sin créditos no puede.
    private static void gastarCredito(Usuario tecnico) throws Rechazo {
        if (!tecnico.tcuenta.equals("trabajador") || !"1".equals(tecnico.estado) || tecnico.creditos <= 0) {
            throw new Rechazo(402);
        }
        tecnico.creditos--;
    }

    private static String datos(String... objetos) {
        return "{\"datos\":[" + String.join(",", objetos) + "]}";
    }

    private static String json(Object... claveValor) {
        StringBuilder s = new StringBuilder("{");
        for (int i = 0; i < claveValor.length; i += 2) {
            Object valor = claveValor[i + 1];
            s.append(i == 0 ? "" : ",").append(texto(claveValor[i])).append(':').append(valor instanceof Number ? valor : texto(valor));
        }
        return s.append('}').toString();
    }

    private static String texto(Object valor) {
        StringBuilder s = new StringBuilder("\"");
        for (char c : String.valueOf(valor).toCharArray()) {
            if (c == '"' || c == '\\') {
                s.append('\\').append(c);
            } else if (c < 0x20) {
                s.append(String.format("\\u%04x", (int) c));
            } else {
                s.append(c);
            }
        }
        return s.append('"').toString();
    }
}

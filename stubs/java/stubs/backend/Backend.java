/*
 * Stand-in for the job service behind com.tormeria.manpowerlib.EndPoints, which can't be had: a
 * small HTTP server (JDK only) that answers every operation EndPoints sends, in the shapes the
 * screens parse, computed from the seed data in stubs/resources/backend-seed.tsv and from what the
 * app sends. Requests without the service credentials are refused (401).
 *
 * Start by hand: java -cp target/classes stubs.backend.Backend [port]   (port 8089 by default)
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * handle reads the form body and the query into one map, where a key in the query overrides the
 * same key in the body. It checks four X-Api headers against the first credenciales row, then
 * answers the trimmed path while holding the instance's lock. Replies are XML from element or JSON
 * from json; errors are 401, 404 for an unknown path, or 400 with the text of a RuntimeException.
 * All state lives in one instance: the seed tables, each user's favourite and application id sets,
 * and registrations appended to candidatos. start reuses that instance, so the data outlives stop.
 */
public class Backend implements HttpHandler {

    private static final int PAGE = 10;
    private static HttpServer running;
    private static Backend instance;

    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Map<Integer, Set<Integer>> favoritos = new HashMap<>();
    private final Map<Integer, Set<Integer>> postulaciones = new HashMap<>();
    private final Set<String> privacidadAceptada = new LinkedHashSet<>();
    private final List<String> correosEnviados = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in listening on port " + running.getAddress().getPort());
    }

    /** Starts the server on this machine's loopback, with the same data after a stop. */
    public static synchronized Backend start(int port) throws IOException {
        if (running != null) return instance;
        Backend backend = instance != null ? instance : new Backend();
        try {
            running = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        } catch (BindException e) {
            throw new IOException("Port " + port + " is taken", e);
        }
        running.createContext("/", backend);
        running.start();
        return instance = backend;
    }

    /** Takes the server down, so requests fail until the next start. */
    public static synchronized void stop() {
        if (running != null) running.stop(0);
        running = null;
    }

    public Backend() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/backend-seed.tsv")) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line, table = null;
            String[] header = null;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.startsWith("[")) {
                    table = line.substring(1, line.length() - 1);
                    tables.put(table, new ArrayList<Map<String, String>>());
                    header = null;
                } else if (header == null) {
                    header = line.split("\t", -1);
                } else {
                    String[] cells = line.split("\t", -1);
                    Map<String, String> row = new LinkedHashMap<>();
                    for (int i = 0; i < header.length; i++) row.put(header[i], i < cells.length ? cells[i] : "");
                    tables.get(table).add(row);
                }
            }
        }
    }

    /** The e-mails that password recovery would have sent, "address: text". */
    public synchronized List<String> getCorreosEnviados() {
        return new ArrayList<>(correosEnviados);
    }

    //region HTTP
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        try {
            Map<String, String> p = params(exchange);
            String op = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (!authorized(exchange)) {
                status = 401;
                body = "Credenciales no válidas".getBytes(StandardCharsets.UTF_8);
            } else {
                String answer;
                synchronized (this) {
                    answer = answer(op, p, exchange.getRemoteAddress().getAddress().getHostAddress());
                }
                if (answer == null) {
                    status = 404;
                    answer = "Operación desconocida: " + op;
                }
                body = answer.getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 400;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private boolean authorized(HttpExchange exchange) {
        Map<String, String> c = tables.get("credenciales").get(0);
        return c.get("token").equals(exchange.getRequestHeaders().getFirst("X-Api-Token"))
                && c.get("user").equals(exchange.getRequestHeaders().getFirst("X-Api-User"))
                && c.get("password").equals(exchange.getRequestHeaders().getFirst("X-Api-Password"))
                && c.get("business_line").equals(exchange.getRequestHeaders().getFirst("X-Api-Business-Line"));
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) bytes.write(buffer, 0, n);
        }
        String query = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        if (exchange.getRequestURI().getRawQuery() != null) query += "&" + exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }
    //endregion

    private String answer(String op, Map<String, String> p, String address) {
        String pais = p.getOrDefault("pais", "");
        switch (op) {
            case "countryIP": return countryIP(address);
            case "catRegiones": return catRegiones();
            case "catLocalidades": return catLocalidades(p.get("pais"));
            case "unidadesNegocio": return unidades(null);
            case "unidadesNegocioPais": return unidades(p.get("idPais"));
            case "areasInteres": return catalogo("areas", "obtenerAreaInteresByEstatus");
            case "salarios": return catalogo("salarios", "obtenerSalarioByEstatus");
            case "diasLaborar": return catalogo("dias", "obtenerDiasLaborarByEstatus");
            case "horarios": return catalogo("horarios", "obtenerHorarioByEstatus");
            case "ubicaciones": return ubicaciones(pais);
            case "vacantesDestacadas": return destacadas(pais, number(p.get("pagina")));
            case "busquedaVacantes": return busqueda(pais, p);
            case "detalleVacante": return detalle(number(p.get("idVacante")));
            case "agregarFavorito": return agregar(favoritos, "agregarVacantesfavoritas", p,
                    "La vacante se agregó a tus favoritos.", "La vacante ya está en tus favoritos.");
            case "postular": return agregar(postulaciones, "enviarPostulacionVacante", p,
                    "Tu postulación fue enviada.", "Ya te postulaste a esta vacante.");
            case "eliminarFavorito": return eliminarFavorito(number(p.get("idVacante")), number(p.get("idUsuario")));
            case "favoritos": return listaVacantes(favoritos, number(p.get("idUsuario")), number(p.get("pagina")));
            case "postulaciones": return listaVacantes(postulaciones, number(p.get("idUsuario")), number(p.get("pagina")));
            case "favoritosLocal": return favoritosLocal(p.getOrDefault("ids", ""));
            case "avisos": return avisos("avisos", "avisoTO", pais, number(p.get("pagina")));
            case "tips": return avisos("tips", "tipTO", pais, number(p.get("pagina")));
            case "login": return login(p.getOrDefault("usuario", ""), p.getOrDefault("password", ""));
            case "candidatoPorEmail": return candidato(find("candidatos", "email", p.getOrDefault("email", "").trim()), "datosPerCandidatoByEmail_candidato");
            case "candidatoPorId": return candidato(find("candidatos", "id_usuario", p.getOrDefault("idUsuario", "").trim()), "datosPerCandidatoByid_candidato");
            case "recuperarContrasenia": return recuperar(p.getOrDefault("email", "").trim());
            case "registro": return registro(p);
            case "politicaPrivacidad": return politica(p.getOrDefault("usuario", ""));
            default: return null;
        }
    }

    //region countries, states, offices, catalogs
    private String countryIP(String address) {
        Map<String, String> ip = find("direcciones_ip", "ip", address);
        if (ip == null) return json(map("status", "fail", "message", "Dirección no encontrada: " + address));
        return json(map("status", "success", "countryCode", ip.get("claveManpower")));
    }

    private String catRegiones() {
        List<Object> data = new ArrayList<>();
        for (Map<String, String> r : tables.get("paises")) {
            data.add(map("status", Integer.parseInt(r.get("status")), "idPais", Integer.parseInt(r.get("idPais")),
                    "claveManpower", r.get("claveManpower"), "nombrePais", r.get("nombrePais"),
                    "latitud", r.get("latitud"), "longitud", r.get("longitud")));
        }
        return json(map("code", 200, "data", data));
    }

    private String catLocalidades(String clave) {
        List<Object> data = new ArrayList<>();
        for (Map<String, String> r : where("estados", "claveManpower", clave)) {
            data.add(map("estatus", Integer.parseInt(r.get("estatus")), "claveEntidadFed", r.get("claveEntidadFed"),
                    "descEntidadFed", r.get("descEntidadFed")));
        }
        return json(map("code", data.isEmpty() ? 204 : 200, "data", data));
    }

    private String unidades(String idPais) {
        List<Object> data = new ArrayList<>();
        for (Map<String, String> r : tables.get("oficinas")) {
            if (idPais != null && !r.get("uni_id_pais").equals(idPais.trim())) continue;
            Map<String, Object> unidad = new LinkedHashMap<String, Object>(r);
            unidad.put("uni_activo", Integer.parseInt(r.get("uni_activo")));
            data.add(unidad);
        }
        return json(data);
    }

    private String catalogo(String table, String tag) {
        StringBuilder xml = new StringBuilder("<" + tag + "Response>");
        for (Map<String, String> r : tables.get(table)) {
            Map<String, String> item = new LinkedHashMap<>(r);
            item.remove("horario_desde");
            item.remove("horario_hasta");
            xml.append(element(tag, item));
        }
        return xml.append("</").append(tag).append("Response>").toString();
    }

    private String ubicaciones(String clave) {
        Map<String, String> pais = find("paises", "claveManpower", clave);
        StringBuilder xml = new StringBuilder("<obtenerEstadoByPaisResponse>");
        for (Map<String, String> r : where("estados", "claveManpower", clave)) {
            if (!r.get("estatus").equals("1")) continue;
            xml.append(element("obtenerEstadoByPais", map("cve_estado", r.get("claveEntidadFed"),
                    "cve_pais", pais == null ? "" : pais.get("idPais"), "descripcion_estado", r.get("descEntidadFed"))));
        }
        return xml.append("</obtenerEstadoByPaisResponse>").toString();
    }
    //endregion

    //region vacancies
    private List<Map<String, String>> vacantesActivas(String clave) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> v : where("vacantes", "claveManpower", clave)) {
            if (v.get("id_estatus").equals("1")) list.add(v);
        }
        return list;
    }

    private static <T> List<T> page(List<T> list, int pagina) {
        int from = Math.max(0, (pagina - 1) * PAGE);
        return from >= list.size() ? Collections.<T>emptyList() : list.subList(from, Math.min(list.size(), from + PAGE));
    }

    private String destacadas(String clave, int pagina) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> v : vacantesActivas(clave)) {
            if (v.get("destacada").equals("1")) list.add(v);
        }
        StringBuilder xml = new StringBuilder("<obtenerVacantesDestacadasResponse>");
        for (Map<String, String> v : page(list, pagina)) {
            Map<String, Object> item = resumen(v);
            item.put("totalVacantes", list.size());
            xml.append(element("obtenerResumenVacantes", item));
        }
        return xml.append("</obtenerVacantesDestacadasResponse>").toString();
    }

    private String busqueda(String clave, Map<String, String> p) {
        String todos = p.getOrDefault("todos", "");
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> v : vacantesActivas(clave)) {
            if (matchesText(v, p.getOrDefault("texto", ""))
                    && matches(todos, p.get("area"), descripcion("areas", "cve_area_interes", v.get("cve_area_interes"), "descripcion_area_interes"))
                    && matches(todos, p.get("dias"), descripcion("dias", "cve_dia_laboral", v.get("cve_dia_laboral"), "descripcion_dia_laboral"))
                    && matches(todos, p.get("horario"), descripcion("horarios", "cve_horario", v.get("cve_horario"), "descripcion_horario"))
                    && matches(todos, p.get("ubicacion"), estado(v).get("descEntidadFed"))
                    && matchesSalary(todos, p.get("salario"), v)) {
                list.add(v);
            }
        }
        StringBuilder xml = new StringBuilder("<busquedaVacantesResponse>")
                .append(element("codigo", 200)).append(element("estatus", true)).append(element("totalVacantes", list.size()))
                .append("</busquedaVacantesResponse>");
        for (Map<String, String> v : page(list, number(p.get("pagina")))) {
            Map<String, String> pais = find("paises", "claveManpower", v.get("claveManpower"));
            xml.append(element("vacantes", map("descripcionVacante", v.get("descripcion_vacante"),
                    "empresaSolicita", v.get("nombre_cliente"), "idVacante", v.get("id_vacante"),
                    "nombreVacante", v.get("titulo_vacante"), "numeroRequisicion", requisicion(v),
                    "sueldoVacante", v.get("mostrarSalario").equals("true")
                            ? String.format(Locale.US, "%,d - %,d", number(v.get("sueldo_desde")), number(v.get("sueldo_hasta")))
                            : "A convenir",
                    "ubicacionVacante", estado(v).get("descEntidadFed") + ", " + pais.get("nombrePais"),
                    "monedaClave", pais.get("moneda_desc"), "monedaSimbolo", pais.get("moneda_simbolo"))));
        }
        return xml.toString();
    }

    /** Every word of the text in the title, the description or the client. */
    private static boolean matchesText(Map<String, String> v, String texto) {
        String haystack = plain(v.get("titulo_vacante") + " " + v.get("descripcion_vacante") + " " + v.get("nombre_cliente"));
        for (String word : plain(texto).split("\\s+")) {
            if (!word.isEmpty() && !haystack.contains(word)) return false;
        }
        return true;
    }

    /** A blank filter, or the "all" label, matches everything. */
    private static boolean matches(String todos, String filtro, String valor) {
        if (filtro == null || filtro.trim().isEmpty() || filtro.trim().equalsIgnoreCase(todos.trim())) return true;
        return plain(filtro).equals(plain(valor));
    }

    /**
     * The salary filter is the range's text as the app shows it, in the country's money format
     * ("$ 5.000 a $ 10.000") or as stored ("5000 - 10000"): a vacancy matches when its starting
     * salary lies in the range.
     */
    private static boolean matchesSalary(String todos, String filtro, Map<String, String> v) {
        if (filtro == null || filtro.trim().isEmpty() || filtro.trim().equalsIgnoreCase(todos.trim())) return true;
        String[] sides = filtro.split(" a | - ");
        if (sides.length != 2) return false;
        long min = digits(sides[0]), max = digits(sides[1]), desde = number(v.get("sueldo_desde"));
        return min >= 0 && max >= 0 && desde >= min && desde < max;
    }

    private static long digits(String text) {
        String d = text.replaceAll("[^0-9]", "");
        return d.isEmpty() ? -1 : Long.parseLong(d);
    }

    private static String plain(String text) {
        return Normalizer.normalize(text == null ? "" : text, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    private String descripcion(String table, String key, String value, String field) {
        Map<String, String> r = find(table, key, value);
        return r == null ? "" : r.get(field);
    }

    private Map<String, String> estado(Map<String, String> v) {
        for (Map<String, String> e : where("estados", "claveManpower", v.get("claveManpower"))) {
            if (e.get("claveEntidadFed").equals(v.get("id_entidad_federativa"))) return e;
        }
        return map("descEntidadFed", "");
    }

    private static int requisicion(Map<String, String> v) {
        return 70000 + number(v.get("id_vacante"));
    }

    private static String caducidad(Map<String, String> v) {
        int id = number(v.get("id_vacante"));
        return String.format(Locale.US, "2027-%02d-%02d", 1 + id % 12, 1 + id % 28);
    }

    private String idSueldo(Map<String, String> v) {
        long desde = number(v.get("sueldo_desde"));
        for (Map<String, String> s : tables.get("salarios")) {
            String[] sides = s.get("descripcion_salario").split(" - ");
            if (desde >= digits(sides[0]) && desde < digits(sides[1])) return s.get("cve_salario");
        }
        return "0";
    }

    /** A vacancy as the featured list reads it. */
    private Map<String, Object> resumen(Map<String, String> v) {
        Map<String, String> pais = find("paises", "claveManpower", v.get("claveManpower"));
        return map("id_vacante", v.get("id_vacante"), "titulo_vacante", v.get("titulo_vacante"),
                "descripcion_vacante", v.get("descripcion_vacante"), "nombre_cliente", v.get("nombre_cliente"),
                "cve_pais", pais.get("idPais"), "descripcion_pais", pais.get("nombrePais"),
                "id_entidad_federativa", v.get("id_entidad_federativa"), "descripcion_entidad_federatriva", estado(v).get("descEntidadFed"),
                "id_municipio", 0, "descripcion_municipio", v.get("descripcion_municipio"),
                "id_estatus", v.get("id_estatus"), "fecha_caducidad", caducidad(v),
                "cve_moneda", pais.get("moneda_clave"), "descripcion_moneda", pais.get("moneda_desc"),
                "numRequisicion", requisicion(v), "id_sueldo", idSueldo(v), "mostrarSalario", v.get("mostrarSalario"),
                "sueldo_desde", v.get("sueldo_desde"), "sueldo_hasta", v.get("sueldo_hasta"));
    }

    private String detalle(int idVacante) {
        Map<String, String> v = find("vacantes", "id_vacante", String.valueOf(idVacante));
        if (v == null) return element("detalleVacante", map("id_vacante", 0));
        Map<String, Object> item = resumen(v);
        Map<String, String> horario = find("horarios", "cve_horario", v.get("cve_horario"));
        item.put("dias_laborar", descripcion("dias", "cve_dia_laboral", v.get("cve_dia_laboral"), "descripcion_dia_laboral"));
        item.put("horario_desde", horario.get("horario_desde"));
        item.put("horario_hasta", horario.get("horario_hasta"));
        for (String key : new String[]{"edad_desde", "edad_hasta", "descNivelEstudio", "descIdioma", "conHabilidades",
                "descripcion_prestacion", "descripcion_disponibilidad_viajar", "reubicacion"}) {
            item.put(key, v.get(key));
        }
        item.put("descripcion_estado_civil", "Indistinto");
        item.put("descripcion_genero", "Indistinto");
        item.put("descNivIdioma", v.get("descIdioma").equals("Español") ? "Nativo" : "Intermedio");
        item.put("insEspeciales", "n/a");
        item.put("descripcion_presentacion", "Presentarse con identificación oficial.");
        item.put("email", "rh@" + plain(v.get("nombre_cliente")).replaceAll("[^a-z]", "") + ".example");
        return element("detalleVacante", item);
    }

    /** A vacancy as the favourites and applications lists read it. */
    private Map<String, Object> vacanteJson(Map<String, String> v) {
        Map<String, Object> r = resumen(v);
        return map("titulo_vacante", r.get("titulo_vacante"), "descripcion_vacante", r.get("descripcion_vacante"),
                "fecha_caducidad", r.get("fecha_caducidad"), "nombre_cliente", r.get("nombre_cliente"),
                "idEstatusVacante", v.get("id_estatus"), "numRequisicion", String.valueOf(r.get("numRequisicion")),
                "domicilio", map("cve_pais", r.get("cve_pais"), "descripcion_entidad_federatriva", r.get("descripcion_entidad_federatriva"),
                        "descripcion_municipio", r.get("descripcion_municipio"), "descripcion_pais", r.get("descripcion_pais"),
                        "id_entidad_federativa", r.get("id_entidad_federativa"), "id_municipio", "0"),
                "moneda", map("cve_moneda", r.get("cve_moneda"), "descripcion_moneda", r.get("descripcion_moneda"),
                        "simbolo_moneda", find("paises", "claveManpower", v.get("claveManpower")).get("moneda_simbolo")),
                "sueldo", map("id_sueldo", r.get("id_sueldo"), "mostrarSalario", v.get("mostrarSalario"),
                        "sueldo_desde", v.get("sueldo_desde"), "sueldo_hasta", v.get("sueldo_hasta")));
    }

    private String agregar(Map<Integer, Set<Integer>> store, String tag, Map<String, String> p, String ok, String repetida) {
        int idVacante = number(p.get("idVacante")), idUsuario = number(p.get("idUsuario"));
        if (find("candidatos", "id_usuario", String.valueOf(idUsuario)) == null) return resultado(tag, false, "El candidato no existe.");
        if (find("vacantes", "id_vacante", String.valueOf(idVacante)) == null) return resultado(tag, false, "La vacante no existe.");
        Set<Integer> ids = store.get(idUsuario);
        if (ids == null) store.put(idUsuario, ids = new LinkedHashSet<>());
        return ids.add(idVacante) ? resultado(tag, true, ok) : resultado(tag, false, repetida);
    }

    private String eliminarFavorito(int idVacante, int idUsuario) {
        Set<Integer> ids = favoritos.get(idUsuario);
        return ids != null && ids.remove(idVacante)
                ? resultado("eliminarVacantesFavoritas", true, "La vacante se eliminó de tus favoritos.")
                : resultado("eliminarVacantesFavoritas", false, "La vacante no está en tus favoritos.");
    }

    private static String resultado(String tag, boolean ok, String mensaje) {
        return element(tag, map("codigo", ok ? "OK" : "ERROR", "estatus", ok, "mensaje", mensaje));
    }

    private String listaVacantes(Map<Integer, Set<Integer>> store, int idUsuario, int pagina) {
        List<Integer> ids = new ArrayList<>(store.containsKey(idUsuario) ? store.get(idUsuario) : Collections.<Integer>emptySet());
        Collections.reverse(ids);
        List<Object> lista = new ArrayList<>();
        for (Integer id : page(ids, pagina)) {
            lista.add(map("id_vacante", String.valueOf(id), "detalleVacante", vacanteJson(find("vacantes", "id_vacante", String.valueOf(id)))));
        }
        return json(map("total_registros", ids.size(), "vacantesLista", lista));
    }

    private String favoritosLocal(String csv) {
        List<Object> lista = new ArrayList<>();
        for (String id : csv.split(",")) {
            Map<String, String> v = find("vacantes", "id_vacante", id.trim());
            if (v == null) continue;
            Map<String, Object> item = map("id_vacante", v.get("id_vacante"));
            item.putAll(vacanteJson(v));
            lista.add(item);
        }
        return json(lista);
    }
    //endregion

    //region notices and tips
    private String avisos(String table, String key, String clave, int pagina) {
        List<Object> items = new ArrayList<>();
        for (Map<String, String> r : page(where(table, "claveManpower", clave), pagina)) {
            items.add(map("id", number(r.get("id")), "titulo", r.get("titulo"), "dsccorta", r.get("dsccorta"),
                    "dscclarga", r.get("dscclarga"), "url", r.get("url"), "pais", r.get("claveManpower"), "code", number(r.get("id"))));
        }
        return items.isEmpty() ? json(map("code", 204, key, null)) : json(map("code", 200, key, items));
    }
    //endregion

    //region candidates
    private String login(String usuario, String password) {
        Map<String, String> c = find("candidatos", "usuario", usuario.trim());
        if (c == null || !c.get("password").equals(password)) {
            return element("loginUsuarioResponse", map("codigo", 401, "mensaje", "Usuario o contraseña incorrectos."));
        }
        Map<String, Object> item = map("codigo", 200);
        for (String k : new String[]{"id_usuario", "nombre", "apellido_paterno", "apellido_materno", "email", "usuario", "telefono", "celular"}) {
            item.put(k, c.get(k));
        }
        item.put("mensaje", "Bienvenido");
        return element("loginUsuarioResponse", item);
    }

    /** The candidate's data, with the key of the country where it registered as id_pais. */
    private String candidato(Map<String, String> c, String tag) {
        if (c == null) return element(tag, map("id_usuario", ""));
        Map<String, Object> item = new LinkedHashMap<String, Object>(c);
        item.remove("password");
        item.remove("idPais");
        item.put("id_pais", find("paises", "idPais", c.get("idPais")).get("claveManpower"));
        return element(tag, item);
    }

    private String recuperar(String email) {
        Map<String, String> c = find("candidatos", "email", email);
        if (c == null) {
            return element("enviarCredencialesEmailResponse", map("codigo", 404, "mensaje", "El correo no está registrado."));
        }
        correosEnviados.add(email + ": usuario " + c.get("usuario") + ", contraseña " + c.get("password"));
        return element("enviarCredencialesEmailResponse", map("codigo", 200, "mensaje", "Te enviamos tus datos de acceso."));
    }

    private String registro(Map<String, String> p) {
        String usuario = p.getOrDefault("usuario", "").trim(), email = p.getOrDefault("email", "").trim();
        if (find("candidatos", "usuario", usuario) != null) {
            return element("registraCandidato", map("codigo", "ERROR", "estatus", false, "mensaje", "El usuario ya está registrado."));
        }
        if (find("candidatos", "email", email) != null) {
            return element("registraCandidato", map("codigo", "ERROR", "estatus", false, "mensaje", "El correo ya está registrado."));
        }
        if (find("paises", "idPais", p.getOrDefault("idPais", "")) == null) {
            return element("registraCandidato", map("codigo", "ERROR", "estatus", false, "mensaje", "El país no existe."));
        }
        int id = 1000;
        for (Map<String, String> c : tables.get("candidatos")) id = Math.max(id, number(c.get("id_usuario")));
        Map<String, String> c = new LinkedHashMap<>();
        c.put("id_usuario", String.valueOf(id + 1));
        c.put("usuario", usuario);
        c.put("email", email);
        for (String k : new String[]{"password", "nombre", "apellido_paterno", "apellido_materno", "telefono", "celular", "curp", "rfc", "nss", "idPais"}) {
            c.put(k, p.getOrDefault(k, "").trim());
        }
        tables.get("candidatos").add(c);
        return element("registraCandidato", map("codigo", "OK", "estatus", true, "mensaje", "Registro exitoso."));
    }

    private String politica(String usuario) {
        if (find("candidatos", "usuario", usuario.trim()) == null) return json(map("code", 404));
        privacidadAceptada.add(usuario.trim());
        return json(map("code", 200));
    }
    //endregion

    //region tables, XML and JSON
    private Map<String, String> find(String table, String key, String value) {
        List<Map<String, String>> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<Map<String, String>> where(String table, String key, String value) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> r : tables.get(table)) {
            if (r.get(key).equalsIgnoreCase(value == null ? "" : value.trim())) rows.add(r);
        }
        return rows;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(Object... pairs) {
        Map<String, V> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], (V) pairs[i + 1]);
        return m;
    }

    private static String element(String tag, Object value) {
        StringBuilder xml = new StringBuilder("<").append(tag).append(">");
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) xml.append(element((String) e.getKey(), e.getValue()));
        } else {
            xml.append(String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        return xml.append("</").append(tag).append(">").toString();
    }

    private static String json(Object value) {
        if (value == null) return "null";
        if (value instanceof Number || value instanceof Boolean) return value.toString();
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : (List<?>) value) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(o));
            }
            return sb.append(']').toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : value.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
    //endregion
}

/*
 * Stands in for the app's web service and picture hosts (api.example, promos.example, push.example,
 * passes.example, servidor.example, media.example, media-host.example, notify.example; stubs/hosts
 * sends them to 127.0.0.1): an HTTP server on 127.0.0.1 port 80 that answers from a data folder.
 *
 * Data folder: one file per table, TABLA.tsv (DJS, FIESTAS, LOCALES, PROMOTORES, REL_DJS_FIESTAS,
 * REL_PROMOTORES_FIESTAS, SPONSORS, TIENDAS, BANNERS, OFERTAS_SPONSORS, PROMOCIONES), UTF-8,
 * tab-separated, lines starting with # skipped: the first line names the columns in the order the
 * app reads them, the last one being "actualizado" (yyyy-MM-dd HH:mm:ss, when the row changed);
 * then one row per line. Answers carry every column but "actualizado". Pictures live under img/...
 * as the app asks for them. Users, exclusions and passes are kept in memory while it runs.
 */
package servicio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ServicioWeb implements HttpHandler {

	private static final String ACTUALIZADO = "actualizado";
	private static final String SIN_DATOS = "{\"Array\":{\"status\":\"sin datos\"}}";

	// servicio, tabla, columna que filtra el parámetro (">actualizado": filas posteriores a la fecha),
	// y para las fiestas de un DJ o promotor: tabla de relación y su columna filtrada
	private static final String REGLAS[][] = {
		{"devolverDjsDesdeFecha", "DJS", ">" + ACTUALIZADO},
		{"androidDevolverLocalesDesdeFecha", "LOCALES", ">" + ACTUALIZADO},
		{"devolverPromotoresDesdeFecha", "PROMOTORES", ">" + ACTUALIZADO},
		{"devolverSponsorsDesdeFecha", "SPONSORS", ">" + ACTUALIZADO},
		{"devolverFiestas_v2", "FIESTAS", null},
		{"devolverRelDjsFiestas", "REL_DJS_FIESTAS", null},
		{"devolverRelPromotoresFiestas", "REL_PROMOTORES_FIESTAS", null},
		{"devolverTiendas_v2", "TIENDAS", null},
		{"devolverBanners_v2", "BANNERS", null},
		{"obtener_descripcionSponsor", "OFERTAS_SPONSORS", null},
		{"devolverDjsParaIdDj", "DJS", "id_dj"},
		{"devolverSponsorsParaIdSponsor", "SPONSORS", "id_sponsor"},
		{"devolverOfertaSponsorParaIdSponsor", "OFERTAS_SPONSORS", "id_sponsor"},
		{"devolverTiendaParaIdTienda", "TIENDAS", "id_tienda"},
		{"devolverLocalesParaIdLocal_v2", "LOCALES", "id_local"},
		{"devolverFiestaParaIdFiesta_v2", "FIESTAS", "id_fiesta"},
		{"devolverPromotorConIdPromotor", "PROMOTORES", "id_promotor"},
		{"devolverRelDjsFiestasParaIdDj", "REL_DJS_FIESTAS", "id_dj"},
		{"devolverRelDjsFiestasParaIdFiesta", "REL_DJS_FIESTAS", "id_fiesta"},
		{"devolverRelPromotoresFiestasParaIdFiesta", "REL_PROMOTORES_FIESTAS", "id_fiesta"},
		{"devolverRelPromotoresFiestasParaIdPromotor", "REL_PROMOTORES_FIESTAS", "id_promotor"},
		{"devolverPromocionParaIdFiesta", "PROMOCIONES", "id_fiesta"},
		{"devolverFiestasParaIdDj", "FIESTAS", "id_fiesta", "REL_DJS_FIESTAS", "id_dj"},
		{"devolverFiestasParaIdPromotor", "FIESTAS", "id_fiesta", "REL_PROMOTORES_FIESTAS", "id_promotor"},
	};
	// obtener_descripcionSponsor da sólo estas columnas de las ofertas
	private static final List<String> DESCRIPCION_SPONSOR = Arrays.asList("id_sponsor", "descripcion_en", "descripcion_es");

	private final File datos;
	private final HttpServer servidor;
	/** username -> gcm, from saveUser.php */
	public final Map<String, String> usuarios = new HashMap<String, String>();
	/** user -> comma list of excluded venue ids, from notificarExclusiones.php */
	public final Map<String, String> exclusiones = new HashMap<String, String>();
	private final Map<String, byte[]> pases = new HashMap<String, byte[]>();

	private ServicioWeb(File datos) throws IOException {
		this.datos = datos;
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		servidor.createContext("/", this);
		servidor.start();
	}

	public static ServicioWeb arrancar(File carpetaDatos) throws IOException {
		return new ServicioWeb(carpetaDatos);
	}

	public void parar() {
		servidor.stop(0);
	}

	public static void main(String[] args) throws IOException {
		File carpeta = new File(args.length > 0 ? args[0] : System.getProperty("datos", "stubs/datos"));
		arrancar(carpeta);
		System.out.println("Servicio en http://127.0.0.1:80 con datos de " + carpeta.getAbsolutePath());
	}

	@Override
	public void handle(HttpExchange h) throws IOException {
		String ruta = h.getRequestURI().getPath();
		Map<String, String> p = parametros(h.getRequestURI().getRawQuery());
		p.putAll(parametros(new String(h.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String servicio = ruta.substring(ruta.lastIndexOf('/') + 1).replace(".php", "");
		String respuesta;
		if (ruta.startsWith("/img/")) {
			File f = new File(datos, ruta);
			enviar(h, f.isFile() ? 200 : 404, URLConnection.guessContentTypeFromName(f.getName()), f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
			return;
		} else if (ruta.startsWith("/temporal/")) {
			byte[] pase = pases.get(ruta.split("/")[2]);
			enviar(h, pase != null ? 200 : 404, "application/vnd.apple.pkpass", pase != null ? pase : new byte[0]);
			return;
		} else if (servicio.equals("generarPass")) {
			String id = UUID.randomUUID().toString();
			pases.put(id, generarPase(p));
			enviar(h, 200, "text/xml; charset=UTF-8", ("<string>/temporal/" + id + "/pase.pkpass</string>").getBytes(StandardCharsets.UTF_8));
			return;
		} else if (servicio.equals("borrarTemporalPorId")) {
			respuesta = pases.remove(p.get("idTemp")) != null ? "ok" : "no existe";
		} else if (servicio.equals("saveUser")) {
			// a user is only stored with the registration id that pushes reach it by
			boolean valido = p.get("username") != null && p.get("gcm") != null && !p.get("gcm").isEmpty();
			if (valido)
				usuarios.put(p.get("username"), p.get("gcm"));
			respuesta = valido ? "ok" : "error";
		} else if (servicio.equals("notificarExclusiones")) {
			exclusiones.put(p.get("user"), p.get("datos"));
			respuesta = "{\"Array\":{\"status\":\"ok\"}}";
		} else if (servicio.equals("devolverExclusionesAndroidParaUser")) {
			// una fila con una key por local excluido: "0", "1", ...
			String lista = exclusiones.get(p.get("user"));
			List<Map<String, String>> filas = new ArrayList<Map<String, String>>();
			if (lista != null && !lista.isEmpty()) {
				Map<String, String> fila = new LinkedHashMap<String, String>();
				for (String id : lista.split(","))
					fila.put("" + fila.size(), id);
				filas.add(fila);
			}
			respuesta = json(filas, null);
		} else if (servicio.equals("listarArchivos")) {
			String[] nombres = new File(datos, p.get("directorio")).list();
			StringBuilder b = new StringBuilder();
			if (nombres != null) {
				Arrays.sort(nombres);
				for (String n : nombres)
					if (n.startsWith(p.get("prefijoArchivo")))
						b.append(b.length() == 0 ? "" : ",").append(texto(n));
			}
			respuesta = b.length() == 0 ? SIN_DATOS : "{\"Array\":[" + b + "]}";
		} else if (servicio.equals("devolverFechaActualizacionCompleta")) {
			List<Map<String, String>> filas = new ArrayList<Map<String, String>>();
			String[] ficheros = datos.list();
			Arrays.sort(ficheros);
			for (String f : ficheros) {
				String fecha = f.endsWith(".tsv") ? fechaMaxima(f.replace(".tsv", "")) : null;
				if (fecha != null) {
					Map<String, String> fila = new LinkedHashMap<String, String>();
					fila.put("tabla", f.replace(".tsv", ""));
					fila.put("fecha", fecha);
					filas.add(fila);
				}
			}
			respuesta = json(filas, null);
		} else if (servicio.equals("devolverFechaActualizacionParaTabla")) {
			String fecha = fechaMaxima(p.get("tabla"));
			respuesta = fecha == null ? SIN_DATOS : "{\"Array\":[{\"fecha\":" + texto(fecha) + "}]}";
		} else {
			respuesta = null;
			for (String[] regla : REGLAS)
				if (regla[0].equals(servicio))
					respuesta = consultar(regla, p.isEmpty() ? "" : p.values().iterator().next());
			if (respuesta == null) {
				enviar(h, 404, "text/plain", new byte[0]);
				return;
			}
		}
		enviar(h, 200, respuesta.startsWith("{") ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8", respuesta.getBytes(StandardCharsets.UTF_8));
	}

	private String consultar(String[] regla, String valor) throws IOException {
		List<Map<String, String>> filas = leer(regla[1]);
		if (regla[2] != null) {
			Set<String> validos = new HashSet<String>();
			validos.add(valor);
			if (regla.length > 3) {
				// los ids de fiesta que la relación da para el DJ o promotor, sin las relaciones borradas
				validos.clear();
				for (Map<String, String> rel : leer(regla[3]))
					if (valor.equals(rel.get(regla[4])) && "0".equals(rel.get("borrado")))
						validos.add(rel.get(regla[2]));
			}
			List<Map<String, String>> filtradas = new ArrayList<Map<String, String>>();
			for (Map<String, String> fila : filas)
				if (regla[2].startsWith(">") ? fila.get(ACTUALIZADO).compareTo(valor) > 0 : validos.contains(fila.get(regla[2])))
					filtradas.add(fila);
			filas = filtradas;
		}
		return json(filas, regla[0].equals("obtener_descripcionSponsor") ? DESCRIPCION_SPONSOR : null);
	}

	private List<Map<String, String>> leer(String tabla) throws IOException {
		List<Map<String, String>> filas = new ArrayList<Map<String, String>>();
		File f = new File(datos, tabla + ".tsv");
		if (!f.isFile())
			return filas;
		List<String> lineas = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
		lineas.removeIf(l -> l.isEmpty() || l.startsWith("#"));
		String[] columnas = lineas.get(0).split("\t", -1);
		for (String linea : lineas.subList(1, lineas.size())) {
			String[] valores = linea.split("\t", -1);
			Map<String, String> fila = new LinkedHashMap<String, String>();
			for (int i = 0; i < columnas.length; i++)
				fila.put(columnas[i], i < valores.length ? valores[i] : "");
			filas.add(fila);
		}
		return filas;
	}

	private String fechaMaxima(String tabla) throws IOException {
		String max = null;
		for (Map<String, String> fila : leer(tabla))
			if (max == null || fila.get(ACTUALIZADO).compareTo(max) > 0)
				max = fila.get(ACTUALIZADO);
		return max;
	}

	// {"Array":[{...},...]} con las columnas dadas (o todas menos "actualizado"), o el status si no hay filas
	private static String json(List<Map<String, String>> filas, List<String> columnas) {
		if (filas.isEmpty())
			return SIN_DATOS;
		StringBuilder b = new StringBuilder("{\"Array\":[");
		for (Map<String, String> fila : filas) {
			b.append(b.charAt(b.length() - 1) == '[' ? "{" : ",{");
			String coma = "";
			for (Map.Entry<String, String> e : fila.entrySet())
				if (columnas != null ? columnas.contains(e.getKey()) : !e.getKey().equals(ACTUALIZADO)) {
					b.append(coma).append(texto(e.getKey())).append(':').append(texto(e.getValue()));
					coma = ",";
				}
			b.append('}');
		}
		return b.append("]}").toString();
	}

	private static String texto(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : "" + c);
		return b.append('"').toString();
	}

	// .pkpass sin firmar: un zip con pass.json hecho con los campos enviados por MuestraPromos
	private static byte[] generarPase(Map<String, String> p) throws IOException {
		String ubicacion = p.get("latitud").matches("-?[0-9.]+") && p.get("longitud").matches("-?[0-9.]+")
				? ",\"locations\":[{\"latitude\":" + p.get("latitud") + ",\"longitude\":" + p.get("longitud") + "}]" : "";
		String pase = "{\"formatVersion\":1,\"passTypeIdentifier\":" + texto(p.get("passTypeIdentifier"))
				+ ",\"teamIdentifier\":" + texto(p.get("teamIdentifier"))
				+ ",\"serialNumber\":" + texto(p.get("nombreTabla") + "_" + p.get("idPromocion") + "_" + p.get("userToken"))
				+ ",\"organizationName\":" + texto(p.get("nombreCliente"))
				+ ",\"description\":" + texto(p.get("titulo"))
				+ ",\"coupon\":{\"headerFields\":[" + campo("fecha", p.get("fecha"))
				+ "],\"primaryFields\":[" + campo("textoGrande", p.get("textoGrande"))
				+ "],\"secondaryFields\":[" + campo("titulo", p.get("titulo")) + "," + campo("horario", p.get("horaInicio") + " - " + p.get("horaFin"))
				+ "],\"auxiliaryFields\":[" + campo("textoPeque", p.get("textoPeque"))
				+ "],\"backFields\":[" + campo("descripcion", p.get("descripcion")) + "," + campo("datosContacto", p.get("datosContacto"))
				+ "]}" + ubicacion + "}";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// The package gets pass.json as its only entry. A pass package that Apple Wallet accepts
		// also carries manifest.json, which holds a hash of each file, the signature over that
		// manifest, and an icon image. So Wallet would refuse this file, although code that only
		// unzips it and reads pass.json can still use it.
		zip.putNextEntry(new ZipEntry("pass.json"));
		zip.write(pase.getBytes(StandardCharsets.UTF_8));
		zip.close();
		return bytes.toByteArray();
	}

	private static String campo(String key, String valor) {
		return "{\"key\":" + texto(key) + ",\"value\":" + texto(valor) + "}";
	}

	private static Map<String, String> parametros(String cadena) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		if (cadena != null && !cadena.isEmpty())
			for (String par : cadena.split("&")) {
				String[] kv = par.split("=", 2);
				p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		return p;
	}

	private static void enviar(HttpExchange h, int codigo, String tipo, byte[] cuerpo) throws IOException {
		if (tipo != null)
			h.getResponseHeaders().set("Content-Type", tipo);
		h.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
		OutputStream os = h.getResponseBody();
		os.write(cuerpo);
		os.close();
	}
}

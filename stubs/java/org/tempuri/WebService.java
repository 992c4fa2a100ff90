package org.tempuri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the company's SOAP 1.2 web service (namespace http://tempuri.org/), which can't be
 * had here: a small server on 127.0.0.1 that keeps its data in memory, seeded from
 * stubs/service-data.txt, and computes each reply from that data and the request. Tables come
 * back as .NET DataSets: Result > [xs:schema, diffgr:diffgram > NewDataSet > Table rows].
 * Run: java -cp target/classes org.tempuri.WebService [port] [seed file]
 */
public class WebService {

    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

    /**
     * The columns of HistoricoOperario, in order.
     */
    private static final String[] HISTORICO = {"CODUSU", "CANTIDAD", "PEDIDO1", "DESTINO", "ORIGEN",
            "NOMBRE_COMPANIAORI", "NOMBRE_COMPANIADES", "NOMFORPAG", "DIRCLI", "DIRDES", "VALPAG",
            "VALORUNICO", "FECHA", "CELCLI", "NOMPRD", "DESCON", "PESPAQ", "VALDEC",
            "PUERTA_EMBARQUE_IMAGE", "CODCLI", "CELDES", "QR", "VALFLETE"};

    /**
     * A guide's column and the GeneracionDeGuia parameter it is stored from.
     */
    private static final String[][] GUIA_DESDE_PETICION = {{"CODUSU", "intCodusu"},
            {"CANTIDAD", "intCantidad"}, {"CODCIU", "strCiudadDest"},
            {"NOMBRE_COMPANIAORI", "strCompaniaCli"}, {"NOMBRE_COMPANIADES", "strCompaniaDest"},
            {"NOMFORPAG", "strNomForPag"}, {"DIRCLI", "strDirCli"}, {"DIRDES", "strDirDest"},
            {"VALPAG", "strValorTotal"}, {"CELCLI", "strTelefonoCLi"}, {"DESCON", "strContenido"},
            {"PESPAQ", "strPeso"}, {"VALDEC", "strValorDecl"}, {"CODCLI", "intCodCli"},
            {"CELDES", "strTelefonoDest"}, {"VALFLETE", "strValorFlete"}};

    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final HttpServer server;
    private int consecutivo = 5000;

    public WebService(int port, Path seed) throws IOException {
        List<Map<String, String>> rows = null;
        String[] columns = null;
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.startsWith("@")) {
                String[] header = line.substring(1).split(" ", 2);
                columns = header[1].split("\\|");
                rows = tables.computeIfAbsent(header[0], k -> new ArrayList<>());
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                String[] values = line.split("\\|", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i], values[i]);
                }
                rows.add(row);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/WebService.asmx";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        WebService service = new WebService(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/service-data.txt"));
        System.out.println("Servicio web en " + service.getUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element request = firstChild(firstChild(factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement()));
            Map<String, String> parameters = new HashMap<>();
            for (Element child = firstChild(request); child != null; child = nextSibling(child)) {
                parameters.put(child.getLocalName(), child.getTextContent());
            }
            String operation = request.getLocalName();
            body = "<" + operation + "Response xmlns=\"" + NAMESPACE + "\"><" + operation + "Result>"
                    + answer(operation, parameters) + "</" + operation + "Result></" + operation + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><soap:Code><soap:Value>soap:Receiver</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"es\">"
                    + escape(String.valueOf(e.getMessage())) + "</soap:Text></soap:Reason></soap:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV12
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String operation, Map<String, String> p) {
        switch (operation) {
            case "ListaRegional":
                return dataSet(rows("Regional", r -> true), "CODREG", "NOMREG", "PUERTA_EMBARQUE");
            case "ListaCarguesDestino":
                return dataSet(rows("Cargue", r -> r.get("IDUSUARIO").equals(p.get("intIdUsuario"))), "CODCARGUE");
            case "ListaGuiasDestino": {
                List<String> ciudades = new ArrayList<>();
                rows("Ciudad", c -> c.get("CODREG").equals(p.get("strCodReg"))).forEach(c -> ciudades.add(c.get("CODCIU")));
                return dataSet(rows("Guia", r -> !r.containsKey("CODCARGUE") && ciudades.contains(r.get("CODCIU"))), "PEDIDO1");
            }
            case "CargarGuia": {
                Map<String, String> guia = guia(p.get("DocumentoReferencia"));
                boolean cargada = guia != null && !guia.containsKey("CODCARGUE") && !rows("Cargue",
                        r -> r.get("IDUSUARIO").equals(p.get("IdUsuario")) && r.get("CODCARGUE").equals(p.get("strCodCargue"))).isEmpty();
                if (cargada) {
                    guia.put("CODCARGUE", p.get("strCodCargue"));
                }
                return String.valueOf(cargada);
            }
            case "GeneracionDeGuia": {
                Map<String, String> ciudad = ciudad(p.get("strCiudadDest"));
                if (ciudad == null) {
                    throw new IllegalArgumentException("Ciudad de destino desconocida: " + p.get("strCiudadDest"));
                }
                Map<String, String> guia = new LinkedHashMap<>();
                for (String[] column : GUIA_DESDE_PETICION) {
                    guia.put(column[0], p.getOrDefault(column[1], ""));
                }
                String pedido = "G" + (++consecutivo);
                guia.put("PEDIDO1", pedido);
                guia.put("DESTINO", ciudad.get("NOMCIU"));
                guia.put("FECHA", LocalDate.now().toString());
                guia.put("QR", pedido + "/" + guia.get("CANTIDAD"));
                guia.put("PUERTA_EMBARQUE_IMAGE", rows("Regional", r -> r.get("CODREG").equals(ciudad.get("CODREG"))).get(0).get("PUERTA_EMBARQUE"));
                tables.get("Guia").add(guia);
                return pedido;
            }
            case "DespachoGuias": {
                List<Map<String, String>> guias = new ArrayList<>();
                for (String pedido : p.get("lstGuias").split(",")) {
                    guias.add(guia(pedido.trim()));
                }
                boolean cargadas = guias.stream().allMatch(g -> g != null && g.containsKey("CODCARGUE"));
                if (cargadas) {
                    guias.forEach(g -> g.put("DESPACHADA", p.get("IdUsuario")));
                }
                return String.valueOf(cargadas);
            }
            case "ListaFormaPagosCiudad":
                return dataSet(rows("FormaPago", r -> r.get("CODCIU").equals(p.get("strCodCiuDest"))), "CODFORPAG", "NOMFORPAG");
            case "ListRecogidas":
                return dataSet(rows("Recogida", r -> r.get("IDUSUARIO").equals(p.get("intIdUsuario"))),
                        "ID_RECOGIDA", "FECPROGRAMADA", "NOMCIU", "CODCIU", "DIRREC", "OBSERVACION", "CLIENTE", "CODCLI");
            case "HistoricoOperario":
                return dataSet(rows("Guia", r -> p.get("intCodusu").equals(r.get("CODUSU")) && p.get("strFecha").equals(r.get("FECHA"))), HISTORICO);
            default:
                throw new IllegalArgumentException("Operacion desconocida: " + operation);
        }
    }

    private List<Map<String, String>> rows(String table, Predicate<Map<String, String>> filter) {
        List<Map<String, String>> rows = new ArrayList<>(tables.getOrDefault(table, new ArrayList<>()));
        rows.removeIf(filter.negate());
        return rows;
    }

    private Map<String, String> ciudad(String codigo) {
        return rows("Ciudad", r -> r.get("CODCIU").equals(codigo)).stream().findFirst().orElse(null);
    }

    private Map<String, String> guia(String pedido) {
        return rows("Guia", r -> r.get("PEDIDO1").equals(pedido)).stream().findFirst().orElse(null);
    }

    /**
     * With no rows the diffgram is empty.
     */
    private static String dataSet(List<Map<String, String>> rows, String... columns) {
        // The schema goes out empty, and each Table row lacks the diffgr:id and msdata:rowOrder
        // attributes; a DataSet written by .NET has a schema that defines NewDataSet and its Table
        // columns, and it puts those attributes on every row.
        StringBuilder xml = new StringBuilder("<xs:schema id=\"NewDataSet\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"/>"
                + "<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">");
        if (!rows.isEmpty()) {
            xml.append("<NewDataSet xmlns=\"\">");
            for (Map<String, String> row : rows) {
                xml.append("<Table>");
                Arrays.stream(columns).forEach(c -> xml.append('<').append(c).append('>')
                        .append(escape(row.getOrDefault(c, ""))).append("</").append(c).append('>'));
                xml.append("</Table>");
            }
            xml.append("</NewDataSet>");
        }
        return xml.append("</diffgr:diffgram>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element firstChild(Element element) {
        Node node = element.getFirstChild();
        return node == null || node instanceof Element ? (Element) node : nextSibling(node);
    }

    private static Element nextSibling(Node node) {
        do {
            node = node.getNextSibling();
        } while (node != null && !(node instanceof Element));
        return (Element) node;
    }
}

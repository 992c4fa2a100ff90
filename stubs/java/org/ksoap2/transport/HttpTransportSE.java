package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for ksoap2 (see org.ksoap2.SoapEnvelope): posts a SOAP 1.2 request over HTTP and reads
 * the reply's body into the envelope. A SOAP Fault or an HTTP error throws an IOException whose
 * message is its reason.
 */
public class HttpTransportSE {

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request(envelope).getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        Element reply;
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = firstChild(factory.newDocumentBuilder().parse(in).getDocumentElement());
            reply = firstChild(body);
        } catch (Exception e) {
            throw new IOException("HTTP " + code + " " + connection.getResponseMessage(), e);
        }
        if ("Fault".equals(reply.getLocalName())) {
            Node reason = reply.getElementsByTagNameNS(SoapEnvelope.ENV12, "Text").item(0);
            throw new IOException((reason != null ? reason : reply).getTextContent());
        }
        envelope.bodyIn = read(reply);
    }

    private static String request(SoapSerializationEnvelope envelope) {
        SoapObject request = (SoapObject) envelope.bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
                .append(SoapEnvelope.ENV12).append("\"><v:Body><").append(request.getName())
                .append(" xmlns=\"").append(request.getNamespace()).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            // The value is written as its String.valueOf text, so a nested SoapObject becomes only
            // the joined text of its properties; ksoap2 writes a nested object as child elements.
            Object value = request.getProperty(i);
            xml.append('<').append(request.getPropertyName(i)).append(envelope.dotNet ? ">" : " xmlns=\"\">")
                    .append(value == null ? "" : String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(request.getPropertyName(i)).append('>');
        }
        return xml.append("</").append(request.getName()).append("></v:Body></v:Envelope>").toString();
    }

    /**
     * An element with text alone becomes a SoapPrimitive; one with child elements, or with
     * neither children nor text, a SoapObject.
     */
    private static Object read(Element element) {
        Element child = firstChild(element);
        if (child == null && !element.getTextContent().isEmpty()) {
            return new SoapPrimitive(element.getTextContent());
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (; child != null; child = nextSibling(child)) {
            object.addProperty(child.getLocalName(), read(child));
        }
        return object;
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

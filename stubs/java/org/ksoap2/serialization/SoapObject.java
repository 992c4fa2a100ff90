package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ksoap2 (see org.ksoap2.SoapEnvelope): an XML element with named properties, in
 * order; each value is a SoapObject, a SoapPrimitive or, in a request, a plain value.
 */
public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public int getPropertyCount() {
        return values.size();
    }

    public String getPropertyName(int index) {
        return names.get(index);
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    public Object getProperty(String name) {
        int index = names.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("Propiedad inexistente: " + name);
        }
        return values.get(index);
    }

    /**
     * The text of all its properties, so an element with neither children nor text reads "".
     */
    @Override
    public String toString() {
        // Only the property values are joined here, so a reply element reads as its bare text;
        // ksoap2's SoapObject instead gives its name followed by "{prop=value; ...}" for each
        // property.
        StringBuilder text = new StringBuilder();
        values.forEach(text::append);
        return text.toString();
    }
}

package org.ksoap2.serialization;

/**
 * Stand-in for ksoap2 (see org.ksoap2.SoapEnvelope): an XML element that holds only text.
 */
public class SoapPrimitive {

    private final String value;

    /**
     * Only the text is kept, while ksoap2's SoapPrimitive also takes a namespace and a name.
     */
    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}

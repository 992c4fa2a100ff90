package org.ksoap2.serialization;

/**
 * Stand-in for ksoap2 (see org.ksoap2.SoapEnvelope): a SOAP 1.2 envelope, the request that goes
 * out (bodyOut) and the reply's body element (bodyIn). Types are never written, so implicitTypes
 * holds in any case; dotNet puts the request's parameters in its namespace.
 */
public class SoapSerializationEnvelope {

    public boolean implicitTypes;
    public boolean dotNet;
    public Object bodyIn;
    public Object bodyOut;

    /**
     * The version is ignored, so every envelope here is SOAP 1.2, while ksoap2 picks its envelope
     * namespaces from it.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The reply body's only child, the operation's result, or null when it has none.
     */
    public Object getResponse() {
        SoapObject body = (SoapObject) bodyIn;
        return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }
}

package org.ksoap2;

/**
 * Stand-in for ksoap2, which no registry here serves: a small SOAP 1.2 client written from the
 * app's calls. This class holds the SOAP version and its envelope namespace.
 */
public class SoapEnvelope {

    public static final int VER12 = 120;

    public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";
}

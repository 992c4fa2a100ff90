/*
 * Carries the data of one read label: the guide number, its piece count, the two cities and the
 * content. Only the count, guide and destination have getters.
 */
package com.tallatro.estusolucionMaxicargo.modelos;

/**
 * A label as it is read: typed or scanned as "GUIA/N", or sent by the Bluetooth scanner as the
 * JSON of this class (Gson reads the fields by name).
 */
public class RotuloImp {

    /**
     * The fields are not final and keep these exact names because Gson fills them by reflection. A
     * JSON key with any other name is ignored, and a missing intCantidad stays 0.
     */
    private int intCantidad;
    private String strPedido1;
    private String strCiudadDestino;
    private String strCiudadOrigen;
    private String strContenido;

    public RotuloImp(int intCantidad, String strPedido1, String strCiudadDestino, String strCiudadOrigen, String strContenido) {
        this.intCantidad = intCantidad;
        this.strPedido1 = strPedido1;
        this.strCiudadDestino = strCiudadDestino;
        this.strCiudadOrigen = strCiudadOrigen;
        this.strContenido = strContenido;
    }

    public int getIntCantidad() {
        return intCantidad;
    }

    public String getStrPedido1() {
        return strPedido1;
    }

    public String getStrCiudadDestino() {
        return strCiudadDestino;
    }
}

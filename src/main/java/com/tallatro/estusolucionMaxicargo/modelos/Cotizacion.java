/*
 * Immutable quote data: weight and declared value are kept as text exactly as given, while the
 * piece count and discount are numeric.
 */
package com.tallatro.estusolucionMaxicargo.modelos;

/**
 * A quoted package: weight, declared value, pieces and discount.
 */
public class Cotizacion {

    private final String weight;
    private final String vrDeclarado;
    /**
     * In the tests, a quote of 2 pieces produces a guide whose QR text ends in /2.
     */
    private final int pieces;
    private final double vrDiscount;

    public Cotizacion(String weight, String vrDeclarado, int pieces, double vrDiscount) {
        this.weight = weight;
        this.vrDeclarado = vrDeclarado;
        this.pieces = pieces;
        this.vrDiscount = vrDiscount;
    }

    public String getWeight() {
        return weight;
    }

    public String getVrDeclarado() {
        return vrDeclarado;
    }

    public int getPieces() {
        return pieces;
    }

    public double getVrDiscount() {
        return vrDiscount;
    }
}

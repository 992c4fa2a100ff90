/*
 * Immutable pair holding a pay form's numeric code and its name; the tests tell forms apart by the
 * code alone.
 */
package com.tallatro.estusolucionMaxicargo.modelos;

/**
 * A pay form of a city: CODFORPAG and NOMFORPAG.
 */
public class FormaDePagoList {

    private final int intCodigoF;
    private final String strNombreF;

    public FormaDePagoList(int intCodigoF, String strNombreF) {
        this.intCodigoF = intCodigoF;
        this.strNombreF = strNombreF;
    }

    public int getIntCodigoF() {
        return intCodigoF;
    }

    public String getStrNombreF() {
        return strNombreF;
    }
}

/*
 * Immutable holder for one regional, with all three strings set once by the constructor, null
 * included if the caller passes it. CiudadesDesApapter displays only the name; the code and gate
 * are carried unchanged.
 */
package com.tallatro.estusolucionMaxicargo.modelos;

/**
 * A regional as ListaRegional gives it: its code (CODREG), name (NOMREG) and boarding gate
 * (PUERTA_EMBARQUE).
 */
public class CiudadesD {

    private final String strCodCiuDe;
    private final String strNomCiuDe;
    private final String strPuertaEmbarque;

    public CiudadesD(String strCodCiuDe, String strNomCiuDe, String strPuertaEmbarque) {
        this.strCodCiuDe = strCodCiuDe;
        this.strNomCiuDe = strNomCiuDe;
        this.strPuertaEmbarque = strPuertaEmbarque;
    }

    public String getStrCodCiuDe() {
        return strCodCiuDe;
    }

    public String getStrNomCiuDe() {
        return strNomCiuDe;
    }
}

/*
 * Immutable pair of amounts for a quote, the total to pay and the pre-tax freight. Both are kept
 * as text exactly as supplied, for example "25000" and "21000" in the tests.
 */
package com.tallatro.estusolucionMaxicargo.modelos;

/**
 * The rate of a quoted shipment: the total to pay and the freight before tax.
 */
public class ValorTarifa {

    private final String strTotalPagarEn;
    private final String strSubImpuestoEn;

    public ValorTarifa(String strTotalPagarEn, String strSubImpuestoEn) {
        this.strTotalPagarEn = strTotalPagarEn;
        this.strSubImpuestoEn = strSubImpuestoEn;
    }

    public String getStrTotalPagarEn() {
        return strTotalPagarEn;
    }

    public String getStrSubImpuestoEn() {
        return strSubImpuestoEn;
    }
}

/*
 * Immutable record of one client's identity and contact data. Every field is set once by the
 * constructor and only read back afterwards, so a client handed to SoapClientGuia.generateGuia as
 * sender or addressee cannot change after it is built.
 */
package com.tallatro.estusolucionMaxicargo.modelos;

/**
 * A client, sender or addressee of a guide.
 */
public class ClientesR {

    /**
     * This is a boxed Integer, unlike the int codes in the other models, so it may be null, and
     * unboxing a null code throws NullPointerException.
     */
    private final Integer intCodCli;
    private final String strNomCli;
    private final String strApellido;
    private final String strCedula;
    private final String strCompania;
    private final String strDireccion;
    private final String strCelCli;
    private final String strCorreo;

    public ClientesR(Integer intCodCli, String strNomCli, String strApellido, String strCedula,
                     String strCompania, String strDireccion, String strCelCli, String strCorreo) {
        this.intCodCli = intCodCli;
        this.strNomCli = strNomCli;
        this.strApellido = strApellido;
        this.strCedula = strCedula;
        this.strCompania = strCompania;
        this.strDireccion = strDireccion;
        this.strCelCli = strCelCli;
        this.strCorreo = strCorreo;
    }

    public Integer getIntCodCli() {
        return intCodCli;
    }

    public String getStrNomCli() {
        return strNomCli;
    }

    public String getStrApellido() {
        return strApellido;
    }

    public String getStrCedula() {
        return strCedula;
    }

    public String getStrCompania() {
        return strCompania;
    }

    public String getStrDireccion() {
        return strDireccion;
    }

    public String getStrCelCli() {
        return strCelCli;
    }

    public String getStrCorreo() {
        return strCorreo;
    }
}

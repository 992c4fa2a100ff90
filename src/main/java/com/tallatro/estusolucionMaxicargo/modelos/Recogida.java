/*
 * Holds one pickup's schedule, city, address, notes and client. The fields are not final, but
 * nothing outside the constructors sets them.
 */
package com.tallatro.estusolucionMaxicargo.modelos;

/**
 * A pickup assigned to a user, as ListRecogidas gives it. The empty one stands for "no pickups".
 */
public class Recogida {

    private int intIdRecogida;
    private String strFecProgramada;
    private String strNomCiu;
    private String strCodCiu;
    private String strDirRec;
    private String strObservacion;
    private String strCliente;
    private int intCodCli;

    /**
     * Leaves every field at its default, so the id reads 0 and the client reads null. In the tests
     * this id 0 is what a user with no pickups receives.
     */
    public Recogida() {
    }

    public Recogida(int intIdRecogida, String strFecProgramada, String strNomCiu, String strCodCiu,
                    String strDirRec, String strObservacion, String strCliente, int intCodCli) {
        this.intIdRecogida = intIdRecogida;
        this.strFecProgramada = strFecProgramada;
        this.strNomCiu = strNomCiu;
        this.strCodCiu = strCodCiu;
        this.strDirRec = strDirRec;
        this.strObservacion = strObservacion;
        this.strCliente = strCliente;
        this.intCodCli = intCodCli;
    }

    public int getIntIdRecogida() {
        return intIdRecogida;
    }

    public String getStrCliente() {
        return strCliente;
    }
}

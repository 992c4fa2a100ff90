/*
 * Serves one guide in two uses. The short constructor builds a Cargue entry from a guide number,
 * its read-piece count as text and its total, and computes completeness straight away. The long
 * constructor copies a full history row as given. The pieces read can change through
 * setStrContenido, after which validateComplete must be called again, because blComplete is
 * recomputed only there.
 */
package com.tallatro.estusolucionMaxicargo.modelos;

/**
 * A guide: on the Cargue screen, the pieces read so far (strContenido) of its intCantidad; in a
 * user's history, the row HistoricoOperario gives.
 */
public class RotulosGuia {

    private int intCodUsu;
    private int intCantidad;
    private String strPedido1;
    private String strCiudadDestino;
    private String strOrigen;
    private String strNombreCompaniaOri;
    private String strNombreCompaniaDes;
    private String strNomForPag;
    private String strDirCli;
    private String strDirDes;
    private String strValPag;
    private String strValorUnico;
    private String strFecha;
    private String strCelCli;
    private String strNomPrd;
    /**
     * Holds the pieces read so far as decimal text, such as "2". validateComplete parses it, so
     * null or non-numeric text makes that method throw NumberFormatException.
     */
    private String strContenido;
    private String strPesPaq;
    private String strValDec;
    private String strPuertaEmbarqueImage;
    private int intCodCli;
    private String strCelDes;
    private String strQr;
    private String strValFlete;
    /**
     * Caches the result of the last validateComplete call; it stays false until one is made.
     */
    private boolean blComplete;

    public RotulosGuia(String strPedido1, String strContenido, int intCantidad, String strCiudadDestino) {
        this.strPedido1 = strPedido1;
        this.strContenido = strContenido;
        this.intCantidad = intCantidad;
        this.strCiudadDestino = strCiudadDestino;
        // Called last so that strContenido and intCantidad are both set before completeness is
        // computed.
        validateComplete();
    }

    public RotulosGuia(int intCodUsu, int intCantidad, String strPedido1, String strCiudadDestino,
                       String strOrigen, String strNombreCompaniaOri, String strNombreCompaniaDes,
                       String strNomForPag, String strDirCli, String strDirDes, String strValPag,
                       String strValorUnico, String strFecha, String strCelCli, String strNomPrd,
                       String strContenido, String strPesPaq, String strValDec,
                       String strPuertaEmbarqueImage, int intCodCli, String strCelDes, String strQr,
                       String strValFlete) {
        this.intCodUsu = intCodUsu;
        this.intCantidad = intCantidad;
        this.strPedido1 = strPedido1;
        this.strCiudadDestino = strCiudadDestino;
        this.strOrigen = strOrigen;
        this.strNombreCompaniaOri = strNombreCompaniaOri;
        this.strNombreCompaniaDes = strNombreCompaniaDes;
        this.strNomForPag = strNomForPag;
        this.strDirCli = strDirCli;
        this.strDirDes = strDirDes;
        this.strValPag = strValPag;
        this.strValorUnico = strValorUnico;
        this.strFecha = strFecha;
        this.strCelCli = strCelCli;
        this.strNomPrd = strNomPrd;
        this.strContenido = strContenido;
        this.strPesPaq = strPesPaq;
        this.strValDec = strValDec;
        this.strPuertaEmbarqueImage = strPuertaEmbarqueImage;
        this.intCodCli = intCodCli;
        this.strCelDes = strCelDes;
        this.strQr = strQr;
        this.strValFlete = strValFlete;
    }

    public String getStrPedido1() {
        return strPedido1;
    }

    public int getIntCantidad() {
        return intCantidad;
    }

    public String getStrContenido() {
        return strContenido;
    }

    /**
     * This does not update blComplete; call validateComplete afterwards.
     */
    public void setStrContenido(String strContenido) {
        this.strContenido = strContenido;
    }

    /**
     * For a history row this is the QR text, such as G5001/2 for guide G5001 with 2 pieces.
     * Entries built by the short constructor leave it null.
     */
    public String getStrQr() {
        return strQr;
    }

    /**
     * A guide is complete once the pieces read reach its piece count, so a one-piece guide is
     * complete on its first read.
     */
    public void validateComplete() {
        // Example: a read count of "2" against 3 pieces gives false, and "3" gives true. A count
        // above the total, such as "4" of 3, also counts as complete.
        blComplete = Integer.parseInt(strContenido) >= intCantidad;
    }

    public boolean isBlComplete() {
        return blComplete;
    }
}

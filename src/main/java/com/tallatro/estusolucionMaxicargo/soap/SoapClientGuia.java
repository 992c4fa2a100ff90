/*
 * Sends guide-related SOAP 1.2 calls: creating a guide, dispatching a list of guides, and listing
 * payment forms, pickups and a user's history. Every public method builds a SoapObject named after
 * its action and wraps it in an envelope. It posts the envelope to the URL the caller supplies,
 * from a fresh single-thread executor, and reports back only through the ApiResponseCallback,
 * which runs on that worker thread. The two write calls hand back the raw response as a string,
 * while the three list calls pass the response body to a private parser that walks down to the
 * rows and reads them by column name. Calls share only the constants, so concurrent calls run
 * independently and in no guaranteed order.
 */
package com.tallatro.estusolucionMaxicargo.soap;

import com.tallatro.estusolucionMaxicargo.modelos.ClientesR;
import com.tallatro.estusolucionMaxicargo.modelos.Cotizacion;
import com.tallatro.estusolucionMaxicargo.modelos.FormaDePagoList;
import com.tallatro.estusolucionMaxicargo.modelos.Recogida;
import com.tallatro.estusolucionMaxicargo.modelos.RotulosGuia;
import com.tallatro.estusolucionMaxicargo.modelos.ValorTarifa;
import com.tallatro.estusolucionMaxicargo.utilidades.ApiResponseCallback;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoapClientGuia {

    /**
     * Namespace of every request element; it is also joined with the action name to form the
     * SOAPAction value passed to each call.
     */
    private static final String NAMESPACE = "http://tempuri.org/";

    /**
     * Timeout in milliseconds handed to HttpTransportSE: 1000 * 30 = 30 000 ms, used by every call
     * in this class except sendDespacho, which passes 90 000.
     */
    private final static int timeout = 1000 * 30;


    /**
     * Each operation name is both the request element name and, after NAMESPACE, the SOAPAction,
     * so it must match the server's operation exactly.
     */
    private static final String ACTION_NAME_FP = "ListaFormaPagosCiudad";
    private static final String ACTION_NAME_RECOGIDAS = "ListRecogidas";
    private static final String ACTION_HISTORIC = "HistoricoOperario";
    private static final String ACTION_GENERAR_GUIA = "GeneracionDeGuia";
    private static final String ACTION_SEND_CLOSED = "DespachoGuias";


    /**
     * Builds the GeneracionDeGuia request from the sender (clientesRi), the recipient
     * (clientesRf), the quoted package, the tariff, the chosen payment form and the free-text
     * fields, then posts it on a worker thread. A non-null response reaches onSuccess as text. A
     * null response, a transport error or any exception while building the request, such as a null
     * model, ends in onError. The method returns without waiting for the request.
     */
    public static void generateGuia(ClientesR clientesRi,
                                    ClientesR clientesRf,
                                    Cotizacion coti,
                                    ValorTarifa valorTarifa,
                                    Integer intCodProd,
                                    Integer intCodServ,
                                    String strObservaciones,
                                    String strObservacionesC,
                                    String strNoPedido,
                                    boolean blFacturaElectronica,
                                    FormaDePagoList formaDePagoList,
                                    String base64,
                                    String strBono_G,
                                    int tipoDocumento,
                                    String strCiuDestino,
                                    int codUSu,
                                    String wsURLContxt,
                                    ApiResponseCallback<String> callback) {


        // One executor per call, so each request gets its own worker thread, and the callback is
        // invoked from that thread rather than from the caller's.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                SoapObject request = new SoapObject(NAMESPACE, ACTION_GENERAR_GUIA);


                // Property keys are the parameter element names the service receives, so renaming
                // a key changes the request the server sees.
                request.addProperty("intCodusu", codUSu);

                // Datos Cliente Remitente
                request.addProperty("intCodCli", clientesRi.getIntCodCli());
                request.addProperty("strApellidoCli", clientesRi.getStrApellido());
                request.addProperty("strNombreCli", clientesRi.getStrNomCli());
                request.addProperty("strDirCli", clientesRi.getStrDireccion());
                request.addProperty("strTelefonoCLi", clientesRi.getStrCelCli());
                request.addProperty("strEmailCli", clientesRi.getStrCorreo());
                request.addProperty("strIdentificacionCli", clientesRi.getStrCedula());
                request.addProperty("strCompaniaCli", clientesRi.getStrCompania());

                // Datos Cliente Destinatario
                request.addProperty("strApellidoDest", clientesRf.getStrApellido());
                request.addProperty("strNombreDest", clientesRf.getStrNomCli());
                request.addProperty("strCompaniaDest", clientesRf.getStrCompania());
                // The destination city comes from the separate strCiuDestino argument, not from
                // the recipient model.
                request.addProperty("strCiudadDest", strCiuDestino);
                request.addProperty("strTelefonoDest", clientesRf.getStrCelCli());
                request.addProperty("strIdentificacionDest", clientesRf.getStrCedula());
                request.addProperty("strEmailDest", clientesRf.getStrCorreo());
                request.addProperty("intCoddest", clientesRf.getIntCodCli());
                request.addProperty("strDirDest", clientesRf.getStrDireccion());

                // Datos del paquete cotizado
                request.addProperty("strPeso", coti.getWeight());
                request.addProperty("strValorDecl", coti.getVrDeclarado());
                request.addProperty("intCantidad", coti.getPieces());
                // Total and freight are taken from the tariff's string getters, while weight,
                // declared value and piece count come from the quotation.
                request.addProperty("strValorTotal", valorTarifa.getStrTotalPagarEn());
                request.addProperty("strValorFlete", valorTarifa.getStrSubImpuestoEn());
                request.addProperty("strBono_G", strBono_G);
                // The discount is converted with String.valueOf and sent as text under
                // decPorcentual.
                request.addProperty("decPorcentual", String.valueOf(coti.getVrDiscount()));

                request.addProperty("intCodTienv", intCodServ);
                request.addProperty("intCodProd", intCodProd);
                request.addProperty("intFormaPago", formaDePagoList.getIntCodigoF());
                request.addProperty("strNomForPag", formaDePagoList.getStrNombreF());

                request.addProperty("strContenido", strObservacionesC);
                request.addProperty("strObservaciones", strObservaciones);
                request.addProperty("strNoPedido", strNoPedido);
                request.addProperty("blFacturaE", blFacturaElectronica);
                // The tipoDocumento argument is sent under the intRecogida key.
                request.addProperty("intRecogida", tipoDocumento);
                // strImgen is always sent as an empty string; image data travels only in
                // lstImagenes below.
                request.addProperty("strImgen", "");

                // lstImagenes is added only for a non-empty base64 string, so an empty string
                // leaves the element out entirely. A null base64 throws here and is reported
                // through the outer catch.
                if(!base64.isEmpty()){
                    request.addProperty("lstImagenes", base64);
                }


                // SOAP 1.2 envelope. implicitTypes leaves xsi:type attributes off the properties,
                // and dotNet switches ksoap2 to .NET-style serialization of the request.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                envelope.implicitTypes = true;
                envelope.setOutputSoapObject(request);
                envelope.dotNet = true;

                // A new transport is created per call with the 30 000 ms timeout. The URL comes
                // from the caller, so the same method can target different endpoints.
                HttpTransportSE httpTransportSE = new HttpTransportSE(wsURLContxt, timeout);
                try {
                    // Blocks this worker thread until the reply arrives or the timeout elapses.
                    httpTransportSE.call(NAMESPACE + ACTION_GENERAR_GUIA, envelope);
                    // Any non-null result counts as success; its content is not inspected, so
                    // whatever text the server returns is passed through unchanged and the caller
                    // must interpret it.
                    if (envelope.getResponse() != null) {
                        callback.onSuccess(String.valueOf(envelope.getResponse()));
                    } else {
                        callback.onError("Error de respuesta del servidor");
                    }
                } catch (Exception e) {
                    // Transport failures, timeouts and SOAP faults raised by call or getResponse
                    // land here. The outer catch covers failures while the request is being built.
                    callback.onError(e.getMessage());
                }
            } catch (Exception e) {
                // Both catches pass only e.getMessage(), which can be null, so onError may receive
                // null instead of text.
                callback.onError(e.getMessage());
            }
        });
        // shutdown does not cancel the task just submitted; it only refuses new ones, so the
        // worker thread ends once this request finishes.
        executor.shutdown();
    }



    /**
     * Metodo para enviar el despacho de una lista de guias
     *
     */
    public static void sendDespacho(String lstPedidos,
                                    int codUsu,
                                    String wsURLContxt,
                                    ApiResponseCallback<String> callback) {
        // Same flow as generateGuia. lstPedidos is sent as one string under lstGuias together with
        // the user id, and the raw response text goes to onSuccess.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                SoapObject request = new SoapObject(NAMESPACE, ACTION_SEND_CLOSED);

                request.addProperty("IdUsuario", codUsu);
                request.addProperty("lstGuias", lstPedidos);


                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                envelope.implicitTypes = true;
                envelope.setOutputSoapObject(request);
                envelope.dotNet = true;
                // Dispatch uses 90 000 ms (90 s), three times the shared 30 s timeout.
                HttpTransportSE httpTransportSE = new HttpTransportSE(wsURLContxt, 90000);
                try {
                    httpTransportSE.call(NAMESPACE + ACTION_SEND_CLOSED, envelope);
                    if (envelope.getResponse() != null) {
                        callback.onSuccess(String.valueOf(envelope.getResponse()));
                    } else {
                        callback.onError("Error de respuesta del servidor");
                    }
                } catch (Exception e) {
                    callback.onError(e.getMessage());
                }
            } catch (Exception e) {
                callback.onError(e.getMessage());
            }
        });
        executor.shutdown();
    }

    /**
     * Fetches the payment forms for a destination city code, then filters them in
     * parsePayFormsResponse using the two flags. The list can come back empty if no row passes the
     * filter.
     */
    public static void fetchPayForms(String strCodCiuDest,
                                     boolean isContainsDesc,
                                     boolean isCreditoActivo,
                                     String wsURLContxt,
                                     ApiResponseCallback<ArrayList<FormaDePagoList>> callback) {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {

                SoapObject request = new SoapObject(NAMESPACE, ACTION_NAME_FP);
                request.addProperty("strCodCiuDest", strCodCiuDest);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                envelope.implicitTypes = true;
                envelope.setOutputSoapObject( request);
                envelope.dotNet = true;

                HttpTransportSE httpTransportSE = new HttpTransportSE(wsURLContxt, timeout);
                try {
                    httpTransportSE.call(NAMESPACE + ACTION_NAME_FP, envelope);
                    // Success is decided by getResponse being a SoapObject, but parsing starts
                    // from bodyIn, the whole response body, whose first child the parser takes as
                    // the result.
                    if (envelope.getResponse() instanceof SoapObject) {

                        // Parse failures, such as a missing column, a non-numeric code or a node
                        // that is not a SoapObject, throw inside this try and are reported through
                        // onError instead of onSuccess.
                        ArrayList<FormaDePagoList> payForms  = parsePayFormsResponse( (SoapObject) envelope.bodyIn, isContainsDesc, isCreditoActivo);
                        callback.onSuccess(payForms);
                    } else {
                        callback.onError("Error de respuesta del servidor");
                    }
                } catch (Exception e) {
                    callback.onError(e.getMessage());
                }
            } catch (Exception e) {
                callback.onError(e.getMessage());
            }
        });
        executor.shutdown();
    }


    /**
     * Walks the response by position: the first child of the body, then that node's second child,
     * then that node's first child, whose children are the rows. Each row gives CODFORPAG as an
     * int and NOMFORPAG as text, and the flags then decide whether the row is kept.
     */
    private static ArrayList<FormaDePagoList> parsePayFormsResponse(SoapObject response, boolean isContainsDesc, boolean isCreditoActivo) {

        ArrayList<FormaDePagoList> listaR = new ArrayList<>();
        SoapObject diffgram = (SoapObject) response.getProperty(0);
        // Index 1 is read, so the child at index 0 is skipped.
        SoapObject dataset = (SoapObject) diffgram.getProperty(1);

        // When the data block has no children, the list holds only a placeholder with code 0, so
        // callers get one entry rather than an empty list.
        if (dataset.getPropertyCount() > 0) {
            SoapObject table = (SoapObject) dataset.getProperty(0);
            for (int i = 0; i < table.getPropertyCount(); i++) {
                SoapObject resultadoXML = (SoapObject) table.getProperty(i);

                // Integer.parseInt throws NumberFormatException on a non-numeric code, which
                // aborts the whole parse rather than skipping the row.
                int intCodigoF          = Integer.parseInt((resultadoXML.getProperty("CODFORPAG")).toString());
                String strNombreF       = (resultadoXML.getProperty("NOMFORPAG")).toString();

                // Take rows with codes 1, 2 and 3. With isContainsDesc and isCreditoActivo, all
                // three are kept. With isContainsDesc alone, only 1 is kept. Without
                // isContainsDesc, the credit flag is ignored and 2 and 3 are kept.
                if(isContainsDesc) {

                    /**
                     * añade todo tipo de pago
                     */
                    if (isCreditoActivo) {
                        listaR.add(new FormaDePagoList(intCodigoF, strNombreF));

                        /**
                         * solo añade la forma de pago con codigo 1
                         */
                    } else {
                        if (intCodigoF == 1) {
                            listaR.add(new FormaDePagoList(intCodigoF, strNombreF));
                        }
                    }
                } else {
                    // Code 1 is the one entry dropped here, the exact opposite of the non-credit
                    // branch above.
                    if (intCodigoF != 1) {
                        listaR.add(new FormaDePagoList(intCodigoF, strNombreF));
                    }
                }
            }

        } else {
            // Code 0 marks this placeholder; the name field carries the message text instead of a
            // payment form name.
            listaR.add(new FormaDePagoList(0, "Error al consumir el ws"));
        }
        return listaR;
    }




    /**
     * Metodo para obtener las recogidas de un usuario
     *
     */
    public static void fetchLstRecogidas(int idUsuario,
                                         String wsURLContxt,
                                         ApiResponseCallback<ArrayList<Recogida>> callback) {

        // Requests the pickups of one user id and hands the parsed rows to onSuccess. A reply
        // whose result is not a SoapObject goes to onError.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                SoapObject request = new SoapObject(NAMESPACE, ACTION_NAME_RECOGIDAS);
                request.addProperty("intIdUsuario", idUsuario);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                envelope.implicitTypes = true;
                envelope.setOutputSoapObject(request);
                envelope.dotNet = true;
                HttpTransportSE httpTransportSE = new HttpTransportSE(wsURLContxt, timeout);
                try {
                    httpTransportSE.call(NAMESPACE + ACTION_NAME_RECOGIDAS, envelope);
                    if (envelope.getResponse() instanceof SoapObject) {
                        callback.onSuccess(parseRecogidasResponse((SoapObject) envelope.bodyIn));
                    } else {
                        callback.onError("Error de respuesta del servidor");
                    }
                } catch (Exception e) {
                    callback.onError(e.getMessage());
                }
            } catch (Exception e) {
                callback.onError(e.getMessage());
            }
        });
        executor.shutdown();
    }

    /**
     * Uses the same positional walk as parsePayFormsResponse. Each row is read by column name into
     * a Recogida, with ID_RECOGIDA and CODCLI parsed as integers. A row that lacks a column or has
     * a non-numeric id makes the whole parse throw.
     */
    private static ArrayList<Recogida> parseRecogidasResponse(SoapObject response) {

        ArrayList<Recogida> listaR = new ArrayList<>();
        SoapObject diffgram = (SoapObject) response.getProperty(0);
        SoapObject dataset = (SoapObject) diffgram.getProperty(1);

        if (dataset.getPropertyCount() > 0) {
            SoapObject table = (SoapObject) dataset.getProperty(0);
            for (int i = 0; i < table.getPropertyCount(); i++) {
                SoapObject resultadoXML = (SoapObject) table.getProperty(i);

                listaR.add(new Recogida(
                        Integer.parseInt((resultadoXML.getProperty("ID_RECOGIDA")).toString()),
                        (resultadoXML.getProperty("FECPROGRAMADA")).toString(),
                        (resultadoXML.getProperty("NOMCIU")).toString(),
                        (resultadoXML.getProperty("CODCIU")).toString(),
                        (resultadoXML.getProperty("DIRREC")).toString(),
                        (resultadoXML.getProperty("OBSERVACION")).toString(),
                        (resultadoXML.getProperty("CLIENTE")).toString(),
                        Integer.parseInt((resultadoXML.getProperty("CODCLI")).toString())
                ));
            }
        } else {
            // No data block yields one default Recogida, so this case never produces an empty
            // list.
            listaR.add(new Recogida());
        }
        return listaR;
    }


    /**
     * Metodo para consultar el historico de un usuario
     *
     **/
    public static void fetchLstHistoric(int codUSu,
                                        String wsURLContxt,
                                        String stringDateRequest,
                                        ApiResponseCallback<ArrayList<RotulosGuia>> callback) {

        // Fetches one user's guide history. The date string is sent as given under strFecha, with
        // no formatting here.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                SoapObject request = new SoapObject(NAMESPACE, ACTION_HISTORIC);
                request.addProperty("intCodusu", codUSu);
                request.addProperty("strFecha", stringDateRequest);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                envelope.implicitTypes = true;
                envelope.setOutputSoapObject(request);
                envelope.dotNet = true;
                HttpTransportSE httpTransportSE = new HttpTransportSE(wsURLContxt, timeout);
                try {
                    httpTransportSE.call(NAMESPACE + ACTION_HISTORIC, envelope);
                    if (envelope.getResponse() instanceof SoapObject) {
                        callback.onSuccess(parseHistoricResponse((SoapObject) envelope.bodyIn));
                    } else {
                        callback.onError("Error de respuesta del servidor");
                    }
                } catch (Exception e) {
                    callback.onError(e.getMessage());
                }
            } catch (Exception e) {
                callback.onError(e.getMessage());
            }
        });
        executor.shutdown();
    }




    /**
     * Feeds each row's 23 columns to the RotulosGuia constructor by position, so the order here
     * must follow that constructor's parameter order exactly. CODUSU, CANTIDAD and CODCLI are
     * parsed as integers.
     */
    private static ArrayList<RotulosGuia> parseHistoricResponse(SoapObject response) {

        ArrayList<RotulosGuia> listaR = new ArrayList<>();
        SoapObject diffgram = (SoapObject) response.getProperty(0);
        SoapObject dataset = (SoapObject) diffgram.getProperty(1);

        if (dataset.getPropertyCount() > 0) {
            SoapObject table = (SoapObject) dataset.getProperty(0);
            for (int i = 0; i < table.getPropertyCount(); i++) {
                SoapObject resultadoXML = (SoapObject) table.getProperty(i);

                listaR.add(new RotulosGuia(
                        Integer.parseInt((resultadoXML.getProperty("CODUSU")).toString()),
                        Integer.parseInt((resultadoXML.getProperty("CANTIDAD")).toString()),
                        (resultadoXML.getProperty("PEDIDO1")).toString(),
                        (resultadoXML.getProperty("DESTINO")).toString(),
                        (resultadoXML.getProperty("ORIGEN")).toString(),
                        (resultadoXML.getProperty("NOMBRE_COMPANIAORI")).toString(),
                        (resultadoXML.getProperty("NOMBRE_COMPANIADES")).toString(),
                        (resultadoXML.getProperty("NOMFORPAG")).toString(),
                        (resultadoXML.getProperty("DIRCLI")).toString(),
                        (resultadoXML.getProperty("DIRDES")).toString(),
                        (resultadoXML.getProperty("VALPAG")).toString(),
                        (resultadoXML.getProperty("VALORUNICO")).toString(),
                        (resultadoXML.getProperty("FECHA")).toString(),
                        (resultadoXML.getProperty("CELCLI")).toString(),
                        (resultadoXML.getProperty("NOMPRD")).toString(),
                        (resultadoXML.getProperty("DESCON")).toString(),
                        (resultadoXML.getProperty("PESPAQ")).toString(),
                        (resultadoXML.getProperty("VALDEC")).toString(),
                        (resultadoXML.getProperty("PUERTA_EMBARQUE_IMAGE")).toString(),
                        Integer.parseInt((resultadoXML.getProperty("CODCLI")).toString()),
                        (resultadoXML.getProperty("CELDES")).toString(),
                        (resultadoXML.getProperty("QR")).toString(),
                        (resultadoXML.getProperty("VALFLETE")).toString()));

            }
        } else {
            // Placeholder row for an empty data block. "No hay guias" sits in the PEDIDO1 slot,
            // and "$"+0 gives "$0" for VALPAG and VALDEC. The image slot is null, so readers of
            // that field must handle null.
            listaR.add(new RotulosGuia(0,0,"No hay guias","","","","","","","","$"+0, "0","","", "","","0", "$"+0, null, 0, "", "","0"));
        }
        return listaR;
    }

}

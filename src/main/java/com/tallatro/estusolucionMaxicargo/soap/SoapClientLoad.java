/*
 * Calls the load-side operations of the SOAP 1.2 service: attaching a guide to a load, and listing
 * loads, available guides and regionals. Each public method runs one request on its own
 * single-thread executor with a 30 000 ms timeout and reports only through the callback on that
 * worker thread. loadGuide returns the raw response text. The list calls walk the response by
 * position down to the rows and read one or three columns per row. When the data block is empty,
 * each parser returns one placeholder entry instead of an empty list.
 */
package com.tallatro.estusolucionMaxicargo.soap;

import com.tallatro.estusolucionMaxicargo.modelos.CiudadesD;
import com.tallatro.estusolucionMaxicargo.utilidades.ApiResponseCallback;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoapClientLoad {

    /**
     * Namespace of every request element, and the prefix of each SOAPAction.
     */
    private static final String NAMESPACE = "http://tempuri.org/";

    /**
     * 1000 * 30 = 30 000 ms, used for every call in this class.
     */
    private final static int timeout = 1000 * 30;




    /**
     * Each operation name becomes the request element name and, after NAMESPACE, the SOAPAction,
     * so it must match the server's operation exactly.
     */
    private static final String METHOD_NAME_LOAD = "ListaCarguesDestino";
    private static final String METHOD_NAME_GUIDE_AVAILABLE = "ListaGuiasDestino";
    private static final String METHOD_NAME_REGIONAL_GROUP = "ListaRegional";
    private static final String METHOD_NAME_REGIONAL = "ListaRegionales";
    private static final String METHOD_NAME_LOAD_GUIDE = "CargarGuia";




    /**
     * Metodo para cargar una guia en un cargue
     *
     */
    public static void loadGuide(String strDocumentoReferencia,
                                  String strCodCargue,
                                  int intIdUsuario,
                                 String wsURLContxt,
                                  ApiResponseCallback<String> callback) {
        // Sends the user id, the reference document and the load code to CargarGuia. Any non-null
        // response reaches onSuccess as text, so the outcome of the load must be read from that
        // text.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_LOAD_GUIDE);
                request.addProperty("IdUsuario", intIdUsuario);
                request.addProperty("DocumentoReferencia", strDocumentoReferencia);
                request.addProperty("strCodCargue", strCodCargue);


                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                envelope.implicitTypes = true;
                envelope.setOutputSoapObject(request);
                envelope.dotNet = true;

                HttpTransportSE httpTransportSE = new HttpTransportSE(wsURLContxt, timeout);
                try {
                    // Blocks the worker thread until the reply arrives or the 30 000 ms timeout
                    // passes.
                    httpTransportSE.call(NAMESPACE + METHOD_NAME_LOAD_GUIDE, envelope);
                    if (envelope.getResponse() != null) {
                        callback.onSuccess(String.valueOf(envelope.getResponse()));
                    } else {
                        callback.onError("Error de respuesta del servidor");
                    }
                } catch (Exception e) {
                    callback.onError(e.getMessage());
                }
            } catch (Exception e) {
                // Covers failures while the request is built; like every catch here, it forwards
                // e.getMessage(), which can be null.
                callback.onError(e.getMessage());
            }
        });
        executor.shutdown();
    }






    public static void fetchAvailableGuides(String strCodReg, int intIdUsuario, String wsURLContxt, ApiResponseCallback<ArrayList<String>> callback) {

        // Lists the guide numbers available for a regional code and a user. Each list entry is one
        // row's PEDIDO1 value.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_GUIDE_AVAILABLE);
                request.addProperty("intIdUsuario", intIdUsuario);
                request.addProperty("strCodReg", strCodReg);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                envelope.implicitTypes = true;
                envelope.setOutputSoapObject( request);
                envelope.dotNet = true;

                HttpTransportSE httpTransportSE = new HttpTransportSE(wsURLContxt, timeout);
                try {
                    httpTransportSE.call(NAMESPACE + METHOD_NAME_GUIDE_AVAILABLE, envelope);
                    // The check uses getResponse, but the parser reads from bodyIn, the whole
                    // body.
                    if (envelope.getResponse() instanceof SoapObject) {
                        callback.onSuccess(parseAvailableGuidesResponse((SoapObject) envelope.bodyIn));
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
     * Takes the body's first child, its second child, then that node's first child, whose children
     * are the rows; only PEDIDO1 is kept from each row.
     */
    private static ArrayList<String> parseAvailableGuidesResponse(SoapObject response) {

        ArrayList<String> listaR = new ArrayList<>();
        SoapObject diffgram = (SoapObject) response.getProperty(0);
        SoapObject dataset = (SoapObject) diffgram.getProperty(1);

        if (dataset.getPropertyCount() > 0) {
            SoapObject table = (SoapObject) dataset.getProperty(0);
            for (int i = 0; i < table.getPropertyCount(); i++) {
                SoapObject resultadoXML = (SoapObject) table.getProperty(i);

                listaR.add((resultadoXML.getProperty("PEDIDO1")).toString());

            }
        } else {
            // An empty data block arrives as a one-element list holding "", not as an empty list.
            listaR.add("");
        }
        return listaR;
    }


    /**
     * Metodo para obtener los cargues de destino de un usuario
     *
     */
    public static void fetchLstLoads(int intIdUsuario,
                                        String wsURLContxt,
                                        ApiResponseCallback<ArrayList<String>> callback) {

        // Lists the load codes of a user through parseLoadsResponse, with the same success and
        // error paths as the other list calls.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_LOAD);
                request.addProperty("intIdUsuario", intIdUsuario);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                envelope.implicitTypes = true;
                envelope.setOutputSoapObject(request);
                envelope.dotNet = true;
                HttpTransportSE httpTransportSE = new HttpTransportSE(wsURLContxt, timeout);
                try {
                    httpTransportSE.call(NAMESPACE + METHOD_NAME_LOAD, envelope);
                    if (envelope.getResponse() instanceof SoapObject) {
                        callback.onSuccess(parseLoadsResponse((SoapObject) envelope.bodyIn));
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
     * Metodo para Obtener regionales
     *
     **/
    public static void fetchLstRegional(String wsURLContxt,
                                     ApiResponseCallback<ArrayList<CiudadesD>> callback) {

        // Sends ListaRegional with no parameters and maps each row to a CiudadesD through
        // parseRegionalResponse.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_REGIONAL_GROUP);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                envelope.implicitTypes = true;
                envelope.setOutputSoapObject(request);
                envelope.dotNet = true;
                HttpTransportSE httpTransportSE = new HttpTransportSE(wsURLContxt, timeout);
                try {
                    httpTransportSE.call(NAMESPACE + METHOD_NAME_REGIONAL_GROUP, envelope);
                    if (envelope.getResponse() instanceof SoapObject) {
                        callback.onSuccess(parseRegionalResponse((SoapObject) envelope.bodyIn));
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
     * Each row gives CODREG, NOMREG and PUERTA_EMBARQUE, passed to CiudadesD in that order.
     */
    private static ArrayList<CiudadesD> parseRegionalResponse(SoapObject response) {

        ArrayList<CiudadesD> listaR = new ArrayList<>();
        SoapObject diffgram = (SoapObject) response.getProperty(0);
        SoapObject dataset = (SoapObject) diffgram.getProperty(1);

        if (dataset.getPropertyCount() > 0) {
            SoapObject table = (SoapObject) dataset.getProperty(0);
            for (int i = 0; i < table.getPropertyCount(); i++) {
                SoapObject resultadoXML = (SoapObject) table.getProperty(i);

                listaR.add(new CiudadesD(
                        (resultadoXML.getProperty("CODREG")).toString(),
                        (resultadoXML.getProperty("NOMREG")).toString(),
                        (resultadoXML.getProperty("PUERTA_EMBARQUE")).toString()
                ));

            }
        } else {
            // Placeholder with an empty code and the message in the name slot, so a one-entry list
            // with an empty code marks no data.
            listaR.add(new CiudadesD("",
                    "No hay ciudades disponibles o tarifas registradas.",
                    ""));
        }
        return listaR;
    }


    /**
     * Same positional walk; only CODCARGUE is kept from each row.
     */
    private static ArrayList<String> parseLoadsResponse(SoapObject response) {

        ArrayList<String> listaR = new ArrayList<>();
        SoapObject diffgram = (SoapObject) response.getProperty(0);
        SoapObject dataset = (SoapObject) diffgram.getProperty(1);

        if (dataset.getPropertyCount() > 0) {
            SoapObject table = (SoapObject) dataset.getProperty(0);
            for (int i = 0; i < table.getPropertyCount(); i++) {
                SoapObject resultadoXML = (SoapObject) table.getProperty(i);

                listaR.add((resultadoXML.getProperty("CODCARGUE")).toString());
            }
        } else {
            // The placeholder message is a String like the real load codes, so callers can tell it
            // apart only by its text.
            listaR.add("No hay cargues disponibles.");
        }
        return listaR;
    }

}

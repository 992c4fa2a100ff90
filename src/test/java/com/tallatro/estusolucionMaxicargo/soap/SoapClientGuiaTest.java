/*
 * Runs SoapClientGuia and SoapClientLoad against a fresh local web service for each test, turning
 * their callbacks into blocking calls so that each reply can be compared directly. Because setUp
 * rebuilds the service from the same data file, guide numbering restarts in every test, which is
 * why each test sees G5001 as its first generated guide.
 */
package com.tallatro.estusolucionMaxicargo.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallatro.estusolucionMaxicargo.modelos.ClientesR;
import com.tallatro.estusolucionMaxicargo.modelos.Cotizacion;
import com.tallatro.estusolucionMaxicargo.modelos.FormaDePagoList;
import com.tallatro.estusolucionMaxicargo.modelos.Recogida;
import com.tallatro.estusolucionMaxicargo.modelos.RotulosGuia;
import com.tallatro.estusolucionMaxicargo.modelos.ValorTarifa;
import com.tallatro.estusolucionMaxicargo.utilidades.ApiResponseCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.tempuri.WebService;

import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class SoapClientGuiaTest {

    private WebService service;
    private String url;

    @Before
    public void setUp() throws Exception {
        service = new WebService(0, Paths.get("stubs/service-data.txt"));
        url = service.getUrl();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /** The value handed to onSuccess, or "ERROR: " and the text handed to onError. */
    @SuppressWarnings("unchecked")
    private static <T> T call(Consumer<ApiResponseCallback<T>> request) throws Exception {
        // The callback may arrive on another thread; the future hands the value to the test
        // thread. get waits at most 10 seconds and then throws TimeoutException.
        CompletableFuture<T> reply = new CompletableFuture<>();
        request.accept(new ApiResponseCallback<T>() {
            @Override
            public void onSuccess(T result) {
                reply.complete(result);
            }

            @Override
            public void onError(String error) {
                // Erasure makes this cast a no-op at runtime, so an error reaches the caller as a
                // String even when T is a list. The tests that expect errors all use String
                // results.
                reply.complete((T) ("ERROR: " + error));
            }
        });
        return reply.get(10, TimeUnit.SECONDS);
    }

    /**
     * Fixes T to String so that lambdas passed here infer the right callback type.
     */
    private static String text(Consumer<ApiResponseCallback<String>> request) throws Exception {
        return call(request);
    }

    private String generate(String ciudadDestino) throws Exception {
        ClientesR remitente = new ClientesR(900, "ANA", "RUIZ", "52000111", "ALMACENES LA 14", "CALLE 10 # 5-20", "3001234567", "ana@correo.co");
        ClientesR destinatario = new ClientesR(901, "LUIS", "PEREZ", "80000222", "FERRETERIA", "CARRERA 7 # 1-15", "3109876543", "luis@correo.co");
        // Only the destination city varies. The sender, addressee, 2-piece quote, rate and pay
        // form stay fixed, and the guide is made for user 7.
        return call(cb -> SoapClientGuia.generateGuia(remitente, destinatario, new Cotizacion("5", "100000", 2, 0.0),
                new ValorTarifa("25000", "21000"), 1, 2, "FRAGIL", "ROPA", "P-1", false,
                new FormaDePagoList(1, "CONTADO"), "", "", 1, ciudadDestino, 7, url, cb));
    }

    @Test
    public void generateGuiaRepliesTheNewGuideNumber() throws Exception {
        // Each successful generation takes the next number, so two calls give G5001 and then
        // G5002, whatever the city.
        assertEquals("G5001", generate("11001"));
        assertEquals("G5002", generate("25754"));
    }

    @Test
    public void soapFaultsAndUnreachableUrlsEndInOnError() throws Exception {
        assertEquals("ERROR: Ciudad de destino desconocida: 99999", generate("99999"));
        // Stopping the service turns the next call into a connection failure, which also arrives
        // through onError with the exception text.
        service.stop();
        assertTrue(generate("11001").startsWith("ERROR: Connection refused"));
    }

    @Test
    public void sendDespachoIsTrueOnlyWhenEveryGuideWasLoaded() throws Exception {
        assertEquals("true", text(cb -> SoapClientLoad.loadGuide("G100", "CAR100", 7, url, cb)));
        // G100 has been loaded but G200 has not, so the pair gives false while G100 alone gives
        // true.
        assertEquals("false", text(cb -> SoapClientGuia.sendDespacho("G100,G200", 7, url, cb)));
        assertEquals("true", text(cb -> SoapClientGuia.sendDespacho("G100", 7, url, cb)));
    }

    private ArrayList<Integer> payForms(String city, boolean isContainsDesc, boolean isCreditoActivo) throws Exception {
        ArrayList<Integer> codes = new ArrayList<>();
        ArrayList<FormaDePagoList> forms = call(cb -> SoapClientGuia.fetchPayForms(city, isContainsDesc, isCreditoActivo, url, cb));
        forms.forEach(f -> codes.add(f.getIntCodigoF()));
        return codes;
    }

    @Test
    public void fetchPayFormsFiltersByDiscountAndCredit() throws Exception {
        // City 11001 has forms 1 to 3. With the credit flag cleared only 1 remains; with the
        // discount flag cleared 1 drops out and 2 and 3 remain. City 76001 gives a single entry
        // whose code is 0.
        assertEquals("[1, 2, 3]", payForms("11001", true, true).toString());
        assertEquals("[1]", payForms("11001", true, false).toString());
        assertEquals("[2, 3]", payForms("11001", false, true).toString());
        assertEquals("[0]", payForms("76001", true, true).toString());
    }

    @Test
    public void fetchLstRecogidasListsTheUsersPickups() throws Exception {
        ArrayList<Recogida> pickups = call(cb -> SoapClientGuia.fetchLstRecogidas(7, url, cb));
        assertEquals(2, pickups.size());
        assertEquals(501, pickups.get(0).getIntIdRecogida());
        assertEquals("ALMACENES LA 14", pickups.get(0).getStrCliente());
        // User 9 has no pickups, yet the list is not empty: it holds one Recogida with id 0.
        pickups = call(cb -> SoapClientGuia.fetchLstRecogidas(9, url, cb));
        assertEquals(1, pickups.size());
        assertEquals(0, pickups.get(0).getIntIdRecogida());
    }

    @Test
    public void fetchLstHistoricListsTheGuidesOfTheDate() throws Exception {
        String today = LocalDate.now().toString();
        ArrayList<RotulosGuia> guides = call(cb -> SoapClientGuia.fetchLstHistoric(7, url, today, cb));
        // With no guides for the date, the list holds one placeholder row whose guide number is
        // the text No hay guias.
        assertEquals("No hay guias", guides.get(0).getStrPedido1());
        // Generating a guide today for user 7 makes it appear in that date's history. Its QR text
        // is the guide number followed by its 2 pieces.
        generate("11001");
        guides = call(cb -> SoapClientGuia.fetchLstHistoric(7, url, today, cb));
        assertEquals(1, guides.size());
        assertEquals("G5001", guides.get(0).getStrPedido1());
        assertEquals("G5001/2", guides.get(0).getStrQr());
    }
}

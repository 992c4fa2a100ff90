/*
 * Exercises CargueActivity under Robolectric against a local web service. Each test signs in as
 * user 7 and opens the screen from the menu. It then drives the screen through its widgets,
 * scanner events on EventBus, activity results and simulated locations, and checks the counters,
 * list rows, dialogs and toasts. Asynchronous replies are awaited by polling while the main looper
 * runs.
 */
package com.tallatro.estusolucionMaxicargo.ui.logistica.cargueGuias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.integration.android.IntentIntegrator;
import com.scanner.scannersdk.callback.SdkMessage;
import com.tallatro.estusolucionMaxicargo.R;
import com.tallatro.estusolucionMaxicargo.modelos.CiudadesD;
import com.tallatro.estusolucionMaxicargo.ui.logistica.escaneoGuia.listBluetooth.BluetoothLlistActivity;
import com.tallatro.estusolucionMaxicargo.ui.menu.MenuLogistica;
import com.tallatro.estusolucionMaxicargo.utilidades.LogErrorDB;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.tempuri.WebService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CargueActivityTest {

    private WebService service;
    private ActivityController<CargueActivity> controller;
    private CargueActivity activity;

    @Before
    public void setUp() throws Exception {
        // A new service per test keeps loads and generated guides from leaking into the next test.
        service = new WebService(0, Paths.get("stubs/service-data.txt"));
        signIn(7, service.getUrl());
        Application app = RuntimeEnvironment.getApplication();
        // Granting location permissions up front lets the screen register for location updates
        // without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        service.stop();
        if (activity != null) {
            // EventBus.getDefault() is shared across the whole JVM; unregistering keeps a screen
            // left alive by one test from receiving the next test's scanner posts.
            EventBus.getDefault().unregister(activity);
        }
    }

    /** What the sign-in, not in this code, leaves in the preferences. */
    private static void signIn(int idUsuario, String url) {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes before returning. Because Repository reads the preferences on each call,
        // signing in again mid-test affects the screen's next service call.
        app.getSharedPreferences(app.getString(R.string.SPREF), Context.MODE_PRIVATE).edit()
                .putInt("idUsuario", idUsuario).putString("urlColegio", url).commit();
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 10 seconds and then fails with "timed out". Idling the main
        // looper on each pass runs the work other threads posted to it; without that, callbacks
        // would never reach the UI.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the app at its launcher and opens Cargues, as a user does. */
    private CargueActivity openCargue() throws InterruptedException {
        MenuLogistica menu = Robolectric.buildActivity(MenuLogistica.class).setup().get();
        menu.findViewById(R.id.btnCargues).performClick();
        // Robolectric only records the start; the recorded intent is what builds the screen.
        Intent started = shadowOf(menu).getNextStartedActivity();
        controller = Robolectric.buildActivity(CargueActivity.class, started).setup();
        activity = controller.get();
        // The screen is ready once both spinners have adapters, that is, once the regional and
        // load lists have arrived.
        waitUntil(() -> spinner(R.id.sprDestinos).getAdapter() != null && spinner(R.id.sprCargue).getAdapter() != null);
        return activity;
    }

    private Spinner spinner(int id) {
        return activity.findViewById(id);
    }

    private String search(int regional) throws InterruptedException {
        spinner(R.id.sprDestinos).setSelection(regional);
        // Remembering the current dialog lets the wait tell the search's new AlertDialog apart
        // from one that was already shown.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.btnBuscar).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return dialogText();
    }

    private static String dialogText() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void type(String label) {
        EditText lblContent = activity.findViewById(R.id.lblContent);
        lblContent.setText(label);
        // btnKeyBoard submits whatever is in the label field.
        activity.findViewById(R.id.btnKeyBoard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String counts() {
        return ((TextView) activity.findViewById(R.id.lblCantRotulos)).getText().toString();
    }

    private void scanner(String read) {
        // Posts the read as a scanner message carrying the text as UTF-8 bytes; idling the main
        // looper lets the screen handle it.
        EventBus.getDefault().post(new SdkMessage(101, read.getBytes(StandardCharsets.UTF_8)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherOpensCargueWithRegionalsAndLoads() throws Exception {
        openCargue();
        assertEquals("Cargues", ((TextView) activity.findViewById(R.id.lblTextoToolbar)).getText().toString());
        Spinner regionales = spinner(R.id.sprDestinos);
        // User 7 has three regionals and two loads. The first regional is selected by default and
        // shown by its name.
        assertEquals(3, regionales.getCount());
        assertEquals("REG01", ((CiudadesD) regionales.getSelectedItem()).getStrCodCiuDe());
        assertEquals("Regional Centro", ((TextView) regionales.getSelectedView()).getText().toString());
        Spinner cargues = spinner(R.id.sprCargue);
        assertEquals(2, cargues.getCount());
        assertEquals("CAR100", cargues.getItemAtPosition(0));
    }

    @Test
    public void userWithoutLoadsGetsThePlaceholder() throws Exception {
        signIn(9, service.getUrl());
        openCargue();
        // User 9 has no loads, so the spinner holds this one message instead of load codes.
        assertEquals("No hay cargues disponibles.", spinner(R.id.sprCargue).getItemAtPosition(0));
    }

    @Test
    public void searchCountsTheRegionalsAvailableGuides() throws Exception {
        openCargue();
        // Regional 0 has three available guides, G100, G200 and G300, which are the ones the later
        // tests read.
        assertEquals("Guias disponibles: 3, puede realizar el escaneo.", search(0));
    }

    @Test
    public void searchWithNoGuidesOrAnErrorSaysNone() throws Exception {
        openCargue();
        assertEquals("No hay guias disponibles, confirme la regional.", search(2));
        service.stop();
        // With the service stopped, the search fails, and the failure shows the same message as a
        // regional with no guides.
        assertEquals("No hay guias disponibles, confirme la regional.", search(0));
    }

    @Test
    public void typedLabelsAddTheGuideAndItsPieces() throws Exception {
        openCargue();
        search(0);
        // Lowercase is accepted: this first read of G200, a 3-piece guide, adds one guide with one
        // piece.
        type("g200/3");
        assertEquals("Guias leidas: 1 Piezas: 1", counts());
        ((EditText) activity.findViewById(R.id.lblContent)).setText("G200-3");
        ((EditText) activity.findViewById(R.id.lblContent)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        // A hyphen also separates guide and count, and the keyboard's Done action submits like the
        // button. This second G200 read raises the pieces to 2 without adding a guide.
        assertEquals("Guias leidas: 1 Piezas: 2", counts());
        ListView lista = activity.findViewById(R.id.lstGuias);
        assertEquals("G200 2/3", ((TextView) lista.getAdapter().getView(0, null, lista)).getText().toString());
    }

    @Test
    public void labelMistakesAreRejected() throws Exception {
        openCargue();
        type("G200/3");
        // Reading before any search is refused with a dialog.
        assertTrue(dialogText().contains("verifique las guias disponibles"));
        search(0);
        // Each of these lacks a separator followed by a numeric piece count.
        for (String label : new String[]{"G200", "G200/", "G200/x"}) {
            type(label);
            assertEquals(label, "Guia invalida", ShadowToast.getTextOfLatestToast());
        }
        // G400 is not among the regional's available guides.
        type("G400/1");
        assertTrue(dialogText().contains("verifique la disponibilidad de la guia"));
        type("G200/3");
        // A later read of G200 with a different total, 1 instead of 3, is rejected, and the
        // counters keep only the first read.
        type("G200/1");
        assertEquals("Cantidad de piezas invalida.", ShadowToast.getTextOfLatestToast());
        assertEquals("Guias leidas: 1 Piezas: 1", counts());
    }

    @Test
    public void completeGuideIsLoadedAndLeavesTheList() throws Exception {
        openCargue();
        search(0);
        // G100 has one piece, so its first read completes it. It is loaded at once and leaves the
        // list when the reply arrives, which brings the counters back to zero.
        type("G100/1");
        waitUntil(() -> counts().equals("Guias leidas: 0 Piezas: 0"));
        type("G200/3");
        // The second typed read leaves G200 at 2 of 3, so the scanner read below completes it.
        type("G200/3");
        // Two guides complete from the scanner before the first reply: each reply drops its own.
        EventBus.getDefault().post(new SdkMessage(101, "G200/3".getBytes(StandardCharsets.UTF_8)));
        EventBus.getDefault().post(new SdkMessage(101, "G300/1".getBytes(StandardCharsets.UTF_8)));
        waitUntil(() -> counts().equals("Guias leidas: 0 Piezas: 0"));
        // All three available guides are now loaded, so the regional has none left.
        assertEquals("No hay guias disponibles, confirme la regional.", search(0));
    }

    @Test
    public void refusedOrFailedLoadKeepsTheGuide() throws Exception {
        openCargue();
        search(0);
        // Switching to user 8 makes the next load go out for a user the service refuses, while the
        // screen keeps its search.
        signIn(8, service.getUrl());
        type("G100/1");
        waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && dialogText().startsWith("Tuvimos ciertos problemas"));
        assertEquals("Guias leidas: 1 Piezas: 1", counts());
        ShadowDialog.getLatestDialog().dismiss();
        service.stop();
        // With the service down, the load fails as well, so G300 also stays and both guides remain
        // with one piece each.
        type("G300/1");
        waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && dialogText().startsWith("Tuvimos ciertos problemas"));
        assertEquals("Guias leidas: 2 Piezas: 2", counts());
    }

    @Test
    public void scannerReadsJsonOrLabelText() throws Exception {
        openCargue();
        search(0);
        // A JSON read fills the label fields; here G200 with 3 pieces counts as its first piece.
        scanner("{\"strPedido1\":\"G200\",\"intCantidad\":3}");
        assertEquals("Guias leidas: 1 Piezas: 1", counts());
        // A trailing line break is ignored before G300/2 is parsed.
        scanner("G300/2\r\n");
        assertEquals("Guias leidas: 2 Piezas: 2", counts());
        // A read that is neither JSON nor a guide label raises this toast.
        scanner("xyz");
        assertEquals("Numeracion de guia incorrecta.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrResultFillsTheLabelField() throws Exception {
        openCargue();
        Intent data = new Intent().putExtra("SCAN_RESULT", "G200/3");
        // Calls the result handler directly; the SCAN_RESULT extra fills the label field.
        activity.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, data);
        assertEquals("G200/3", ((EditText) activity.findViewById(R.id.lblContent)).getText().toString());
        // A cancelled scan with no data gives a toast instead.
        activity.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("No hay resultados", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearButtonDropsTheReadGuidesWithoutSending() throws Exception {
        openCargue();
        search(0);
        type("G200/3");
        // btnScan clears the read guides without loading them, so the same search still reports
        // three available.
        activity.findViewById(R.id.btnScan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Guias leidas: 0 Piezas: 0", counts());
        assertEquals("Guias disponibles: 3, puede realizar el escaneo.", search(0));
    }

    @Test
    public void toolbarArrowReturnsToMenuAndBackDoesNothing() throws Exception {
        openCargue();
        // Back is swallowed, so the screen does not finish.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The navigation arrow is found by its type, as the toolbar's ImageButton child.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The arrow starts the menu and finishes this screen; after destroy, the screen must also
        // have left EventBus.
        assertEquals(MenuLogistica.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertFalse("a closed screen still takes scanner reads", EventBus.getDefault().isRegistered(activity));
    }

    @Test
    public void locationUpdatesReachTheScreen() throws Exception {
        openCargue();
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(4.65);
        location.setLongitude(-74.05);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The simulated fix reaches the screen's registered listener, which stores the coordinates
        // as text.
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4.65", activity.latActiv);
        assertEquals("-74.05", activity.lngActiv);
        controller.pause().stop().destroy();
        // Destroying the screen must remove its network-provider location request.
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void uncaughtExceptionIsLoggedAndPassedOn() throws Exception {
        List<Throwable> passedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = (t, e) -> passedOn.add(e);
        // Installed before the screen opens, so the screen's handler finds this one as the
        // previous handler and chains to it.
        Thread.setDefaultUncaughtExceptionHandler(previous);
        openCargue();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("fallo de prueba");
        });
        thread.start();
        // join waits until the exception has passed through the handlers, so the row and the list
        // are filled before the checks run.
        thread.join();
        try (Cursor cursor = new LogErrorDB(activity).getReadableDatabase().rawQuery("SELECT idUsuario, error, clase, url FROM LogError", null)) {
            assertTrue(cursor.moveToFirst());
            // The row carries the signed-in user, the exception text, the screen's class name and
            // the stored service URL.
            assertEquals(7, cursor.getInt(0));
            assertTrue(cursor.getString(1).contains("fallo de prueba"));
            assertEquals(CargueActivity.class.getCanonicalName(), cursor.getString(2));
            assertEquals(service.getUrl(), cursor.getString(3));
        }
        assertEquals("fallo de prueba", passedOn.get(0).getMessage());
        controller.pause().stop().destroy();
        // On destroy the screen restores the earlier handler; clearing the default afterwards
        // keeps it out of later tests.
        assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void devicesActionListsPairedBluetoothDevices() throws Exception {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Lector 1");
        // Bonds one named device before the screen opens.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        openCargue();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The first toolbar menu item opens the device list.
        assertTrue(toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothLlistActivity.class.getName(), started.getComponent().getClassName());
        BluetoothLlistActivity list = Robolectric.buildActivity(BluetoothLlistActivity.class, started).setup().get();
        assertEquals("Lector 1", ((ListView) list.findViewById(R.id.lstDevices)).getItemAtPosition(0));
    }
}

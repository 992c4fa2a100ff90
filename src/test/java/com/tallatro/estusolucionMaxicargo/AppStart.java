/*
 * Uses the intent that the menu's click recorded to build CargueActivity, so the screen starts
 * exactly as it would from the launcher. It then runs the main looper until the screen's
 * asynchronous lists arrive, and only after that reads the spinners' items.
 */
package com.tallatro.estusolucionMaxicargo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallatro.estusolucionMaxicargo.modelos.CiudadesD;
import com.tallatro.estusolucionMaxicargo.ui.logistica.cargueGuias.CargueActivity;
import com.tallatro.estusolucionMaxicargo.ui.menu.MenuLogistica;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tempuri.WebService;

import java.nio.file.Paths;

/**
 * The app's start on its host here, Robolectric, not part of the test run: starts the stand-in
 * web service, writes what sign-in leaves in the preferences, launches MenuLogistica, opens
 * Cargues and prints what the Cargue screen shows. Run: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        WebService service = new WebService(0, Paths.get("stubs/service-data.txt"));
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so both values are in place before any screen reads them.
        // User 7 is the one the service data gives regionals and loads.
        app.getSharedPreferences(app.getString(R.string.SPREF), Context.MODE_PRIVATE).edit()
                .putInt("idUsuario", 7).putString("urlColegio", service.getUrl()).commit();
        MenuLogistica menu = Robolectric.buildActivity(MenuLogistica.class).setup().get();
        menu.findViewById(R.id.btnCargues).performClick();
        // Robolectric only records the start; the recorded intent is what builds the screen here.
        CargueActivity cargue = Robolectric.buildActivity(CargueActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        Spinner regionales = cargue.findViewById(R.id.sprDestinos);
        Spinner cargues = cargue.findViewById(R.id.sprCargue);
        // Each pass sleeps briefly and then runs the work other threads posted to the main looper,
        // so replies from the service calls reach the spinners. The loop stops once both spinners
        // have an adapter.
        while (regionales.getAdapter() == null || cargues.getAdapter() == null) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Pantalla: " + ((TextView) cargue.findViewById(R.id.lblTextoToolbar)).getText());
        for (int i = 0; i < regionales.getCount(); i++) {
            // The regional items are CiudadesD objects, so the name is read from each one; the
            // load items are printed as the strings they are.
            System.out.println("  Regional: " + ((CiudadesD) regionales.getItemAtPosition(i)).getStrNomCiuDe());
        }
        for (int i = 0; i < cargues.getCount(); i++) {
            System.out.println("  Cargue: " + cargues.getItemAtPosition(i));
        }
        service.stop();
    }
}

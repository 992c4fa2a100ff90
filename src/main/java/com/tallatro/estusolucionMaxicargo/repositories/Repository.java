/*
 * Provides a lazily created, process-wide singleton that forwards each screen request to
 * SoapClientLoad, adding the signed-in user's id and the service URL. Results come back only
 * through the caller's ApiResponseCallback. Because nothing is cached, a later sign-in as another
 * user applies from the very next request, which the Cargue tests rely on mid-screen.
 */
package com.tallatro.estusolucionMaxicargo.repositories;

import android.content.Context;
import android.content.SharedPreferences;

import com.tallatro.estusolucionMaxicargo.App;
import com.tallatro.estusolucionMaxicargo.R;
import com.tallatro.estusolucionMaxicargo.modelos.CiudadesD;
import com.tallatro.estusolucionMaxicargo.soap.SoapClientLoad;
import com.tallatro.estusolucionMaxicargo.utilidades.ApiResponseCallback;

import java.util.ArrayList;

/**
 * Hands the screens' requests on to the SOAP clients with the signed-in user's id and the service
 * URL, read from the preferences on each call.
 */
public class Repository {

    private static Repository instance;

    /**
     * synchronized so that two threads calling it for the first time at once still end up sharing
     * one instance.
     */
    public static synchronized Repository getInstance() {
        if (instance == null) {
            instance = new Repository();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        // Requires App.onCreate to have run; before that the context is null and this line throws
        // NullPointerException.
        Context context = App.getContext();
        return context.getSharedPreferences(context.getString(R.string.SPREF), Context.MODE_PRIVATE);
    }

    private int idUsuario() {
        // Returns 0 when no user id has been stored.
        return preferences().getInt("idUsuario", 0);
    }

    private String url() {
        return preferences().getString("urlColegio", "");
    }

    public void fetchLstRegional(ApiResponseCallback<ArrayList<CiudadesD>> callback) {
        SoapClientLoad.fetchLstRegional(url(), callback);
    }

    public void fetchLstLoads(ApiResponseCallback<ArrayList<String>> callback) {
        SoapClientLoad.fetchLstLoads(idUsuario(), url(), callback);
    }

    public void fetchAvailableGuides(String strCodReg, ApiResponseCallback<ArrayList<String>> callback) {
        SoapClientLoad.fetchAvailableGuides(strCodReg, idUsuario(), url(), callback);
    }

    public void loadGuide(String strDocumentoReferencia, String strCodCargue, ApiResponseCallback<String> callback) {
        SoapClientLoad.loadGuide(strDocumentoReferencia, strCodCargue, idUsuario(), url(), callback);
    }
}

/*
 * Keeps the load screen's state across configuration changes: regionals, load names, available
 * guides, the map of read guides, and a queue of send replies. The constructor starts the regional
 * and load fetches and seeds the guide map with an empty map. Repository callbacks publish with
 * postValue, and the error paths post null for the lists. The activity reads values with getValue
 * and changes the guide map in place before reposting it.
 */
package com.tallatro.estusolucionMaxicargo.ui.logistica.cargueGuias;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tallatro.estusolucionMaxicargo.modelos.CiudadesD;
import com.tallatro.estusolucionMaxicargo.modelos.RotulosGuia;
import com.tallatro.estusolucionMaxicargo.repositories.Repository;
import com.tallatro.estusolucionMaxicargo.utilidades.ApiResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CargueActivityViewModel extends ViewModel {

    private static final String TAG = "CargueQRActivity";

    /**
     * Keyed by guide number. It starts as an empty map, so getValue is non-null unless null is
     * posted.
     */
    private final MutableLiveData<Map<String, RotulosGuia>> lstGuias;

    private final MutableLiveData<List<String>> lstCargues;

    /**
     * Null before any search and after a failed fetch. The activity rejects every label while it
     * is null.
     */
    private final MutableLiveData<List<String>> lstGuiasDisp;

    private final MutableLiveData<List<CiudadesD>> lstRegionales;

    // Each reply with its guide, {guide, reply text}, kept until the screen takes it, so replies to
    // guides sent one after another are all handled.
    private final MutableLiveData<Queue<String[]>> result;

    /**
     * A concurrent queue lets the callbacks add replies while the screen polls them on the main
     * thread.
     */
    private final Queue<String[]> replies = new ConcurrentLinkedQueue<>();

    private final Repository mRepository;

    public CargueActivityViewModel() {
        lstGuias = new MutableLiveData<>();
        lstCargues = new MutableLiveData<>();
        lstGuiasDisp = new MutableLiveData<>();
        lstRegionales = new MutableLiveData<>();
        result = new MutableLiveData<>();
        mRepository = Repository.getInstance();
        fetchLstRegional();
        fetchLstLoads();
        // setValue rather than postValue, so the empty map is present before the activity's first
        // getValue. This works because ViewModelProvider builds the ViewModel on the main thread.
        lstGuias.setValue(new HashMap<>());
    }

    public LiveData<List<String>> getLstGuiasDisp() {
        return lstGuiasDisp;
    }

    public void fetchLstAvailable(String destiny) {
        mRepository.fetchAvailableGuides(destiny, new ApiResponseCallback<ArrayList<String>>() {
            @Override
            public void onSuccess(ArrayList<String> result) {
                lstGuiasDisp.postValue(result);
            }

            @Override
            public void onError(String error) {
                lstGuiasDisp.postValue(null);
                Log.d(TAG, error);
            }
        });
    }

    public LiveData<List<CiudadesD>> getLstRegionales() {
        return lstRegionales;
    }

    private void fetchLstRegional() {
        mRepository.fetchLstRegional(new ApiResponseCallback<ArrayList<CiudadesD>>() {
            @Override
            public void onSuccess(ArrayList<CiudadesD> result) {
                lstRegionales.postValue(result);
            }

            @Override
            public void onError(String error) {
                lstRegionales.postValue(null);
                Log.d(TAG, error);
            }
        });
    }

    public LiveData<List<String>> getLstCargues() {
        return lstCargues;
    }

    private void fetchLstLoads() {
        mRepository.fetchLstLoads(new ApiResponseCallback<ArrayList<String>>() {
            @Override
            public void onSuccess(ArrayList<String> loads) {
                lstCargues.postValue(loads);
            }

            @Override
            public void onError(String error) {
                lstCargues.postValue(null);
                Log.d(TAG, error);
            }
        });
    }

    public LiveData<Map<String, RotulosGuia>> getLstGuias() {
        return lstGuias;
    }

    /**
     * postValue hands the map to the main thread later. If several maps are posted before
     * delivery, only the last reaches observers.
     */
    public void setLstGuias(Map<String, RotulosGuia> lstGuias) {
        this.lstGuias.postValue(lstGuias);
    }

    public LiveData<Queue<String[]>> getResult() {
        return result;
    }


    /**
     * Success and error both add {guide, text} to the same queue and post it. Because the posted
     * object is always that queue, coalesced posts lose no reply, and error text simply fails the
     * activity's "true" test.
     */
    public void sendGuide(String guideNumber, String destiny) {
        mRepository.loadGuide(guideNumber, destiny, new ApiResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                replies.add(new String[]{guideNumber, result});
                CargueActivityViewModel.this.result.postValue(replies);
            }

            @Override
            public void onError(String error) {
                replies.add(new String[]{guideNumber, error});
                result.postValue(replies);
                Log.d(TAG, error);
            }
        });
    }


}

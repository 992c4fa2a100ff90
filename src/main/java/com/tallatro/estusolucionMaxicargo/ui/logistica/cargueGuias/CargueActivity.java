/*
 * The screen loads scanned guide labels onto a selected load: the operator picks a regional and
 * searches its available guides, then reads labels from a Bluetooth scanner (EventBus messages), a
 * QR scan result, or typed text. Each label becomes a RotuloImp, is checked against the available
 * list, and is counted piece by piece into the ViewModel's guide map. When an entry reports
 * complete, it is sent for the load chosen in the load spinner, and a "true" reply removes it from
 * the map. The ViewModel's LiveData carries all shared state. The progress dialog is shown before
 * each search or send and is cancelled by the observer that receives the answer. Labels are
 * rejected until a search has posted an available list.
 */
package com.tallatro.estusolucionMaxicargo.ui.logistica.cargueGuias;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.tallatro.estusolucionMaxicargo.R;
import com.tallatro.estusolucionMaxicargo.adapter.CiudadesDesApapter;
import com.tallatro.estusolucionMaxicargo.adapter.ListaRotulosAdapter;
import com.tallatro.estusolucionMaxicargo.databinding.ActivityCargueBinding;
import com.tallatro.estusolucionMaxicargo.modelos.CiudadesD;
import com.tallatro.estusolucionMaxicargo.modelos.RotuloImp;
import com.tallatro.estusolucionMaxicargo.modelos.RotulosGuia;
import com.tallatro.estusolucionMaxicargo.ui.logistica.escaneoGuia.listBluetooth.BluetoothLlistActivity;
import com.tallatro.estusolucionMaxicargo.ui.menu.MenuLogistica;
import com.tallatro.estusolucionMaxicargo.utilidades.LogErrorDB;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.scanner.scannersdk.MainScannerSdk;
import com.scanner.scannersdk.callback.SdkMessage;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CargueActivity extends AppCompatActivity implements LocationListener {

    private CargueActivityViewModel mViewModel;
    private ProgressDialog mProgress;
    private ActivityCargueBinding binding;
    IntentIntegrator qrScan;
    MainScannerSdk mainScannerSdk;
    private SharedPreferences sharedPreferences;
    //******* Variables para la localización ***************
    LocationManager locationManager;
    /**
     * lat and lng come from preferences, or "0" when unset. latActiv and lngActiv hold the latest
     * network fix and stay "0" until onLocationChanged first runs.
     */
    String lat, lng, latActiv = "0", lngActiv = "0";
    //**************************************************+*
    boolean escaneado = false;
    // The handler in place before this screen's; each exception goes on to it, and destroy puts it back.
    Thread.UncaughtExceptionHandler previousHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An uncaught exception on any thread is logged through excepcionCapturada, then handed to
        // the previous handler, which ends the process.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            CargueActivity.this.excepcionCapturada(throwable);
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            }
        });
        //Se enlaza la vista con el binding
        binding = ActivityCargueBinding.inflate(getLayoutInflater());
        // The ViewModel belongs to this activity and outlives rotation. Its constructor already
        // starts fetching regionals and loads, so the observers registered below get those lists
        // whenever they are posted.
        mViewModel = new ViewModelProvider(this).get(CargueActivityViewModel.class);
        setContentView(binding.getRoot());
        //Se instancia el progress dialog
        mProgress = new ProgressDialog(CargueActivity.this);
        mProgress.setMessage(getString(R.string.cargando_no_salir_de_pantalla));
        mProgress.setCancelable(false);
        // The SDK is initialised with the application before its singleton is taken, so
        // getInstence returns a ready instance.
        MainScannerSdk.initSdk(getApplication());
        mainScannerSdk = MainScannerSdk.getInstence();
        // EventBus throws if the same subscriber registers twice, so the check keeps a re-created
        // onCreate from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //Toolbar
        setSupportActionBar(binding.toolbar.getRoot());
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // This is the way out of the screen: onBackPressed is empty, so only the toolbar arrow
        // opens the logistics menu and finishes here.
        binding.toolbar.getRoot().setNavigationOnClickListener(view -> {
            startActivity(new Intent(CargueActivity.this, MenuLogistica.class));
            finish();
        });
        sharedPreferences = getSharedPreferences(getString(R.string.SPREF), MODE_PRIVATE);
        //******** titulo **************
        binding.toolbar.lblTextoToolbar.setText("Cargues");
        //******* Obtencion de la ubicacion o GPS ***************
        lat = sharedPreferences.getString("latEst", "0");
        lng = sharedPreferences.getString("lngEst", "0");
        getLocation();
        //******** QR *******************
        qrScan = new IntentIntegrator(this);
        qrScan.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        // Asegurarse de que el EditText está en modo escaneo
        binding.lblContent.setInputType(InputType.TYPE_NULL);
        binding.lblContent.requestFocus();

        // El botón de escaneo limpia la lista de guías leídas
        binding.btnScan.setOnClickListener(v -> {
            // The empty map is posted, and the setupScreen observer then redraws the list as
            // "Guias leidas: 0 Piezas: 0".
            mViewModel.setLstGuias(new HashMap<>());
        });
        setupBtnKeyBoard();
        // Consumir lados de datos live data
        setupLstCargues();
        setupLstRegionales();
        setupResultScan();
        setupResultSearch();
        setupScreen();

        binding.sprDestinos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The progress dialog stays up until setupResultSearch receives the available list for the
        // selected regional's city code, including the null that a failed fetch posts.
        binding.btnBuscar.setOnClickListener(v -> {
            mProgress.show();
            setupLstGuidesDispo(((CiudadesD) binding.sprDestinos.getSelectedItem()).getStrCodCiuDe());
        });

    }

    private void setupResultSearch() {
        // A list counts as usable only when it is non-null, non-empty and its first entry is
        // non-empty. For example, ["A1","B2"] gives "Guias disponibles: 2", while null or [""]
        // gives the "no guides" message.
        mViewModel.getLstGuiasDisp().observe(CargueActivity.this, it -> {
            cancelLoad();
            String texInfoDlg = (it != null && !it.isEmpty() && !it.get(0).equalsIgnoreCase("") && !it.get(0).isEmpty()) ? "Guias disponibles: " + it.size() + ", puede realizar el escaneo." : "No hay guias disponibles, confirme la regional.";
            dialogInformativo(texInfoDlg).show();
        });
    }

    /**
     * The button has three cases. With text in scan mode, it reads that text. Empty in scan mode,
     * it switches to typing and shows the keyboard. In typing mode, it returns to scan mode, hides
     * the keyboard and reads what was typed.
     */
    private void setupBtnKeyBoard() {
        setupEnterKeyBoard();
        binding.btnKeyBoard.setOnClickListener(v -> {
            if (!binding.lblContent.getText().toString().isEmpty() && binding.lblContent.getInputType() == InputType.TYPE_NULL) {
                readFromScan();
            } else {
                if (binding.lblContent.getInputType() == InputType.TYPE_NULL) {
                    binding.lblContent.setInputType(InputType.TYPE_CLASS_TEXT);
                    binding.lblContent.requestFocus();
                    // Mostrar el teclado
                    View view = this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(view, 0);
                    }
                } else {
                    // Desactivar el teclado y asegurarse de que el foco no esté en el EditText si está en modo escaneo
                    binding.lblContent.setInputType(InputType.TYPE_NULL);
                    // Ocultar el teclado
                    View view = this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // Realizar la lectura del escaneo
                    readFromScan();
                }
            }
        });
    }

    private void setupEnterKeyBoard() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Antes de que el texto cambie. Puede que no se necesite, pero debe ser implementado.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        binding.lblContent.addTextChangedListener(textWatcher);

        // Done or Next while typing returns the field to scan mode and reads the text. Any other
        // editor action in scan mode reads only if text is present. Returning true consumes every
        // action, so focus does not move off the field.
        binding.lblContent.setOnEditorActionListener((v, actionId, event) -> {
            if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) && binding.lblContent.getInputType() != InputType.TYPE_NULL) {
                binding.lblContent.setInputType(InputType.TYPE_NULL);
                // Ocultar el teclado
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                readFromScan();
            } else {
                if (!binding.lblContent.getText().toString().isEmpty() && binding.lblContent.getInputType() == InputType.TYPE_NULL) {
                    readFromScan();
                }
            }
            return true;
        });

    }

    /**
     * The field is cleared and refocused whether or not the label parsed, so the next read never
     * appends to the previous one.
     */
    private void readFromScan() {
        RotuloImp rotuloImp = readLabelKeyboard(binding.lblContent.getText().toString());
        if (rotuloImp != null) {
            setupGuidesImp(rotuloImp);
        } else {
            Toast.makeText(CargueActivity.this, "Guia invalida", Toast.LENGTH_LONG).show();
        }
        Objects.requireNonNull(binding.lblContent).setText("");
        binding.lblContent.requestFocus();
    }

    /**
     * A label must contain '/', '&' or '-'. It is trimmed, upper-cased and split on any of them;
     * part 0 is the guide number and part 1 the piece count. For example, "ab12/3" gives guide
     * "AB12" with 3 pieces. "ab12/" splits to one part (Java drops trailing empties) and "ab12-x"
     * fails parseInt; both return null. Parts beyond the second are ignored.
     */
    private RotuloImp readLabelKeyboard(String labelRead) {
        if ((labelRead.contains("/") || labelRead.contains("&")) || labelRead.contains("-")) {
            String[] labelSeparado = labelRead.trim().toUpperCase().split("[&/-]");
            // Rótulo sin cantidad de piezas válida
            if (labelSeparado.length < 2) {
                return null;
            }
            try {
                return new RotuloImp(Integer.parseInt(labelSeparado[1]), labelSeparado[0], "Destino", "Origen", "1");
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The piece count accumulates per guide. A first read must match a guide in the available list
     * and creates an entry with content "1". Each repeat read adds one while the content is below
     * the label's count. For example, with a count of 3, reads give 1, 2, 3, and a fourth read
     * only shows the toast.
     */
    private void setupGuidesImp(RotuloImp guides) {
        if (mViewModel.getLstGuiasDisp().getValue() == null) {
            dialogInformativo("La guia no se puede agregar a este cargue, verifique las guias disponibles en la regional seleccionada. ").show();
        } else {
            // The map from getValue is changed in place and then reposted, so setupSendGuide sees
            // the change at once even though postValue delivers later.
            Map<String, RotulosGuia> lstGuias = mViewModel.getLstGuias().getValue();
            if (lstGuias == null) {
                lstGuias = new HashMap<>();
            }
            if (!lstGuias.containsKey(guides.getStrPedido1())) {


                // The match is exact on the guide number as parsed: upper-cased for text labels,
                // or as given by the JSON for scanner messages.
                if (!Objects.requireNonNull(mViewModel.getLstGuiasDisp().getValue()).contains(guides.getStrPedido1())) {
                    dialogInformativo("La guia no se puede agregar a este cargue, verifique la disponibilidad de la guia o la regional seleccionada. ").show();
                    return;
                } else {
                    //Creamos el nuevo elemento.
                    RotulosGuia rotulosGuia = new RotulosGuia(guides.getStrPedido1(), "1", guides.getIntCantidad(), guides.getStrCiudadDestino());
                    //Se agrega al mapa
                    lstGuias.put(guides.getStrPedido1(), rotulosGuia);
                    mViewModel.setLstGuias(lstGuias);
                }
            } else {
                RotulosGuia rotulosGuia = lstGuias.get(guides.getStrPedido1());
                if (Integer.parseInt(Objects.requireNonNull(rotulosGuia).getStrContenido()) < guides.getIntCantidad()) {
                    rotulosGuia.setStrContenido(String.valueOf(Integer.parseInt(rotulosGuia.getStrContenido()) + 1));
                    // validateComplete runs after every increment, so isBlComplete in
                    // setupSendGuide reflects the new count.
                    rotulosGuia.validateComplete();
                    lstGuias.put(guides.getStrPedido1(), rotulosGuia);
                    mViewModel.setLstGuias(lstGuias);
                } else {
                    Toast.makeText(getBaseContext(), "Cantidad de piezas invalida.", Toast.LENGTH_LONG).show();
                }
            }
            // This runs after both new and repeated reads, so a guide is sent as soon as its entry
            // reports complete.
            setupIncompleteGuides(guides.getStrPedido1());
        }
    }

    private void setupIncompleteGuides(String strPedido1) {

        if (!Objects.requireNonNull(mViewModel.getLstGuias().getValue()).isEmpty()) {
            setupSendGuide(strPedido1);
        }
    }

    private void setupSendGuide(String strPedido1) {
        // Only a guide whose entry reports complete is sent. Its reply comes back with its number,
        // so the result observer removes that guide.
        if (Objects.requireNonNull(mViewModel.getLstGuias().getValue()).containsKey(strPedido1) && Objects.requireNonNull(mViewModel.getLstGuias().getValue().get(strPedido1)).isBlComplete()) {
            mProgress.show();
            // The load is the selected spinner item's text. setupResultScan cancels the progress
            // dialog when the reply arrives.
            mViewModel.sendGuide(strPedido1, binding.sprCargue.getSelectedItem().toString());
        }
    }

    private void setupResultScan() {
        // The same queue object is posted each time. Draining it with poll handles each reply
        // exactly once, even when several replies arrive before one delivery or the queue is
        // delivered again.
        mViewModel.getResult().observe(CargueActivity.this, replies -> {
            cancelLoad();
            // Each reply not yet taken, as {guide, reply text}. Only the text "true" (any case)
            // means loaded. Error text from the ViewModel lands in the else branch, and the guide
            // stays in the list.
            for (String[] reply; (reply = replies.poll()) != null; ) {
                String it = reply[1];
                if (it.equalsIgnoreCase("true")) {
                    Map<String, RotulosGuia> lstGuias = mViewModel.getLstGuias().getValue();
                    if (lstGuias != null) {
                        lstGuias.remove(reply[0]);
                        mViewModel.setLstGuias(lstGuias);
                    }
                } else {
                    dialogInformativo("Tuvimos ciertos problemas, valida el estado de la guia en el cargue.").show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // parseActivityResult returns null for results that did not come from the IntentIntegrator
        // scan, so those are ignored here.
        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(this, "No hay resultados", Toast.LENGTH_LONG).show();
                escaneado = false;
            } else {
                escaneado = true;
                // Only the field is filled, and the TextWatcher does nothing. The label is read
                // when the keyboard button or an editor action triggers readFromScan.
                binding.lblContent.setText(result.getContents());
            }
        }
    }

    private void setupLstRegionales() {
        mViewModel.getLstRegionales().observe(CargueActivity.this, lstRegionales -> {
            // A new adapter is built for each posted list of regionals. btnBuscar reads the
            // selected CiudadesD from it.
            CiudadesDesApapter ciudadesDesApapter = new CiudadesDesApapter(CargueActivity.this, lstRegionales);
            binding.sprDestinos.setAdapter(ciudadesDesApapter);
        });
    }

    private void setupLstCargues() {
        mViewModel.getLstCargues().observe(CargueActivity.this, it -> {
            // Each load is shown as its text, and that same text is what setupSendGuide sends with
            // every guide.
            ArrayAdapter<String> spStringAdapter = new ArrayAdapter<>(CargueActivity.this, android.R.layout.simple_list_item_1, it);
            binding.sprCargue.setAdapter(spStringAdapter);
        });
    }

    private void setupLstGuidesDispo(String strCodCiuDe) {
        mViewModel.fetchLstAvailable(strCodCiuDe);
    }

    private void setupScreen() {
        // On every posted map, the list is rebuilt and the pieces are summed by parsing each
        // entry's content. For example, entries "2" and "3" show "Guias leidas: 2 Piezas: 5".
        mViewModel.getLstGuias().observe(CargueActivity.this, it -> {
            AtomicInteger cantPiezas = new AtomicInteger();
            ListaRotulosAdapter listaRotulosAdapter = new ListaRotulosAdapter(CargueActivity.this, new ArrayList<>(it.values()));
            binding.lstGuias.setAdapter(listaRotulosAdapter);
            Objects.requireNonNull(mViewModel.getLstGuias().getValue()).forEach((k, v) -> cantPiezas.set(cantPiezas.get() + Integer.parseInt(v.getStrContenido())));
            binding.lblCantRotulos.setText("Guias leidas: " + it.size() + " Piezas: " + cantPiezas.get());
        });
    }

    @Override
    public void onBackPressed() {

    }

    // Codigo par activar el gps y conocer la posición.
    void getLocation() {
        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Updates come from the network provider at most every 5000 ms or 5 m. If the location
            // permission is missing, the SecurityException is printed and no fix ever arrives.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 5, this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        // Each fix is stored as text and logged.
        latActiv = String.valueOf(location.getLatitude());
        lngActiv = String.valueOf(location.getLongitude());

        Log.d("ESTADOS", latActiv + "," + lngActiv);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {

    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {

    }


    // Dialog informativo.
    public AlertDialog dialogInformativo(String mensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CargueActivity.this);

        builder.setTitle("Informacion")
                .setMessage(mensaje)
                .setPositiveButton("OK", null);


        return builder.create();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The toolbar's one action opens the list of paired Bluetooth scanners.
        menu.add("Dispositivos").setOnMenuItemClickListener(item -> {
            toListDevices();
            return true;
        });
        return true;
    }

    private void toListDevices() {
        // The SDK model is set before the Bluetooth device list opens.
        mainScannerSdk.setModel(4);
        startActivity(new Intent(CargueActivity.this, BluetoothLlistActivity.class));
    }


    /**
     * MAIN delivery puts this on the UI thread, so views and the ViewModel's values can be used
     * directly. Only messages of type 101 are handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSdkMessage(SdkMessage sdkMessage) {
        if (sdkMessage.type == 101) {
            RotuloImp rotuloImp = null;

            // The payload bytes are decoded as UTF-8, and CR and LF are removed so a trailing line
            // end does not become part of the label.
            String messageDecoded = new String(sdkMessage.s, StandardCharsets.UTF_8).replaceAll("[\r\n]", "");

            Gson gson = new Gson();

            Log.d("scanes", messageDecoded);
            // The payload is tried first as a JSON RotuloImp. If Gson rejects it, the text is
            // parsed as a plain label instead.
            try {
                rotuloImp = gson.fromJson(messageDecoded, RotuloImp.class);
            } catch (IllegalStateException illegalStateException) {
                rotuloImp = readLabelKeyboard(messageDecoded);
            } catch (JsonSyntaxException jsonSyntax) {
                rotuloImp = readLabelKeyboard(messageDecoded);
            }
            if(rotuloImp != null){
                setupGuidesImp(rotuloImp);
            }else{
                Toast.makeText(getBaseContext(), "Numeracion de guia incorrecta.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The isShowing check lets observers and onDestroy call this whether or not a request is
     * pending.
     */
    private void cancelLoad() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.cancel();
        }
    }

    /**
     * The stack trace is written into a string and logged with the stored user id (0 if unset),
     * this class's name and the stored URL (empty if unset).
     */
    private void excepcionCapturada(final Throwable th) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        th.printStackTrace(printWriter);

        LogErrorDB.LogError(sharedPreferences.getInt("idUsuario",0),
                result.toString(), getClass().getCanonicalName(),
                sharedPreferences.getString("urlColegio", ""), CargueActivity.this
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelLoad();
        // A closed screen must not go on taking the scanner's reads or location updates, nor stay
        // in the process-wide exception handler.
        EventBus.getDefault().unregister(this);
        locationManager.removeUpdates(this);
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }
}

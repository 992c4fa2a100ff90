/*
 * Shows the names of the device's already bonded Bluetooth devices in a plain list. The names are
 * read once, when the screen is created; the screen neither scans for new devices nor refreshes
 * the list later.
 */
package com.tallatro.estusolucionMaxicargo.ui.logistica.escaneoGuia.listBluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.tallatro.estusolucionMaxicargo.R;

import java.util.ArrayList;

/**
 * Lists the paired Bluetooth devices by name.
 */
public class BluetoothLlistActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_list);
        ArrayList<String> nombres = new ArrayList<>();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth; in that case the list is
        // shown empty instead of failing.
        if (bluetoothAdapter != null) {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                nombres.add(device.getName());
            }
        }
        ListView lstDevices = findViewById(R.id.lstDevices);
        lstDevices.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, nombres));
    }
}

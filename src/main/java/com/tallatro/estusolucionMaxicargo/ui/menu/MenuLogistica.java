/*
 * Start screen whose only action, the btnCargues button, launches CargueActivity with an explicit
 * intent that carries no extras. The menu itself is not finished, so it stays beneath the Cargue
 * screen.
 */
package com.tallatro.estusolucionMaxicargo.ui.menu;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tallatro.estusolucionMaxicargo.R;
import com.tallatro.estusolucionMaxicargo.ui.logistica.cargueGuias.CargueActivity;

/**
 * The logistics menu, the app's start: its one entry opens the Cargue screen.
 */
public class MenuLogistica extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_logistica);
        findViewById(R.id.btnCargues).setOnClickListener(v -> startActivity(new Intent(MenuLogistica.this, CargueActivity.class)));
    }
}

/*
 * Inflates the Cargue screen's layout and looks up each of its views once by id, exposing them as
 * final fields so the screen needs no findViewById calls of its own. The included toolbar is
 * wrapped in its own ToolbarBinding. getRoot returns the inflated LinearLayout, which is the view
 * to install as the content.
 */
package com.tallatro.estusolucionMaxicargo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tallatro.estusolucionMaxicargo.R;

/**
 * View binding of layout activity_cargue, written as the Android build would generate it.
 */
public final class ActivityCargueBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ToolbarBinding toolbar;

    @NonNull
    public final EditText lblContent;

    @NonNull
    public final Button btnScan;

    @NonNull
    public final Button btnKeyBoard;

    @NonNull
    public final Button btnBuscar;

    @NonNull
    public final Spinner sprDestinos;

    @NonNull
    public final Spinner sprCargue;

    @NonNull
    public final ListView lstGuias;

    @NonNull
    public final TextView lblCantRotulos;

    private ActivityCargueBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // The toolbar id must name the included Toolbar view itself, because ToolbarBinding.bind
        // casts that view to Toolbar.
        this.toolbar = ToolbarBinding.bind(rootView.findViewById(R.id.toolbar));
        this.lblContent = rootView.findViewById(R.id.lblContent);
        this.btnScan = rootView.findViewById(R.id.btnScan);
        this.btnKeyBoard = rootView.findViewById(R.id.btnKeyBoard);
        this.btnBuscar = rootView.findViewById(R.id.btnBuscar);
        this.sprDestinos = rootView.findViewById(R.id.sprDestinos);
        this.sprCargue = rootView.findViewById(R.id.sprCargue);
        this.lstGuias = rootView.findViewById(R.id.lstGuias);
        this.lblCantRotulos = rootView.findViewById(R.id.lblCantRotulos);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCargueBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflating with no parent and attachToRoot false leaves the root detached, so its layout
        // parameters come from whatever container it is later placed in. The cast requires the
        // layout's root to be a LinearLayout.
        return new ActivityCargueBinding((LinearLayout) inflater.inflate(R.layout.activity_cargue, null, false));
    }
}

/*
 * Wraps an already inflated toolbar view and finds its title TextView once, so a screen can set
 * the toolbar's text through lblTextoToolbar.
 */
package com.tallatro.estusolucionMaxicargo.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.tallatro.estusolucionMaxicargo.R;

/**
 * View binding of layout toolbar, written as the Android build would generate it.
 */
public final class ToolbarBinding {

    @NonNull
    private final Toolbar rootView;

    @NonNull
    public final TextView lblTextoToolbar;

    private ToolbarBinding(@NonNull Toolbar rootView) {
        this.rootView = rootView;
        this.lblTextoToolbar = rootView.findViewById(R.id.lblTextoToolbar);
    }

    @NonNull
    public Toolbar getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarBinding bind(@NonNull View rootView) {
        // Throws ClassCastException if the given view is not a Toolbar; no inflation happens here.
        return new ToolbarBinding((Toolbar) rootView);
    }
}

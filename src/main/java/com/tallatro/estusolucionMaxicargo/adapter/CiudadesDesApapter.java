/*
 * Feeds a Spinner with CiudadesD items. In both the closed view and the drop-down rows, the text
 * the base adapter writes (the item's toString) is replaced with the regional's name.
 * getSelectedItem still returns the CiudadesD object itself.
 */
package com.tallatro.estusolucionMaxicargo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tallatro.estusolucionMaxicargo.modelos.CiudadesD;

import java.util.List;

/**
 * The regional spinner's adapter: shows each regional's name; the selected item is the CiudadesD.
 */
public class CiudadesDesApapter extends ArrayAdapter<CiudadesD> {

    public CiudadesDesApapter(Context context, List<CiudadesD> ciudades) {
        super(context, android.R.layout.simple_spinner_item, ciudades);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return showName(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return showName(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * The cast holds because both framework layouts set in the constructor are plain text views; a
     * recycled view has its text overwritten on every call.
     */
    private View showName(View view, int position) {
        ((TextView) view).setText(getItem(position).getStrNomCiuDe());
        return view;
    }
}

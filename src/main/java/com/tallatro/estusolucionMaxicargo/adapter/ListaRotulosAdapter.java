/*
 * Renders RotulosGuia items in a plain one-line list row, building the text from the guide number,
 * the pieces-read string and the piece count instead of the item's toString.
 */
package com.tallatro.estusolucionMaxicargo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tallatro.estusolucionMaxicargo.modelos.RotulosGuia;

import java.util.ArrayList;

/**
 * The read guides' list: each guide with the pieces read of its total, as "G100 2/3".
 */
public class ListaRotulosAdapter extends ArrayAdapter<RotulosGuia> {

    public ListaRotulosAdapter(Context context, ArrayList<RotulosGuia> rotulos) {
        super(context, android.R.layout.simple_list_item_1, rotulos);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        RotulosGuia rotulo = getItem(position);
        // The text is rebuilt on every getView call, so a changed strContenido shows as soon as
        // the list redraws.
        view.setText(rotulo.getStrPedido1() + " " + rotulo.getStrContenido() + "/" + rotulo.getIntCantidad());
        return view;
    }
}

/*
 * Shows a titled AlertDialog listing the font names from the typefaceNames string array in a
 * RecyclerView, laid out by the column count given to newInstance. The listener given to
 * setListener is handed to FontAdapter when the dialog is built.
 */
package com.soldaria.adult.hindi.jokes.dijframe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.soldaria.adult.hindi.jokes.R;

public class FontDialogFragment extends DialogFragment {
    private int columnCount = 1;
    private OnFontSelectedListener listener;
    String[] fontNames;
    protected AlertDialog fontDialog;

    public static FontDialogFragment newInstance(int paramInt) {
        FontDialogFragment localFontDialogFragment = new FontDialogFragment();
        Bundle localBundle = new Bundle();
        localBundle.putInt("column-count", paramInt);
        localFontDialogFragment.setArguments(localBundle);
        return localFontDialogFragment;
    }

    /**
     * Must be called before the dialog is created, since onCreateDialog passes the current value
     * to the adapter and a later call does not reach it.
     */
    public void setListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        if (getArguments() != null) {
            this.columnCount = getArguments().getInt("column-count");
        }
    }

    public Dialog onCreateDialog(Bundle paramBundle) {
        Activity localActivity = getActivity();
        View localView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dijfont_list, null);
        this.fontNames = getResources().getStringArray(R.array.typefaceNames);
        // If the layout root is not a RecyclerView, the dialog still shows it, without a layout
        // manager or adapter.
        if ((localView instanceof RecyclerView)) {
            Context localContext = localView.getContext();
            RecyclerView localRecyclerView = (RecyclerView) localView;
            // One column or fewer gives a single horizontal row (orientation 0); more uses a
            // GridLayoutManager with that many spans, also horizontal, so columnCount sets the
            // number of rows.
            if (this.columnCount <= 1) {
                localRecyclerView.setLayoutManager(new LinearLayoutManager(localContext, 0, false));
            } else {
                localRecyclerView.setLayoutManager(new GridLayoutManager(localContext, this.columnCount, 0, false));
            }
            localRecyclerView.setAdapter(new FontAdapter(getActivity(), this.fontNames, this.listener));
        }
        this.fontDialog = new AlertDialog.Builder(localActivity).setTitle("Select Font Style").setView(localView).create();
        return this.fontDialog;
    }

    /**
     * Clears the listener when the fragment leaves its activity.
     */
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    public static abstract interface OnFontSelectedListener {
        public abstract void onFontSelected(String paramString);
    }

}

/*
 * A one-time help dialog for the drawing screen. Its only button dismisses it. Any dismissal
 * records IS_INTODUCED as true, which callers check so the dialog is not shown again.
 */
package com.peldetro.draw3d.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.peldetro.draw3d.R;
import com.peldetro.draw3d.share.SharedPrefs;

/**
 * Help shown on the first visit to the drawing screen; once dismissed it is not shown again.
 */
public class IntroDialogFragment extends DialogFragment {

    public static IntroDialogFragment newInstance() {
        return new IntroDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_intro, container, false);
        view.findViewById(R.id.btn_intro_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing runs onDismiss, which saves the flag.
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, including Back and a tap outside the dialog, not only on the OK
        // button. The key is spelled as it stands, and readers must use the same spelling.
        SharedPrefs.savePref(requireContext(), "IS_INTODUCED", true);
    }
}

/*
 * Shows a dialog with a text field and two buttons. Confirming passes the typed text to the host,
 * and cancelling just closes the dialog. The host must implement TextEnteredListener: onAttach
 * checks this and onDetach releases it. The dialog must be built through newInstance, because
 * onViewCreated reads the title from the arguments that newInstance sets.
 */
package com.soldaria.adult.hindi.jokes.dijframe;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.soldaria.adult.hindi.jokes.R;

public class TextInputDialog extends DialogFragment {
    private Button positiveButton;
    private Button negativeButton;
    private EditText inputField;

    private TextEnteredListener listener;

    /**
     * Stores the title in the fragment arguments so it survives the fragment being recreated by
     * the framework.
     */
    public static TextInputDialog newInstance(String title) {
        TextInputDialog fragment = new TextInputDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_frame_text, container);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the callback.
        if (context instanceof TextEnteredListener) {
            listener = (TextEnteredListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        inputField = view.findViewById(R.id.input_message);

        negativeButton = view.findViewById(R.id.buttonNegative);
        positiveButton = view.findViewById(R.id.buttonPositive);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the text before dismissing; an empty field sends an empty string.
                notifyTextEntered(inputField.getText().toString());
                getDialog().dismiss();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        // getArguments() is null unless the fragment was built with newInstance, so this line
        // depends on that factory.
        String title = getArguments().getString("title");
        getDialog().setTitle(title);

        // Focusing the field and setting SOFT_INPUT_STATE_VISIBLE opens the keyboard as the dialog
        // appears.
        inputField.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    // Releases the listener taken in onAttach
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The null check covers calls after onDetach has cleared the listener.
     */
    public void notifyTextEntered(String text) {
        if (listener != null) {
            listener.onTextEntered(text);
        }
    }

    public interface TextEnteredListener {
        void onTextEntered(String text);
    }

}

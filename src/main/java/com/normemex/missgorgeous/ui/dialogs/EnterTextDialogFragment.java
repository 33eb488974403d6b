/*
 * Shows a titleless dialog with a title line and one text field with a hint, and passes the typed
 * text to a listener when the done button is pressed. getInstance stores title and hint in the
 * arguments, onCreate reads them back, and onViewCreated fills the views and wires the button. The
 * listener must be set through setOnTextPickedListener after creation and is kept only in a field.
 */
package com.normemex.missgorgeous.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.normemex.missgorgeous.R;

public class EnterTextDialogFragment extends DialogFragment {

    public static final String TAG = "EnterTextDialogFragment";

    private static final String TITLE_KEY = "TITLE_KEY";
    private static final String HINT_KEY = "HINT_KEY";

    private EditText editText;
    private String title;
    private String hint;

    private OnTextPickedListener onTextPickedListener;

    public static EnterTextDialogFragment getInstance(String title, String hint) {
        EnterTextDialogFragment enterTextDialogFragment = new EnterTextDialogFragment();

        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putString(HINT_KEY, hint);
        enterTextDialogFragment.setArguments(args);

        return enterTextDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must be non-null, so the fragment has to come from getInstance. Missing
        // keys fall back to the given default instead of null.
        title = getArguments().getString(TITLE_KEY, "");
        hint = getArguments().getString(HINT_KEY, "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_enter_text, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getView() == null)
            return;

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.transparent);

        ((TextView)getView().findViewById(R.id.titleTextView)).setText(title);
        // Kept in a field so the click handler can read the text when done is pressed.
        editText = getView().findViewById(R.id.editText);
        editText.setHint(hint);

        getView().findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the button does nothing and the dialog stays open.
                if(onTextPickedListener == null)
                    return;

                // Whatever text is present is passed on, including none at all, since nothing
                // validates it here.
                onTextPickedListener.onTextPicked(editText.getText().toString());
                // Dismissed only after the listener has the text.
                dismiss();
            }
        });
    }

    public void setOnTextPickedListener(OnTextPickedListener onTextPickedListener) {
        this.onTextPickedListener = onTextPickedListener;
    }

    public interface OnTextPickedListener {

        void onTextPicked(String text);
    }
}

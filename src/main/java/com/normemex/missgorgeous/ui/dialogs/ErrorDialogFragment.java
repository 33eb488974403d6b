/*
 * Shows a titleless error dialog with a title, a message and a close icon that dismisses it, in
 * one of three layouts chosen by a type string. newInstance stores the three strings as arguments
 * and onCreate copies them into fields. onCreateView picks the layout from the type, and
 * onViewCreated fills in the title and content.
 */
package com.normemex.missgorgeous.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.normemex.missgorgeous.R;

public class ErrorDialogFragment extends DialogFragment {
    public final static String TAG = "ErrorDialogFragment";

    private static final String DIALOG_TITLE_KEY = "DIALOG_TITLE_KEY";
    private static final String DIALOG_CONTENT_KEY = "DIALOG_CONTENT_KEY";
    /**
     * Holds the type string that selects the layout in onCreateView.
     */
    private static final String DIALOG_TYPE_KEY = "DIALOG_TYPE_KEY";

    private String title;
    private String content;
    private String typeOfDialog;

    public static ErrorDialogFragment newInstance(String dialogTitle, String dialogContent, String dialogType){
        ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString(DIALOG_TITLE_KEY, dialogTitle);
        args.putString(DIALOG_CONTENT_KEY, dialogContent);
        args.putString(DIALOG_TYPE_KEY, dialogType);
        errorDialogFragment.setArguments(args);
        return errorDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString(DIALOG_TITLE_KEY);
        content = getArguments().getString(DIALOG_CONTENT_KEY);
        // A type missing from the arguments reads as null here.
        typeOfDialog = getArguments().getString(DIALOG_TYPE_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window's background and title feature are set before the layout is returned, because
        // the feature request must come before content is added.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The type is matched without regard to case, so "dialog_v3" also selects the small
        // layout. Any value other than the two names gets the default layout. The type must be
        // non-null, because equalsIgnoreCase is called on it.
        if(typeOfDialog.equalsIgnoreCase("Dialog_V2")){
            return inflater.inflate(R.layout.dialog_login_error, container, false);
        }else if(typeOfDialog.equalsIgnoreCase("Dialog_V3")){
            return inflater.inflate(R.layout.dialog_error_text_small, container, false);
        }
        else
        {
            return inflater.inflate(R.layout.dialog_error_text, container, false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getView() == null){
            return;
        }

        // Every one of the three layouts must define titleTextView, contentTextView and ivClose,
        // since they are looked up by id whatever the type.
        TextView contentTextView = getView().findViewById(R.id.contentTextView);
        ((TextView)getView().findViewById(R.id.titleTextView)).setText(title);
        contentTextView.setText(content);

        getView().findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

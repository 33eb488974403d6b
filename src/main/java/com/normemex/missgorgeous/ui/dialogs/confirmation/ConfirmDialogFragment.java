/*
 * Shows a confirmation dialog with an optional title, a content text, a close icon and one action
 * button. Builder resolves string resources through its Context into an argument Bundle and keeps
 * the listener and cancelable flag, and show passes all of them to a new fragment. When the view
 * exists, onViewCreated reads the arguments back and fills the title, content and button in turn.
 * The action button calls the listener and then dismisses, while the close icon only dismisses.
 */
package com.normemex.missgorgeous.ui.dialogs.confirmation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.ui.views.MgButton;

import java.util.Objects;

public class ConfirmDialogFragment extends DialogFragment {
        /**
         * Used as the fragment tag when Builder.show adds the dialog.
         */
        private static final String TAG = ConfirmDialogFragment.class.getSimpleName();

        /**
         * These keys are written by Builder and read back in onViewCreated and setActionButton, so
         * both sides must use the same constants.
         */
        private static final String ARG_BUTTON_TEXT = "arg_button_text";
        private static final String ARG_CONTENT = "arg_content";
        private static final String ARG_TITLE = "arg_title";

        /**
         * Kept in a field rather than the arguments, so only the instance built by Builder.show
         * carries it; it may stay null.
         */
        private OnConfirmationListener confirmationListener;

        private String title;
        private String content;

        /**
         * Public so that the framework can recreate the dialog; the arguments set by Builder.show
         * are restored with it, the listener is not.
         */
        public ConfirmDialogFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
                // The window is adjusted before the layout is inflated: a transparent background
                // and no title bar, so only the inflated layout is drawn.
                getDialog().getWindow().setBackgroundDrawableResource(R.drawable.transparent);
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                return inflater.inflate(R.layout.dialog_confirm, container, false);
        }

        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);
                // Nothing to fill if the view is gone.
                if (getView() == null)
                        return;

                var bundle = getArguments();
                // The title is null when Builder.setTitle was never called, and setTitle then
                // hides the title view instead of showing empty text.
                title = Objects.requireNonNull(bundle).getString(ARG_TITLE, null);
                content = bundle.getString(ARG_CONTENT);

                // The close icon dismisses without calling the listener.
                getView().findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());

                setTitle();
                setContent();
                setActionButton();
        }

        private void setContent() {
                ((TextView) Objects.requireNonNull(getView()).findViewById(R.id.tvContent)).setText(content);
        }

        private void setActionButton() {
                var btnAction = (MgButton) Objects.requireNonNull(getView()).findViewById(R.id.btAction);
                // Falls back to R.string.confirm when Builder.setButtonText was not called.
                btnAction.setText(Objects.requireNonNull(getArguments()).getString(ARG_BUTTON_TEXT, getString(R.string.confirm)));
                btnAction.setOnClickListener(v -> {
                        // The listener is optional, but the dialog is dismissed either way, after
                        // the listener has run.
                        if (confirmationListener != null)
                                confirmationListener.onConfirmed();
                        dismiss();
                });
        }

        private void setTitle() {
                var tvTitle = (TextView) Objects.requireNonNull(getView()).findViewById(R.id.tvTitle);
                // For example, a Builder with only seContent set leaves title null, so tvTitle
                // becomes GONE and takes no space.
                if (title != null)
                        tvTitle.setText(title);
                else
                        tvTitle.setVisibility(View.GONE);
        }

        public void setConfirmationListener(OnConfirmationListener confirmationListener) {
                this.confirmationListener = confirmationListener;
        }

        public interface OnConfirmationListener {
                void onConfirmed();
        }

        public static class Builder {
                private Bundle bundle = new Bundle();
                private OnConfirmationListener onClickListener;
                private Context context;
                /**
                 * Dialogs are cancelable unless setCancelbale(false) is called; show passes the
                 * flag on.
                 */
                private Boolean isCancelable = true;

                public Builder(Context context) {
                        this.context = context;
                }

                public Builder setCancelbale(Boolean cancelbale) {
                        isCancelable = cancelbale;
                        return this;
                }

                public Builder setTitle(@StringRes int title) {
                        // The resource is resolved to text at once with the builder's Context, so
                        // the arguments hold plain strings rather than resource ids.
                        bundle.putString(ARG_TITLE, context.getString(title));
                        return this;
                }

                public Builder seContent(@StringRes int content) {
                        bundle.putString(ARG_CONTENT, context.getString(content));
                        return this;
                }

                public Builder setButtonText(@StringRes int buttonText) {
                        bundle.putString(ARG_BUTTON_TEXT, context.getString(buttonText));
                        return this;
                }

                public Builder setListener(OnConfirmationListener onClickListener) {
                        this.onClickListener = onClickListener;
                        return this;
                }

                /**
                 * Creates a fresh fragment on each call and hands it the arguments, listener and
                 * cancelable flag before showing it under TAG.
                 */
                public void show(@NonNull FragmentManager fragmentManager) {
                        var fragment = new ConfirmDialogFragment();
                        fragment.setArguments(bundle);
                        fragment.setConfirmationListener(onClickListener);
                        fragment.setCancelable(isCancelable);
                        fragment.show(fragmentManager, TAG);
                }
        }
}

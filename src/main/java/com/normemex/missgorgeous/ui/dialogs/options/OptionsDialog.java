/*
 * Shows a titled list of OptionItem entries in a dialog and reports the tapped one. Builder stores
 * the title and a parcelable list in the arguments and keeps the click listener in a field.
 * onViewCreated adjusts the window, reads the arguments and builds the adapter. Every tap forwards
 * the item to the listener, if one is set, and then closes the dialog.
 */
package com.normemex.missgorgeous.ui.dialogs.options;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OptionsDialog extends DialogFragment {
        private static final String ARG_DATA = "arg_data";
        private static final String ARG_TITLE = "arg_title";
        /**
         * Public, so callers can use the same tag that Builder.show uses.
         */
        public static final String TAG = OptionsDialog.class.getSimpleName();

        private List<OptionItem> data;
        private String title;

        /**
         * Set by Builder.show and not stored in the arguments, so it may be null.
         */
        private OptionsRecyclerViewAdapter.OnClickListener listener;

        public OptionsDialog() {
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
                return inflater.inflate(R.layout.dialog_options, container, false);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);
                if (getView() == null)
                        return;
                // Window settings are applied here once the view exists; the background is
                // transparent and there is no title bar.
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                getDialog().getWindow().setBackgroundDrawableResource(R.drawable.transparent);

                var bundle = getArguments();
                title = Objects.requireNonNull(bundle).getString(ARG_TITLE);
                // The list comes back as the parcelables stored by Builder.setData.
                data = bundle.getParcelableArrayList(ARG_DATA);

                setAdapter();
        }

        private void setAdapter() {
                RecyclerView rvOptions = Objects.requireNonNull(getView()).findViewById(R.id.rvOptions);
                OptionsRecyclerViewAdapter adapter =
                        new OptionsRecyclerViewAdapter(optionItem -> {
                                if (listener != null)
                                        listener.onItemClick(optionItem);
                                dismiss();
                        });
                rvOptions.setAdapter(adapter);
                // The adapter copies the list into its own storage.
                adapter.setData(data);
        }

        public void setItemClickListener(OptionsRecyclerViewAdapter.OnClickListener listener) {
                this.listener = listener;
        }

        public static class Builder {
                private Bundle bundle = new Bundle();
                private OptionsRecyclerViewAdapter.OnClickListener onClickListener;

                public Builder setTitle(String title) {
                        bundle.putString(ARG_TITLE, title);
                        return this;
                }

                /**
                 * Takes an ArrayList because Bundle.putParcelableArrayList requires one, so
                 * OptionItem must be Parcelable.
                 */
                public Builder setData(ArrayList<OptionItem> data) {
                        bundle.putParcelableArrayList(ARG_DATA, data);
                        return this;
                }

                public Builder setListener(OptionsRecyclerViewAdapter.OnClickListener onClickListener) {
                        this.onClickListener = onClickListener;
                        return this;
                }

                public void show(@NonNull FragmentManager fragmentManager) {
                        var fragment = new OptionsDialog();
                        fragment.setArguments(bundle);
                        fragment.setItemClickListener(onClickListener);
                        fragment.show(fragmentManager, TAG);
                }
        }
}

/*
 * Binds a list of OptionItem entries to rows that show each item's name and enabled state. Clicks
 * on a row report its item to the listener given to the constructor.
 */
package com.normemex.missgorgeous.ui.dialogs.options;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.R;

import java.util.ArrayList;
import java.util.List;

public class OptionsRecyclerViewAdapter extends RecyclerView.Adapter<OptionsRecyclerViewAdapter.ViewHolder> {
        private OnClickListener listener;
        /**
         * Owned by the adapter and never null; setData replaces its contents.
         */
        private List<OptionItem> data = new ArrayList<>();

        public OptionsRecyclerViewAdapter(OnClickListener onClickListener) {
                this.listener = onClickListener;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_options_dialog, parent, false)
                );
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                holder.bind(data.get(position));
                // The click listener is set again on each bind; a row bound with isEnabled false
                // is disabled, and Android does not deliver clicks to disabled views.
                holder.itemView.setOnClickListener(view -> {
                        // A null listener makes row clicks do nothing.
                        if (listener == null) return;
                        listener.onItemClick(data.get(position));
                });
        }

        @Override
        public int getItemCount() {
                return data.size();
        }

        public void setData(List<OptionItem> data) {
                // Copies the elements, so later changes to the caller's list do not reach the
                // adapter.
                this.data.clear();
                this.data.addAll(data);
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
                TextView tvItemName;

                public ViewHolder(@NonNull View itemView) {
                        super(itemView);
                        tvItemName = itemView.findViewById(R.id.tvItemName);
                }

                public void bind(OptionItem optionItem) {
                        // Enabled state is set on the whole row, not only on the name text.
                        itemView.setEnabled(optionItem.isEnabled());
                        tvItemName.setText(optionItem.getName());
                }
        }

        public interface OnClickListener {
                void onItemClick(OptionItem optionItem);
        }
}

/*
 * Shows an editable list of language names followed by one extra "add" row. The item count is the
 * number of languages plus one, and getItemViewType sends every position inside the data to a
 * language row and the last position to the add row. A close click on a language row and a click
 * on the add row both go to OnItemListener. The adapter does not remove anything by itself: the
 * caller removes items through removeItem or setData. The showClose flag passed to the constructor
 * shows or hides the close icon on every language row.
 */
package com.normemex.missgorgeous.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int LANGUAGE = 0;
    private static final int ADD_LANGUAGE = 1;

    /**
     * Owned by the adapter. setData copies into this list, so getData returns the adapter's own
     * list and not the caller's.
     */
    private List<String> data = new ArrayList<>();


    private OnItemListener listener;

    public List<String> getData() {
        return data;
    }

    private Boolean showClose;

    public LanguageRecyclerViewAdapter(Boolean showClose) {
        this.showClose = showClose;
        notifyDataSetChanged();
    }

    public void setListener(OnItemListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == LANGUAGE) {
            return new LanguageViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_language, parent, false), showClose);
        }
        return new AddViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_add_language, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The add row has no data to bind, so only language rows are filled in.
        if (holder instanceof LanguageViewHolder) {
            ((LanguageViewHolder) holder).bind(position, data.get(position));
        }
    }

    public void addItem(String language) {
        boolean add = true;
        for (String item : data) {
            // Duplicates are detected with equals, so the match is exact and case-sensitive, and a
            // name that is already present is not added again.
            if (language.equals(item)) {
                add = false;
            }
        }
        if (add) {
            data.add(language);
        }
        // The whole list is redrawn even when a duplicate was skipped.
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    public void setData(List<String> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra row is the add button. For example, 3 languages give 4 rows, and position 3 is
        // the add row.
        return data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 3 with 3 languages fails the check and becomes ADD_LANGUAGE.
        if (position < data.size()) return LANGUAGE;
        return ADD_LANGUAGE;
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView tvItemName;
        ImageView ivClose;

        private String item;
        /**
         * Set by bind. A close click reports the position and name from the last bind, not a value
         * looked up at click time.
         */
        private int position;

        public LanguageViewHolder(@NonNull View itemView, Boolean showClose) {
            super(itemView);
            tvItemName = itemView.findViewById(R.id.tvItemName);

            ivClose = itemView.findViewById(R.id.ivClose);
            ivClose.setVisibility(showClose ? View.VISIBLE : View.GONE);
            ivClose.setOnClickListener(view -> {

                if (listener == null) return;
                listener.onCloseClick(position, item);
            });
        }

        public void bind(int position, String item) {
            this.position = position;
            this.item = item;
            tvItemName.setText(item);
        }
    }

    public class AddViewHolder extends RecyclerView.ViewHolder {
        public AddViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setOnClickListener(view -> {
                if (listener == null) return;
                listener.onAddClick();
            });
        }
    }

    public interface OnItemListener {
        void onCloseClick(int position, String item);

        void onAddClick();
    }
}

/*
 * Shows menu entries as drawer rows and reports which entry type was tapped. Each row is inflated
 * from navigation_drawer_item, and bind sets only its icon, taken from the entry type's
 * resourceId. The click listener is set at bind time and passes that entry's type to the
 * OnItemClickListener given to the constructor.
 */
package com.normemex.missgorgeous.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.model.MenuItem;
import com.normemex.missgorgeous.model.MenuItemType;

import java.util.ArrayList;

public class NavigationDrawerAdapter
        extends RecyclerView.Adapter<NavigationDrawerAdapter.MenuViewHolder> {

    private ArrayList<MenuItem> menuItems;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(MenuItemType type);
    }

    /**
     * Keeps the given list reference itself, so getItemCount and the click handler read whatever
     * that list holds at the time.
     */
    public NavigationDrawerAdapter(ArrayList<MenuItem> menuItems, OnItemClickListener listener) {
        this.menuItems = menuItems;
        this.listener = listener;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.navigation_drawer_item, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, final int position) {
        holder.bind(menuItems.get(position));
        // A new listener is set on every bind and reads the entry at the position captured then,
        // so a reused row always reports the entry it was last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(menuItems.get(position).getType());
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }


    static class MenuViewHolder extends RecyclerView.ViewHolder {
        ImageView menuImage;
        TextView menuTitle;

        MenuViewHolder(View itemView) {
            super(itemView);
            menuImage = itemView.findViewById(R.id.icon);
            menuTitle = itemView.findViewById(R.id.text);
        }

        void bind(MenuItem item) {
            menuImage.setImageResource(item.getType().resourceId);
        }
    }

}

/*
 * Base adapter that keeps users in a protected list, which subclasses must assign, and grows it in
 * batches. insertUsers appends a batch and notifies only the new range.
 */
package com.normemex.missgorgeous.controllers;

import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.model.User;

import java.util.List;

public abstract class InfinityUsersScrollRecyclerAdapter<V> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<User> userList;

    public List<User> getUserList() {
        return userList;
    }

    public void insertUsers(List<User> userList) {
        // The old size is where the batch begins. With 20 users and 10 added, rows 20 to 29 are
        // reported.
        int actualSize = this.userList.size();
        this.userList.addAll(userList);
        notifyItemRangeInserted(actualSize, userList.size());
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

}

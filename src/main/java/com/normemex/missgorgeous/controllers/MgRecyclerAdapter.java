/*
 * Shows users as an avatar with an "@" username, using the growing user list of
 * InfinityUsersScrollRecyclerAdapter, so more users can be appended with insertUsers. Clicking a
 * row opens that user's profile, built from the user id, through the NavigationController
 * singleton.
 */
package com.normemex.missgorgeous.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.model.User;
import com.normemex.missgorgeous.ui.main.navigation.NavigationController;
import com.normemex.missgorgeous.ui.main.navigation.UserProfileDestination;

import java.util.ArrayList;
import java.util.List;

public class MgRecyclerAdapter<V> extends InfinityUsersScrollRecyclerAdapter<RecyclerView.ViewHolder> {

    public MgRecyclerAdapter(List<User> userList) {
        // The caller's list is kept as is, not copied, so later insertUsers calls also add to that
        // list. A null list is replaced with a new empty one.
        this.userList = userList;
        if (this.userList == null) {
            this.userList = new ArrayList<>();
        }
    }

    @NonNull
    @Override
    public MgRecyclerAdapter<V>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mg, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates this ViewHolder type.
        ViewHolder migViewHolder = (ViewHolder) holder;
        Glide.with(migViewHolder.itemView.getContext())
                .load(userList.get(position).getAvatar().getUrls().getSmall())
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .into(migViewHolder.avatar);
        migViewHolder.name.setText("@" + userList.get(position).getUsername());
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        ViewHolder migViewHolder = (ViewHolder) holder;
        // Clears the avatar and name so a reused row does not show the previous user before its
        // next bind.
        migViewHolder.avatar.setImageBitmap(null);
        migViewHolder.name.setText(null);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView name;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatarImageView);
            name = itemView.findViewById(R.id.nameTextView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The user is looked up by the position at click time, and its id selects the
                    // profile to open.
                    long userId = userList.get(getAdapterPosition()).getId();
                    NavigationController.getInstance()
                            .navigateTo(new UserProfileDestination(userId));
                }
            });
        }
    }
}

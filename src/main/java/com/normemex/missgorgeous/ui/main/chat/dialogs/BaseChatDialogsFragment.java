/*
 * Shared base for the regular and secret chat-list screens. It inflates the list view, wires a
 * RecyclerView adapter, and listens to the signed-in user's node under user_dialogs in Firebase
 * Realtime Database, while each subclass supplies the listener that decides which children become
 * rows. Tapping a row opens ChatActivity with that dialog's data. A long press shows an options
 * dialog that either deletes the conversation through ApiClient or flips the dialog's secret_chat
 * flag in the database. The top button swaps this fragment for the other list type, and
 * standard-status users are stopped at a permission dialog before secret-list access, moves and
 * deletes.
 */
package com.normemex.missgorgeous.ui.main.chat.dialogs;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.model.CreateDialogResponse;
import com.normemex.missgorgeous.model.Status;
import com.normemex.missgorgeous.model.firebase_database_model.FirebaseDialog;
import com.normemex.missgorgeous.ui.activities.ChatActivity;
import com.normemex.missgorgeous.ui.dialogs.DialogFactory;
import com.normemex.missgorgeous.ui.dialogs.options.OptionItem;
import com.normemex.missgorgeous.ui.dialogs.options.OptionsDialog;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.normemex.missgorgeous.utils.UserCache;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseChatDialogsFragment extends Fragment {
    private static final String LOG_TAG = BaseChatDialogsFragment.class.getSimpleName();

    /**
     * Empty-state label; subclass listeners blank it once they accept a row.
     */
    protected TextView noDialogsText;
    protected Button secretDialogsButton;

    protected ChatDialogsRecyclerAdapter adapter;

    protected DatabaseReference databaseReference;
    /**
     * Points at user_dialogs/<current user id>; dialogListener is the same listener object
     * registered on it, kept so onDestroyView can detach exactly that one.
     */
    protected Query dialogQuery;
    private ChildEventListener dialogListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialogs, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Guards the view lookups below, which all go through getView().
        if (getView() == null) {
            return;
        }

        noDialogsText = getView().findViewById(R.id.noDialogs);
        noDialogsText.setText(getNoDialogsText());

        // The host must be a MainActivity; any other activity fails at this cast.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setToolbarTitle(getToolbarTitle());

        secretDialogsButton = getView().findViewById(R.id.secretDialogsButton);

        secretDialogsButton.setBackgroundResource(getTopChatButtonBackground());

        secretDialogsButton.setOnClickListener(current_view -> {
            // Standard-status users get a permission dialog instead of the switch.
            if (UserCache.getUser(getContext()).getStatus().equals(Status.STANDARD)) {
                MainActivity.showYouHaveNoPermissionDialog2020(getContext(), 0, R.string.only_available_for_vip_secret_chat);
                return;
            }
            // Opens the opposite list: the secret fragment from the regular one, the regular
            // fragment from the secret one.
            Fragment fragment = isSecret() ? new ChatDialogsFragment() : new SecretChatDialogsFragment();
            ((MainActivity) Objects.requireNonNull(getContext())).replaceFragment(fragment, true, 1);
        });

        RecyclerView recyclerView;
        // Cancels every notification this app has posted, each time the list view is built.
        clearSystemNotifications();

        // Passing null makes the adapter start with its own empty list. The adapter must exist
        // before the listener is registered below, because the listener's callbacks add rows to
        // it.
        adapter = new ChatDialogsRecyclerAdapter(null, new ChatDialogsRecyclerAdapter.Callbacks() {
            @Override
            public void onItemClickListener(int position) {
                FirebaseDialog dialog = adapter.getDialog(position);
                startChatActivity(dialog);
            }

            @Override
            public void onItemLongClickListener(int position) {
                showOptionsDialog(position);
            }
        });
        recyclerView = getView().findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        databaseReference = FirebaseDatabase.getInstance().getReference();

        // The subclass listener is built only after noDialogsText is found, because
        // ChatDialogsFragment changes that label while building its listener.
        dialogQuery = databaseReference.child("user_dialogs")
                .child(String.valueOf(UserCache.getUser(getContext()).getId()));
        // addChildEventListener returns the listener it was given, so dialogListener is the exact
        // object to remove later.
        dialogListener = dialogQuery.addChildEventListener(getChildEventListener());

        ((MainActivity) getActivity()).showHeader();
        ((MainActivity) getActivity()).showFooter();
    }

    @Override
    public void onDestroyView() {
        // The listener reads the adapter field, which a rebuilt view replaces. A listener left
        // attached would keep adding rows to the new adapter alongside the new listener.
        dialogQuery.removeEventListener(dialogListener);
        super.onDestroyView();
    }

    /**
     * Supplies the listener that filters the query's children into adapter rows; onViewCreated
     * calls it once per view.
     */
    protected abstract ChildEventListener getChildEventListener();

    /**
     * Passes the other user's first name, avatar URL, channel id, dialog key and numeric user id
     * to ChatActivity as extras. It expects a non-null user and avatar, and a user_id string that
     * parses as a long.
     */
    private void startChatActivity(@NonNull FirebaseDialog dialog) {
        FirebaseDialog.User user = dialog.getUser();

        Intent intent = new Intent(getContext(), ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("first_name", user.getFirst_name());
        String avatar = user.getAvatar();
        // Rewrites one name in the avatar URL to another, the same rewrite the adapter applies
        // before loading images.
        if (avatar.contains("missgorgeous")) {
            avatar = avatar.replace("missgorgeous", "luxxdate");
        }
        bundle.putString("avatar", avatar);
        bundle.putString("channel_id", dialog.getChannel_id());
        bundle.putString("dialog", dialog.getKey());
        bundle.putLong("user_id", Long.parseLong(user.getUser_id()));
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * The options come from the subclass: the regular list offers move-to-secret, the secret list
     * offers move-to-messages, and both offer delete.
     */
    protected void showOptionsDialog(int position) {
        FirebaseDialog dialog = adapter.getDialog(position);
        final String key = dialog.getKey();
        new OptionsDialog
                .Builder()
                .setTitle(getString(R.string.title_choose_options))
                .setData(getOptionForChatDialog())
                .setListener(item -> {
                    // fromInt throws for ids other than 1 to 3.
                    switch (ChatDialogOptions.fromInt(item.getId())) {
                        case DELETE:
                            DialogFactory.showDeleteChatDialog((AppCompatActivity) getActivity(), () -> deleteChatDialog(dialog));
                            break;
                        case MOVE_TO_SECRET:
                        case REMOVE_FROM_SECRET:
                            // !isSecret() is the move target: true from the regular list, false
                            // from the secret list, applied only after the user confirms.
                            DialogFactory.showMoveChatDialog((AppCompatActivity) getActivity(), isSecret(), () -> moveToChat(key, !isSecret()));
                            break;
                    }
                })
                .show(getFragmentManager());
    }

    /**
     * Standard users are stopped before any request is sent. Otherwise the other user's id is
     * parsed from user_id and sent to ApiClient.deleteDialog.
     */
    private void deleteChatDialog(FirebaseDialog dialog) {
        if (UserCache.getUser(getContext()).getStatus().equals(Status.STANDARD)) {
            MainActivity.showYouHaveNoPermissionDialog2020(getContext(), 0, R.string.only_available_for_vip_delete_conversation);
            return;
        }
        Integer userId = Integer.parseInt(dialog.getUser().getUser_id());

        ApiClient.deleteDialog(getContext(), userId, new Callback<CreateDialogResponse>() {
            @Override
            public void onResponse(Call<CreateDialogResponse> call, Response<CreateDialogResponse> response) {
                // The fragment may be detached by the time the response arrives; in that case
                // nothing is shown or refreshed.
                if (getContext() == null) {
                    return;
                }
                Toast.makeText(getContext(), "Conversation deleted", Toast.LENGTH_SHORT).show();
                // Only a 200 gets here: ApiClient's wrapper sends an error status to onFailure.
                // Detach then attach reruns onViewCreated, which reloads the list through a new
                // adapter and listener (the old listener is removed in onDestroyView).
                getFragmentManager().beginTransaction().detach(BaseChatDialogsFragment.this).attach(BaseChatDialogsFragment.this).commit();
            }

            @Override
            public void onFailure(Call<CreateDialogResponse> call, Throwable t) {
                if (getContext() == null) {
                    return;
                }
                Toast.makeText(getContext(), "Error! Please try again", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Text for the empty-state label, set once when the view is created.
     */
    protected abstract String getNoDialogsText();

    protected abstract String getToolbarTitle();

    /**
     * True for the secret list; it sets the move direction and which fragment the top button
     * opens.
     */
    protected abstract boolean isSecret();

    protected abstract ArrayList<OptionItem> getOptionForChatDialog();

    /**
     * Background for the top switch button.
     */
    @DrawableRes
    protected abstract int getTopChatButtonBackground();

    /**
     * Writes the flag as the string "true" or "false", which both lists' listeners compare as
     * strings; a missing flag counts as "false" there. The toast appears before the write
     * completes, whatever its result. Example: from the regular list, secret is true, so
     * user_dialogs/<me>/<key>/secret_chat becomes "true" and ChatDialogsFragment's onChildChanged
     * removes the row.
     */
    protected void moveToChat(String key, Boolean secret) {
        if (UserCache.getUser(getContext()).getStatus().equals(Status.STANDARD)) {
            MainActivity.showYouHaveNoPermissionDialog2020(getContext(), 0, R.string.only_available_for_vip_secret_chat);
            return;
        }
        if (secret) {
            Toast.makeText(getContext(), "Moved to Secret Chat", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "Moved to Messages", Toast.LENGTH_SHORT).show();
        }
        FirebaseDatabase.getInstance().getReference().child("user_dialogs")
                .child(String.valueOf(UserCache.getUser(getContext()).getId()))
                .child(key)
                .child("secret_chat")
                .setValue(secret ? "true" : "false");
    }

    private void clearSystemNotifications() {
        NotificationManager nMgr = (NotificationManager) Objects.requireNonNull(this.getActivity())
                .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null, and then nothing is cancelled.
        if (nMgr != null) {
            nMgr.cancelAll();
        }
    }
}

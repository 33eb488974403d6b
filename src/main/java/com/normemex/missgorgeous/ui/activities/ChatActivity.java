package com.normemex.missgorgeous.ui.activities;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.controllers.ChatRecyclerAdapter;
import com.normemex.missgorgeous.model.firebase_database_model.FirebaseMessage;
import com.normemex.missgorgeous.utils.MessagingHelper;
import com.normemex.missgorgeous.utils.UserCache;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversation with one user. The extras name the other user (first_name, avatar, user_id),
 * the channel of messages (channel_id) and, when opened from a dialog list, this user's dialog
 * key (dialog). Without it the key is looked up by channel. Its unread mark is cleared on opening
 * and again on leaving.
 * <p>
 * Messages are kept newest first in a list drawn from the bottom up. Scrolling to the oldest
 * shown message loads older ones.
 */
public class ChatActivity extends BaseActivity implements MessagingHelper.MessagesListener {

    private static final int MESSAGES_PER_REQUEST = 20;

    private final List<FirebaseMessage> messages = new ArrayList<>();
    private ChatRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    private MessagingHelper messagingHelper;
    private int loadedPages;
    private int myId;
    private String dialogKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Bundle extras = getIntent().getExtras();
        myId = UserCache.getUser(this).getId();

        ((TextView) findViewById(R.id.chatNameTextView)).setText(extras.getString("first_name"));
        Glide.with(this).load(extras.getString("avatar")).into((ImageView) findViewById(R.id.chatAvatarImageView));

        adapter = new ChatRecyclerAdapter(myId, extras.getLong("user_id"));
        recyclerView = findViewById(R.id.messagesRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // Only once the last page came in full can there be older messages.
                if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1
                        && adapter.getItemCount() >= MESSAGES_PER_REQUEST * loadedPages) {
                    loadMessages();
                }
            }
        });

        messagingHelper = new MessagingHelper(MESSAGES_PER_REQUEST,
                FirebaseDatabase.getInstance().getReference(), extras.getString("channel_id"), this);
        loadMessages();
        dialogKey = extras.getString("dialog");
        if (dialogKey != null) {
            messagingHelper.markEverythingAsReadByMe(dialogKey, myId);
        } else {
            FirebaseDatabase.getInstance().getReference().child("user_dialogs").child(String.valueOf(myId))
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            for (DataSnapshot dialog : dataSnapshot.getChildren()) {
                                if (extras.getString("channel_id").equals(dialog.child("channel_id").getValue())) {
                                    dialogKey = dialog.getKey();
                                    messagingHelper.markEverythingAsReadByMe(dialogKey, myId);
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                        }
                    });
        }

        EditText messageEditText = findViewById(R.id.messageEditText);
        findViewById(R.id.sendButton).setOnClickListener(v -> {
            String text = messageEditText.getText().toString().trim();
            if (text.isEmpty()) return;
            messageEditText.setText("");
            messagingHelper.sendMessage(text, myId);
        });
    }

    /** Messages read live while the chat was shown count as read too. */
    @Override
    protected void onPause() {
        super.onPause();
        if (dialogKey != null) messagingHelper.markEverythingAsReadByMe(dialogKey, myId);
    }

    @Override
    protected void onDestroy() {
        messagingHelper.stop();
        super.onDestroy();
    }

    private void loadMessages() {
        loadedPages++;
        messagingHelper.loadMoreMessages();
    }

    /**
     * New messages and older pages both arrive here; each goes where its time puts it, and a
     * message already shown (the edge of an older page) is skipped.
     */
    @Override
    public void onMessageReceived(FirebaseMessage message) {
        int position = 0;
        while (position < messages.size() && messages.get(position).getCreated_at() > message.getCreated_at()) {
            position++;
        }
        if (position < messages.size() && isSameMessage(messages.get(position), message)) return;
        messages.add(position, message);
        adapter.insertItemAndNotify(position, message);
        // The newer neighbour's day label depends on this message.
        if (position > 0) adapter.notifyItemChanged(position - 1);
        if (position == 0) recyclerView.scrollToPosition(0);
    }

    @Override
    public void onMessageSent(FirebaseMessage firebaseMessage) {
        // The message itself also arrives through onMessageReceived.
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onMessagesReceived(List<FirebaseMessage> newMessages) {
        messages.addAll(newMessages);
        adapter.addAllAndNotify(newMessages);
    }

    @Override
    public void onMessagesLoadingCanceled(DatabaseError databaseError) {
        Toast.makeText(this, R.string.server_callback_error, Toast.LENGTH_SHORT).show();
    }

    private static boolean isSameMessage(FirebaseMessage a, FirebaseMessage b) {
        return a.getCreated_at() == b.getCreated_at() && a.getUser_id().equals(b.getUser_id())
                && a.getText().equals(b.getText());
    }
}

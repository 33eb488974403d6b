package standin;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import standin.Records.PhotoRecord;
import standin.Records.UserRecord;

/**
 * Part of the REST stand-in: the chat backend's duties on the in-JVM Firebase Realtime Database
 * stand-in. The app writes only the messages (channel_messages/&lt;channel&gt;/&lt;push key&gt;), its own
 * secret_chat flag and unseen_by_me = 0; everything else in user_dialogs is written here:
 * <ul>
 * <li>create-dialog gives one channel per pair of users and listens to its messages;</li>
 * <li>on each new message, both users' user_dialogs/&lt;uid&gt;/&lt;channel&gt; entries are written complete
 * (first message) or updated (last_message, last_action, the recipient's unseen_by_me + 1);</li>
 * <li>delete-dialog removes both entries and the channel's messages.</li>
 * </ul>
 * The dialog key of both entries is the channel id. When the server runs alone (no Firebase
 * tree, no main looper) only the channel ids are handed out.
 */
final class ChatBackend {

    private final StandInServer s;
    /** Channels the server already listens to (once per channel). */
    private final Set<String> listened = new HashSet<>();
    /** "channel/messageKey" of the messages already handled. */
    private final Set<String> handled = new HashSet<>();

    ChatBackend(StandInServer s) {
        this.s = s;
    }

    /** The pair's channel, created on first use (the caller holds the server lock). */
    String createDialog(UserRecord me, UserRecord other) {
        String channel = channelOf(me.id, other.id);
        if (channel == null) {
            channel = StandInServer.chatEnabled
                    ? root().child("channel_messages").push().getKey()
                    : "channel-" + StandInServer.randomToken();
            s.channels.put(channel, new int[]{me.id, other.id});
        }
        if (StandInServer.chatEnabled && listened.add(channel)) listen(channel);
        return channel;
    }

    /** Deletes the conversation with the other user for both; returns its channel or null. */
    String deleteDialog(UserRecord me, int otherId) {
        String channel = channelOf(me.id, otherId);
        if (channel != null && StandInServer.chatEnabled) {
            Map<String, Object> removal = new HashMap<>();
            removal.put("user_dialogs/" + me.id + "/" + channel, null);
            removal.put("user_dialogs/" + otherId + "/" + channel, null);
            removal.put("channel_messages/" + channel, null);
            root().updateChildren(removal);
        }
        return channel;
    }

    /** Forgets the channels and empties the Firebase tree. */
    void reset() {
        listened.clear();
        handled.clear();
        if (StandInServer.chatEnabled) root().removeValue();
    }

    private static DatabaseReference root() {
        return FirebaseDatabase.getInstance().getReference();
    }

    private String channelOf(int a, int b) {
        for (Map.Entry<String, int[]> e : s.channels.entrySet()) {
            int[] p = e.getValue();
            if ((p[0] == a && p[1] == b) || (p[0] == b && p[1] == a)) return e.getKey();
        }
        return null;
    }

    private void listen(String channel) {
        root().child("channel_messages").child(channel).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                onMessage(channel, snapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /** A new message in the channel (main thread): update both users' dialog entries. */
    private void onMessage(String channel, DataSnapshot message) {
        Map<String, Object> lastMessage = new LinkedHashMap<>();
        Map<String, Object> senderSide;
        Map<String, Object> recipientSide;
        int sender;
        int recipient;
        synchronized (s) {
            int[] pair = s.channels.get(channel);
            if (pair == null || !handled.add(channel + "/" + message.getKey())) return;
            try {
                sender = Integer.parseInt(String.valueOf(message.child("user_id").getValue()));
            } catch (NumberFormatException e) {
                return;
            }
            if (sender != pair[0] && sender != pair[1]) return;
            recipient = sender == pair[0] ? pair[1] : pair[0];
            UserRecord su = s.users.get(sender);
            UserRecord ru = s.users.get(recipient);
            if (su == null || ru == null) return;
            Object createdAt = message.child("created_at").getValue();
            Object text = message.child("text").getValue();
            lastMessage.put("text", text == null ? "" : String.valueOf(text));
            lastMessage.put("created_at", createdAt instanceof Number
                    ? ((Number) createdAt).longValue() : System.currentTimeMillis());
            lastMessage.put("user_id", String.valueOf(sender));
            senderSide = otherUser(ru);
            recipientSide = otherUser(su);
        }
        writeEntry(channel, sender, senderSide, lastMessage, false);
        writeEntry(channel, recipient, recipientSide, lastMessage, true);
    }

    /** The "user" part of a dialog entry: the other participant. */
    private Map<String, Object> otherUser(UserRecord u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", String.valueOf(u.id));
        m.put("username", u.username);
        m.put("first_name", u.firstName);
        PhotoRecord avatar = s.avatarOf(u);
        if (avatar != null) m.put("avatar", s.photoUrl(avatar));
        return m;
    }

    /**
     * Writes user_dialogs/&lt;uid&gt;/&lt;channel&gt;: complete when it has no "user" yet (keeping a
     * secret_chat flag already there), otherwise only the changed children.
     */
    private void writeEntry(String channel, int uid, Map<String, Object> other,
                            Map<String, Object> lastMessage, boolean isRecipient) {
        DatabaseReference entry = root().child("user_dialogs").child(String.valueOf(uid)).child(channel);
        entry.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot current) {
                Object unseen = current.child("unseen_by_me").getValue();
                long unseenNow = unseen instanceof Number ? ((Number) unseen).longValue() : 0L;
                if (current.child("user").getValue() == null) {
                    Object secret = current.child("secret_chat").getValue();
                    Map<String, Object> e = new LinkedHashMap<>();
                    e.put("channel_id", channel);
                    e.put("user_dialog_id", channel);
                    e.put("secret_chat", secret instanceof String ? secret : "false");
                    e.put("unseen_by_me", isRecipient ? 1L : 0L);
                    e.put("last_action", lastMessage.get("created_at"));
                    e.put("last_message", lastMessage);
                    e.put("user", other);
                    entry.setValue(e);
                } else {
                    Map<String, Object> u = new LinkedHashMap<>();
                    u.put("last_message", lastMessage);
                    u.put("last_action", lastMessage.get("created_at"));
                    u.put("user", other);
                    if (isRecipient) u.put("unseen_by_me", unseenNow + 1);
                    entry.updateChildren(u);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }
}

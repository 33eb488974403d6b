package com.normemex.missgorgeous.chat;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.normemex.missgorgeous.AppTest;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.model.CreateDialogResponse;
import com.normemex.missgorgeous.ui.activities.ChatActivity;
import com.normemex.missgorgeous.ui.dialogs.confirmation.ConfirmDialogFragment;
import com.normemex.missgorgeous.ui.dialogs.options.OptionsDialog;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.normemex.missgorgeous.ui.main.chat.dialogs.ChatDialogsFragment;
import com.normemex.missgorgeous.ui.main.chat.dialogs.SecretChatDialogsFragment;
import com.normemex.missgorgeous.ui.main.navigation.NavigationController;
import com.normemex.missgorgeous.ui.main.navigation.UserProfileDestination;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import standin.Records.UserRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat: dialog lists, opening a chat, live messages, unread marks, moving and deleting
 * conversations. Other users' messages are written as their app writes them (create-dialog, then
 * a message in the channel).
 */
public class ChatTest extends AppTest {

    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void dialogListsShowNewestFirstAndSecretOnesApart() {
        UserRecord me = vip(register("anna"));
        UserRecord bella = register("bella");
        UserRecord carla = register("carla");
        UserRecord dora = register("dora");
        MainActivity activity = signIn(me);
        click(activity.findViewById(R.id.footer), R.id.footerMessagesButton);
        assertEquals("You have no conversations yet.", text(screen(activity), R.id.noDialogs));

        talk(bella, me, 3 * DAY, "old news");
        String carlas = talk(carla, me, 0, "fresh news");
        String secret = talk(dora, me, 0, "secret news");
        FirebaseDatabase.getInstance().getReference()
                .child("user_dialogs/" + me.id + "/" + secret + "/secret_chat").setValue("true");
        idle();

        assertEquals("", text(screen(activity), R.id.noDialogs));
        RecyclerView list = list(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = itemView(list, 0);
        assertEquals("Namecarla", text(first, R.id.nameTextView));
        assertEquals("@carla", text(first, R.id.userIdTextView));
        assertEquals("fresh news", text(first, R.id.lastMessageTextView));
        assertTrue(text(first, R.id.dateTextView).matches("\\d\\d:\\d\\d"));
        assertEquals("@bella", text(itemView(list, 1), R.id.userIdTextView));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date(System.currentTimeMillis() - 3 * DAY)),
                text(itemView(list, 1), R.id.dateTextView));

        click(screen(activity), R.id.secretDialogsButton);
        assertTrue(current(activity, R.id.container) instanceof SecretChatDialogsFragment);
        list = list(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("secret news", text(itemView(list, 0), R.id.lastMessageTextView));

        // dialogs moved on another device join the list shown
        FirebaseDatabase.getInstance().getReference()
                .child("user_dialogs/" + me.id + "/" + carlas + "/secret_chat").setValue("true");
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        click(screen(activity), R.id.secretDialogsButton);
        FirebaseDatabase.getInstance().getReference()
                .child("user_dialogs/" + me.id + "/" + secret + "/secret_chat").setValue("false");
        idle();
        assertEquals(2, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void liveMessagesKeepTheListNewestFirstAndATapOpensTheRowShown() {
        UserRecord me = vip(register("anna"));
        UserRecord bella = register("bella");
        UserRecord carla = register("carla");
        String bellas = talk(bella, me, 5000, "hi");
        talk(carla, me, 4000, "hey");
        MainActivity activity = signIn(me);
        click(activity.findViewById(R.id.footer), R.id.footerMessagesButton);
        RecyclerView list = list(activity);
        assertEquals("@carla", text(itemView(list, 0), R.id.userIdTextView));

        talk(bella, me, 3000, "again");
        talk(carla, me, 2000, "me too");
        talk(bella, me, 1000, "last");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("@bella", text(itemView(list, 0), R.id.userIdTextView));
        assertEquals("last", text(itemView(list, 0), R.id.lastMessageTextView));
        assertEquals("@carla", text(itemView(list, 1), R.id.userIdTextView));
        itemView(list, 0).performClick();
        assertEquals(bellas, shadowOf(application()).peekNextStartedActivity().getStringExtra("channel_id"));
    }

    @Test
    public void chatOpensFromAProfileAndFromAListRow() {
        UserRecord me = vip(register("anna"));
        UserRecord bella = register("bella");
        String channel = talk(bella, me, 0, "hello anna");
        MainActivity activity = signIn(me);

        NavigationController.getInstance().navigateTo(new UserProfileDestination(bella.id));
        idle();
        click(screen(activity), R.id.chatButtonId);
        assertEquals(channel, shadowOf(application()).peekNextStartedActivity().getStringExtra("channel_id"));
        Activity chat = launchStarted();
        assertEquals("Namebella", text(decor(chat), R.id.chatNameTextView));
        assertEquals("hello anna", text(itemView(messages(chat), 0), R.id.text));

        click(activity.findViewById(R.id.footer), R.id.footerMessagesButton);
        itemView(list(activity), 0).performClick();
        assertEquals(channel, shadowOf(application()).peekNextStartedActivity().getStringExtra("dialog"));
        chat = launchStarted();
        assertEquals("Namebella", text(decor(chat), R.id.chatNameTextView));
        assertEquals("hello anna", text(itemView(messages(chat), 0), R.id.text));
    }

    @Test
    public void bothScreensSeeANewMessageAndOlderMessagesLoadOnScroll() {
        UserRecord me = vip(register("anna"));
        UserRecord bella = register("bella");
        String[] texts = new String[25];
        for (int i = 0; i < texts.length; i++) texts[i] = "m" + (i + 1);
        talk(bella, me, 60000, texts);
        Activity mine = openFromList(signIn(me));
        RecyclerView messages = messages(mine);
        assertEquals(20, messages.getAdapter().getItemCount());
        messages.scrollToPosition(19);
        itemView(messages, 19);
        idle();
        assertEquals(25, messages.getAdapter().getItemCount());
        // the last row of the first page has the same day above it now
        assertEquals(View.INVISIBLE, itemView(messages, 19).findViewById(R.id.dayTextView).getVisibility());
        messages.scrollToPosition(24);
        assertEquals("m1", text(itemView(messages, 24), R.id.text));

        Activity hers = openFromList(signIn(bella));
        type(decor(mine), R.id.messageEditText, "live");
        click(decor(mine), R.id.sendButton);
        assertEquals(26, messages.getAdapter().getItemCount());
        messages.scrollToPosition(0);
        assertEquals("live", text(itemView(messages, 0), R.id.text));
        assertEquals(21, messages(hers).getAdapter().getItemCount());
        assertEquals("live", text(itemView(messages(hers), 0), R.id.text));
    }

    @Test
    public void sentMessageShowsUnreadInTheOtherUsersList() {
        UserRecord me = vip(register("anna"));
        UserRecord bella = register("bella");
        MainActivity activity = signIn(me);
        NavigationController.getInstance().navigateTo(new UserProfileDestination(bella.id));
        idle();
        click(screen(activity), R.id.chatButtonId);
        View chat = decor(launchStarted());
        type(chat, R.id.messageEditText, "  ");
        click(chat, R.id.sendButton);
        assertNull(db("channel_messages"));

        type(chat, R.id.messageEditText, "Hi Bella");
        click(chat, R.id.sendButton);
        assertEquals("", text(chat, R.id.messageEditText));
        MainActivity hers = signIn(bella);
        click(hers.findViewById(R.id.footer), R.id.footerMessagesButton);
        View row = itemView(list(hers), 0);
        assertEquals("Hi Bella", text(row, R.id.lastMessageTextView));
        assertEquals(color(R.color.orange), ((TextView) row.findViewById(R.id.lastMessageTextView)).getCurrentTextColor());
    }

    @Test
    public void openingAChatFromTheListClearsItsUnreadMark() {
        UserRecord me = register("anna");
        UserRecord bella = register("bella");
        String channel = talk(bella, me, 0, "unread");
        MainActivity activity = signIn(me);
        click(activity.findViewById(R.id.footer), R.id.footerMessagesButton);
        assertEquals(color(R.color.orange), lastMessageColor(list(activity)));

        itemView(list(activity), 0).performClick();
        launchStarted();
        assertEquals(0L, db("user_dialogs/" + me.id + "/" + channel + "/unseen_by_me"));
        assertEquals(color(R.color.primary_dark), lastMessageColor(list(activity)));
    }

    @Test
    public void unreadMarkClearsForAChatOpenedFromAProfileAndForMessagesReadLive() {
        UserRecord me = vip(register("anna"));
        UserRecord bella = register("bella");
        String channel = talk(bella, me, 0, "one", "two");
        MainActivity activity = signIn(me);
        NavigationController.getInstance().navigateTo(new UserProfileDestination(bella.id));
        idle();
        click(screen(activity), R.id.chatButtonId);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(application()).getNextStartedActivity()).setup();
        idle();
        assertEquals(0L, db("user_dialogs/" + me.id + "/" + channel + "/unseen_by_me"));

        talk(bella, me, 0, "Great!");
        assertEquals("Great!", text(itemView(messages(chat.get()), 0), R.id.text));
        chat.pause();
        idle();
        assertEquals(0L, db("user_dialogs/" + me.id + "/" + channel + "/unseen_by_me"));
    }

    @Test
    public void conversationMovesToSecretChatAndBack() {
        UserRecord me = vip(register("anna"));
        UserRecord bella = register("bella");
        String channel = talk(bella, me, 0, "psst");
        MainActivity activity = signIn(me);
        click(activity.findViewById(R.id.footer), R.id.footerMessagesButton);

        choose(activity, 0, "Move to Secret chat");
        click(confirmDialog(activity), R.id.btAction);
        assertEquals("true", db("user_dialogs/" + me.id + "/" + channel + "/secret_chat"));
        assertEquals(0, list(activity).getAdapter().getItemCount());
        click(screen(activity), R.id.secretDialogsButton);
        assertEquals("psst", text(itemView(list(activity), 0), R.id.lastMessageTextView));

        choose(activity, 0, "Move to Messages");
        click(confirmDialog(activity), R.id.btAction);
        assertEquals("false", db("user_dialogs/" + me.id + "/" + channel + "/secret_chat"));
        assertEquals(0, list(activity).getAdapter().getItemCount());
        click(screen(activity), R.id.secretDialogsButton);
        assertEquals("psst", text(itemView(list(activity), 0), R.id.lastMessageTextView));
    }

    @Test
    public void deletedConversationLeavesBothUsersLists() {
        UserRecord me = vip(register("anna"));
        UserRecord bella = register("bella");
        talk(bella, me, 0, "bye");
        MainActivity activity = signIn(me);
        click(activity.findViewById(R.id.footer), R.id.footerMessagesButton);

        choose(activity, 1, "Delete for everyone");
        click(confirmDialog(activity), R.id.btAction);
        assertNull(db("user_dialogs"));
        assertEquals(0, list(activity).getAdapter().getItemCount());
        // a new conversation after the delete is listed once
        talk(register("carla"), me, 0, "new");
        assertEquals(1, list(activity).getAdapter().getItemCount());
        MainActivity hers = signIn(bella);
        click(hers.findViewById(R.id.footer), R.id.footerMessagesButton);
        assertEquals(0, list(hers).getAdapter().getItemCount());
        assertEquals("You have no conversations yet.", text(screen(hers), R.id.noDialogs));
    }

    @Test
    public void optionsAndConfirmDialogsShownOverRotationClose() {
        UserRecord me = vip(register("anna"));
        talk(register("bella"), me, 0, "hi");
        MainActivity activity = signIn(me);
        click(activity.findViewById(R.id.footer), R.id.footerMessagesButton);
        itemView(list(activity), 0).performLongClick();
        idle();
        activity = recreate(activity);
        clickItem(dialog(activity, OptionsDialog.TAG).requireView().findViewById(R.id.rvOptions), 1);
        assertNull(dialog(activity, OptionsDialog.TAG));

        choose(activity, 1, "Delete for everyone");
        activity = recreate(activity);
        click(confirmDialog(activity), R.id.btAction);
        assertNull(dialog(activity, "ConfirmDialogFragment"));
    }

    @Test
    public void standardUserIsRefusedSecretChatMoveDeleteAndNewChats() {
        UserRecord me = register("anna");
        UserRecord bella = register("bella");
        String channel = talk(bella, me, 0, "hi");
        MainActivity activity = signIn(me);
        click(activity.findViewById(R.id.footer), R.id.footerMessagesButton);

        click(screen(activity), R.id.secretDialogsButton);
        refused(activity, "Secret chat is only available for VIP members.");
        assertTrue(current(activity, R.id.container) instanceof ChatDialogsFragment);

        choose(activity, 0, "Move to Secret chat");
        click(confirmDialog(activity), R.id.btAction);
        refused(activity, "Secret chat is only available for VIP members.");
        assertEquals("false", db("user_dialogs/" + me.id + "/" + channel + "/secret_chat"));

        choose(activity, 1, "Delete for everyone");
        click(confirmDialog(activity), R.id.btAction);
        refused(activity, "Deleting conversations is only available for VIP members.");
        assertEquals(1, list(activity).getAdapter().getItemCount());

        NavigationController.getInstance().navigateTo(new UserProfileDestination(bella.id));
        idle();
        click(screen(activity), R.id.chatButtonId);
        refused(activity, "Sending messages is only available for VIP members.");
        assertNull(shadowOf(application()).peekNextStartedActivity());
    }

    @Test
    public void messagesShowTheSenderSideAndADayLabelWhereTheDayChanges() {
        UserRecord me = vip(register("anna"));
        UserRecord bella = register("bella");
        talk(bella, me, 3 * DAY, "before");
        talk(me, bella, 0, "first today", "second today");
        RecyclerView messages = messages(openFromList(signIn(me)));

        assertEquals(Gravity.END, side(itemView(messages, 0)));
        assertEquals(View.INVISIBLE, itemView(messages, 0).findViewById(R.id.dayTextView).getVisibility());
        assertEquals("Today", text(itemView(messages, 1), R.id.dayTextView));
        assertEquals(Gravity.START, side(itemView(messages, 2)));
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() - 3 * DAY)),
                text(itemView(messages, 2), R.id.dayTextView));
    }

    private static RecyclerView list(FragmentActivity activity) {
        return screen(activity).findViewById(R.id.recyclerView);
    }

    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static RecyclerView messages(Activity chat) {
        return chat.findViewById(R.id.messagesRecyclerView);
    }

    /** Opens the Messages tab and the chat of its first row. */
    private static Activity openFromList(MainActivity activity) {
        click(activity.findViewById(R.id.footer), R.id.footerMessagesButton);
        itemView(list(activity), 0).performClick();
        return launchStarted();
    }

    /** The gravity of a message bubble: END for my own messages, START for the other user's. */
    private static int side(View messageRow) {
        return ((LinearLayout.LayoutParams) ((View) messageRow.findViewById(R.id.text).getParent())
                .getLayoutParams()).gravity;
    }

    private static int color(int id) {
        return ContextCompat.getColor(application(), id);
    }

    private static int lastMessageColor(RecyclerView list) {
        return ((TextView) itemView(list, 0).findViewById(R.id.lastMessageTextView)).getCurrentTextColor();
    }

    /** Long-presses the first dialog row and picks an option of the options dialog. */
    private static void choose(FragmentActivity activity, int option, String name) {
        itemView(list(activity), 0).performLongClick();
        idle();
        RecyclerView options = dialog(activity, OptionsDialog.TAG).requireView().findViewById(R.id.rvOptions);
        assertEquals(name, text(itemView(options, option), R.id.tvItemName));
        itemView(options, option).performClick();
        idle();
    }

    /** The confirm dialog shown last. */
    private static View confirmDialog(FragmentActivity activity) {
        Fragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConfirmDialogFragment) shown = f;
        }
        return shown.requireView();
    }

    /** Checks that the VIP-only dialog tells the message, then closes it. */
    private static void refused(FragmentActivity activity, String message) {
        View dialog = confirmDialog(activity);
        assertEquals(message, text(dialog, R.id.tvContent));
        click(dialog, R.id.ivClose);
    }

    /**
     * Writes messages from one user to another as that user's app does: create-dialog, then each
     * message in the channel, the first one age ms old and the next ones 1 ms later each.
     */
    private String talk(UserRecord from, UserRecord to, long age, String... texts) {
        String channel = new Gson().fromJson(get("api/v1/users/" + to.id + "/create-dialog",
                server.tokenOf(from)), CreateDialogResponse.class).getChannelId();
        long time = System.currentTimeMillis() - age;
        for (String text : texts) {
            Map<String, Object> message = new HashMap<>();
            message.put("created_at", time++);
            message.put("text", text);
            message.put("user_id", String.valueOf(from.id));
            FirebaseDatabase.getInstance().getReference().child("channel_messages").child(channel).push()
                    .updateChildren(message);
            idle();
        }
        return channel;
    }

    /** The raw value stored at the path of the Firebase tree. */
    private static Object db(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        idle();
        return value[0];
    }
}

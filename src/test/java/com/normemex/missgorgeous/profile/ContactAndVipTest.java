/*
 * Drives the contact form and the My Account screen as a signed-in user, then checks both the
 * screen and the records the test server keeps. The contact tests cover three cases: a successful
 * send, the field rules that block a send, and a reply that arrives after the form has been popped
 * off the back stack. The account tests reach My Account from the footer's profile button. They
 * check the VIP end date text and a purchase that billing cannot complete. Each test registers its
 * own user, so the tests share no state.
 */
package com.normemex.missgorgeous.profile;

import android.view.View;
import android.widget.EditText;

import com.normemex.missgorgeous.AppTest;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.model.MenuItemType;
import com.normemex.missgorgeous.model.Status;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.normemex.missgorgeous.utils.UserCache;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.Records.ContactMessage;
import standin.Records.UserRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ContactAndVipTest extends AppTest {

    /**
     * Longer than the 50-character subject limit that the form's error text names below.
     */
    private static final String LONG_SUBJECT = "This subject line goes on for well over fifty letters";

    @Test
    public void contactMessageIsSent() {
        UserRecord me = register("anna");
        View contact = openMenu(signIn(me), MenuItemType.CONTACTS);
        // The subject field starts filled with the default question, so the test only types a
        // message before sending.
        assertEquals(string(R.string.I_have_a_question), text(contact, R.id.subjectEditText));
        type(contact, R.id.messageEditText, "Where is my match?");
        click(contact, R.id.sendButton);

        ContactMessage sent = server.contactMessages.get(0);
        assertEquals(me.id, sent.userId);
        assertEquals(string(R.string.I_have_a_question), sent.subject);
        assertEquals("Where is my match?", sent.body);
        assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
        // A successful send also empties the message field, ready for the next message.
        assertEquals("", text(contact, R.id.messageEditText));
    }

    @Test
    public void contactAnswerAfterLeavingIsDropped() {
        MainActivity activity = signIn(register("anna"));
        View contact = openMenu(activity, MenuItemType.CONTACTS);
        type(contact, R.id.messageEditText, "Where is my match?");
        // The raw performClick is used, and the screen is popped before idle() runs. The send
        // therefore reaches the server only after the form has left the back stack.
        contact.findViewById(R.id.sendButton).performClick();
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();

        assertEquals("Where is my match?", server.contactMessages.get(0).body);
        // The message was stored, but no toast appears, because the form was gone when the answer
        // came back.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactRulesRefuseLongSubjectAndShortMessage() {
        View contact = openMenu(signIn(register("anna")), MenuItemType.CONTACTS);
        type(contact, R.id.subjectEditText, LONG_SUBJECT);
        type(contact, R.id.messageEditText, "Hi");
        // Both fields are invalid at once, and a single tap sets both errors.
        click(contact, R.id.sendButton);

        assertEquals("should not be more than 50 characters",
                ((EditText) contact.findViewById(R.id.subjectEditText)).getError().toString());
        assertEquals("should not be less than 3 characters",
                ((EditText) contact.findViewById(R.id.messageEditText)).getError().toString());
        // Nothing is sent while either rule fails.
        assertTrue(server.contactMessages.isEmpty());
    }

    /**
     * Each click replaces the fragment in the container, so the current fragment is read again
     * before each tap and before returning.
     */
    private View openMyAccount(UserRecord me) {
        MainActivity activity = signIn(me);
        click(activity.findViewById(R.id.footer), R.id.footerProfileButton);
        click(current(activity, R.id.container).getView(), R.id.myAccountButton);
        return current(activity, R.id.container).getView();
    }

    @Test
    public void myAccountShowsVipEndDate() {
        UserRecord me = register("anna");
        vip(me);
        View account = openMyAccount(me);

        // 30 * 86400000L is thirty days in milliseconds, added to the current time and formatted
        // day-month-year, to match the end date shown for a vip() user.
        String end = new SimpleDateFormat("dd-MM-yyyy").format(new Date(System.currentTimeMillis() + 30 * 86400000L));
        assertEquals("Your VIP membership ends: " + end, text(account, R.id.title));
    }

    @Test
    public void purchaseFailsWithoutBillingAndUserStaysStandard() {
        UserRecord me = register("anna");
        View account = openMyAccount(me);
        assertEquals(string(R.string.label_become_vip_member), text(account, R.id.title));
        // The 30-day option starts selected, and tapping the 7-day button moves the selection
        // before the buy tap.
        assertTrue(account.findViewById(R.id.buyVip30DaysButton).isSelected());

        click(account, R.id.buyVip7DaysButton);
        click(account, R.id.buyVipButton);
        // billing answered BILLING_UNAVAILABLE at setup, so the manager is not connected
        assertEquals("Failed to parse purchase data NotConnected", ShadowToast.getTextOfLatestToast());
        // Both the server record and the cached user keep standard status after the failed
        // purchase.
        assertEquals("standard", server.users.get(me.id).status);
        assertEquals(Status.STANDARD, UserCache.getUser(application()).getStatus());
    }
}

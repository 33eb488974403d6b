/*
 * Builds the app's standard confirmation dialogs with ConfirmDialogFragment.Builder and shows them
 * in the given activity's support fragment manager. Each helper passes false to the builder's
 * setCancelbale and hands the caller's listener to setListener, so the caller only supplies the
 * response.
 */
package com.normemex.missgorgeous.ui.dialogs;

import androidx.appcompat.app.AppCompatActivity;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.ui.dialogs.confirmation.ConfirmDialogFragment;

public class DialogFactory {

    public static void showDeletePhotoConfirmDialog(AppCompatActivity activity, ConfirmDialogFragment.OnConfirmationListener listener) {
        new ConfirmDialogFragment
                .Builder(activity)
                .setTitle(R.string.dialog_title_are_you_shure)
                .seContent(R.string.dialog_delete_photo_message_text)
                .setButtonText(R.string.dialog_delete_photo_delete_button)
                .setListener(listener)
                .setCancelbale(false)
                .show(activity.getSupportFragmentManager());
    }

    /**
     * Unlike the delete-photo dialog, this one sets no title.
     */
    public static void showDeleteChatDialog(AppCompatActivity activity, ConfirmDialogFragment.OnConfirmationListener listener) {
        new ConfirmDialogFragment
                .Builder(activity)
                .seContent(R.string.dialog_delete_chat_content)
                .setButtonText(R.string.dialog_delete_chat_button)
                .setListener(listener)
                .setCancelbale(false)
                .show(activity.getSupportFragmentManager());
    }

    /**
     * One flag picks both the content and the button text: true gives the move-to-messages
     * strings, false the move-to-secret ones. A null Boolean throws when it is unboxed.
     */
    public static void showMoveChatDialog(AppCompatActivity activity, Boolean moveToMessagesFragment, ConfirmDialogFragment.OnConfirmationListener listener) {
        new ConfirmDialogFragment
                .Builder(activity)
                .seContent(moveToMessagesFragment ?
                        R.string.dialog_delete_move_to_messages_content :
                        R.string.dialog_move_to_secret_chat_content)
                .setButtonText(moveToMessagesFragment ?
                        R.string.action_move_to_messages :
                        R.string.action_move_to_secret)
                .setListener(listener)
                .setCancelbale(false)
                .show(activity.getSupportFragmentManager());
    }

}

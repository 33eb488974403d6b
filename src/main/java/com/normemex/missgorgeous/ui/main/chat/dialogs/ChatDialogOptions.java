/*
 * Option ids for a chat's long-press menu, with fromInt mapping an id back to its constant; ids
 * other than 1, 2 and 3 throw IllegalArgumentException.
 */
package com.normemex.missgorgeous.ui.main.chat.dialogs;

public enum ChatDialogOptions {
    DELETE(1),
    MOVE_TO_SECRET(2),
    REMOVE_FROM_SECRET(3);

    private int id;

    ChatDialogOptions(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static ChatDialogOptions fromInt(int value) {
        switch (value) {
            case 1:
                return DELETE;
            case 2:
                return MOVE_TO_SECRET;
            case 3:
                return REMOVE_FROM_SECRET;
            default:
                throw new IllegalArgumentException("Chat dialog option not exists");
        }
    }
}

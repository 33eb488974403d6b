package com.normemex.missgorgeous.model;

/**
 * One row of the drawer menu.
 */
public class MenuItem {

    private final MenuItemType type;

    public MenuItem(MenuItemType type) {
        this.type = type;
    }

    public MenuItemType getType() {
        return type;
    }
}

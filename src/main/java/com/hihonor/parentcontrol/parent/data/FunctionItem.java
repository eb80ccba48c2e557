package com.hihonor.parentcontrol.parent.data;

/**
 * One entry of the function row on the main screen and of the "more functions" screen. The id
 * (1 to 8, see ControlItemUtils; 0 marks the empty placeholder) is what the saved order strings
 * hold, so two items are equal when their ids are.
 */
public class FunctionItem {
    private final int id;

    private final int iconResId;

    private final String name;

    public FunctionItem(int id, int iconResId, String name) {
        this.id = id;
        this.iconResId = iconResId;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FunctionItem && ((FunctionItem) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}

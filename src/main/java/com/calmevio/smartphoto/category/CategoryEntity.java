package com.calmevio.smartphoto.category;

/** A cell of the home screen's tab grid: its icons, whether it is the open tab, and its type (0 photo, 1 video, 2 history). */
public class CategoryEntity {
    private final int selectedIcon;
    private final int unselectedIcon;
    private final String name;
    private boolean selected;
    private final int type;

    public CategoryEntity(int selectedIcon, int unselectedIcon, String name, boolean selected, int type) {
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
        this.name = name;
        this.selected = selected;
        this.type = type;
    }

    public int getIcon() {
        return selected ? selectedIcon : unselectedIcon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getType() {
        return type;
    }
}

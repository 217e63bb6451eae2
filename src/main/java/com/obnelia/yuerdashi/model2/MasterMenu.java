package com.obnelia.yuerdashi.model2;

/**
 * A stage in the master menu: its id, its title and the icons shown when it is not selected and
 * when it is.
 */
public class MasterMenu {

    private int id;//阶段id
    private String title;//名称
    /**
     * Both icons are ints, so passing them to the constructor in swapped order compiles and
     * silently inverts the selected look.
     */
    private int imageUn;//未选中图标
    private int image;//选中图标
    private int prevSelected;//之前选中的位置

    public MasterMenu(int id, String title, int imageUn, int image) {
        this.id = id;
        this.title = title;
        this.imageUn = imageUn;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getImageUn() {
        return imageUn;
    }

    public int getImage() {
        return image;
    }

    public void setPrevSelected(int prevSelected) {
        this.prevSelected = prevSelected;
    }
}

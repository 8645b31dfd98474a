package eu.valriza.tools.wifiauto.slidingmenu;

/**
 * One row of the drawer list: the index that displayView handles, a title and an icon.
 */
public class NavDrawerItem {

    private int index;
    private String title;
    private int icon;

    public NavDrawerItem(int index, String title, int icon) {
        this.index = index;
        this.title = title;
        this.icon = icon;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}

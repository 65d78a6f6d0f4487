package in.telberia.business;

/**
 * One navigation drawer entry: its title, its icon resource and its action code, the index that
 * MainActivity's menu click switches on. All three are fixed at construction.
 */
public class NavDrawerItem {

    private String title;
    private int icon;
    private int action;

    public NavDrawerItem(String title, int icon, int action) {
        this.title = title;
        this.icon = icon;
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getAction() {
        return action;
    }
}

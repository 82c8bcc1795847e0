package app.gdt.watermark.feature.cross;

/**
 * One promoted app: its title, a short description and its package name.
 */
public class CrossAppItem {
    private final String title;
    private final String description;
    private final String packageName;

    /**
     * All fields are final, so an item never changes after it is built. Nothing here is checked
     * for null.
     */
    public CrossAppItem(String title, String description, String packageName) {
        this.title = title;
        this.description = description;
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPackageName() {
        return packageName;
    }
}

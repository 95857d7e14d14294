/* Stand-in for the fragment library's fragment manager: its host, its parent page and its lifecycle dispatcher. */
package unnamed;

public class PageManager {
    public final PageHost host;
    /** The page whose child pages this manager holds; null at the top. */
    public final Page parent;
    public final VariantHolder lifecycleDispatcher = new VariantHolder(this);

    public PageManager(PageHost host, Page parent) {
        this.host = host;
        this.parent = parent;
    }
}

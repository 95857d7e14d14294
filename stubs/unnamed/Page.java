/* Stand-in for the fragment library's fragment: a page that a page manager holds. */
package unnamed;

public class Page {
    public PageManager manager;

    /** The manager this page belongs to; a page with none throws. */
    public PageManager getManager() {
        if (manager == null) {
            throw new IllegalStateException("Page " + this + " not associated with a page manager.");
        }
        return manager;
    }
}

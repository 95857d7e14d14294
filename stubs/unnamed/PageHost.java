/* Stand-in for the fragment library's host of a page manager. */
package unnamed;

public class PageHost {
    /** The host at the top of the chain; a top host owns itself. */
    public final PageHost owner;

    public PageHost(PageHost owner) {
        this.owner = owner != null ? owner : this;
    }
}

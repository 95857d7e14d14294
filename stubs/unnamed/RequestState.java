/* Stand-in for a plugin request's state: a flag and a value. */
package unnamed;

public class RequestState {
    public boolean flag;
    public Object value;
}

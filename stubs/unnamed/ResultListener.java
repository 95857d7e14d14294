/* Stand-in for Credential Manager's callback: a result or a failure. */
package unnamed;

public interface ResultListener {
    void onResult(Object result);

    void onFailure(Object failure);
}

/* Stand-in for a consumer of one input (a frame or a handle to read), or of the exception that replaced it. */
package unnamed;

public interface InputConsumer {
    void handleInput(Object input);

    void onException(Exception exception);
}

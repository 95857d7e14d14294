/* Stand-in for Media3's export exception. */
package unnamed;

public class ExportException extends Exception {
    public ExportException(String message, Throwable cause) {
        super(message, cause);
    }
}

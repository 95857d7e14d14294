/* Stand-in for a plugin request's options, passed through to its handlers. */
package unnamed;

public class ScanOptions {
}

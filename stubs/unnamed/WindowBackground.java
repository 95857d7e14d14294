/* Stand-in for the Flutter embedding's window background modes. */
package unnamed;

public enum WindowBackground {
    opaque,
    transparent
}

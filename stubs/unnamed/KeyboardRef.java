/* Stand-in for the Flutter embedding's reference to the keyboard manager (null until one is set). */
package unnamed;

public class KeyboardRef {
    public KeyboardManager manager;
}

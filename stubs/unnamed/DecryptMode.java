/* Stand-in for the mode a plugin request runs in. */
package unnamed;

public enum DecryptMode {
    Decrypt
}

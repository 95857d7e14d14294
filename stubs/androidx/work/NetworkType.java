/* Stand-in for androidx.work's NetworkType: the network a request needs. */
package androidx.work;

public enum NetworkType {
    CONNECTED,
    UNMETERED
}

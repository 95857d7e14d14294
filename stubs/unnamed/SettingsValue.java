/* Stand-in for a nested protobuf-lite message. */
package unnamed;

public class SettingsValue {
}

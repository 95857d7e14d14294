/* Stand-in for the encoded class data type. */
package unnamed;

public class ClassData {
}

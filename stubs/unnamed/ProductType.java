/* Stand-in for the in-app purchase plugin's product type. */
package unnamed;

public enum ProductType {
}

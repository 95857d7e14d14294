/* Stand-in for Media3's extractor, made by an extension's constructor. */
package unnamed;

public interface ContainerExtractor {
}

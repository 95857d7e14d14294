/* Stand-in for Media3's data source factory. */
package unnamed;

public interface DataReaderFactory {
    DataReader createProvider();
}

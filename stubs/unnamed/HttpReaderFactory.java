/* Stand-in for Media3's HTTP data source factory. */
package unnamed;

public final class HttpReaderFactory {
    public final int kind;

    public HttpReaderFactory(int kind) {
        this.kind = kind;
    }

    public DataReader createDataReader() {
        return new DataReader() {
        };
    }
}

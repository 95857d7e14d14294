/* Stand-in for Media3's default data source: local reads, with the given reader for the network. */
package unnamed;

import android.content.Context;

public final class CompositeDataReader implements DataReader {
    public final Context context;
    public final DataReader networkReader;

    public CompositeDataReader(Context context, DataReader networkReader) {
        this.context = context;
        this.networkReader = networkReader;
    }
}

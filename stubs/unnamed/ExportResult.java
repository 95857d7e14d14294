/* Stand-in for Media3's export result. */
package unnamed;

public final class ExportResult {
    /** Bytes written to the output file. */
    public final long fileSizeBytes;

    public ExportResult(long fileSizeBytes) {
        this.fileSizeBytes = fileSizeBytes;
    }
}

package offline;

// Where a data-file read stood, for the end-of-file log
public class ReadState {
    /**
     * All fields start at 0 or null until a reader sets them.
     */
    public long total;
    public long current;
    public String fileName;
    public long fileSize;
    public String lastRead;
}

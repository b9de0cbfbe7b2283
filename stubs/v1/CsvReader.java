// Stand-in for the reader interface of the outside CSV library "v1" that no registry serves.
package v1;

import java.io.InputStream;
import java.util.List;

public interface CsvReader {
    /**
     * One object per data row of the stream.
     */
    List read(InputStream in) throws Exception;
}

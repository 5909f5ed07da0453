/*
 * Returns an empty header map, whatever data source is passed.
 */
package media.stream;

import java.util.Collections;
import java.util.Map;

public final class HeaderUtil {
    public static Map emptyHeaders(DataSource dataSource) {
        return Collections.emptyMap();
    }
}

package unnamed;

import java.io.File;

/** The app's working folder, ending with a separator. */
public class PathUtil {

    public static String getAppDir() {
        return System.getProperty("java.io.tmpdir") + File.separator + "oncon" + File.separator;
    }
}

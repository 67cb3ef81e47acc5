/*
 * Supplies a fixed user-agent string that names an OkHttp client version.
 */
package unnamed;

public final class UserAgent {

    public static String getUserAgent(){
        return "okhttp/3.12.1";
    }

}

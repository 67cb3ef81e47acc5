/*
 * Receives statistics callbacks for events and for page start and end, each with a context and a
 * string key-value map.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;

public interface StatListener
{
    void onEvent(Context context, HashMap<String, String> kv);
    
    void onPageStart(Context context, HashMap<String, String> kv);
    
    void onPageEnd(Context context, HashMap<String, String> kv);
}

/*
 * A lazily created shared instance wraps a HashMap of string settings. Reads never return null: a
 * missing key yields the empty string.
 */
package unnamed;

import java.util.HashMap;

public class PropertyStore {

    public static PropertyStore instance;

    public HashMap<String, String> map = new HashMap<>();

    public PropertyStore(){

    }

    public static PropertyStore getInstance(){
        if(null == instance){
            instance = new PropertyStore();
        }
        return instance;
    }

    public void put(String key,String value){
        map.put(key,value);
    }

    public String get(String key){
        String result = map.get(key);
        // A key mapped to null and a key never stored both come back as "".
        if(null == result){
            result = "";
        }
        return result;
    }

    public void clear(){
        map.clear();
    }

    public void remove(String key){
        map.remove(key);
    }
}

/*
 * Nickname bean extended with a contact's full pinyin spelling and first letter.
 */
package unnamed;

import com.ralreno.oncon.data.NickNameBean;

public class ContactNickInfo extends NickNameBean {

    public String fullPinyin;
    public String firstLetter;

}

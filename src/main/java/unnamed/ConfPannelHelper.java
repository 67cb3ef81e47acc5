package unnamed;

/**
 * Helps the conference screens with their members: names for display.
 */
public class ConfPannelHelper {

    /** The contact's name, or the number when none is known. */
    public String getDisplayName(String mobile) {
        return ConfManager.getInstance().getContactHelper().getDisplayName(mobile);
    }
}

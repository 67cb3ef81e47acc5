package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend-circle posts of one date: the date text (today, yesterday or year-month-day) and its posts.
 */
public class DomainDateGroup {
    private final String date;
    private final List<ResponseData> items = new ArrayList<>();

    public DomainDateGroup(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public List<ResponseData> getItems() {
        return items;
    }
}

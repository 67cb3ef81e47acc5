package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a member list: what is asked (page, size, video state) and what came back.
 */
public class PageParam {

    public int pageNum = 1;
    public int pageSize = 100;
    public String videoState = "";
    public int total;
    public List<ConfMember> members = new ArrayList<>();

    public void fromJson(JSONObject data) throws Exception {
        total = data.optInt("total", 0);
        members.clear();
        JSONArray list = data.optJSONArray("members");
        for (int i = 0; list != null && i < list.length(); i++) {
            ConfMember member = new ConfMember();
            member.fromJson(list.getJSONObject(i));
            members.add(member);
        }
    }
}

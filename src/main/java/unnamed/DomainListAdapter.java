/*
 * Adapts a list of date groups into list rows, where each row shows a date header and then stacks
 * one child view per entry of that group into a container. getView reuses a recycled row through
 * the ViewHolder stored in its tag. It then picks the header form from the group's date text,
 * clears the container and rebuilds it from the group's entries. The currentUser field is copied
 * onto each non-share entry while rows are drawn, so it should be set before the list is shown.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.friendcircle.Fc_shareToFriends;
import com.ralreno.oncon.activity.friendcircle.MyDomainClassFromDateView;

import java.util.ArrayList;

public class DomainListAdapter extends BaseAdapter {
	public Context context;
	public ArrayList<DomainDateGroup> items;
	public DomainListener listener;
	public String currentUser;

	public DomainListAdapter(Context context, ArrayList<DomainDateGroup> items) {
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and view lookups happen only for a new row; a recycled row takes its holder
		// from the tag set below, which avoids repeating findViewById on every scroll.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fc_activity_domain_item, null);
			holder = new ViewHolder();
			holder.title = convertView.findViewById(R.id.mydomain_tv1);
			holder.monthLayout = convertView.findViewById(R.id.mydomain_ll);
			holder.dailyText = convertView.findViewById(R.id.mydomain_tv_daily);
			holder.monthText = convertView.findViewById(R.id.mydomain_tv_month);
			holder.listView = convertView.findViewById(R.id.mydomain_list);
			holder.container=convertView.findViewById(R.id.mydomain_llayout);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		DomainDateGroup domainDateGroup = items.get(position);

		// Header choice: the today text is shown as is, the yesterday text is replaced by a
		// separate short string, and any other text is split into month and day parts.
		if (!StringUtil.isEmpty(domainDateGroup.getDate())) {
			if (domainDateGroup .getDate().trim()
					.equals(context.getResources().getString(R.string.fc_today))) {
				holder.monthLayout.setVisibility(View.GONE);
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(domainDateGroup.getDate());
			} else if (domainDateGroup .getDate().trim()
					.equals(context.getResources().getString(R.string.fc_yesterday))) {
				holder.monthLayout.setVisibility(View.GONE);
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(R.string.fc_ytd);
			} else {
				// Date text is split as year-month-day
				String[] fromDate = domainDateGroup .getDate().split("-");
				// Example: text with parts A-B-C gives month B followed by the month suffix and
				// day C; A-B gives month B with the suffix and an empty day; text without a dash
				// fails this test and leaves the header views unchanged.
				if (fromDate != null && fromDate.length > 1) {
					String month = "";
					String day = "";
					if (fromDate.length > 1) {
						month = fromDate[1];
						if (!StringUtil.isEmpty(month))
							month += context.getResources().getString(
									R.string.fc_message_month);

					}
					if (fromDate.length > 2) {
						day = fromDate[2];
					}
					holder.monthLayout.setVisibility(View.VISIBLE);
					holder.title.setVisibility(View.GONE);
					holder.dailyText.setText(StringUtil
							.nullToEmpty(day));

					holder.monthText.setText(StringUtil
							.nullToEmpty(month));
				}
			}
		}
		// The container is cleared first because a recycled row still holds the child views of the
		// group it showed before.
		holder.container.removeAllViews();
		for (int i = 0; i < domainDateGroup.getItems().size(); i++) {
			// Each row gets its own params: shared ones would give every row the last margin.
			LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The first entry sits flush with the header; each later one gets the dp3 dimension,
			// converted to pixels, as its top gap.
			layoutParams.topMargin=(i==0?0:context.getResources().getDimensionPixelSize(R.dimen.dp3));
			// Entries whose type is "2" become share cards filled from their share fields; any
			// other type goes to the generic entry view.
			if ("2".equals(StringUtil.nullToEmpty(domainDateGroup.getItems().get(i).type))) {
				Fc_shareToFriends shareView = new Fc_shareToFriends(context);
					ResponseData responseData=domainDateGroup.getItems().get(i);

				shareView.setShareInfo(responseData.shareTitle, responseData.shareContent, responseData.shareImage, responseData.shareLink,responseData.postId);
				holder.container.addView(shareView, layoutParams);
			} else {
				MyDomainClassFromDateView view  =new MyDomainClassFromDateView(context);
				// This writes into the entry object itself, so the current user stays on the
				// shared data and not only on the view built from it.
				domainDateGroup.getItems().get(i).currentUser=currentUser;
				view.setData(domainDateGroup.getItems().get(i));
				holder.container.addView(view, layoutParams);
			}
		}
		return convertView;
	}
	
	/**
	 * Cached child views of one row, stored as that row's tag so recycling skips the lookups.
	 */
	public static class ViewHolder {
		public TextView title;
		public LinearLayout monthLayout;
		public TextView dailyText;
		public TextView monthText;
		public ListView listView;
		public LinearLayout container;
	}
}

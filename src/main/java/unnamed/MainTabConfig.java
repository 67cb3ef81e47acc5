/*
 * Describes one main-screen tab as plain public fields: resource ids for its indicator layout,
 * icon, label and text color, an enabled flag, page identity strings and a click listener. Each
 * set...Tab method fills in only layoutRes, iconRes and labelRes with a fixed preset and leaves
 * every other field as the caller set it, so calling a second preset simply overwrites the first
 * one's three ids.
 */
package unnamed;

import android.view.View;

import com.ralreno.oncon.R;

public class MainTabConfig {

	/**
	 * Resource ids stay 0 until a preset or a caller sets them.
	 */
	public int labelRes;
	public int iconRes;
	public int layoutRes;
	/**
	 * Every tab gets this text color unless a caller replaces it; no preset touches it.
	 */
	public int textColorRes = R.color.tab_main_indicator_text_color;
	/**
	 * Tabs start enabled; no method here changes the flag.
	 */
	public boolean enabled = true;
	public String pageName;
	public String pageUrl;
	public String identifier;
	public String title;
	/**
	 * Left null by every preset; callers attach their own handler.
	 */
	public View.OnClickListener clickListener;
	public String pageTag;

/** 
 *  设置组织通讯录
 * 
 */
	public void setOrganizationTab() {
		this.layoutRes = R.layout.tab_main_indicator1;
		this.iconRes = R.drawable.home_radio_button_tab1;
		this.labelRes = R.string.tab_organization;
	}

	/** 
	 *  设置消息界面
	 * 
	*/
	public void setMessageTab() {
		this.layoutRes = R.layout.tab_main_indicator2;
		this.iconRes = R.drawable.home_radio_button_tab2;
		this.labelRes = R.string.message;
	}

	/** 
	 *  设置应用界面
	 *
	 */
	public void setAppStoreTab() {
		this.layoutRes = R.layout.tab_main_indicator3;
		this.iconRes = R.drawable.home_radio_button_tab3;
		this.labelRes = R.string.appstore;
	}

	/** 
	 *  设置我界面
	 *
	 */
	public void setMeTab() {
		this.layoutRes = R.layout.tab_main_indicator4;
		this.iconRes = R.drawable.home_radio_button_tab4;
		this.labelRes = R.string.me;
	}

	public void setWebTab() {
		this.layoutRes = R.layout.tab_main_indicator5;
		this.iconRes = R.drawable.home_radio_button_tab5;
		this.labelRes = R.string.web;
	}

	public void setServiceTab() {
		this.layoutRes = R.layout.tab_main_indicator6;
		this.iconRes = R.drawable.home_radio_button_tab6;
		this.labelRes = R.string.service;
	}
	
	public void setConfTab() {
		this.layoutRes = R.layout.tab_main_indicator7;
		this.iconRes = R.drawable.home_radio_button_tab7;
		this.labelRes = R.string.conf;
	}

	/**
	 * Has its own layout and label but reuses the tab3 icon of setAppStoreTab.
	 */
	public void setConfMngTab() {
		this.layoutRes = R.layout.tab_main_indicator_confmng;
		this.iconRes = R.drawable.home_radio_button_tab3;
		this.labelRes = R.string.confmng;
	}

	public void setHomeTab() {
		this.layoutRes = R.layout.tab_main_indicator_home;
		this.iconRes = R.drawable.home_radio_button_home;
		this.labelRes = R.string.home;
	}

	public void setTripTab() {
		this.layoutRes = R.layout.tab_main_indicator_lyg_trip;
		this.iconRes = R.drawable.home_radio_button_lyg_trip;
		this.labelRes = R.string.trip;
	}

	public void setActivityTab() {
		this.layoutRes = R.layout.tab_main_indicator_myyule_activity;
		this.iconRes = R.drawable.home_radio_button_tabactivity;
		this.labelRes = R.string.myyule_activity;
	}

	public void setFindTab() {
		this.layoutRes = R.layout.tab_main_indicator_myyule_find;
		this.iconRes = R.drawable.home_radio_button_tabfind;
		this.labelRes = R.string.tab_myyule_title;
	}

	public void setIssueTab() {
		this.layoutRes = R.layout.tab_main_indicator_myyule_issue;
		this.iconRes = R.drawable.home_radio_button_tabissue;
		this.labelRes = R.string.myyule_issue;
	}

	/**
	 * Has its own layout and icon but shares the web5 label with setWeb5Tab.
	 */
	public void setPublishTab() {
		this.layoutRes = R.layout.tab_main_indicator_myyule_publish;
		this.iconRes = R.drawable.home_radio_button_tabpublish;
		this.labelRes = R.string.web5;
	}

	/**
	 * Reuses the tab4 icon of setMeTab and the web label of setWebTab, with its own layout.
	 */
	public void setUserCenterTab() {
		this.layoutRes = R.layout.tab_main_indicator_myyule_user_center;
		this.iconRes = R.drawable.home_radio_button_tab4;
		this.labelRes = R.string.web;
	}

	public void setWeb2Tab() {
		this.layoutRes = R.layout.tab_main_indicator_web2;
		this.iconRes = R.drawable.home_radio_button_tab_web2;
		this.labelRes = R.string.web2;
	}

	public void setWeb3Tab() {
		this.layoutRes = R.layout.tab_main_indicator_web3;
		this.iconRes = R.drawable.home_radio_button_tab_web3;
		this.labelRes = R.string.web3;
	}

	public void setWeb4Tab() {
		this.layoutRes = R.layout.tab_main_indicator_web4;
		this.iconRes = R.drawable.home_radio_button_tab_web4;
		this.labelRes = R.string.web4;
	}

	public void setWeb5Tab() {
		this.layoutRes = R.layout.tab_main_indicator_web5;
		this.iconRes = R.drawable.home_radio_button_tab_web5;
		this.labelRes = R.string.web5;
	}

	/**
	 * Preset numbering jumps from web5 to web9; there are no web6 to web8 presets.
	 */
	public void setWeb9Tab() {
		this.layoutRes = R.layout.tab_main_indicator_web9;
		this.iconRes = R.drawable.home_radio_button_tab_web9;
		this.labelRes = R.string.web9;
	}

}

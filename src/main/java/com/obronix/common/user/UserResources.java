/*
 * Declares named int constants grouped by name prefix. The values are literals, and because they
 * are static final ints the compiler inlines them into callers, so changing a value requires
 * recompiling the code that uses it.
 */
package com.obronix.common.user;

/**
 * Holds only static constants, so no code needs an instance of this class.
 */
public final class UserResources {


	/**
	 * Each constant is written out on its own rather than computed from another, so editing one
	 * never shifts the others. The compiler does not check that values are unique.
	 */
	public static final int abc_action_bar_home_description = 2131623936;
	public static final int abc_action_bar_up_description = 2131623937;
	public static final int abc_action_menu_overflow_description = 2131623938;
	public static final int abc_action_mode_done = 2131623939;
	public static final int abc_activity_chooser_view_see_all = 2131623940;
	public static final int abc_activitychooserview_choose_application = 2131623941;
	public static final int abc_capital_off = 2131623942;
	public static final int abc_capital_on = 2131623943;
	public static final int abc_menu_alt_shortcut_label = 2131623944;
	public static final int abc_menu_ctrl_shortcut_label = 2131623945;
	public static final int abc_menu_delete_shortcut_label = 2131623946;
	public static final int abc_menu_enter_shortcut_label = 2131623947;
	public static final int abc_menu_function_shortcut_label = 2131623948;
	public static final int abc_menu_meta_shortcut_label = 2131623949;
	public static final int abc_menu_shift_shortcut_label = 2131623950;
	public static final int abc_menu_space_shortcut_label = 2131623951;
	public static final int abc_menu_sym_shortcut_label = 2131623952;
	public static final int abc_prepend_shortcut_label = 2131623953;
	public static final int abc_search_hint = 2131623954;
	public static final int abc_searchview_description_clear = 2131623955;
	public static final int abc_searchview_description_query = 2131623956;
	public static final int abc_searchview_description_search = 2131623957;
	public static final int abc_searchview_description_submit = 2131623958;
	public static final int abc_searchview_description_voice = 2131623959;
	public static final int abc_shareactionprovider_share_with = 2131623960;
	public static final int abc_shareactionprovider_share_with_application = 2131623961;
	public static final int abc_toolbar_collapse_description = 2131623962;


	/**
	 * app_name is not consecutive with the abc_ run. The gaps between groups are simply left open.
	 */
	public static final int app_name = 2131624021;


	/**
	 * The login_ entries take consecutive values from 2131624103 to 2131624110.
	 */
	public static final int login_cancel = 2131624103;
	public static final int login_fail = 2131624104;
	public static final int login_fail_empty = 2131624105;
	public static final int login_goto_checkwx = 2131624106;
	public static final int login_phone_fail = 2131624107;
	public static final int login_phone_get_captcha_fail = 2131624108;
	public static final int login_request_wx_unionid_failure = 2131624109;
	public static final int login_wxauth_failure = 2131624110;


	public static final int search_menu_title = 2131624113;


	/**
	 * The share_ group continues straight on from search_menu_title's value, 2131624113.
	 */
	public static final int share_cancel = 2131624114;
	public static final int share_fail_auth = 2131624115;
	public static final int share_fail_unknown = 2131624116;
	public static final int share_success = 2131624117;


	public static final int status_bar_notification_info_overflow = 2131624118;


	/**
	 * This constant is declared last, but its value falls between app_name and login_cancel.
	 * Declaration order therefore does not follow numeric order.
	 */
	public static final int charge_user_cancel_pay = 2131624052;
}

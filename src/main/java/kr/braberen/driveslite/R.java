package kr.braberen.driveslite;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int grow_from_bottom=0x7f040000;
        public static final int grow_from_bottomleft_to_topright=0x7f040001;
        public static final int grow_from_bottomright_to_topleft=0x7f040002;
        public static final int grow_from_top=0x7f040003;
        public static final int grow_from_topleft_to_bottomright=0x7f040004;
        public static final int grow_from_topright_to_bottomleft=0x7f040005;
        public static final int rail=0x7f040006;
        public static final int shrink_from_bottom=0x7f040007;
        public static final int shrink_from_bottomleft_to_topright=0x7f040008;
        public static final int shrink_from_bottomright_to_topleft=0x7f040009;
        public static final int shrink_from_top=0x7f04000a;
        public static final int shrink_from_topleft_to_bottomright=0x7f04000b;
        public static final int shrink_from_topright_to_bottomleft=0x7f04000c;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_auto_activity_tracking=0x7f070002;
        public static final int ga_debug=0x7f070000;
        public static final int ga_dryRun=0x7f070001;
        public static final int ga_reportUncaughtExceptions=0x7f070003;
    }
    public static final class color {
        public static final int blue=0x7f080000;
        public static final int white=0x7f080001;
    }
    public static final class drawable {
        public static final int add_icon=0x7f020000;
        public static final int add_icon_click=0x7f020001;
        public static final int app_logo=0x7f020002;
        public static final int blank_icon=0x7f020003;
        public static final int bottom_bar=0x7f020004;
        public static final int bottom_excla_icon=0x7f020005;
        public static final int bottom_excla_icon_click=0x7f020006;
        public static final int bottom_folder_icon=0x7f020007;
        public static final int bottom_folder_icon_click=0x7f020008;
        public static final int bottom_question_icon=0x7f020009;
        public static final int bottom_question_icon_click=0x7f02000a;
        public static final int bottom_search_icon=0x7f02000b;
        public static final int bottom_search_icon_click=0x7f02000c;
        public static final int bottom_setting_icon=0x7f02000d;
        public static final int bottom_setting_icon_click=0x7f02000e;
        public static final int bottom_side_light=0x7f02000f;
        public static final int bottom_spread_icon=0x7f020010;
        public static final int bottom_spread_icon_click=0x7f020011;
        public static final int bottom_toggle_icon=0x7f020012;
        public static final int bottom_togle_icon_click=0x7f020013;
        public static final int button_pause=0x7f020014;
        public static final int button_play=0x7f020015;
        public static final int check_icon=0x7f020016;
        public static final int check_icon_click=0x7f020017;
        public static final int documents_icon=0x7f020018;
        public static final int drives_icon2_36=0x7f020019;
        public static final int drives_icon2_48=0x7f02001a;
        public static final int drives_icon2_72=0x7f02001b;
        public static final int file=0x7f02001c;
        public static final int filelist_selector=0x7f02001d;
        public static final int folder_add_icon=0x7f02001e;
        public static final int folder_add_icon_click=0x7f02001f;
        public static final int ic_launcher=0x7f020020;
        public static final int ic_launcher_old=0x7f020021;
        public static final int ic_launcher_org=0x7f020022;
        public static final int icon=0x7f020023;
        public static final int icon_old=0x7f020024;
        public static final int icon_org=0x7f020025;
        public static final int iconfolder=0x7f020026;
        public static final int l_defaultfile=0x7f020027;
        public static final int l_folder=0x7f020028;
        public static final int list_bg_selector=0x7f020029;
        public static final int listitem_bg=0x7f02002a;
        public static final int movie_icon=0x7f02002b;
        public static final int music_folder=0x7f02002c;
        public static final int music_icon=0x7f02002d;
        public static final int pc_icon=0x7f02002e;
        public static final int pc_icon_green=0x7f02002f;
        public static final int pc_icon_red=0x7f020030;
        public static final int phone_icon=0x7f020031;
        public static final int phone_icon_green=0x7f020032;
        public static final int phone_icon_red=0x7f020033;
        public static final int picture_folder=0x7f020034;
        public static final int picture_icon=0x7f020035;
        public static final int popup_close=0x7f020036;
        public static final int public_icon=0x7f020037;
        public static final int splash=0x7f020038;
        public static final int stat_sample=0x7f020039;
        public static final int subfolder=0x7f02003a;
        public static final int text_icon=0x7f02003b;
        public static final int text_selector=0x7f02003c;
        public static final int thumb_transparent=0x7f02003d;
        public static final int top_add_icon=0x7f02003e;
        public static final int top_add_icon_click=0x7f02003f;
        public static final int top_add_icon_con=0x7f020040;
        public static final int top_add_icon_con_click=0x7f020041;
        public static final int top_bar=0x7f020042;
        public static final int width_bar=0x7f020043;
        public static final int width_bar_click=0x7f020044;
        public static final int width_bar_dark=0x7f020045;
    }
    public static final class id {
        public static final int TextView01=0x7f0a001f;
        public static final int adView=0x7f0a0000;
        public static final int button1=0x7f0a001d;
        public static final int button2=0x7f0a001e;
        public static final int com_name=0x7f0a0011;
        public static final int deviceImage=0x7f0a0010;
        public static final int deviceNameTitle=0x7f0a0014;
        public static final int dismiss=0x7f0a0020;
        public static final int editText1=0x7f0a0015;
        public static final int fileImage=0x7f0a0017;
        public static final int fileTextView=0x7f0a0018;
        public static final int frameLayout1=0x7f0a000f;
        public static final int imageView1=0x7f0a0002;
        public static final int imageView2=0x7f0a0004;
        public static final int imageView3=0x7f0a0006;
        public static final int imageView4=0x7f0a0008;
        public static final int imageView5=0x7f0a000c;
        public static final int imageView6=0x7f0a000a;
        public static final int imageView7=0x7f0a0019;
        public static final int linearLayout1=0x7f0a0012;
        public static final int linearLayout2=0x7f0a000d;
        public static final int listView1=0x7f0a0013;
        public static final int list_com=0x7f0a000e;
        public static final int listview_file=0x7f0a001c;
        public static final int relativeLayout1=0x7f0a0001;
        public static final int relativeLayout2=0x7f0a0003;
        public static final int relativeLayout3=0x7f0a0005;
        public static final int relativeLayout4=0x7f0a0007;
        public static final int relativeLayout5=0x7f0a000b;
        public static final int relativeLayout6=0x7f0a0009;
        public static final int showimage_imgv=0x7f0a0021;
        public static final int splashscreen=0x7f0a0022;
        public static final int textView1=0x7f0a0016;
        public static final int textViewLog=0x7f0a001a;
        public static final int text_filePath=0x7f0a001b;
    }
    public static final class layout {
        public static final int ad=0x7f030000;
        public static final int bottombar=0x7f030001;
        public static final int browser=0x7f030002;
        public static final int comlist_layout=0x7f030003;
        public static final int connectedclientlist=0x7f030004;
        public static final int devicename=0x7f030005;
        public static final int filelist_layout=0x7f030006;
        public static final int info=0x7f030007;
        public static final int listitem_bg=0x7f030008;
        public static final int main=0x7f030009;
        public static final int newfolder=0x7f03000a;
        public static final int popup=0x7f03000b;
        public static final int preshare=0x7f03000c;
        public static final int setting=0x7f03000d;
        public static final int show_image=0x7f03000e;
        public static final int splash=0x7f03000f;
    }
    public static final class string {
        public static final int admin_pw_help=0x7f060038;
        public static final int app_name=0x7f060002;
        public static final int bonjour_error_1=0x7f060004;
        public static final int browse_bonjour=0x7f06001f;
        public static final int browse_nothing=0x7f06003d;
        public static final int client_nothing=0x7f06003c;
        public static final int close=0x7f06003b;
        public static final int connected=0x7f06000c;
        public static final int copy_success=0x7f060029;
        public static final int crash_toast_text=0x7f060036;
        public static final int default_port=0x7f06001a;
        public static final int delete=0x7f060026;
        public static final int deleted=0x7f060027;
        public static final int device_name=0x7f06002d;
        public static final int device_name_help=0x7f06002e;
        public static final int disconnect=0x7f060035;
        public static final int exist_folder=0x7f06001b;
        public static final int file_type_error=0x7f060003;
        public static final int ga_api_key=0x7f060000;
        public static final int guest_lite_text=0x7f060037;
        public static final int hello=0x7f060001;
        public static final int is_not_file=0x7f06000e;
        public static final int menu_info=0x7f06001d;
        public static final int menu_newfolder=0x7f060019;
        public static final int no_search=0x7f060021;
        public static final int not_deleted=0x7f06003e;
        public static final int not_support=0x7f060010;
        public static final int password_input_empty=0x7f06000b;
        public static final int port_invalid=0x7f06001c;
        public static final int question_disconnect=0x7f060034;
        public static final int refresh=0x7f060020;
        public static final int search=0x7f06001e;
        public static final int server_accept_error=0x7f06000a;
        public static final int service_label=0x7f060025;
        public static final int service_mode_help=0x7f06002f;
        public static final int service_started=0x7f060023;
        public static final int service_stopped=0x7f060024;
        public static final int setting_admin=0x7f060016;
        public static final int setting_admin_default=0x7f06002a;
        public static final int setting_aid_help=0x7f060031;
        public static final int setting_apw_help=0x7f060032;
        public static final int setting_gid_help=0x7f060033;
        public static final int setting_guest=0x7f060015;
        public static final int setting_guest_default=0x7f06002b;
        public static final int setting_id=0x7f060013;
        public static final int setting_ip=0x7f060012;
        public static final int setting_network=0x7f060017;
        public static final int setting_port=0x7f060018;
        public static final int setting_port_help=0x7f060030;
        public static final int setting_pw=0x7f060014;
        public static final int setting_service_mode=0x7f060022;
        public static final int setting_title=0x7f060011;
        public static final int share=0x7f06000f;
        public static final int share_text=0x7f06002c;
        public static final int show_connect_tooltip=0x7f060039;
        public static final int show_connect_tooltip2=0x7f06003a;
        public static final int showclient=0x7f060028;
        public static final int start_server=0x7f060008;
        public static final int stop_server=0x7f060009;
        public static final int stopped=0x7f06000d;
        public static final int wait_start_server=0x7f060006;
        public static final int wait_stop_server=0x7f060007;
        public static final int wating_server=0x7f060005;
    }
    public static final class style {
        public static final int Animations=0x7f090000;
        public static final int Animations_PopDownMenu=0x7f090001;
        public static final int Animations_PopDownMenu_Center=0x7f090004;
        public static final int Animations_PopDownMenu_Left=0x7f090002;
        public static final int Animations_PopDownMenu_Right=0x7f090003;
        public static final int Animations_PopUpMenu=0x7f090005;
        public static final int Animations_PopUpMenu_Center=0x7f090008;
        public static final int Animations_PopUpMenu_Left=0x7f090006;
        public static final int Animations_PopUpMenu_Right=0x7f090007;
        public static final int DarkText=0x7f090009;
    }
    public static final class xml {
        public static final int preference=0x7f050000;
    }
}

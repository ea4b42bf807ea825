package de.torrino.WebArtist;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int aktion_active=0x7f020000;
        public static final int aktion_unactive=0x7f020001;
        public static final int background=0x7f020002;
        public static final int basket_active=0x7f020003;
        public static final int basket_icon=0x7f020004;
        public static final int basket_tab=0x7f020005;
        public static final int basket_unactive=0x7f020006;
        public static final int codebar_active=0x7f020007;
        public static final int codebar_tab=0x7f020008;
        public static final int codebar_unactive=0x7f020009;
        public static final int cubes=0x7f02000a;
        public static final int header=0x7f02000b;
        public static final int header_bg=0x7f02000c;
        public static final int launcher=0x7f02000d;
        public static final int liste_active=0x7f02000e;
        public static final int liste_unactive=0x7f02000f;
        public static final int location_active=0x7f020010;
        public static final int location_unactive=0x7f020011;
        public static final int logo=0x7f020012;
        public static final int logout_icon=0x7f020013;
        public static final int logout_tab=0x7f020014;
        public static final int order_icon=0x7f020015;
        public static final int order_tab=0x7f020016;
        public static final int pending_active=0x7f020017;
        public static final int pending_tab=0x7f020018;
        public static final int pending_unactive=0x7f020019;
        public static final int promo_tab=0x7f02001a;
        public static final int scann_icon=0x7f02001b;
        public static final int search_active=0x7f02001c;
        public static final int search_bar=0x7f02001d;
        public static final int search_bg=0x7f02001e;
        public static final int search_box=0x7f02001f;
        public static final int search_full=0x7f020020;
        public static final int search_icon=0x7f020021;
        public static final int search_sct=0x7f020022;
        public static final int search_tab=0x7f020023;
        public static final int search_unactive=0x7f020024;
        public static final int search_uniactive=0x7f020025;
        public static final int stock_list_tab=0x7f020026;
        public static final int tab_bg=0x7f020027;
        public static final int tab_bg_active=0x7f020028;
        public static final int tab_bg_unactive=0x7f020029;
        public static final int tab_text_selector=0x7f02002a;
        public static final int wrong_passwd=0x7f02002b;
    }
    public static final class layout {
        public static final int login_layout=0x7f030000;
        public static final int main=0x7f030001;
        public static final int main_big=0x7f030002;
        public static final int main_small=0x7f030003;
        public static final int pm_spinner_item=0x7f030004;
        public static final int research_layout=0x7f030005;
        public static final int storelist_login_layout=0x7f030006;
        public static final int tab_layout=0x7f030007;
    }
    public static final class id {
        public static final int HorizontalScrollView1=0x7f08000b;
        public static final int RelativeLayout1=0x7f080007;
        public static final int appNameLabel=0x7f08000a;
        public static final int backgroundLogo=0x7f080006;
        public static final int cnumText=0x7f080000;
        public static final int errorText=0x7f080001;
        public static final int legal=0x7f080013;
        public static final int loginButton=0x7f080005;
        public static final int mainLayout=0x7f080009;
        public static final int pswText=0x7f080003;
        public static final int researchMainLayout=0x7f08000c;
        public static final int researchWebView=0x7f08000d;
        public static final int savePswBox=0x7f080004;
        public static final int searchBoxLayout=0x7f08000e;
        public static final int searchLabel=0x7f08000f;
        public static final int searchText=0x7f080010;
        public static final int shopList=0x7f080011;
        public static final int textView1=0x7f080008;
        public static final int unameText=0x7f080002;
        public static final int webView=0x7f080012;
    }
    public static final class menu {
        public static final int main_menu=0x7f070000;
    }
    public static final class string {
        public static final int add_text=0x7f050028;
        public static final int appID=0x7f050015;
        public static final int app_icon_name=0x7f05002a;
        public static final int app_name=0x7f050013;
        public static final int barcode=0x7f050017;
        public static final int barcode_tab_name=0x7f05001f;
        public static final int barecode_tab=0x7f050009;
        public static final int basket_tab=0x7f05000a;
        public static final int basket_tab_name=0x7f05001d;
        public static final int betrieb=0x7f050019;
        public static final int cantAcessServer=0x7f050025;
        public static final int cnumber_hint=0x7f050002;
        public static final int detail_label=0x7f050023;
        public static final int domain=0x7f050014;
        public static final int errorLogin=0x7f050007;
        public static final int legal=0x7f05000d;
        public static final int legalURL=0x7f05001a;
        public static final int login_button=0x7f050006;
        public static final int login_title=0x7f050005;
        public static final int logout=0x7f050027;
        public static final int logout_tab=0x7f050012;
        public static final int logout_tab_name=0x7f050022;
        public static final int malformedResponse=0x7f050026;
        public static final int mandant=0x7f050018;
        public static final int networkErr=0x7f05000e;
        public static final int new_store_hint=0x7f050029;
        public static final int order_tab=0x7f05000b;
        public static final int order_tab_name=0x7f05001e;
        public static final int pending_tab=0x7f050011;
        public static final int pending_tab_name=0x7f050020;
        public static final int promo_tab=0x7f05000f;
        public static final int promo_tab_name=0x7f05001c;
        public static final int protocol=0x7f050016;
        public static final int psw_hint=0x7f050003;
        public static final int research_tab=0x7f050008;
        public static final int research_tab_name=0x7f05001b;
        public static final int save_psw=0x7f050004;
        public static final int search_string=0x7f050000;
        public static final int stock_list=0x7f050010;
        public static final int stocklist_tab_name=0x7f050021;
        public static final int urlErrorLabel=0x7f050024;
        public static final int usernamehint=0x7f050001;
        public static final int wait_label=0x7f05000c;
    }
    public static final class style {
        public static final int MyTheme=0x7f040000;
    }
    public static final class array {
        public static final int tab_list=0x7f060000;
    }
}

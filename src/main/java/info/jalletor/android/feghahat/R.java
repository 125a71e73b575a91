package info.jalletor.android.feghahat;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int background=0x7f050000;
    }
    public static final class drawable {
        public static final int a_haeri=0x7f020000;
        public static final int abedi=0x7f020001;
        public static final int add_selector=0x7f020002;
        public static final int add_teacher_mouse_over=0x7f020003;
        public static final int add_teacher_no_action=0x7f020004;
        public static final int alamolhoda=0x7f020005;
        public static final int alarzooni=0x7f020006;
        public static final int alerazi=0x7f020007;
        public static final int alramiti=0x7f020008;
        public static final int altarad=0x7f020009;
        public static final int ashrafi=0x7f02000a;
        public static final int audio_header_shape=0x7f02000b;
        public static final int bahjat=0x7f02000c;
        public static final int data_getter_list_shape=0x7f02000d;
        public static final int delete_selector=0x7f02000e;
        public static final int delete_teacher_mouse_over=0x7f02000f;
        public static final int delete_teacher_no_action=0x7f020010;
        public static final int download=0x7f020011;
        public static final int download_btn_not_selected=0x7f020012;
        public static final int download_btn_selected=0x7f020013;
        public static final int download_btn_selector=0x7f020014;
        public static final int download_success=0x7f020015;
        public static final int elahizadeh=0x7f020016;
        public static final int emamkhomeini=0x7f020017;
        public static final int fayazi=0x7f020018;
        public static final int gerayoli=0x7f020019;
        public static final int hashemsalehi=0x7f02001a;
        public static final int header=0x7f02001b;
        public static final int heshmatpoor=0x7f02001c;
        public static final int heydar_moosavi=0x7f02001d;
        public static final int hoseineansarian=0x7f02001e;
        public static final int icon=0x7f02001f;
        public static final int irvani=0x7f020020;
        public static final int javadi=0x7f020021;
        public static final int javaheri=0x7f020022;
        public static final int jazayeri=0x7f020023;
        public static final int k_haeri=0x7f020024;
        public static final int kamal_alheydari=0x7f020025;
        public static final int karim_fazlolah=0x7f020026;
        public static final int khoee=0x7f020027;
        public static final int khosropanah=0x7f020028;
        public static final int lesson_selector=0x7f020029;
        public static final int lessonbtn=0x7f02002a;
        public static final int lessonbtn2=0x7f02002b;
        public static final int light_color_gradient=0x7f02002c;
        public static final int m_h_rostami=0x7f02002d;
        public static final int makarem=0x7f02002e;
        public static final int malakooti=0x7f02002f;
        public static final int mazaheri=0x7f020030;
        public static final int moghtadayee=0x7f020031;
        public static final int mohamad_morvarid=0x7f020032;
        public static final int mohsenaraki=0x7f020033;
        public static final int mohseni=0x7f020034;
        public static final int monzer_hakim=0x7f020035;
        public static final int mortazavi=0x7f020036;
        public static final int morvarid=0x7f020037;
        public static final int mosavishahroodi=0x7f020038;
        public static final int mousavikhalkhali=0x7f020039;
        public static final int najafi=0x7f02003a;
        public static final int najialtaleb=0x7f02003b;
        public static final int noori=0x7f02003c;
        public static final int okbtn=0x7f02003d;
        public static final int pause=0x7f02003e;
        public static final int rabani=0x7f02003f;
        public static final int rabanibijandi=0x7f020040;
        public static final int rashad=0x7f020041;
        public static final int rezazade=0x7f020042;
        public static final int sanad=0x7f020043;
        public static final int seyedan=0x7f020044;
        public static final int shahroodi=0x7f020045;
        public static final int shobeiri=0x7f020046;
        public static final int sobhani=0x7f020047;
        public static final int teacher_selector=0x7f020048;
        public static final int teacherbtn=0x7f020049;
        public static final int teacherbtn2=0x7f02004a;
        public static final int tehrani=0x7f02004b;
        public static final int text_header_shape=0x7f02004c;
        public static final int title=0x7f02004d;
        public static final int yazdbak=0x7f02004e;
        public static final int yazdi=0x7f02004f;
        public static final int year_selector=0x7f020050;
        public static final int yearbtn=0x7f020051;
        public static final int yearbtn2=0x7f020052;
    }
    public static final class id {
        public static final int add_btn=0x7f080017;
        public static final int audio_list=0x7f080020;
        public static final int data_getter_list_item_txt=0x7f08000e;
        public static final int delete_btn=0x7f080016;
        public static final int delete_mode=0x7f080013;
        public static final int download_btn=0x7f080011;
        public static final int download_list_header=0x7f08001c;
        public static final int item_text=0x7f080014;
        public static final int item_text2=0x7f080012;
        public static final int lay1=0x7f080001;
        public static final int lesson1=0x7f080002;
        public static final int lesson1_btn=0x7f080003;
        public static final int listofitem=0x7f080022;
        public static final int main_layout=0x7f080000;
        public static final int main_list_item_image=0x7f080015;
        public static final int no_reshape=0x7f08001a;
        public static final int ok_btn=0x7f08000d;
        public static final int pause_btn=0x7f080010;
        public static final int play_btn=0x7f08000f;
        public static final int player_lay=0x7f08001b;
        public static final int pop_layout=0x7f080021;
        public static final int radio_group=0x7f080018;
        public static final int spliter1=0x7f080004;
        public static final int spliter2=0x7f080008;
        public static final int spliter3=0x7f08000c;
        public static final int teacher1=0x7f080006;
        public static final int teacher1_btn=0x7f080007;
        public static final int teacher_set=0x7f080005;
        public static final int text_list=0x7f08001f;
        public static final int text_web_view=0x7f080023;
        public static final int title=0x7f08001e;
        public static final int toast_layout=0x7f080024;
        public static final int update=0x7f08001d;
        public static final int year1=0x7f08000a;
        public static final int year1_btn=0x7f08000b;
        public static final int year_set=0x7f080009;
        public static final int yes_reshape=0x7f080019;
    }
    public static final class layout {
        public static final int data_getter_layout=0x7f030000;
        public static final int data_getter_list_item=0x7f030001;
        public static final int list_item2=0x7f030002;
        public static final int list_item_layout=0x7f030003;
        public static final int mainlist_lay=0x7f030004;
        public static final int persian_check_layout=0x7f030005;
        public static final int player_layout=0x7f030006;
        public static final int pop_lay=0x7f030007;
        public static final int text_lay=0x7f030008;
        public static final int toast_lay=0x7f030009;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int cancel=0x7f060016;
        public static final int delete_msg=0x7f06000c;
        public static final int download_msg=0x7f060004;
        public static final int edit=0x7f060001;
        public static final int error_connection=0x7f060010;
        public static final int exit=0x7f060013;
        public static final int exit_msg=0x7f060014;
        public static final int lesson=0x7f06000a;
        public static final int lesson_select=0x7f060007;
        public static final int menu_item=0x7f060006;
        public static final int no=0x7f06000e;
        public static final int no_sdcard=0x7f06000f;
        public static final int ok=0x7f060008;
        public static final int pause=0x7f060015;
        public static final int persian=0x7f060002;
        public static final int teacher=0x7f060009;
        public static final int text=0x7f060011;
        public static final int title_activity_main=0x7f060003;
        public static final int voice=0x7f060012;
        public static final int wait_msg=0x7f060005;
        public static final int year=0x7f06000b;
        public static final int yes=0x7f06000d;
    }
    public static final class style {
        public static final int AppTheme=0x7f070000;
    }
    public static final class xml {
        public static final int monitoring=0x7f040000;
        public static final int monitoring2=0x7f040001;
        public static final int monitoringback=0x7f040002;
    }
}

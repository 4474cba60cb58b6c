package br.com.velvivik.closeall.donate;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int apptheme_color=0x7f050000;
    }
    public static final class d {
        public static final int SecondaryProgress=0x7f0a0000;
    }
    public static final class drawable {
        public static final int apptheme_btn_check_holo_light=0x7f020000;
        public static final int apptheme_btn_check_off_disabled_focused_holo_light=0x7f020001;
        public static final int apptheme_btn_check_off_disabled_holo_light=0x7f020002;
        public static final int apptheme_btn_check_off_focused_holo_light=0x7f020003;
        public static final int apptheme_btn_check_off_holo_light=0x7f020004;
        public static final int apptheme_btn_check_off_pressed_holo_light=0x7f020005;
        public static final int apptheme_btn_check_on_disabled_focused_holo_light=0x7f020006;
        public static final int apptheme_btn_check_on_disabled_holo_light=0x7f020007;
        public static final int apptheme_btn_check_on_focused_holo_light=0x7f020008;
        public static final int apptheme_btn_check_on_holo_light=0x7f020009;
        public static final int apptheme_btn_check_on_pressed_holo_light=0x7f02000a;
        public static final int apptheme_scrubber_control_disabled_holo=0x7f02000b;
        public static final int apptheme_scrubber_control_focused_holo=0x7f02000c;
        public static final int apptheme_scrubber_control_normal_holo=0x7f02000d;
        public static final int apptheme_scrubber_control_pressed_holo=0x7f02000e;
        public static final int apptheme_scrubber_control_selector_holo_light=0x7f02000f;
        public static final int apptheme_scrubber_primary_holo=0x7f020010;
        public static final int apptheme_scrubber_progress_horizontal_holo_light=0x7f020011;
        public static final int apptheme_scrubber_secondary_holo=0x7f020012;
        public static final int apptheme_scrubber_track_holo_light=0x7f020013;
        public static final int apptheme_seekbar=0x7f020014;
        public static final int apptheme_seekbar_primario=0x7f020015;
        public static final int apptheme_seekbar_secundario=0x7f020016;
        public static final int borda=0x7f020017;
        public static final int close2=0x7f020018;
        public static final int icon=0x7f020019;
        public static final int seekbar_style=0x7f02001a;
    }
    public static final class id {
        public static final int chkExecutaAutomaticamente=0x7f090007;
        public static final int chkLimpaCache=0x7f090005;
        public static final int chkLimpaTodosProcessos=0x7f090006;
        public static final int chkVibrarCadaExecucao=0x7f090009;
        public static final int closebtnTela=0x7f09000a;
        public static final int closebtnWidget=0x7f090002;
        public static final int configuretxt=0x7f090004;
        public static final int layoutGeralId=0x7f090000;
        public static final int linearLayoutId=0x7f090001;
        public static final int menu_contato=0x7f09000f;
        public static final int menu_nosso_facebook=0x7f09000e;
        public static final int menu_outras_aplicacoes=0x7f09000d;
        public static final int progress=0x7f09000c;
        public static final int seekHoras=0x7f090008;
        public static final int txtProximaExecucao=0x7f09000b;
        public static final int txtclosebtnWidget=0x7f090003;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int secundario=0x7f030001;
        public static final int taskcloseall=0x7f030002;
    }
    public static final class menu {
        public static final int menu=0x7f080000;
    }
    public static final class string {
        public static final int aguardar=0x7f060023;
        public static final int allApplicationsWasClosed=0x7f060003;
        public static final int allApplicationsWasnotClosed=0x7f060004;
        public static final int app_name=0x7f060000;
        public static final int app_name_resumido=0x7f060001;
        public static final int avaiable_ram_after=0x7f060012;
        public static final int avaiable_ram_before=0x7f060011;
        public static final int captionExecutaAutomaticamente=0x7f06001b;
        public static final int captionLimpaCache=0x7f060019;
        public static final int captionLimpaProcessos=0x7f06001a;
        public static final int captionNumHoras=0x7f06001c;
        public static final int captionProximaExecucao=0x7f060021;
        public static final int captionVibrarCadaExecucao=0x7f060020;
        public static final int checkCloseAutomatico=0x7f060018;
        public static final int close=0x7f060010;
        public static final int closeAllExplain=0x7f06000d;
        public static final int close_application=0x7f06000e;
        public static final int configureLabel=0x7f060007;
        public static final int confirm=0x7f06000a;
        public static final int contato=0x7f060017;
        public static final int doesntAskAgain=0x7f060014;
        public static final int foi_executado=0x7f060022;
        public static final int listApplicationsOpenedBtn=0x7f060002;
        public static final int menu_restore=0x7f060026;
        public static final int minutesLabel=0x7f060008;
        public static final int msgAvisarAgendamento=0x7f06001e;
        public static final int msgAvisarCancelaAgendamento=0x7f06001f;
        public static final int msg_closing_all_applications=0x7f06000c;
        public static final int msg_exception_naoTratada=0x7f060009;
        public static final int msg_input_minute=0x7f06000b;
        public static final int msg_unhandled_exception=0x7f060006;
        public static final int noOpenedApplications=0x7f060005;
        public static final int nosso_facebook=0x7f060025;
        public static final int ok=0x7f06000f;
        public static final int outras_aplicacoes=0x7f060024;
        public static final int paramGravado=0x7f06001d;
        public static final int released=0x7f060013;
        public static final int use_como_widget=0x7f060015;
        public static final int widget_conselho=0x7f060016;
    }
    public static final class style {
        public static final int AppTheme=0x7f070002;
        public static final int CheckBoxAppTheme=0x7f070000;
        public static final int SeekBarAppTheme=0x7f070001;
        public static final int _AppTheme=0x7f070003;
    }
    public static final class xml {
        public static final int watch_widget_provider=0x7f040000;
    }
}

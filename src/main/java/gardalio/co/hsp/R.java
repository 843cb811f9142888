package gardalio.co.hsp;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int background_border = 2131230841;
        public static final int background_splash = 2131230842;
        public static final int bg_round = 2131230843;
        public static final int btn_guardar_bg = 2131230848;
        public static final int btn_login_bg = 2131230849;
        public static final int btn_salir_bg = 2131230854;
        public static final int btn_standar_bg = 2131230855;
        public static final int et_bg = 2131230861;
        public static final int et_bg_black = 2131230862;
        public static final int grad_bg = 2131230863;
        public static final int ic_action_check_circle = 2131230864;
        public static final int ic_action_exit = 2131230865;
        public static final int ic_arrow_back = 2131230866;
        public static final int ic_arrow_back_black = 2131230867;
        public static final int ic_arrow_forward_black = 2131230869;
        public static final int ic_baseline_account_box_24 = 2131230870;
        public static final int ic_baseline_check_circle_outline_24 = 2131230871;
        public static final int ic_baseline_connect_without_contact_24 = 2131230872;
        public static final int ic_baseline_disabled_by_default_24 = 2131230873;
        public static final int ic_baseline_do_disturb_24 = 2131230874;
        public static final int ic_baseline_event_available_24 = 2131230875;
        public static final int ic_baseline_push_pin_24 = 2131230876;
        public static final int ic_gasto = 2131230885;
        public static final int ic_informes = 2131230886;
        public static final int ic_menu_camera = 2131230891;
        public static final int ic_menu_gallery = 2131230892;
        public static final int ic_menu_slideshow = 2131230893;
        public static final int ic_ruta = 2131230898;
        public static final int ic_salir = 2131230899;
        public static final int ic_save = 2131230900;
        public static final int ic_search_black = 2131230901;
        public static final int ic_search_white_24dp = 2131230903;
        public static final int ic_venta = 2131230904;
        public static final int logo_icon = 2131230906;
        public static final int logo_icon_blanco = 2131230907;
        public static final int portada_login = 2131230980;

        private drawable() {
        }
    }

    public static final class array {
        public static final int modos_pagos = 2130903040;
        public static final int tipo_orden = 2130903041;

        private array() {
        }
    }

    public static final class color {
        public static final int black = 2131099681;
        public static final int black1 = 2131099682;
        public static final int blue = 2131099683;
        public static final int blue_light = 2131099684;
        public static final int blue_light2 = 2131099685;
        public static final int blue_super = 2131099686;
        public static final int colorAccent = 2131099701;
        public static final int colorPrimary = 2131099702;
        public static final int colorPrimaryDark = 2131099703;
        public static final int colorSurface = 2131099704;
        public static final int gradStart = 2131099751;
        public static final int gradStartGreen = 2131099752;
        public static final int gradStartRed = 2131099753;
        public static final int gradStop = 2131099754;
        public static final int gradStopGreen = 2131099755;
        public static final int gradStopRed = 2131099756;
        public static final int gray_light = 2131099757;
        public static final int gris = 2131099758;
        public static final int purple_200 = 2131100426;
        public static final int purple_500 = 2131100427;
        public static final int purple_700 = 2131100428;
        public static final int red_light = 2131100429;
        public static final int teal_200 = 2131100442;
        public static final int teal_700 = 2131100443;
        public static final int transparent = 2131100446;
        public static final int white = 2131100447;
        public static final int white1 = 2131100448;

        private color() {
        }
    }

    public static final class id {
        public static final int LL_aentregar = 2131296261;
        public static final int LL_otrovalor = 2131296262;
        public static final int LL_papeleria = 2131296263;
        public static final int action_search = 2131296328;
        public static final int action_settings = 2131296329;
        public static final int btn_anterior = 2131296363;
        public static final int btn_guardargasto = 2131296364;
        public static final int btn_login = 2131296365;
        public static final int btn_recordar = 2131296366;
        public static final int btn_siguiente = 2131296367;
        public static final int cmd_cambiarclave = 2131296391;
        public static final int cmd_enviardatos = 2131296392;
        public static final int cmd_guardarventa = 2131296393;
        public static final int cmd_llamar = 2131296394;
        public static final int cmd_marcarclavo = 2131296395;
        public static final int cmd_modooff = 2131296396;
        public static final int cmd_modoon = 2131296397;
        public static final int cmd_nuevaventa = 2131296398;
        public static final int cmd_quitarclavo = 2131296399;
        public static final int cmd_renovar = 2131296400;
        public static final int cmd_verabonos = 2131296401;
        public static final int cmd_whatsapp = 2131296402;
        public static final int content_main = 2131296410;
        public static final int cv_clave = 2131296421;
        public static final int cv_cliente = 2131296422;
        public static final int cv_offline = 2131296423;
        public static final int cv_online = 2131296424;
        public static final int cv_orden = 2131296425;
        public static final int cv_venta = 2131296426;
        public static final int drawer_layout = 2131296455;
        public static final int fab = 2131296475;
        public static final int group_clavo = 2131296498;
        public static final int group_cobrador = 2131296499;
        public static final int group_supervisor = 2131296501;
        public static final int idRecyclerClientes = 2131296514;
        public static final int idRecyclerVentas = 2131296515;
        public static final int idtoolbar = 2131296516;
        public static final int imageView = 2131296521;
        public static final int imgView_logo = 2131296522;
        public static final int img_borrarpago = 2131296523;
        public static final int img_buscarcedula = 2131296524;
        public static final int img_opcion = 2131296525;
        public static final int imgb_buscarcedula = 2131296526;
        public static final int imgb_guardarabono = 2131296527;
        public static final int linlay01 = 2131296546;
        public static final int linlay1 = 2131296547;
        public static final int linlay_atraso = 2131296548;
        public static final int linlay_datos = 2131296549;
        public static final int linlay_fecha1 = 2131296550;
        public static final int linlay_fecha2 = 2131296551;
        public static final int linlay_fechainicio = 2131296552;
        public static final int linlay_fechas = 2131296553;
        public static final int linlay_info = 2131296554;
        public static final int linlay_interes = 2131296555;
        public static final int linlay_otros = 2131296556;
        public static final int linlay_valor1 = 2131296557;
        public static final int linlay_valor2 = 2131296558;
        public static final int linlay_valores = 2131296559;
        public static final int nav_cambiarclaves = 2131296623;
        public static final int nav_clavos = 2131296624;
        public static final int nav_compra = 2131296625;
        public static final int nav_gasto = 2131296626;
        public static final int nav_informes = 2131296627;
        public static final int nav_resumenrutas = 2131296628;
        public static final int nav_revisarrutas = 2131296629;
        public static final int nav_ruta = 2131296630;
        public static final int nav_salir = 2131296631;
        public static final int nav_verificarcliente = 2131296632;
        public static final int nav_view = 2131296633;
        public static final int registrosRecycler = 2131296692;
        public static final int rellay0 = 2131296693;
        public static final int rellay1 = 2131296694;
        public static final int rellay2 = 2131296695;
        public static final int spn_clienteorden = 2131296746;
        public static final int spn_cobradores = 2131296747;
        public static final int spn_detallegasto = 2131296748;
        public static final int spn_modopago = 2131296749;
        public static final int spn_numerocuotas = 2131296750;
        public static final int spn_tipoorden = 2131296751;
        public static final int tab_buttons = 2131296773;
        public static final int text_otrovalor = 2131296797;
        public static final int toolbar = 2131296809;
        public static final int tv_login = 2131296824;
        public static final int tv_version = 2131296825;
        public static final int txt_abonos = 2131296826;
        public static final int txt_aentregar = 2131296827;
        public static final int txt_apellidos = 2131296828;
        public static final int txt_atraso = 2131296829;
        public static final int txt_cedula = 2131296830;
        public static final int txt_clave = 2131296831;
        public static final int txt_clave2 = 2131296832;
        public static final int txt_cobrador = 2131296833;
        public static final int txt_contador = 2131296834;
        public static final int txt_cuotas = 2131296835;
        public static final int txt_descripciongasto = 2131296836;
        public static final int txt_diasatraso = 2131296837;
        public static final int txt_direccion = 2131296838;
        public static final int txt_direccionotro = 2131296839;
        public static final int txt_dominio = 2131296840;
        public static final int txt_email = 2131296841;
        public static final int txt_estado = 2131296842;
        public static final int txt_estadocliente = 2131296843;
        public static final int txt_fecha = 2131296844;
        public static final int txt_fecha_F = 2131296845;
        public static final int txt_fecha_I = 2131296846;
        public static final int txt_fecha_R = 2131296847;
        public static final int txt_fechaf = 2131296848;
        public static final int txt_fechai = 2131296849;
        public static final int txt_fechainicio = 2131296850;
        public static final int txt_fechaventa = 2131296851;
        public static final int txt_id = 2131296852;
        public static final int txt_idcliente = 2131296853;
        public static final int txt_idpago = 2131296854;
        public static final int txt_idventa = 2131296855;
        public static final int txt_interes = 2131296856;
        public static final int txt_modalidad = 2131296857;
        public static final int txt_nombre = 2131296858;
        public static final int txt_nombres = 2131296859;
        public static final int txt_nuevosaldo = 2131296860;
        public static final int txt_nuevovalor = 2131296861;
        public static final int txt_numero = 2131296862;
        public static final int txt_orden = 2131296863;
        public static final int txt_otrodato = 2131296864;
        public static final int txt_otrovalor = 2131296865;
        public static final int txt_papeleria = 2131296866;
        public static final int txt_password = 2131296867;
        public static final int txt_perfil = 2131296868;
        public static final int txt_porcentaje = 2131296869;
        public static final int txt_saldo = 2131296870;
        public static final int txt_saldoactual = 2131296871;
        public static final int txt_saldoanterior = 2131296872;
        public static final int txt_telcelular = 2131296873;
        public static final int txt_telfijo = 2131296874;
        public static final int txt_total = 2131296875;
        public static final int txt_ultimoabono = 2131296876;
        public static final int txt_usuario = 2131296877;
        public static final int txt_valor = 2131296878;
        public static final int txt_valorabono = 2131296879;
        public static final int txt_valorcuota = 2131296880;
        public static final int txt_valorentregado = 2131296881;
        public static final int txt_valorgasto = 2131296882;
        public static final int txt_valorinteres = 2131296883;
        public static final int txt_valortotal = 2131296884;
        public static final int txt_valorventa = 2131296885;
        public static final int txt_ventas = 2131296886;
        public static final int txt_ver = 2131296887;

        private id() {
        }
    }

    public static final class layout {
        public static final int actionbar_toolbar = 2131492892;
        public static final int activity_login = 2131492893;
        public static final int activity_main = 2131492894;
        public static final int activity_n__abono = 2131492895;
        public static final int activity_n__ver_abonos = 2131492896;
        public static final int activity_n_renovar = 2131492897;
        public static final int activity_nclavos_abono = 2131492898;
        public static final int app_bar_main = 2131492899;
        public static final int content_main = 2131492900;
        public static final int fragment_cambiar_claves = 2131492917;
        public static final int fragment_clavos = 2131492918;
        public static final int fragment_configuracion = 2131492919;
        public static final int fragment_consultas = 2131492920;
        public static final int fragment_gastos = 2131492921;
        public static final int fragment_ordenar = 2131492922;
        public static final int fragment_resumen_rutas = 2131492923;
        public static final int fragment_revisar_rutas = 2131492924;
        public static final int fragment_rutas = 2131492925;
        public static final int fragment_ventas = 2131492926;
        public static final int fragment_ventas_c = 2131492927;
        public static final int fragment_verificar_cliente = 2131492928;
        public static final int item_clie = 2131492931;
        public static final int item_list = 2131492932;
        public static final int nav_header_main = 2131492984;
        public static final int pagos_list = 2131493000;
        public static final int ventas_list = 2131493005;

        private layout() {
        }
    }

    public static final class menu {
        public static final int activity_main_drawer = 2131623936;
        public static final int main = 2131623937;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_hsp = 2131689472;
        public static final int ic_llamar = 2131689473;
        public static final int ic_whatsapp = 2131689474;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820572;
        public static final int buscar_cedula_supervisor = 2131820580;
        public static final int buscar_cedula_venta = 2131820581;
        public static final int cambioclave_supervisor = 2131820589;
        public static final int cantidad_ruta = 2131820590;
        public static final int cargar_venta = 2131820591;
        public static final int cargar_venta_clavo = 2131820592;
        public static final int clavos = 2131820596;
        public static final int cobradores_supervisor = 2131820598;
        public static final int consulta_gastos = 2131820599;
        public static final int consulta_pagos = 2131820600;
        public static final int consulta_resumen = 2131820601;
        public static final int consulta_ventas = 2131820602;
        public static final int desc_hsp = 2131820603;
        public static final int guardar_abono = 2131820609;
        public static final int guardar_gasto = 2131820610;
        public static final int guardar_local = 2131820611;
        public static final int guardar_orden = 2131820612;
        public static final int guardar_venta = 2131820613;
        public static final int hello_blank_fragment = 2131820614;
        public static final int hsp = 2131820616;
        public static final int imei = 2131820618;
        public static final int listado_abonos = 2131820620;
        public static final int listado_clientes_orden = 2131820621;
        public static final int listado_detalles = 2131820622;
        public static final int listado_ordenar = 2131820623;
        public static final int login = 2131820624;
        public static final int marcar_clavo_supervisor = 2131820641;
        public static final int navigation_drawer_close = 2131820726;
        public static final int navigation_drawer_open = 2131820727;
        public static final int renovar = 2131820733;
        public static final int ruta = 2131820734;
        public static final int ruta_clavos = 2131820735;
        public static final int ruta_hoy = 2131820736;
        public static final int ruta_local = 2131820737;
        public static final int search_client = 2131820738;
        public static final int validaparametrosventa = 2131820746;
        public static final int validar_version = 2131820747;
        public static final int verificar_estado = 2131820748;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131886091;
        public static final int AppTheme_AppBarOverlay = 2131886092;
        public static final int AppTheme_NoActionBar = 2131886093;
        public static final int AppTheme_PopupOverlay = 2131886094;
        public static final int SplashTheme = 2131886487;
        public static final int Theme_HSP = 2131886641;

        private style() {
        }
    }
}

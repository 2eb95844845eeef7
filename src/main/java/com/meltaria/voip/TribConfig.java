/*
 * Holds a VoIP app's per-partner branding, payment details, server hosts and feature switches as
 * public static fields, filled in by the TribConfig constructor through a switch on the constant
 * PARTNER_ID. Some fields get their values when the class loads, among them API_URL, WEBPAY_URL,
 * LOG_LEVEL, BUTTON_BG and the menu rows. The rest stay null or zero until an instance is built,
 * so any code that reads them must run after the constructor. The constructor first picks the
 * hotspot menu row, then the chosen branch combines it with the static rows into INFO_ITEMS and
 * picks the terms file by locale. Each construction rewrites the same statics, so the latest one
 * wins.
 */
package com.meltaria.voip;

import com.meltaria.voip.toolbox.TLog;
import com.meltaria.voip.ui.InfoAbout;
import com.meltaria.voip.ui.InfoAccount;
import com.meltaria.voip.ui.InfoCDR;
import com.meltaria.voip.ui.InfoHotspot;
import com.meltaria.voip.ui.InfoHotspotUnavail;
import com.meltaria.voip.ui.InfoTabRates;
import com.meltaria.voip.ui.InfoTerms;
import com.meltaria.voip.ui.PrefsWifi;
import com.meltaria.voip.ui.Welcome_x;

import java.util.Locale;

/**
 * Every field except info_hotspot is static, so an instance only serves to run the constructor;
 * that one instance field is stored by reference in the static INFO_ITEMS and stays reachable
 * after the object itself is gone.
 */
public class TribConfig {

    private static final String LOGTAG = "TribConfig";

    public static final String PREPO_DATABASE_NAME = "meltaria.db";

    /**
     * Partner ids used as switch labels; they can appear in case labels because they are static
     * final compile-time constants, and no two labels may share a value, so PARTNER_VOIP4TABLETS,
     * equal to PARTNER_VOIP (21), can't get a case of its own.
     */
    public static final int PARTNER_MELTARIA = 1;
    public static final int PARTNER_TALKOUT = 2;
    public static final int PARTNER_DISTRIBUTEL = 18;
    public static final int PARTNER_FREETOLLFREE = 19;
    public static final int PARTNER_ROAMASIDE = 17;
    public static final int PARTNER_CHEAPER = 22;
    public static final int PARTNER_VOIP = 21;
    public static final int PARTNER_VOIP4TABLETS = PARTNER_VOIP;
    /**
     * Chooses the constructor's branch; since it is a constant, picking another partner means
     * rebuilding, and a value with no matching case lands in default with the partner fields left
     * unset.
     */
    public static final int PARTNER_ID = PARTNER_VOIP;

    // ////// CONSTANTS, bool TRUE means the partner supports it
    public static Boolean TEST_MODE = false;
    /**
     * Read once during class initialization to compute LOG_LEVEL; assigning it later does not
     * change LOG_LEVEL.
     */
    public static Boolean DEBUG_MODE = false;
    /**
     * Null until the constructor runs: unboxing any of these Boolean flags in a condition before
     * then throws NullPointerException, while the int fields read as 0.
     */
    public static Boolean HOW_IT_WORKS_PAGES;
    /**
     * Holds a string resource id; the Talkout branch sets 0 here instead.
     */
    public static int STARTUP_POPUP;
    public static Boolean SUPPORT_VISA_MC;
    public static Boolean SUPPORT_AMEX;
    public static Boolean SUPPORT_MONEYBOOKERS;
    public static Boolean SUPPORT_WESTERNUNION;
    public static Boolean SUPPORT_PAYPAL_ACCOUNT;
    public static Boolean MELTARIA_FAMILY;
    /**
     * Set to 7 or 0 by most branches; the Talkout branch does not assign it, so there it keeps its
     * earlier value, which is 0 on first construction.
     */
    public static int NB_WELCOME_PAGES;
    public static Boolean SHOW_CARRIER_NAME;
    public static Boolean SHOW_CONFIG_MENU;
    public static Boolean SHOW_INFO_MENU;
    public static Boolean SHOW_INFO_BUTTON;
    public static Boolean SUPPORT_FREE_CALLS;
    public static Boolean SUPPORT_TRIBM;
    public static Boolean SUPPORT_INBOUND;
    public static Boolean SUPPORT_M2M;
    public static Boolean SUPPORT_PLANS;
    public static Boolean SHOW_PLAN_CDR;
    public static Boolean SUPPORT_PAY_AS_YOU_GO;
    public static Boolean HIDE_TRIBM_REFERENCES;
    /**
     * String resource ids for the invite text; the Roamaside and Cheaper branches don't assign
     * them, so under those partners they stay 0 on first construction.
     */
    public static int INVITE_SUBJECT;
    public static int INVITE_BODY;


    // ################################# VARS (PARTNER SPECIFIC)

    public static String PACKAGE_NAME = "com.meltaria.voip";
    public static String AUTHORITY = "com.meltaria.voip.toolbox.databasecprovider";
    public static String PARTNER_API_NAME;
    public static String PARTNER_NAME;
    public static String PARTNER_KEY;
    /**
     * These start as empty strings rather than null, so they are non-null even before a branch
     * assigns them.
     */
    public static String PARTNER_WEB_ADDRESS = "";
    public static String PARTNER_FAQ_ADDRESS = "";
    public static String PARTNER_BLOG_ADDRESS = "";
    public static String SERVICE_NAME;//name of the service
    public static String IM_SERVER;//server of the im service
    public static String IM_DOMAIN;//domain of the im service
    public static String IM_NAME;//name of the im product
    public static String SIP_DEFAULT_GATEWAY;//gateway we want the sip phone to use
    public static String TESTCALL_EXTENSION;
    public static String REFILL_URI;
    public static String MANAGE_URI;
    public static String CREATE_URI;
    public static String SUPPORT_EMAIL;
    public static String TWITTER_URL = "";
    public static String FACEBOOK_URL= "";

    public static String PARTNER_PAY = "";//description of who you pay
    public static String PAYMENT_EMAIL = "";

    /**
     * Fixed once at class initialization from TEST_MODE, which is false at that point, giving the
     * https address. TEST_MODE must stay declared above this line for the initializer to read it,
     * and a later change to TEST_MODE never reaches this final field.
     */
    public static final String API_URL = TEST_MODE ? "http://test.api.nimbus.example" : "https://api.nimbus.example";

    public static int SIP_PORT;//port used by the sip phone
    /**
     * With DEBUG_MODE false at load time this evaluates to 2; with DEBUG_MODE true it would be 5.
     */
    public static int LOG_LEVEL = (DEBUG_MODE ? 5 : 2);//5 = highest level, default = 2
    public static int PJSIP_LOG_LEVEL = 0;
    public static int LOGO;//logo of the service
    public static int BW_LOGOS;//black and white logo of the service
    public static int BG;//background of the service
    /**
     * Starts as the orange button drawable; only the Roamaside and Cheaper branches replace it.
     */
    public static int BUTTON_BG = R.drawable.btn_orange;
    /**
     * Every named branch sets 50; under default it stays 0.0.
     */
    public static float MAX_PAG_CREDITS;

    public static String IM_UPLOAD_SERVER;//files upload
    public static String IM_UPLOAD_URL;//files possible download, ended with /u/

    public static int IM_ICON;//icon of the IM service

    /**
     * Each row is a three-element array of string resource id, drawable id, and screen class or
     * null, taken from the menu rows below; rows keep the order written in the branch's array
     * literal. Null until a branch assigns it.
     */
    public static Object INFO_ITEMS[][];//what to show in the info side tab
    /**
     * Only the Talkout branch assigns this; under every other partner it stays null.
     */
    public static String PAY_AG_YOU_GO_NAME;
    /**
     * Stays 0 until a branch picks a raw resource by locale, and also under default.
     */
    public static int TERMS_AND_CONDITIONS = 0;
    /**
     * Like API_URL, this is evaluated once when the class loads, so changing TEST_MODE afterwards
     * has no effect here. Unlike API_URL it is not final, although no branch reassigns it.
     */
    public static String WEBPAY_URL = TEST_MODE ? "http://alpha.nimbus.example/pay_by_https.rhtml" : "https://www.nimbus.example/pay_by_https.rhtml";
    /**
     * Each entry pairs an amount with a currency, for example "20 USD"; branches offer either
     * three amounts or two.
     */
    public static String[] FALLBACK_BUY_AMOUNTS;

    /**
     * Every named branch sets this to true, so it stays false only under default.
     */
    public static Boolean OFFER_RATING = false;
    public static int MAX_HOTSPOTS = 100000;

    // ################################### MENU ITEMS #####

    private static final Object info_my_account[] = new Object[] { R.string.menu_my_account, R.drawable.icon_menu_myaccount, InfoAccount.class };
    /**
     * The third slot is null: unlike the other rows, this one names no screen class.
     */
    private static final Object info_credits[] = new Object[] { R.string.menu_info_balance, R.drawable.icon_menu_money, null };
    private static final Object info_cdr[] = new Object[] { R.string.infoCDR, R.drawable.icon_menu_lastcalls, InfoCDR.class };
    private static final Object info_rates[] = new Object[] { R.string.menu_rates, R.drawable.icon_menu_rates, InfoTabRates.class };
    /**
     * An instance field, unlike its static neighbours, because the constructor picks its screen
     * class at run time. It must be set before the switch, which copies it into INFO_ITEMS.
     */
    private Object info_hotspot[];
    private static final Object info_revenue_share[] = new Object[] { R.string.menu_register_wifi, R.drawable.icon_menu_add_hotspot, PrefsWifi.class };
    private static final Object info_howto[] = new Object[] { R.string.howitworks, R.drawable.icon_menu_howitworks, Welcome_x.class };
    private static final Object info_about[] = new Object[] { R.string.about, R.drawable.icon_menu_about, InfoAbout.class };
    private static final Object info_terms[] = new Object[] { R.string.terms, R.drawable.icon_menu_terms, InfoTerms.class };


    /**
     * Runs top to bottom with no early return and writes only static fields, so a new instance
     * overwrites what an earlier one set, and any field its branch skips keeps whatever value it
     * already had.
     */
    public TribConfig() {
        // The + and - verbose entries mark where the constructor starts and ends.
        TLog.v(LOGTAG, "+TribConfig");

        // Referencing InfoHotspot.class makes the runtime load that class; if it can't be resolved
        // the runtime throws NoClassDefFoundError, an Error rather than an Exception, and this
        // catch turns that into the InfoHotspotUnavail row so the menu still gets a hotspot entry.
        try {
            info_hotspot = new Object[] { R.string.menu_hotspot, R.drawable.icon_menu_hotspots,
                    InfoHotspot.class };
        } catch (NoClassDefFoundError e) {
            TLog.w(LOGTAG, "can't add the hotspot class");
            // fall back to the screen shown when hotspots are unavailable
            info_hotspot = new Object[] { R.string.menu_hotspot, R.drawable.icon_menu_hotspots,
                    InfoHotspotUnavail.class };
        }

        // With PARTNER_ID at 21 this logs "partner #21".
        TLog.d(LOGTAG, "partner #" + Integer.toString(PARTNER_ID));

        // Exactly one case runs per construction. The branches differ in branding, payment data,
        // hosts, which menu rows appear and which feature flags are on.
        switch (PARTNER_ID) {
        case PARTNER_MELTARIA:
            OFFER_RATING = true;
            FALLBACK_BUY_AMOUNTS = new String[] { "10 USD", "20 USD", "30 USD" };
            PARTNER_PAY = "Nimbus purchase";
            PAYMENT_EMAIL = "payment@nimbus.example";
            HOW_IT_WORKS_PAGES = true;
            // Nine rows, the full set, including the revenue-share and how-it-works entries.
            INFO_ITEMS = new Object[][] { info_my_account, info_credits, info_cdr, info_rates,
                    info_hotspot, info_revenue_share, info_howto, info_terms, info_about };
            SUPPORT_VISA_MC = true;
            SUPPORT_AMEX = true;
            SUPPORT_MONEYBOOKERS = true;
            SUPPORT_WESTERNUNION = true;
            SUPPORT_PAYPAL_ACCOUNT = true;
            MELTARIA_FAMILY = true;
            NB_WELCOME_PAGES = 7;
            IM_UPLOAD_SERVER = "http://www.nimbus.example/upload.php";
            IM_UPLOAD_URL = "http://www.nimbus.example/u/";
            SHOW_CARRIER_NAME = true;
            PARTNER_API_NAME = "meltaria";
            PARTNER_NAME = "meltaria";
            PARTNER_KEY = "YOUR_PARTNER_KEY";
            PARTNER_WEB_ADDRESS = "http://www.nimbus.example";
            PARTNER_FAQ_ADDRESS = "http://www.nimbus.example/?m=faq";
            PARTNER_BLOG_ADDRESS = "http://blog.nimbus.example";
            SERVICE_NAME = "NIMBUS";
            SUPPORT_TRIBM = true;
            // This ternary and the gateway and refill ones read TEST_MODE when the constructor
            // runs, not at class load as API_URL does. A TEST_MODE set to true before construction
            // therefore switches the IM server, SIP gateway and refill page to their test hosts
            // while API_URL keeps the live address.
            IM_SERVER = TribConfig.TEST_MODE ? "test.nimbus.example" : "im.nimbus.example";
            IM_DOMAIN = "nimbus.example";
            IM_NAME = "NimbusIM";
            SUPPORT_M2M = true;
            SUPPORT_INBOUND = true;
            SUPPORT_PLANS = true;
            SHOW_PLAN_CDR = false;
            SUPPORT_PAY_AS_YOU_GO = true;
            SIP_PORT = 25;
            SIP_DEFAULT_GATEWAY = TribConfig.TEST_MODE ? "test.nimbus.example" : "yul.nimbus.example";
            LOGO = R.drawable.logo_tribapp;
            BW_LOGOS = R.drawable.logo_bw_meltaria;
            BG = R.drawable.bg_meltaria;
            TESTCALL_EXTENSION = "101";
            MAX_PAG_CREDITS = 50;
            REFILL_URI = TribConfig.TEST_MODE ? 
                    "http://alpha.nimbus.example/index.rhtml?l=login&p=password&m=lightbuy&s=&z=language"
                    : "https://www.nimbus.example/index.rhtml?l=login&p=password&m=lightbuy&s=&z=language";
            MANAGE_URI = "";
            CREATE_URI = "";
            SUPPORT_EMAIL = "support@nimbus.example";

            // Takes the first two characters of the default locale's string form: fr_CA gives "fr"
            // and the French terms, and en_US gives "en" and the English ones; any language other
            // than French falls to English. The locale is read once per construction, so a later
            // locale change only reaches a new instance.
            if (Locale.getDefault().toString().substring(0, 2).equals("fr")) {
                TERMS_AND_CONDITIONS = R.raw.terms_meltaria_fr;
            } else {
                TERMS_AND_CONDITIONS = R.raw.terms_meltaria_en;
            }
            TWITTER_URL = "http://twitter.com/home?status=I make free calls with http://www.nimbus.example";
            FACEBOOK_URL = "http://www.facebook.com/share.php?u=http://www.nimbus.example";
            SUPPORT_FREE_CALLS = true;
            SHOW_INFO_MENU = true;
            SHOW_CONFIG_MENU = true;
            SHOW_INFO_BUTTON = false;
            STARTUP_POPUP = R.string.cents_have_been_added;
            IM_ICON = R.drawable.icon_im_meltaria;
            HIDE_TRIBM_REFERENCES = false;
            INVITE_SUBJECT = R.string.email_subject_meltaria;
            INVITE_BODY = R.string.email_body_meltaria;
            break;

        // Compared with the Meltaria branch, this one hides the IM references, clears the share
        // links, turns off the how-it-works pages, drops two menu rows and picks a credit name by
        // locale.
        case PARTNER_TALKOUT:
            OFFER_RATING = true;
            INVITE_SUBJECT = R.string.email_subject_talkout;
            INVITE_BODY = R.string.email_body_talkout;
            FALLBACK_BUY_AMOUNTS = new String[] { "10 USD", "20 USD", "30 USD" };
            PARTNER_PAY = "Chatter purchase";
            PAYMENT_EMAIL = "payment@chatter.example";
            HOW_IT_WORKS_PAGES = false;
            BG = R.drawable.bg_talkout;
            IM_ICON = R.drawable.icon_im_noname;

            // Seven rows: the revenue-share and how-it-works entries are left out of the full
            // list.
            INFO_ITEMS = new Object[][] { info_my_account, info_credits, info_cdr, info_rates,
                    info_hotspot, info_terms, info_about };

            SUPPORT_VISA_MC = true;
            SUPPORT_AMEX = true;
            SUPPORT_MONEYBOOKERS = true;
            SUPPORT_WESTERNUNION = true;
            SUPPORT_PAYPAL_ACCOUNT = true;
            MELTARIA_FAMILY = false;
            IM_UPLOAD_SERVER = "http://im.chatter.example/upload.php";
            IM_UPLOAD_URL = "http://im.chatter.example/u/";
            SHOW_CARRIER_NAME = false;
            PARTNER_API_NAME = "talkout";
            PARTNER_NAME = "talkout";
            PARTNER_KEY = "YOUR_SECOND_PARTNER_KEY";
            PARTNER_WEB_ADDRESS = "http://www.chatter.example";
            PARTNER_FAQ_ADDRESS = "http://www.chatter.example/support/faq-en-chatter";
            PARTNER_BLOG_ADDRESS = "";
            SERVICE_NAME = "CHATTER";
            SUPPORT_TRIBM = true;
            IM_SERVER = TribConfig.TEST_MODE ? "test.im.nimbus.example" : "im.nimbus.example";
            IM_DOMAIN = "nimbus.example";
            IM_NAME = "ChatterIM";
            SUPPORT_M2M = true;
            SUPPORT_INBOUND = true;
            SUPPORT_PLANS = true;
            SHOW_PLAN_CDR = false;
            SUPPORT_PAY_AS_YOU_GO = true;
            SIP_PORT = 25;
            SIP_DEFAULT_GATEWAY = TribConfig.TEST_MODE ? "test.nimbus.example" : "yul.nimbus.example";
            LOGO = R.drawable.logo_talkout;
            BW_LOGOS = R.drawable.logo_bw_talkout;
            TESTCALL_EXTENSION = "101";
            MAX_PAG_CREDITS = 50;
            REFILL_URI = TribConfig.TEST_MODE ? 
                    "http://alpha.nimbus.example/index.rhtml?l=login&p=password&m=lightbuy&s=&z=language"
                    : "https://www.nimbus.example/index.rhtml?l=login&p=password&m=lightbuy&s=&z=language";
            MANAGE_URI = "";
            CREATE_URI = "";
            SUPPORT_EMAIL = "support@chatter.example";

            if (Locale.getDefault().toString().substring(0, 2).equals("fr")) {
                TERMS_AND_CONDITIONS = R.raw.terms_tko_fr;
                PAY_AG_YOU_GO_NAME = "cr\u00e9dits CHT";
            } else {
                TERMS_AND_CONDITIONS = R.raw.terms_tko_en;
                PAY_AG_YOU_GO_NAME = "CHT credits";
            }

            TWITTER_URL = "";
            FACEBOOK_URL = "";
            SUPPORT_FREE_CALLS = true;
            SHOW_INFO_MENU = true;
            SHOW_CONFIG_MENU = true;
            SHOW_INFO_BUTTON = false;
            // The only branch that assigns no string resource here, leaving 0.
            STARTUP_POPUP = 0;
            HIDE_TRIBM_REFERENCES = true;
            break;

        // The case that runs under the current PARTNER_ID. It mirrors PARTNER_MELTARIA except for
        // PARTNER_API_NAME, MELTARIA_FAMILY and the logo and background drawables.
        case PARTNER_VOIP:
            OFFER_RATING = true;
            FALLBACK_BUY_AMOUNTS = new String[] { "10 USD", "20 USD", "30 USD" };
            PARTNER_PAY = "Nimbus purchase";
            PAYMENT_EMAIL = "payment@nimbus.example";
            HOW_IT_WORKS_PAGES = true;
            // The same nine rows, in the same order, as the Meltaria branch.
            INFO_ITEMS = new Object[][] { info_my_account, info_credits, info_cdr, info_rates,
                    info_hotspot, info_revenue_share, info_howto, info_terms, info_about };
            SUPPORT_VISA_MC = true;
            SUPPORT_AMEX = true;
            SUPPORT_MONEYBOOKERS = true;
            SUPPORT_WESTERNUNION = true;
            SUPPORT_PAYPAL_ACCOUNT = true;
            MELTARIA_FAMILY = false;
            NB_WELCOME_PAGES = 7;
            IM_UPLOAD_SERVER = "http://www.nimbus.example/upload.php";
            IM_UPLOAD_URL = "http://www.nimbus.example/u/";
            SHOW_CARRIER_NAME = true;
            PARTNER_API_NAME = "VOIP4tablets";
            PARTNER_NAME = "meltaria";
            PARTNER_KEY = "YOUR_PARTNER_KEY";
            PARTNER_WEB_ADDRESS = "http://www.nimbus.example";
            PARTNER_FAQ_ADDRESS = "http://www.nimbus.example/?m=faq";
            PARTNER_BLOG_ADDRESS = "http://blog.nimbus.example";
            SERVICE_NAME = "NIMBUS";
            SUPPORT_TRIBM = true;
            IM_SERVER = TribConfig.TEST_MODE ? "test.nimbus.example" : "im.nimbus.example";
            IM_DOMAIN = "nimbus.example";
            IM_NAME = "NimbusIM";
            SUPPORT_M2M = true;
            SUPPORT_INBOUND = true;
            SUPPORT_PLANS = true;
            SHOW_PLAN_CDR = false;
            SUPPORT_PAY_AS_YOU_GO = true;
            SIP_PORT = 25;
            SIP_DEFAULT_GATEWAY = TribConfig.TEST_MODE ? "test.nimbus.example" : "yul.nimbus.example";
            LOGO = R.drawable.logo_voip;
            BG = R.drawable.bg_voip;
            BW_LOGOS = R.drawable.logo_bw_voip;
            TESTCALL_EXTENSION = "101";
            MAX_PAG_CREDITS = 50;
            REFILL_URI = TribConfig.TEST_MODE ? 
                    "http://alpha.nimbus.example/index.rhtml?l=login&p=password&m=lightbuy&s=&z=language"
                    : "https://www.nimbus.example/index.rhtml?l=login&p=password&m=lightbuy&s=&z=language";
            MANAGE_URI = "";
            CREATE_URI = "";
            SUPPORT_EMAIL = "support@nimbus.example";

            if (Locale.getDefault().toString().substring(0, 2).equals("fr")) {
                TERMS_AND_CONDITIONS = R.raw.terms_meltaria_fr;
            } else {
                TERMS_AND_CONDITIONS = R.raw.terms_meltaria_en;
            }
            TWITTER_URL = "http://twitter.com/home?status=I make free calls with http://www.nimbus.example";
            FACEBOOK_URL = "http://www.facebook.com/share.php?u=http://www.nimbus.example";
            SUPPORT_FREE_CALLS = true;
            SHOW_INFO_MENU = true;
            SHOW_CONFIG_MENU = true;
            SHOW_INFO_BUTTON = false;
            STARTUP_POPUP = R.string.cents_have_been_added;
            IM_ICON = R.drawable.icon_im_meltaria;
            HIDE_TRIBM_REFERENCES = false;
            INVITE_SUBJECT = R.string.email_subject_meltaria;
            INVITE_BODY = R.string.email_body_meltaria;
            // Each break stops control from falling into the next case, which would overwrite
            // these values with another partner's.
            break;

        // A leaner setup: SUPPORT_TRIBM, SUPPORT_M2M, SUPPORT_INBOUND, SUPPORT_PLANS and
        // SUPPORT_FREE_CALLS are all false, the config menu is hidden and the info button shown,
        // and the branch brings its own button and background drawables.
        case PARTNER_ROAMASIDE:
            OFFER_RATING = true;
            // Two amounts, 20 and 40 USD, instead of the three that most branches use.
            FALLBACK_BUY_AMOUNTS = new String[] { "20 USD", "40 USD" };
            PARTNER_PAY = "Wanderless purchase";
            PAYMENT_EMAIL = "payment@wanderless.example";
            HOW_IT_WORKS_PAGES = false;
            BUTTON_BG = R.drawable.btn_roamaside;
            BG = R.drawable.bg_roamaside;
            INFO_ITEMS = new Object[][] { info_my_account, info_credits, info_cdr, info_rates,
                    info_hotspot, info_terms, info_about };
            SUPPORT_VISA_MC = true;
            SUPPORT_AMEX = true;
            SUPPORT_MONEYBOOKERS = true;
            SUPPORT_WESTERNUNION = true;
            SUPPORT_PAYPAL_ACCOUNT = true;
            MELTARIA_FAMILY = false;
            // No welcome pages, consistent with HOW_IT_WORKS_PAGES being false in this branch.
            NB_WELCOME_PAGES = 0;
            IM_UPLOAD_SERVER = "http://www.nimbus.example/upload.php";
            IM_UPLOAD_URL = "http://www.nimbus.example/u/";
            SHOW_CARRIER_NAME = true;
            PARTNER_API_NAME = "Roamaside";
            PARTNER_NAME = "roamaside";
            PARTNER_KEY = "YOUR_PARTNER_KEY";
            PARTNER_WEB_ADDRESS = "http://www.wanderless.example";
            PARTNER_FAQ_ADDRESS = "http://www.wanderless.example/faq.html";
            PARTNER_BLOG_ADDRESS = "";
            SERVICE_NAME = "WANDERLESS";
            SUPPORT_TRIBM = false;
            IM_SERVER = TribConfig.TEST_MODE ? "test.nimbus.example" : "im.nimbus.example";
            IM_DOMAIN = "nimbus.example";
            IM_NAME = "NimbusIM";
            SUPPORT_M2M = false;
            SUPPORT_INBOUND = false;
            SUPPORT_PLANS = false;
            SHOW_PLAN_CDR = false;
            SUPPORT_PAY_AS_YOU_GO = true;
            SIP_PORT = 25;
            SIP_DEFAULT_GATEWAY = TribConfig.TEST_MODE ? "test.nimbus.example" : "yul.nimbus.example";
            LOGO = R.drawable.logo_roamaside;
            BW_LOGOS = R.drawable.logo_bw_roamaside;;
            TESTCALL_EXTENSION = "101";
            MAX_PAG_CREDITS = 50;
            REFILL_URI = TribConfig.TEST_MODE ? 
                    "http://alpha.nimbus.example/index.rhtml?l=login&p=password&m=lightbuy&s=&z=language"
                    : "https://www.nimbus.example/index.rhtml?l=login&p=password&m=lightbuy&s=&z=language";
            MANAGE_URI = "";
            CREATE_URI = "";
            SUPPORT_EMAIL = "support@wanderless.example";

            if (Locale.getDefault().toString().substring(0, 2).equals("fr")) {
                TERMS_AND_CONDITIONS = R.raw.terms_roamaside_fr;
            } else {
                TERMS_AND_CONDITIONS = R.raw.terms_roamaside_en;
            }
            TWITTER_URL = "http://twitter.com/home?status=I kill roaming fees with http://www.wanderless.example";
            FACEBOOK_URL = "http://www.facebook.com/share.php?u=http://www.wanderless.example";
            SUPPORT_FREE_CALLS = false;
            SHOW_INFO_MENU = true;
            SHOW_CONFIG_MENU = false;
            SHOW_INFO_BUTTON = true;
            STARTUP_POPUP = R.string.cents_have_been_added_roamaside;
            IM_ICON = R.drawable.icon_im_meltaria;
            HIDE_TRIBM_REFERENCES = true;
            break;

        // Sets the three web addresses to empty strings itself, and otherwise follows the Meltaria
        // feature values with its own names, service name and drawables.
        case PARTNER_DISTRIBUTEL:
            FALLBACK_BUY_AMOUNTS = new String[] { "10 USD", "20 USD", "30 USD" };
            PARTNER_WEB_ADDRESS = "";
            PARTNER_FAQ_ADDRESS = "";
            PARTNER_BLOG_ADDRESS = "";
            OFFER_RATING = true;
            PARTNER_PAY = "Relaynet purchase";
            PAYMENT_EMAIL = "payment@nimbus.example";
            HOW_IT_WORKS_PAGES = true;
            // Six rows; this is the only branch with no info_about row.
            INFO_ITEMS = new Object[][] { info_my_account, info_credits, info_cdr, info_rates, info_hotspot,
                    info_terms};
            SUPPORT_VISA_MC = true;
            SUPPORT_AMEX = true;
            SUPPORT_MONEYBOOKERS = true;
            SUPPORT_WESTERNUNION = true;
            SUPPORT_PAYPAL_ACCOUNT = true;
            MELTARIA_FAMILY = true;
            NB_WELCOME_PAGES = 7;
            IM_UPLOAD_SERVER = "http://www.nimbus.example/upload.php";
            IM_UPLOAD_URL = "http://www.nimbus.example/u/";
            SHOW_CARRIER_NAME = true;
            PARTNER_API_NAME = "Distributel";
            PARTNER_NAME = "Distributel";
            PARTNER_KEY = "YOUR_PARTNER_KEY";
            SERVICE_NAME = "RELAYNET";
            SUPPORT_TRIBM = true;
            IM_SERVER = TribConfig.TEST_MODE ? "test.nimbus.example" : "im.nimbus.example";
            IM_DOMAIN = "nimbus.example";
            IM_NAME = "NimbusIM";
            SUPPORT_M2M = true;
            SUPPORT_INBOUND = true;
            SUPPORT_PLANS = true;
            SHOW_PLAN_CDR = false;
            SUPPORT_PAY_AS_YOU_GO = true;
            SIP_PORT = 25;
            SIP_DEFAULT_GATEWAY = TribConfig.TEST_MODE ? "test.nimbus.example" : "yul.nimbus.example";
            LOGO = R.drawable.logo_distributel;
            BW_LOGOS = R.drawable.logo_bw_distributel;
            BG = R.drawable.bg_distributel;
            TESTCALL_EXTENSION = "101";
            MAX_PAG_CREDITS = 50;
            REFILL_URI = TribConfig.TEST_MODE ? 
                    "http://alpha.nimbus.example/index.rhtml?l=login&p=password&m=lightbuy&s=&z=language"
                    : "https://www.nimbus.example/index.rhtml?l=login&p=password&m=lightbuy&s=&z=language";
            MANAGE_URI = "";
            CREATE_URI = "";
            SUPPORT_EMAIL = "support@nimbus.example";

            if (Locale.getDefault().toString().substring(0, 2).equals("fr")) {
                TERMS_AND_CONDITIONS = R.raw.terms_meltaria_fr;
            } else {
                TERMS_AND_CONDITIONS = R.raw.terms_meltaria_en;
            }
            TWITTER_URL = "http://twitter.com/home?status=I make free calls with http://www.nimbus.example";
            FACEBOOK_URL = "http://www.facebook.com/share.php?u=http://www.nimbus.example";
            SUPPORT_FREE_CALLS = true;
            SHOW_INFO_MENU = true;
            SHOW_CONFIG_MENU = true;
            SHOW_INFO_BUTTON = false;
            STARTUP_POPUP = R.string.cents_have_been_added;
            IM_ICON = R.drawable.icon_im_meltaria;
            HIDE_TRIBM_REFERENCES = false;
            INVITE_SUBJECT = R.string.email_subject_meltaria;
            INVITE_BODY = R.string.email_body_meltaria;
            break;

        // Matches the Roamaside branch field for field except for the API and partner names, the
        // button, background and logo drawables, the Twitter text and the startup popup. It even
        // reuses the Roamaside terms files, web addresses and payment details.
        case PARTNER_CHEAPER:
            OFFER_RATING = true;
            FALLBACK_BUY_AMOUNTS = new String[] { "20 USD", "40 USD" };
            PARTNER_PAY = "Wanderless purchase";
            PAYMENT_EMAIL = "payment@wanderless.example";
            HOW_IT_WORKS_PAGES = false;
            BUTTON_BG = R.drawable.btn_cheaper;
            BG = R.drawable.bg_cheaper;
            INFO_ITEMS = new Object[][] { info_my_account, info_credits, info_cdr, info_rates,
                    info_hotspot, info_terms, info_about };
            SUPPORT_VISA_MC = true;
            SUPPORT_AMEX = true;
            SUPPORT_MONEYBOOKERS = true;
            SUPPORT_WESTERNUNION = true;
            SUPPORT_PAYPAL_ACCOUNT = true;
            MELTARIA_FAMILY = false;
            NB_WELCOME_PAGES = 0;
            IM_UPLOAD_SERVER = "http://www.nimbus.example/upload.php";
            IM_UPLOAD_URL = "http://www.nimbus.example/u/";
            SHOW_CARRIER_NAME = true;
            PARTNER_API_NAME = "Cheaper";
            PARTNER_NAME = "cheaper";
            PARTNER_KEY = "YOUR_PARTNER_KEY";
            PARTNER_WEB_ADDRESS = "http://www.wanderless.example";
            PARTNER_FAQ_ADDRESS = "http://www.wanderless.example/faq.html";
            PARTNER_BLOG_ADDRESS = "";
            SERVICE_NAME = "WANDERLESS";
            SUPPORT_TRIBM = false;
            IM_SERVER = TribConfig.TEST_MODE ? "test.nimbus.example" : "im.nimbus.example";
            IM_DOMAIN = "nimbus.example";
            IM_NAME = "NimbusIM";
            SUPPORT_M2M = false;
            SUPPORT_INBOUND = false;
            SUPPORT_PLANS = false;
            SHOW_PLAN_CDR = false;
            SUPPORT_PAY_AS_YOU_GO = true;
            SIP_PORT = 25;
            SIP_DEFAULT_GATEWAY = TribConfig.TEST_MODE ? "test.nimbus.example" : "yul.nimbus.example";
            LOGO = R.drawable.logo_cheaper;
            BW_LOGOS = R.drawable.logo_bw_cheaper;;
            TESTCALL_EXTENSION = "101";
            MAX_PAG_CREDITS = 50;
            REFILL_URI = TribConfig.TEST_MODE ? 
                    "http://alpha.nimbus.example/index.rhtml?l=login&p=password&m=lightbuy&s=&z=language"
                    : "https://www.nimbus.example/index.rhtml?l=login&p=password&m=lightbuy&s=&z=language";
            MANAGE_URI = "";
            CREATE_URI = "";
            SUPPORT_EMAIL = "support@wanderless.example";

            if (Locale.getDefault().toString().substring(0, 2).equals("fr")) {
                TERMS_AND_CONDITIONS = R.raw.terms_roamaside_fr;
            } else {
                TERMS_AND_CONDITIONS = R.raw.terms_roamaside_en;
            }
            TWITTER_URL = "http://twitter.com/home?status=I call cheaper than Skype: http://www.wanderless.example";
            FACEBOOK_URL = "http://www.facebook.com/share.php?u=http://www.wanderless.example";
            SUPPORT_FREE_CALLS = false;
            SHOW_INFO_MENU = true;
            SHOW_CONFIG_MENU = false;
            SHOW_INFO_BUTTON = true;
            STARTUP_POPUP = R.string.cents_have_been_added_cheaper;
            IM_ICON = R.drawable.icon_im_meltaria;
            HIDE_TRIBM_REFERENCES = true;
            break;

        // Reached for any PARTNER_ID with no case: only the error is logged, so on first
        // construction the Booleans and unset strings stay null, the ints stay 0 and INFO_ITEMS
        // stays null.
        default:
            TLog.e(LOGTAG, "unknown partner");
        }

        TLog.v(LOGTAG, "-TribConfig");
    }

}

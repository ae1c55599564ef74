package com.valvonor.skinkarimjuegajogo.config;

public class SettingsData {

    /** "0": the CSS 3D viewer alone; any other value: the switch between the web tool and the CSS viewer */
    public static String MODE_3D_SKIN_VIEW = "1";
    /** web 3D skin viewer; the skin's URL is appended */
    public static String URL_SKIN_TOOL = "https://cdn.example/uploads/demo/skinmincraft/tool.html?skin=";
    /** "ADMOB", "FACEBOOK" or anything else for no banner */
    public static String SELECT_ADS = "ADMOB";
    public static String MAIN_ADS_BANNER = "ca-app-pub-3940256099942544/6300978111";
}

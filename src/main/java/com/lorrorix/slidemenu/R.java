package com.lorrorix.slidemenu;

public final class R {

    public static final class drawable {
        public static final int menu_gradiant = 2130837834;
        public static final int menubg = 2130837854;
    }

    public static final class id {
        public static final int menu_header = 2131100025;
        public static final int menu_icon = 2131100028;
        public static final int menu_label = 2131100029;
        public static final int menu_listview = 2131100026;
        public static final int overlay = 2131100027;
    }

    public static final class layout {
        public static final int slidemenu = 2130903134;
        public static final int slidemenu_big = 2130903135;
        public static final int slidemenu_listitem = 2130903136;
        public static final int slidemenu_listitem_big = 2130903137;
        public static final int slidemenu_regular = 2130903138;
    }
}

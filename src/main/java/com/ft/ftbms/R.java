package com.ft.ftbms;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int black = 0x7f040020;
        public static int purple_200 = 0x7f040056;
        public static int purple_500 = 0x7f040057;
        public static int purple_700 = 0x7f040058;
        public static int teal_200 = 0x7f040065;
        public static int teal_700 = 0x7f040066;
        public static int white = 0x7f04006b;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_solar_door_closed_linear = 0x7f060090;
        public static int ic_solar_door_open_linear = 0x7f060091;
        public static int ic_solar_invertor_linear = 0x7f060092;
        public static int ic_solar_power = 0x7f060093;
    }

    public static final class id {
        private id() {}

        public static int previewView = 0x7f070086;
    }

    public static final class layout {
        private layout() {}

        public static int camera = 0x7f0a001c;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int arrow = 0x7f0b0000;
        public static int bar = 0x7f0b0001;
        public static int battery = 0x7f0b0002;
        public static int bg = 0x7f0b0003;
        public static int ble = 0x7f0b0004;
        public static int close = 0x7f0b0005;
        public static int home = 0x7f0b0006;
        public static int ic_launcher = 0x7f0b0007;
        public static int ic_scan = 0x7f0b0008;
        public static int login_logo = 0x7f0b0009;
        public static int max = 0x7f0b000a;
        public static int min = 0x7f0b000b;
        public static int my = 0x7f0b000c;
        public static int oc_0 = 0x7f0b000d;
        public static int oc_21_40 = 0x7f0b000e;
        public static int oc_41_60 = 0x7f0b000f;
        public static int open = 0x7f0b0010;
        public static int prod = 0x7f0b0011;
        public static int running = 0x7f0b0012;
        public static int s1 = 0x7f0b0013;
        public static int s2 = 0x7f0b0014;
        public static int s3 = 0x7f0b0015;
        public static int s4 = 0x7f0b0016;
        public static int s5 = 0x7f0b0017;
        public static int s6 = 0x7f0b0018;
        public static int s7 = 0x7f0b0019;
        public static int s8 = 0x7f0b001a;
        public static int s9 = 0x7f0b001b;
        public static int scan_icon = 0x7f0b001c;
        public static int scan_line = 0x7f0b001d;
        public static int search = 0x7f0b001e;
        public static int settings = 0x7f0b001f;
        public static int soc = 0x7f0b0020;
        public static int soc2 = 0x7f0b0021;
        public static int soc_0 = 0x7f0b0022;
        public static int soc_100 = 0x7f0b0023;
        public static int soc_1_20 = 0x7f0b0024;
        public static int soc_21_40 = 0x7f0b0025;
        public static int soc_41_60 = 0x7f0b0026;
        public static int soc_61_80 = 0x7f0b0027;
        public static int soc_81_99 = 0x7f0b0028;
        public static int table = 0x7f0b0029;
        public static int temp = 0x7f0b002a;
        public static int warning = 0x7f0b002b;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f0c001c;
    }

    public static final class style {
        private style() {}

        public static int Theme_Bluetooth = 0x7f0d010c;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f0f0000;
        public static int data_extraction_rules = 0x7f0f0001;
        public static int network_security_config = 0x7f0f0002;
    }
}

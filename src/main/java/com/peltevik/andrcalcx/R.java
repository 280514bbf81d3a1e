package com.peltevik.andrcalcx;

/* AUTO-GENERATED FILE.  DO NOT MODIFY. */
public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static final int ic_launcher=0x7f010000;
    }
    public static final class id {
        private id() {}
        public static final int Button02=0x7f020000;
        public static final int Relative01=0x7f020001;
        public static final int container33=0x7f020002;
        public static final int edittext01=0x7f020003;
        public static final int edittext02=0x7f020004;
        public static final int edittext03=0x7f020005;
        public static final int edittext04=0x7f020006;
        public static final int edittext05=0x7f020007;
        public static final int edittext06=0x7f020008;
        public static final int edittext07=0x7f020009;
        public static final int edittext08=0x7f02000a;
        public static final int edittext09=0x7f02000b;
        public static final int edittext10=0x7f02000c;
        public static final int myimage=0x7f02000d;
        public static final int myimage2=0x7f02000e;
        public static final int mysc=0x7f02000f;
        public static final int text01=0x7f020010;
        public static final int text02=0x7f020011;
        public static final int textv01=0x7f020012;
        public static final int textv02=0x7f020013;
        public static final int textv03=0x7f020014;
        public static final int textv04=0x7f020015;
        public static final int textv05=0x7f020016;
        public static final int textv06=0x7f020017;
        public static final int textv07=0x7f020018;
        public static final int textv08=0x7f020019;
        public static final int textv09=0x7f02001a;
        public static final int textv10=0x7f02001b;
    }
    public static final class layout {
        private layout() {}
        public static final int dialogdatosinoutnew=0x7f030000;
        public static final int dialogdatosinoutnewl=0x7f030001;
        public static final int mainh2=0x7f030002;
        public static final int paraboton=0x7f030003;
        public static final int rmainh2=0x7f030004;
    }
    public static final class raw {
        private raw() {}
        public static final int xtecla02=0x7f040000;
        public static final int xtecla021=0x7f040001;
        public static final int xtecla04=0x7f040002;
        public static final int xteclabs2=0x7f040003;
        public static final int xteclasp01=0x7f040004;
    }
    public static final class string {
        private string() {}
        public static final int app_name=0x7f050000;
        public static final int app_name2=0x7f050001;
        public static final int aviso01=0x7f050002;
        public static final int imagdesc=0x7f050003;
        public static final int malo01=0x7f050004;
        public static final int mretorno=0x7f050005;
        public static final int msayuda=0x7f050006;
        public static final int mversion=0x7f050007;
        public static final int sal1=0x7f050008;
        public static final int sal2=0x7f050009;
        public static final int sal3=0x7f05000a;
        public static final int toler1=0x7f05000b;
        public static final int toler10=0x7f05000c;
        public static final int toler2=0x7f05000d;
        public static final int toler3=0x7f05000e;
        public static final int toler4=0x7f05000f;
        public static final int toler5=0x7f050010;
        public static final int toler6=0x7f050011;
        public static final int toler7=0x7f050012;
        public static final int toler8=0x7f050013;
        public static final int toler9=0x7f050014;
        public static final int tolertitu=0x7f050015;
        public static final int tolertitul=0x7f050016;
    }
    public static final class style {
        private style() {}
      public static final int AppBaseTheme=0x7f060000;
      public static final int AppTheme=0x7f060001;
    }
}

package com.valratro.mp3cutter;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int blue=0x7f040000;
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int bg3=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int jiantou=0x7f020003;
        public static final int myicon=0x7f020004;
    }
    public static final class id {
        public static final int input_name_dialog_btnApply=0x7f060001;
        public static final int input_name_dialog_btnCancel=0x7f060002;
        public static final int input_name_dialog_editText=0x7f060000;
        public static final int main_endimageview=0x7f060008;
        public static final int main_imageview_layout=0x7f060006;
        public static final int main_seekbar=0x7f060005;
        public static final int main_startimageview=0x7f060007;
        public static final int mp3_cut_btnApply=0x7f060009;
        public static final int mp3_cut_btnCancel=0x7f06000a;
        public static final int mp3_cut_layout=0x7f060003;
        public static final int mp3_cut_txtInfo=0x7f060004;
        public static final int mp3_join_item_checkbox=0x7f06000e;
        public static final int mp3_join_item_imageview=0x7f06000f;
        public static final int mp3_join_item_txtId=0x7f060011;
        public static final int mp3_join_item_txtName=0x7f060010;
        public static final int mp3_list_btnApply=0x7f060015;
        public static final int mp3_list_btnCancel=0x7f060016;
        public static final int mp3_list_btnLinearLayout=0x7f060014;
        public static final int mp3_list_item_imageview=0x7f06000b;
        public static final int mp3_list_item_txtId=0x7f06000d;
        public static final int mp3_list_item_txtName=0x7f06000c;
        public static final int mp3_list_layout=0x7f060012;
        public static final int mp3_list_listview=0x7f060013;
        public static final int mp3cutter_btnCut=0x7f060019;
        public static final int mp3cutter_btnJoin=0x7f06001a;
        public static final int mp3cutter_manlayout=0x7f060017;
        public static final int mp3cutter_txtInfo=0x7f060018;
    }
    public static final class layout {
        public static final int input_name_dialog=0x7f030000;
        public static final int mp3_cut=0x7f030001;
        public static final int mp3_cut_list_item=0x7f030002;
        public static final int mp3_join_list_item=0x7f030003;
        public static final int mp3_list=0x7f030004;
        public static final int mp3cutter=0x7f030005;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int app_name_mp3_list=0x7f050001;
        public static final int input_name_dialog_btnApply=0x7f050003;
        public static final int input_name_dialog_btnCancel=0x7f050004;
        public static final int input_name_dialog_editText=0x7f050002;
        public static final int mp3_cut_btnApply=0x7f050006;
        public static final int mp3_cut_btnCancel=0x7f050007;
        public static final int mp3_cut_txtInfo=0x7f050005;
        public static final int mp3_join_btnApply=0x7f050008;
        public static final int mp3_join_btnCancel=0x7f050009;
        public static final int mp3_list_txtTitle=0x7f05000a;
        public static final int mp3cutter_btnCut=0x7f05000c;
        public static final int mp3cutter_btnJoin=0x7f05000d;
        public static final int mp3cutter_txtInfo=0x7f05000b;
    }
}

package com.rennevan.applib;

public final class R {
    public static final class anim {
        public static final int applib_push_bottom_in=0x7f040001;
        public static final int applib_push_bottom_out=0x7f040002;
        public static final int applib_push_left_in=0x7f040003;
        public static final int applib_push_left_out=0x7f040004;
        public static final int applib_push_right_in=0x7f040005;
        public static final int applib_push_right_out=0x7f040006;
        public static final int applib_push_top_in=0x7f040007;
        public static final int applib_push_top_out=0x7f040008;
    }
    public static final class attr {
        public static final int border_color=0x7f010005;
        public static final int border_inside_color=0x7f010001;
        public static final int border_outside_color=0x7f010002;
        public static final int border_thickness=0x7f010000;
        public static final int border_width=0x7f010004;
        public static final int corner_radius=0x7f010003;
        public static final int mutate_background=0x7f010006;
        public static final int oval=0x7f010007;
    }
    public static final class color {
        /**弹框颜色
         */
        public static final int applib_progress_toast_bg=0x7f060002;
        public static final int applib_progress_toast_msg_color=0x7f060003;
        public static final int applib_round_toast_bg=0x7f060000;
        public static final int applib_round_toast_msg_color=0x7f060001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070008;
        public static final int activity_vertical_margin=0x7f070009;
        public static final int applib_round_progress_radius=0x7f070005;
        public static final int applib_round_toast_h=0x7f070001;
        public static final int applib_round_toast_icon_padding_right=0x7f070002;
        public static final int applib_round_toast_msg_fontsize=0x7f070003;
        public static final int applib_round_toast_radius=0x7f070004;
        public static final int applib_round_toast_w=0x7f070000;
        public static final int applib_selectedPoint_space=0x7f070007;
        public static final int applib_selectedPoint_wh=0x7f070006;
        public static final int delete_action_len=0x7f07000a;
    }
    public static final class drawable {
        public static final int applib_anim_round_progress=0x7f020007;
        public static final int applib_round_progress_0=0x7f020008;
        public static final int applib_round_progress_1=0x7f020009;
        public static final int applib_round_progress_10=0x7f02000a;
        public static final int applib_round_progress_11=0x7f02000b;
        public static final int applib_round_progress_2=0x7f02000c;
        public static final int applib_round_progress_3=0x7f02000d;
        public static final int applib_round_progress_4=0x7f02000e;
        public static final int applib_round_progress_5=0x7f02000f;
        public static final int applib_round_progress_6=0x7f020010;
        public static final int applib_round_progress_7=0x7f020011;
        public static final int applib_round_progress_8=0x7f020012;
        public static final int applib_round_progress_9=0x7f020013;
        public static final int applib_selectedflag=0x7f020014;
        public static final int applib_shape_bg_round_progress=0x7f020015;
        public static final int applib_shape_bg_round_toast=0x7f020016;
        public static final int applib_unselectedflag=0x7f020017;
        public static final int ic_launcher=0x7f0200eb;
        public static final int muti_albums_bg=0x7f020111;
        public static final int muti_back_icon=0x7f020112;
        public static final int muti_bg_title=0x7f020113;
        public static final int muti_blue_background=0x7f020114;
        public static final int muti_button_left=0x7f020115;
        public static final int muti_default_pic=0x7f020116;
        public static final int muti_delete=0x7f020117;
        public static final int muti_image_selected_icon=0x7f020118;
        public static final int muti_image_unselected_icon=0x7f020119;
        public static final int muti_img_add_new_pic=0x7f02011a;
        public static final int muti_photo_bg=0x7f02011b;
        public static final int muti_return=0x7f02011c;
        public static final int muti_top=0x7f02011d;
    }
    public static final class id {
        public static final int album_gridview=0x7f0a00f6;
        public static final int finishBtn=0x7f0a00f7;
        public static final int i_return=0x7f0a00f3;
        public static final int iv_icon=0x7f0a00aa;
        public static final int layout_return=0x7f0a00f2;
        public static final int ll_container=0x7f0a00ac;
        public static final int localFileGridItemImageBorder=0x7f0a00fb;
        public static final int menu=0x7f0a00f1;
        public static final int photo_album_chooseNum=0x7f0a00f5;
        public static final int photo_gridview=0x7f0a00f8;
        public static final int photo_img_view=0x7f0a00f9;
        public static final int photo_select=0x7f0a00fa;
        public static final int photoalbum_item_image=0x7f0a00fc;
        public static final int photoalbum_item_name=0x7f0a00fd;
        public static final int tv_msg=0x7f0a00ab;
        public static final int txt_back=0x7f0a00f4;
    }
    public static final class layout {
        public static final int applib_view_round_progress=0x7f03001e;
        public static final int applib_view_round_toast=0x7f03001f;
        public static final int muti_list_album=0x7f030039;
        public static final int muti_list_album_gridview=0x7f03003a;
        public static final int muti_list_album_gridview_item=0x7f03003b;
        public static final int muti_list_album_item=0x7f03003c;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int applib_test=0x7f080001;
    }
    public static final class style {
        public static final int Activity_Dialog_Theme=0x7f090003;
        public static final int RoundProgressDialog=0x7f090001;
        public static final int RoundProgressDialog_Theme=0x7f090000;
        public static final int RoundToast=0x7f090002;
    }
    public static final class styleable {
        /** Attributes that can be used with a RoundedImageView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #RoundedImageView_android_scaleType com.rennevan.applib:android_scaleType}</code></td><td></td></tr>
           <tr><td><code>{@link #RoundedImageView_border_color com.rennevan.applib:border_color}</code></td><td>边框颜色</td></tr>
           <tr><td><code>{@link #RoundedImageView_border_width com.rennevan.applib:border_width}</code></td><td>边框宽度</td></tr>
           <tr><td><code>{@link #RoundedImageView_corner_radius com.rennevan.applib:corner_radius}</code></td><td>圆角半径</td></tr>
           <tr><td><code>{@link #RoundedImageView_mutate_background com.rennevan.applib:mutate_background}</code></td><td>是否随按下效果</td></tr>
           <tr><td><code>{@link #RoundedImageView_oval com.rennevan.applib:oval}</code></td><td>是否为圆形型RoundedImageView</td></tr>
           </table>
           @see #RoundedImageView_android_scaleType
           @see #RoundedImageView_border_color
           @see #RoundedImageView_border_width
           @see #RoundedImageView_corner_radius
           @see #RoundedImageView_mutate_background
           @see #RoundedImageView_oval
         */
        public static final int[] RoundedImageView = {
            0x0101011d, 0x7f010003, 0x7f010004, 0x7f010005,
            0x7f010006, 0x7f010007
        };
        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_border_color = 3;
        public static final int RoundedImageView_border_width = 2;
        public static final int RoundedImageView_corner_radius = 1;
        public static final int RoundedImageView_mutate_background = 4;
        public static final int RoundedImageView_oval = 5;
        /** Attributes that can be used with a roundedimageview.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #roundedimageview_border_inside_color com.rennevan.applib:border_inside_color}</code></td><td></td></tr>
           <tr><td><code>{@link #roundedimageview_border_outside_color com.rennevan.applib:border_outside_color}</code></td><td></td></tr>
           <tr><td><code>{@link #roundedimageview_border_thickness com.rennevan.applib:border_thickness}</code></td><td></td></tr>
           </table>
           @see #roundedimageview_border_inside_color
           @see #roundedimageview_border_outside_color
           @see #roundedimageview_border_thickness
         */
        public static final int[] roundedimageview = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int roundedimageview_border_inside_color = 1;
        public static final int roundedimageview_border_outside_color = 2;
        public static final int roundedimageview_border_thickness = 0;
    }
}

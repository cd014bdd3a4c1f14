package android.support.transition;

public final class r
{

    public static final class a
    {

        public static final int action_container = 2131230737;
        public static final int action_divider = 2131230739;
        public static final int action_image = 2131230740;
        public static final int action_text = 2131230748;
        public static final int actions = 2131230749;
        public static final int async = 2131230757;
        public static final int blocking = 2131230763;
        public static final int chronometer = 2131230781;
        public static final int forever = 2131230818;
        public static final int ghost_view = 2131230819;
        public static final int icon = 2131230824;
        public static final int icon_group = 2131230825;
        public static final int info = 2131230831;
        public static final int italic = 2131230835;
        public static final int line1 = 2131230841;
        public static final int line3 = 2131230842;
        public static final int normal = 2131230868;
        public static final int notification_background = 2131230869;
        public static final int notification_main_column = 2131230870;
        public static final int notification_main_column_container = 2131230871;
        public static final int parent_matrix = 2131230874;
        public static final int right_icon = 2131230890;
        public static final int right_side = 2131230891;
        public static final int save_image_matrix = 2131230892;
        public static final int save_non_transition_alpha = 2131230893;
        public static final int save_scale_type = 2131230894;
        public static final int tag_transition_group = 2131230943;
        public static final int text = 2131230944;
        public static final int text2 = 2131230945;
        public static final int time = 2131230959;
        public static final int title = 2131230961;
        public static final int transition_current_scene = 2131230969;
        public static final int transition_layout_save = 2131230970;
        public static final int transition_position = 2131230971;
        public static final int transition_scene_layoutid_cache = 2131230972;
        public static final int transition_transform = 2131230973;
    }

}

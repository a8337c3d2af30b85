package androidx.recyclerview;

public final class R
{

    private R() {}

    public static final class attr
    {

        public static final int fastScrollEnabled = 2130903171;
        public static final int fastScrollHorizontalThumbDrawable = 2130903172;
        public static final int fastScrollHorizontalTrackDrawable = 2130903173;
        public static final int fastScrollVerticalThumbDrawable = 2130903174;
        public static final int fastScrollVerticalTrackDrawable = 2130903175;
        public static final int layoutManager = 2130903209;
        public static final int recyclerViewStyle = 2130903259;
        public static final int reverseLayout = 2130903260;
        public static final int spanCount = 2130903277;
        public static final int stackFromEnd = 2130903283;

        private attr() {}

    }

    public static final class dimen
    {

        public static final int fastscroll_default_thickness = 2131099738;
        public static final int fastscroll_margin = 2131099739;
        public static final int fastscroll_minimum_range = 2131099740;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131099748;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131099749;
        public static final int item_touch_helper_swipe_escape_velocity = 2131099750;

        private dimen() {}

    }

    public static final class id
    {

        public static final int item_touch_helper_previous_elevation = 2131231106;

        private id() {}

    }

    public static final class styleable
    {

        public static final int RecyclerView[] = {
            0x10100c4, 0x10100eb, 0x10100f1, 2130903171, 2130903172, 2130903173, 2130903174, 2130903175, 2130903209, 2130903260, 
            2130903277, 2130903283
        };
        public static final int RecyclerView_android_clipToPadding = 1;
        public static final int RecyclerView_android_descendantFocusability = 2;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 3;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static final int RecyclerView_layoutManager = 8;
        public static final int RecyclerView_reverseLayout = 9;
        public static final int RecyclerView_spanCount = 10;
        public static final int RecyclerView_stackFromEnd = 11;

        private styleable() {}

    }

}

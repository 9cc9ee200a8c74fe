package com.warkiz.widget;

// Resource identifiers used by the seek bar widget.
public final class R {
    // View ids.
    public static final class id {
        /**
         * These three are assigned in the static block instead of inline, so they are not constant
         * expressions. Other classes read them at run time, and they cannot be used as switch case
         * labels.
         */
        public static final int isb_progress;
        public static final int indicator_container;
        public static final int indicator_arrow;
        /**
         * The ids below are inline constants, so callers compile their values in. Changing one
         * here takes effect in a caller only after that caller is rebuilt.
         */
        public static final int rounded_corners = 2131689561;
        public static final int square_corners = 2131689562;
        public static final int none = 2131689502;
        public static final int custom = 2131689560;
        public static final int oval = 2131689563;
        public static final int rec = 2131689564;
        public static final int continuous_texts_ends = 2131689556;
        public static final int continuous = 2131689555;
        public static final int discrete_ticks = 2131689557;
        public static final int discrete_ticks_texts = 2131689558;
        public static final int discrete_ticks_texts_ends = 2131689559;

        static {
            isb_progress = 2131689954;
            indicator_container = 2131689953;
            indicator_arrow = 2131689955;
        }
    }

    // Layouts.
    public static final class layout {
        public static final int indicator;

        static {
            indicator = 2130968679;
        }
    }

    // Drawables.
    public static final class drawable {
        public static final int indicator_rounded_corners;
        public static final int indicator_square_corners;

        static {
            indicator_rounded_corners = 2130837771;
            indicator_square_corners = 2130837772;
        }
    }

    // Styleable attributes and their indices.
    public static final class styleable {
        /**
         * Because final fixes only the array reference, code elsewhere could still overwrite its
         * elements and break every lookup.
         */
        public static final int[] IndicatorSeekBar;
        public static final int IndicatorSeekBar_isb_max;
        public static final int IndicatorSeekBar_isb_min;
        public static final int IndicatorSeekBar_isb_progress;
        public static final int IndicatorSeekBar_isb_progress_value_float;
        public static final int IndicatorSeekBar_isb_seek_bar_type;
        public static final int IndicatorSeekBar_isb_indicator_type;
        public static final int IndicatorSeekBar_isb_show_indicator;
        public static final int IndicatorSeekBar_isb_indicator_color;
        public static final int IndicatorSeekBar_isb_indicator_custom_layout;
        public static final int IndicatorSeekBar_isb_indicator_custom_top_content_layout;
        public static final int IndicatorSeekBar_isb_indicator_text_color;
        public static final int IndicatorSeekBar_isb_indicator_text_size;
        public static final int IndicatorSeekBar_isb_thumb_progress_stay;
        public static final int IndicatorSeekBar_isb_thumb_color;
        public static final int IndicatorSeekBar_isb_thumb_width;
        public static final int IndicatorSeekBar_isb_thumb_drawable;
        public static final int IndicatorSeekBar_isb_tick_drawable;
        public static final int IndicatorSeekBar_isb_tick_color;
        public static final int IndicatorSeekBar_isb_tick_num;
        public static final int IndicatorSeekBar_isb_tick_size;
        public static final int IndicatorSeekBar_isb_tick_both_end_hide;
        public static final int IndicatorSeekBar_isb_tick_on_thumb_left_hide;
        public static final int IndicatorSeekBar_isb_tick_type;
        public static final int IndicatorSeekBar_isb_text_color;
        public static final int IndicatorSeekBar_isb_text_left_end;
        public static final int IndicatorSeekBar_isb_text_right_end;
        public static final int IndicatorSeekBar_isb_text_size;
        public static final int IndicatorSeekBar_isb_text_array;
        public static final int IndicatorSeekBar_isb_clear_default_padding;
        public static final int IndicatorSeekBar_isb_track_background_bar_size;
        public static final int IndicatorSeekBar_isb_track_background_bar_color;
        public static final int IndicatorSeekBar_isb_track_progress_bar_size;
        public static final int IndicatorSeekBar_isb_track_progress_bar_color;
        public static final int IndicatorSeekBar_isb_track_rounded_corners;

        static {
            // Each value here is a position in the IndicatorSeekBar array, not an attribute id.
            // The numbering follows that array's order, which is why it differs from the field
            // declaration order above: clear_default_padding is 3, and the track entries come
            // before the thumb ones.
            IndicatorSeekBar_isb_max = 0;
            IndicatorSeekBar_isb_min = 1;
            IndicatorSeekBar_isb_progress = 2;
            IndicatorSeekBar_isb_clear_default_padding = 3;
            IndicatorSeekBar_isb_progress_value_float = 4;
            IndicatorSeekBar_isb_seek_bar_type = 5;
            IndicatorSeekBar_isb_indicator_type = 6;
            IndicatorSeekBar_isb_show_indicator = 7;
            IndicatorSeekBar_isb_indicator_color = 8;
            IndicatorSeekBar_isb_indicator_custom_layout = 9;
            IndicatorSeekBar_isb_indicator_custom_top_content_layout = 10;
            IndicatorSeekBar_isb_indicator_text_color = 11;
            IndicatorSeekBar_isb_indicator_text_size = 12;
            IndicatorSeekBar_isb_track_background_bar_size = 13;
            IndicatorSeekBar_isb_track_background_bar_color = 14;
            IndicatorSeekBar_isb_track_progress_bar_size = 15;
            IndicatorSeekBar_isb_track_progress_bar_color = 16;
            IndicatorSeekBar_isb_track_rounded_corners = 17;
            IndicatorSeekBar_isb_thumb_progress_stay = 18;
            IndicatorSeekBar_isb_thumb_color = 19;
            IndicatorSeekBar_isb_thumb_width = 20;
            IndicatorSeekBar_isb_thumb_drawable = 21;
            IndicatorSeekBar_isb_tick_drawable = 22;
            IndicatorSeekBar_isb_tick_color = 23;
            IndicatorSeekBar_isb_tick_num = 24;
            IndicatorSeekBar_isb_tick_size = 25;
            IndicatorSeekBar_isb_tick_both_end_hide = 26;
            IndicatorSeekBar_isb_tick_on_thumb_left_hide = 27;
            IndicatorSeekBar_isb_tick_type = 28;
            IndicatorSeekBar_isb_text_color = 29;
            IndicatorSeekBar_isb_text_left_end = 30;
            IndicatorSeekBar_isb_text_right_end = 31;
            IndicatorSeekBar_isb_text_size = 32;
            IndicatorSeekBar_isb_text_array = 33;
            // This array holds 34 consecutive attribute ids, one for each index constant from 0
            // through 33. Styled attribute values are read back by position in this array.
            // Reordering, inserting or dropping an entry shifts every later index onto the wrong
            // attribute, so the index constants above must change with it.
            IndicatorSeekBar = new int[] { 2130772298, 2130772299, 2130772300, 2130772301, 2130772302, 2130772303, 2130772304, 2130772305, 2130772306, 2130772307, 2130772308, 2130772309, 2130772310, 2130772311, 2130772312, 2130772313, 2130772314, 2130772315, 2130772316, 2130772317, 2130772318, 2130772319, 2130772320, 2130772321, 2130772322, 2130772323, 2130772324, 2130772325, 2130772326, 2130772327, 2130772328, 2130772329, 2130772330, 2130772331 };
        }
    }
}

/*
 * Lets the user set stroke or fill color, alpha, stroke width and, for text, font size, keeping
 * the values in a QhPaintOption and reporting every change through OnSelectListener. Two options
 * exist: paintOption for new drawing, and editPaintOption, installed by setPaintOptionForEdit, for
 * an item being edited. getCurrentPaintOption picks between them with isEdit, and every handler
 * writes to that one. style chooses whether the color and alpha controls act on stroke or fill.
 * After each change resetLayout redraws the whole panel from the current option, so it may only
 * run once onCreateView has found the views.
 */
package com.talrara.drawinglib.view;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrara.drawinglib.R;
import com.melnoto.svgdraw.QhPaintOption;
import com.travijuu.numberpicker.library.NumberPicker;
import com.travijuu.numberpicker.library.a.ValueChangeAction;
import com.travijuu.numberpicker.library.b.ValueChangedListener;
import com.warkiz.widget.IndicatorSeekBar;

public class QhPaintSettingFragment extends Fragment implements View.OnClickListener {

    private NumberPicker numberPicker;

    /**
     * When true and style is STROKE, resetLayout shows the font-size picker in place of the
     * stroke/fill tabs and stroke-width panel.
     */
    private boolean isTextType = false;

    /**
     * Which half of the paint option the color grid and alpha bar edit; switched by the stroke and
     * fill tabs.
     */
    private Paint.Style style = Paint.Style.STROKE;

    private QhPaintOption paintOption = new QhPaintOption();

    /**
     * Replaced by setPaintOptionForEdit; only read while isEdit is true.
     */
    private QhPaintOption editPaintOption = new QhPaintOption();

    private boolean isEdit = false;

    private QhPaintOption getCurrentPaintOption(){
        return isEdit ? editPaintOption : paintOption;
    }

    /**
     * Finds the index of the clicked swatch in gridColor and applies the entry of colors at that
     * index, so grid child order must match the colors array. Nothing is stored unless a listener
     * is set.
     */
    View.OnClickListener colorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QhPaintOption paintOption = getCurrentPaintOption();
            for (int i = 0; i < gridColor.getChildCount(); i++) {
                if (gridColor.getChildAt(i).equals(v)) {
                    if(listener != null){
                        listener.onColorSelected(style, colors[i]);

                        // The picked color goes to stroke or fill depending on the active tab.
                        if(style == Paint.Style.STROKE)
                            paintOption.setStrokeColor(colors[i]);
                        else if(style == Paint.Style.FILL)
                            paintOption.setFillColor(colors[i]);

                        //如果alpha为0，设置alpha为255
                        if(seekbarAlpha.getProgress() == 0){
                            // Alpha is raised to 255 so the picked color shows; for fill, a color
                            // value of 0 leaves fill alpha untouched. Example: on the fill tab
                            // with the bar at 0, tapping swatch 3 sets fill color colors[3] and
                            // fill alpha 255, then reports onAlphaSelected(FILL, 255, true).
                            if(style== Paint.Style.FILL){
                                if(colors[i] != 0)
                                    paintOption.setFillAlpha(255);
                            }
                            else
                                paintOption.setStrokeAlpha(255);
                            // Reports the alpha actually stored, which for fill may still be 0,
                            // with save set to true.
                            int alpha = style== Paint.Style.FILL ? paintOption.getFillAlpha() : paintOption.getStrokeAlpha();
                            listener.onAlphaSelected(style, alpha,true);
                        }

                    }
                }
            }
            // Runs even when no listener is set, redrawing the panel from the current option.
            resetLayout();
        }
    };

    /**
     * Color values of the swatches, indexed like the children of gridColor; resetLayout reads as
     * many grid children as there are entries here. Index 10 is also used as the fill color when
     * alpha is raised on a no-fill option.
     */
    private int[] colors = {-65094, -1310720, -28672, -512, -6226176, -14368768, -16735489, -14925107, -7405314, -5000269, -16711423, -1};

    private ImageView imgNoFill;
    private ImageView imgStrokeWidth;
    private IndicatorSeekBar seekbarStrokeWidth;
    private IndicatorSeekBar seekbarAlpha;
    private GridLayout gridColor;
    private GridLayout gridNoFill;
    private LinearLayout pnlStroke;
    private LinearLayout pnlFill;
    private TextView tvStroke;
    private TextView tvFill;

    private TextView tvIndicatorFill;


    private OnSelectListener listener;
    private LinearLayout pnlNoFill;
    private LinearLayout pnlStrokeWidth;
    private LinearLayout pnlFontSize;

    public interface OnSelectListener {
        void onColorSelected(Paint.Style style, int color);

        void onAlphaSelected(Paint.Style style, int alpha, boolean save);

        void onStrokeWidthChanged(int value, boolean save);

        void onFontSizeChanged(int value);
    }

    public Paint.Style getStyle() {
        return style;
    }

    /**
     * Always the drawing option, even while an edit option is active.
     */
    public QhPaintOption getPaintOption(){
        return paintOption;
    }

    public QhPaintSettingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_paint_setting, container, false);
        pnlStrokeWidth = (LinearLayout) view.findViewById(R.id.pnl_stroke_width);

        pnlNoFill = (LinearLayout) view.findViewById(R.id.pnl_no_fill);
        pnlNoFill.setOnClickListener(this);

        //无填充
        imgNoFill = (ImageView) view.findViewById(R.id.img_no_fill);
        imgStrokeWidth = (ImageView) view.findViewById(R.id.img_stroke_width);

        //线宽和透明度控件
        seekbarStrokeWidth = (IndicatorSeekBar) view.findViewById(R.id.seekbar_stroke_width);
        // During a drag each step is reported with save false and resizes the width preview; on
        // release the final value is reported with save true and the panel is refreshed.
        seekbarStrokeWidth.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosition) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                if (listener != null)
                    listener.onStrokeWidthChanged(seekBar.getProgress(), true);
                getCurrentPaintOption().setStrokeWidth(seekBar.getProgress());
                resetLayout();
            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                // Only touch-driven changes are applied, so progress set by resetLayout is not
                // written back or reported.
                if (fromUserTouch) {
                    if (listener != null)
                        listener.onStrokeWidthChanged(progress, false);
                    getCurrentPaintOption().setStrokeWidth(progress);
                    ViewGroup.LayoutParams layoutParams = imgStrokeWidth.getLayoutParams();
                    // Preview stays square; getImageSize picks its side from the progress bucket.
                    layoutParams.height = layoutParams.width = (int) getImageSize(getActivity(), progress);
                    imgStrokeWidth.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosition, String textBelowTick, boolean fromUserTouch) {

            }
        });

        seekbarAlpha = (IndicatorSeekBar) view.findViewById(R.id.seekbar_alpha);
        tvIndicatorFill = new TextView(getActivity());
        tvIndicatorFill.setTextColor(getResources().getColor(R.color.white));
        seekbarAlpha.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosition) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Release commits the alpha with save true and stores it on the side that style
                // selects.
                if (listener != null)
                    listener.onAlphaSelected(style, seekBar.getProgress(), true);
                if(style== Paint.Style.STROKE)
                    getCurrentPaintOption().setStrokeAlpha(seekBar.getProgress());
                else if(style== Paint.Style.FILL)
                    getCurrentPaintOption().setFillAlpha(seekBar.getProgress());

                resetLayout();
            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                if (fromUserTouch) {
                    if (style == Paint.Style.STROKE)
                        getCurrentPaintOption().setStrokeAlpha(progress);
                    else if(style == Paint.Style.FILL){
                        getCurrentPaintOption().setFillAlpha(progress);
                        // Dragging alpha above 0 on a no-fill option gives it the colors[10] fill
                        // and reports that color, so the fill becomes visible again.
                        if(getCurrentPaintOption().isNoFill() && progress != 0){
                            getCurrentPaintOption().setFillColor(colors[10]);
                            if (listener != null)
                                listener.onColorSelected(Paint.Style.FILL, colors[10]);
                        }
                        // Refreshed on every fill step so the swatch highlight and no-fill icon
                        // follow the change.
                        resetLayout();
                    }
                    // Each drag step is also reported with save false; release repeats the final
                    // value with save true.
                    if (listener != null)
                        listener.onAlphaSelected(style, progress, false);
                }
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosition, String textBelowTick, boolean fromUserTouch) {

            }
        });

        //颜色
        gridColor = (GridLayout) view.findViewById(R.id.grid_color);
        for (int i = 0; i < gridColor.getChildCount(); i++) {
            gridColor.getChildAt(i).setOnClickListener(colorListener);
        }

        //无填充
        gridNoFill = (GridLayout) view.findViewById(R.id.grid_no_fill);

        pnlStroke = (LinearLayout)view.findViewById(R.id.pnl_stroke);
        pnlStroke.setOnClickListener(this);
        pnlFill = (LinearLayout)view.findViewById(R.id.pnl_fill);
        pnlFill.setOnClickListener(this);
        tvStroke = (TextView)view.findViewById(R.id.tv_stroke);
        tvFill = (TextView)view.findViewById(R.id.tv_fill);
        // The drawing option starts each newly created view with fill alpha 0.
        paintOption.setFillAlpha(0);

        //字号设置
        pnlFontSize = (LinearLayout)view.findViewById(R.id.pnl_font_size);
        pnlFontSize.setVisibility(View.GONE);
        numberPicker = (NumberPicker)view.findViewById(R.id.number_picker);
        // Font size ranges from 1 to 50 in steps of 1.
        numberPicker.setMax(50);
        numberPicker.setMin(1);
        numberPicker.setUnit(1);
        numberPicker.setValueChangedListener(new ValueChangedListener() {
            @Override
            public void valueChanged(int value, ValueChangeAction valueInfo) {
                QhPaintOption paintOption = getCurrentPaintOption();
                // Font size is stored only when a listener is set and the stroke tab is active,
                // which together with text type is the only state in which resetLayout shows the
                // picker.
                if(listener!=null && style== Paint.Style.STROKE){
                    listener.onFontSizeChanged(value);
                    paintOption.setFontSize(value);
                }
            }
        });
        resetLayout();
        return view;
    }

    /**
     * Maps stroke-width progress to a preview size in buckets of ten: for example 25 falls in 21
     * to 30 and gives img_size_xm, anything up to 10 gives img_size_xxxm, and values above 100
     * fall back to img_size_xxm.
     */
    private float getImageSize(Context context, int progress) {
        float size = 0;
        if (progress <= 10) {
            size = context.getResources().getDimension(R.dimen.img_size_xxxm);
        } else if (progress <= 20) {
            size = context.getResources().getDimension(R.dimen.img_size_xxm);
        } else if (progress <= 30) {
            size = context.getResources().getDimension(R.dimen.img_size_xm);
        } else if (progress <= 40) {
            size = context.getResources().getDimension(R.dimen.img_size_m);
        } else if (progress <= 50) {
            size = context.getResources().getDimension(R.dimen.img_size);
        } else if (progress <= 60) {
            size = context.getResources().getDimension(R.dimen.img_size_l);
        } else if (progress <= 70) {
            size = context.getResources().getDimension(R.dimen.img_size_xl);
        } else if (progress <= 80) {
            size = context.getResources().getDimension(R.dimen.img_size_xxl);
        } else if (progress <= 90) {
            size = context.getResources().getDimension(R.dimen.img_size_xxxl);
        } else if (progress <= 100) {
            size = context.getResources().getDimension(R.dimen.img_size_xxxxl);
        } else {
            size = context.getResources().getDimension(R.dimen.img_size_xxm);
        }
        return size;
    }

    public void setSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Tab clicks only switch style and redraw; the option itself is not changed.
        if(v.getId() == pnlStroke.getId()){
            style = Paint.Style.STROKE;
            resetLayout();
        }
        else if(v.getId() == pnlFill.getId()){
            style = Paint.Style.FILL;
            resetLayout();
        }
        else if(v.getId() == pnlNoFill.getId()){
            // No fill is reported as fill color 0 and alpha 0, saved, and the same two values are
            // cleared in the current option.
            if (listener != null) {
                listener.onColorSelected(Paint.Style.FILL, 0);
                listener.onAlphaSelected(Paint.Style.FILL, 0 ,true);
            }

            getCurrentPaintOption().setFillAlpha(0);
            getCurrentPaintOption().setFillColor(0);

            resetLayout();
        }
    }

    /**
     * Switches back to paintOption; editPaintOption keeps its last value until the next
     * setPaintOptionForEdit.
     */
    public void recoverToDrawMode(){
        isEdit = false;
        resetLayout();
    }

    /**
     * Rebuilds every control from style, isTextType and the current option; call it after setStyle
     * or setTextType, which do not refresh the views on their own.
     */
    public void resetLayout(){
        QhPaintOption paintOption = getCurrentPaintOption();
        boolean isStroke = style == Paint.Style.STROKE;
        // The active tab gets the 01 background and white text, the other the plain background and
        // blue text.
        pnlStroke.setBackgroundResource(isStroke ? R.drawable.bg_left_corner01 : R.drawable.bg_left_corner);
        pnlFill.setBackgroundResource(isStroke ? R.drawable.bg_right_corner : R.drawable.bg_right_corner01);
        tvStroke.setTextColor(getResources().getColor(isStroke ? R.color.white : R.color.primary_blue));
        tvFill.setTextColor(getResources().getColor(isStroke ? R.color.primary_blue : R.color.white));
        // The no-fill button only shows on the fill tab.
        gridNoFill.setVisibility(isStroke ? View.GONE: View.VISIBLE);
        pnlFontSize.setVisibility(isStroke && isTextType ? View.VISIBLE : View.GONE);

        imgNoFill.setImageResource(paintOption.isNoFill() ? R.drawable.no_fill01 : R.drawable.no_fill);
        seekbarStrokeWidth.setProgress(paintOption.getStrokeWidth());
        seekbarAlpha.setProgress(isStroke ? paintOption.getStrokeAlpha() : paintOption.getFillAlpha());
        // A no-fill option on the fill tab shows alpha 0, locks the alpha bar and highlights no
        // swatch.
        if(style== Paint.Style.FILL && paintOption.isNoFill()){
            seekbarAlpha.setProgress(0.0F);
            seekbarAlpha.setEnabled(false);
            for(int i=0;i<colors.length;i++){
                gridColor.getChildAt(i).setBackgroundResource(0);
            }
        }
        else{
            seekbarAlpha.setEnabled(true);
            // Otherwise the swatch whose value equals the current stroke or fill color is circled;
            // if none matches, none is.
            int color = isStroke ? paintOption.getStrokeColor() : paintOption.getFillColor();
            for(int i=0;i<colors.length;i++){
                if(colors[i] == color)
                    gridColor.getChildAt(i).setBackgroundResource(R.drawable.bg_circle);
                else
                    gridColor.getChildAt(i).setBackgroundResource(0);
            }
        }

        // Text on the stroke tab hides the tabs and width panel, leaving color, alpha and font
        // size.
        if(isStroke && isTextType ){
            numberPicker.setValue(paintOption.getFontSize());
            pnlStroke.setVisibility(View.GONE);
            pnlFill.setVisibility(View.GONE);
            pnlStrokeWidth.setVisibility(View.GONE);
        }
        else{
            pnlStroke.setVisibility(View.VISIBLE);
            pnlFill.setVisibility(View.VISIBLE);
            pnlStrokeWidth.setVisibility(isStroke ? View.VISIBLE : View.GONE);
        }
    }

    public void setTextType(boolean textType) {
        isTextType = textType;
    }

    /**
     * Takes effect on the next resetLayout.
     */
    public void setStyle(Paint.Style style) {
        this.style = style;
    }

    /**
     * Views must already exist, since resetLayout runs immediately; later edits write into the
     * passed object.
     */
    public void setPaintOptionForEdit(QhPaintOption paintOptionForEdit){
        this.editPaintOption = paintOptionForEdit;
        isEdit = true;
        resetLayout();
    }

}

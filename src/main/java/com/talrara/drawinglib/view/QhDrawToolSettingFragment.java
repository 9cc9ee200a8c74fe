/*
 * Shows a panel of drawing-tool buttons, keeps the chosen tool and reports each choice to a
 * registered listener. onCreateView wires every tool panel to one shared click handler and
 * highlights the free-line panel. The handler maps the clicked panel to a DrawToolType and stores
 * it in tool for getDrawTool. It then notifies the listener and moves the highlight background
 * from the previous panel to the clicked one. Clicks have no effect until setSelectListener has
 * supplied a listener.
 */
package com.talrara.drawinglib.view;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talrara.drawinglib.R;
import com.melnoto.svgdraw.tools.DrawToolType;

public class QhDrawToolSettingFragment extends Fragment {

    /**
     * Last selected tool, returned by getDrawTool; starts as FreeLine to match the panel
     * highlighted in onCreateView.
     */
    DrawToolType tool = DrawToolType.FreeLine;

    private OnSelectListener listener;
    private LinearLayout pnlFreeline;
    private LinearLayout pnlAutodraw;
    private LinearLayout pnlText;
    /**
     * Panel currently drawn with the highlight background; the click handler clears its background
     * before highlighting the next one.
     */
    View currentDrawItem;
    private LinearLayout pnlEraser;
    private LinearLayout pnlLine;
    private LinearLayout pnlRectangle;
    private LinearLayout pnlTriangle;
    private LinearLayout pnlEllipse;


    public interface OnSelectListener {
        void onDrawToolSelected(DrawToolType drawtool);
    }

    public DrawToolType getDrawTool() {
        return tool;
    }

    public QhDrawToolSettingFragment() {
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
        View view = inflater.inflate(R.layout.fragment_drawtool_setting, container, false);
        //自由画笔
        pnlFreeline = (LinearLayout) view.findViewById(R.id.pnl_freeline);
        pnlFreeline.setOnClickListener(drawToolItemListener);

        pnlAutodraw = (LinearLayout) view.findViewById(R.id.pnl_autodraw);
        pnlAutodraw.setOnClickListener(drawToolItemListener);

        //文字
        pnlText = (LinearLayout) view.findViewById(R.id.pnl_text);
        pnlText.setOnClickListener(drawToolItemListener);

        //橡皮擦
        pnlEraser = (LinearLayout) view.findViewById(R.id.pnl_eraser);
        pnlEraser.setOnClickListener(drawToolItemListener);

        //直线
        pnlLine = (LinearLayout) view.findViewById(R.id.pnl_line);
        pnlLine.setOnClickListener(drawToolItemListener);

        //矩形
        pnlRectangle = (LinearLayout) view.findViewById(R.id.pnl_rect);
        pnlRectangle.setOnClickListener(drawToolItemListener);

        //三角形
        pnlTriangle = (LinearLayout) view.findViewById(R.id.pnl_triangle);
        pnlTriangle.setOnClickListener(drawToolItemListener);

        //椭圆形
        pnlEllipse = (LinearLayout) view.findViewById(R.id.pnl_ellipse);
        pnlEllipse.setOnClickListener(drawToolItemListener);

        currentDrawItem = pnlFreeline;
        currentDrawItem.setBackgroundResource(R.drawable.bg_rect);
        return view;
    }

    public void setSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Shared by all eight tool panels; tells them apart by comparing the clicked view's id with
     * each panel's id.
     */
    private View.OnClickListener drawToolItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener the whole click is ignored: tool, highlight and callback all stay
            // unchanged.
            if (listener != null) {
                // Reset first so a view matching none of the panels falls back to FreeLine instead
                // of keeping the previous tool.
                tool = DrawToolType.FreeLine;
                if (v.getId() == pnlFreeline.getId()) {
                    tool = DrawToolType.FreeLine;
                } else if (v.getId() == pnlAutodraw.getId()) {
                    tool = DrawToolType.AutoDraw;
                } else if (v.getId() == pnlText.getId()) {
                    tool = DrawToolType.Text;
                } else if (v.getId() == pnlEraser.getId()) {
                    tool = DrawToolType.Eraser;
                } else if (v.getId() == pnlLine.getId()) {
                    tool = DrawToolType.Line;
                } else if (v.getId() == pnlRectangle.getId()) {
                    tool = DrawToolType.Rectangle;
                } else if (v.getId() == pnlTriangle.getId()) {
                    tool = DrawToolType.Triangle;
                } else if (v.getId() == pnlEllipse.getId()) {
                    tool = DrawToolType.Ellipse;
                }

                // The listener gets the newly stored tool, the same value getDrawTool returns from
                // now on.
                listener.onDrawToolSelected(tool);
                // Resource id 0 removes the background, which un-highlights the previously
                // selected panel.
                if (currentDrawItem != null) {
                    currentDrawItem.setBackgroundResource(0);
                }

                // The clicked view becomes the highlighted panel, so the next click clears this
                // one.
                currentDrawItem = v;
                currentDrawItem.setBackgroundResource(R.drawable.bg_rect);

            }
        }
    };


}

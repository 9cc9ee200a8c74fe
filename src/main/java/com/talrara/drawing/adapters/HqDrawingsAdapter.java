/*
 * Shows HqDrawing items in a BaseQuickAdapter list, one item_square_drawing row per drawing.
 * convert loads the thumbnail of the drawing's first file through xUtils' image loader and fills
 * in the content, author name and praise count. The Add and Clear methods only change the backing
 * mData list and make no notify call themselves. A row click passes its drawing to the
 * OnDrawingClick callback, which is read at click time, so a callback set after binding still
 * applies.
 */
package com.talrara.drawing.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.talrara.drawing.R;
import com.talrara.drawing.classes.HqDrawing;
import com.talrara.drawing.classes.HqFileInfo;
import com.talrara.drawing.utils.HqImageOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import java.util.List;

import org.xutils.x;

public final class HqDrawingsAdapter extends BaseQuickAdapter<HqDrawing, BaseViewHolder> {
    private Context FContext;
    public HqDrawingsAdapter(Context context){
        super(R.layout.item_square_drawing);
        FContext=context;
    }
    @Override
    protected void convert(BaseViewHolder viewholder,final HqDrawing drawing) {
        HqFileInfo fileinfo = CollectionsKt.firstOrNull(drawing.getFileInfos());

        x.image().bind((ImageView)viewholder.getView(R.id.drawingimg), fileinfo != null?fileinfo.getThumb():null, HqImageOptions.Companion.getDrawingThumbOptions());
        viewholder.setText(R.id.drawingcontent,drawing.getContent());
        viewholder.setText(R.id.drawingauthor,drawing.getAuthorName());
        // The concatenation turns the count into a String, so 12 is shown as "12" instead of going
        // to BaseViewHolder's int overload, which treats its argument as a string resource id.
        viewholder.setText(R.id.drawingpraise,""+drawing.getPraiseCount());
        viewholder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // If no callback has been set, this is null and the click does nothing.
                Function1<HqDrawing, Unit> onDrawingClick = getOnDrawingClick();
                if(onDrawingClick != null) {
                    onDrawingClick.invoke(drawing);
                }

            }
        });
    }
    public final void AddDrawings(List<HqDrawing> list){

        mData.addAll(list);
    }
    public final void AddDrawings2Top(List<HqDrawing> list){
        // addAll(0, ...) keeps the order of the incoming list at the front: existing [A, B] plus
        // [X, Y] gives [X, Y, A, B].
        mData.addAll(0,list);
    }
    public final void AddNew(HqDrawing drawing){
        mData.add(0,drawing);
    }
    public final void Clear(){
        mData.clear();
    }
    /**
     * Stored with a wildcard type. The getter's cast to Function1<HqDrawing, Unit> holds because a
     * function that accepts any supertype of HqDrawing also accepts an HqDrawing.
     */
    private Function1<?super HqDrawing, Unit> OnDrawingClick;

    @SuppressWarnings("unchecked")
    public final Function1<HqDrawing, Unit> getOnDrawingClick() {
        return (Function1<HqDrawing, Unit>) this.OnDrawingClick;
    }

    public final void setOnDrawingClick(Function1<? super HqDrawing, Unit> onDrawingClick) {
        this.OnDrawingClick = onDrawingClick;
    }
}

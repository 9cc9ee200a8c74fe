/*
 * Implements a vector drawing board view. Shapes live in one list shared with whichever drawing
 * tool setDrawTool creates, and touch events from a finger or a Bluetooth pen go through
 * HandleTouchEvent to that tool, which creates and edits shapes and calls back into the board.
 * Finished shapes are rasterized once onto an off-screen portrait-sized bitmap held by FCanvas,
 * while the one shape whose editing flag is set is drawn live over that bitmap in onDraw. addShape
 * and save move a shape from the live layer into the bitmap, and reDraw and onLayout rebuild the
 * bitmap from the whole list.
 */
package com.melnoto.notecore.control;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.melnoto.notecore.bean.QhDrawType;
import com.melnoto.notecore.interfaces.QhBleDrawHandler;
import com.melnoto.svgdraw.QhPaintOption;
import com.melnoto.svgdraw.interfaces.IDrawable;
import com.melnoto.svgdraw.interfaces.IQhGestureListner;
import com.melnoto.svgdraw.multitouch.RotateGestureDetector;
import com.melnoto.svgdraw.shapes.QhShapeBase;
import com.melnoto.svgdraw.shapes.QhTextView;
import com.melnoto.svgdraw.shapes.template.QhRectangle;
import com.melnoto.svgdraw.shapes.template.QhTriangle;
import com.melnoto.svgdraw.tools.DrawToolType;
import com.melnoto.svgdraw.tools.QhAutoDrawTool;
import com.melnoto.svgdraw.tools.QhDrawToolBase;
import com.melnoto.svgdraw.tools.QhEllipseTool;
import com.melnoto.svgdraw.tools.QhEraserTool;
import com.melnoto.svgdraw.tools.QhFreeLineTool;
import com.melnoto.svgdraw.tools.QhLineTool;
import com.melnoto.svgdraw.tools.QhSelectTool;
import com.melnoto.svgdraw.tools.QhTemplateTool;
import com.melnoto.svgdraw.tools.QhTextViewTool;
import com.melnoto.svgdraw.utils.ShapeUtils;

import java.util.ArrayList;
import java.util.List;

import me.kareluo.ui.PopLayout;

/**矢量图形绘图画板*/
public class QhSvgDrawBoard extends View implements QhBleDrawHandler.IBleDrawable,IDrawable {
	/**
	 * Board size in pixels, kept in portrait order by initWidthAndHeight so width is not greater
	 * than height; zero until the first layout or canvas setup.
	 */
	private int width=0; //画板宽度
    private int height=0; //画板高度
    /**
     * True when initWidthAndHeight swapped a landscape view size into portrait order.
     */
    private boolean FIsConverted; //画板宽高是否被转换
    private QhDrawToolBase tool=null; //绘图工具
    private QhPaintOption paintOption=new QhPaintOption();
	/**
	 * Passed by reference to each tool built in setDrawTool, so tools add and remove shapes
	 * directly in this list.
	 */
	private List<QhShapeBase> shapes=new ArrayList<QhShapeBase>(); //画板上的Shape集合
    private PointF cursor=new PointF(); //鼠标或触摸点的位置

    private RotateGestureDetector mRotateDetector;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Accumulated pinch scale, starting at 0.4 and clamped to 0.1..10 in ScaleListener.
     */
    private float mScaleFactor = 0.4f;
    private float mRotationDegrees = 0.f;
    /**
     * Receives scale and rotate gestures; set only while the Select tool is active.
     */
    private IQhGestureListner gestureListner;
    /**
     * Size of the view-box coordinate space; toDrawBoardPoint divides by these, so they must be
     * set before converting points.
     */
    private float viewBoxHeight,viewBoxWidth;

    /**引发canvas绘制操作的临时bitmap*/
    private Bitmap FBitmapBuffer;
    /**用来引发外部canvas绘制操作*/
    private Canvas FCanvas;

    OnTouchListener onTouchListener=null;

    private PopLayout popLayout;
	public QhSvgDrawBoard(Context context) {
		super(context);
		initGestureDetector();
	}

	public QhSvgDrawBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGestureDetector();
	}
	
	/**
	 * Marks the last touch position with a grey ring of radius 5 pixels.
	 */
	private void DrawCursor(Canvas canvas){
    	Paint p=getPaint(1.3f,0xff999999);
        canvas.drawCircle(cursor.x, cursor.y, 5, p);
    }
	
	/**
	 * Estimates the ARGB_8888 buffer at four bytes per pixel and compares it with three quarters
	 * of available memory; a 1080 x 1920 board needs 8,294,400 bytes. When it is too large, this
	 * shows a toast, finishes the hosting activity if the context is one, and returns true so no
	 * bitmap is created.
	 */
	private boolean checkOutOfMemory(){
		if(myActivityManager==null){
			myActivityManager = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);
		}
		ActivityManager.MemoryInfo memoryInfo=new ActivityManager.MemoryInfo();
		myActivityManager.getMemoryInfo(memoryInfo);
		Log.d("memoryInfo.availMem", String.valueOf(memoryInfo.availMem));
		if(width*height*4>memoryInfo.availMem*3/4){
			Toast.makeText(getContext(),"内存足",Toast.LENGTH_SHORT).show();
			if(getContext() instanceof Activity){
				Activity at=(Activity)getContext();
				at.finish();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Builds a new anti-aliased stroke paint with round joins and caps on each call.
	 */
	private Paint getPaint(float lineWidth, int lineColor){
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG|Paint.FILTER_BITMAP_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setColor(lineColor);
        mPaint.setStrokeWidth(lineWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        return mPaint;
    }
	
	/**
	 * Makes FCanvas ready to draw into. An existing canvas is only wiped to transparent, so reDraw
	 * and clear start from an empty buffer. Otherwise the size is checked against the display, and
	 * the bitmap is reused if its size matches or recreated if not. Returns false when the size is
	 * still invalid, for example before layout when getWidth is 0 and FCanvas stays null, or when
	 * memory is judged too low.
	 */
	private boolean initCanvas(){
		if (FCanvas!=null){
			FCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
		else{
			WindowManager wm = (WindowManager) getContext()
					.getSystemService(Context.WINDOW_SERVICE);
            // The board size is kept in portrait (see initWidthAndHeight), so it is held against
            // the display's short and long sides whatever the orientation.
            int MaxWidth=Math.min(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
            int MaxHeight=Math.max(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
            // Takes the size from the view again when it is unset or larger than the display.
            if(width<=0||height<=0||width>MaxWidth||height>MaxHeight){
                initWidthAndHeight();
            }
			if (width>0&&height>0&&width<=MaxWidth&&height<=MaxHeight){
                FCanvas = new Canvas();
                if (FBitmapBuffer!=null){
                    // A bitmap of another size is recycled and replaced; one of the same size is
                    // kept as it is.
                    if ((FBitmapBuffer.getWidth()!=width)||(FBitmapBuffer.getHeight()!=height)){
                        FBitmapBuffer.recycle();
                        FBitmapBuffer=null;
                        // Recycling and requesting a collection first lets the old pixels be
                        // released before the memory check and the new allocation.
                        System.gc();
                        if(checkOutOfMemory())return false;
                        FBitmapBuffer=Bitmap.createBitmap(width, height,
                                Bitmap.Config.ARGB_8888);
                    }
                }
                else{
                    if(checkOutOfMemory())return false;
                    FBitmapBuffer=Bitmap.createBitmap(width, height,
                            Bitmap.Config.ARGB_8888);
                }
                FCanvas.setBitmap(FBitmapBuffer);
			}
			else{
                return  false;
			}
		}
        return  true;
	}

    private void initGestureDetector(){
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        mRotateDetector = new RotateGestureDetector(getContext(), new RotateListener());
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The detector's factor is relative to the previous event, so multiplying gives the
            // total pinch; 0.4 followed by 1.5 gives 0.6.
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
            // The listener gets the per-event factor, not the accumulated clamped value.
            if(gestureListner!=null)gestureListner.scale(detector.getScaleFactor());
            return true;
        }
    }

    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // Deltas are subtracted, so the running angle has the opposite sign to the detector's
            // deltas; the listener receives that running total.
            mRotationDegrees -= detector.getRotationDegreesDelta();
            if(gestureListner!=null)gestureListner.rotate(mRotationDegrees);
            return true;
        }
    }
	
	/**
	 * Uses the view's current size as the board size, swapped into portrait order; a 1920 x 1080
	 * view gives width 1080, height 1920 and FIsConverted true.
	 */
	private void initWidthAndHeight(){
		//画板文件的大小与窗口大小相同
		width=getWidth();
		height=getHeight();
		FIsConverted=false;
		if (height<width){
			//如果高度小于宽度，宽高交换
			int i=width;
			width=height;
			height=i;
			FIsConverted=true;
		}
	}
	
	private ActivityManager myActivityManager=null;

	@Override  
    public boolean onTouchEvent(MotionEvent event) {  
        // The tool sees the event before the scale and rotate detectors. Returning true keeps the
        // view receiving the rest of the gesture.
        HandleTouchEvent(event,null);
        mScaleDetector.onTouchEvent(event);
        mRotateDetector.onTouchEvent(event);
    	return true;  
    }

    /**
     * Passes a touch to the current tool and then to the optional listener, then records the
     * cursor and repaints the whole view. Only plain down, move and up actions reach the tool;
     * other actions, such as a second finger going down, only move the cursor. Nothing happens
     * until setDrawTool has chosen a tool.
     */
    public void HandleTouchEvent(MotionEvent event, QhDrawType type){
        if(tool!=null){
            PointF p=new PointF(event.getX(), event.getY());
            if(event.getAction()==MotionEvent.ACTION_DOWN){
                tool.TouchDown(p, event.getPressure());
                if(onTouchListener!=null)onTouchListener.onTouchDown(p);
            }
            else if(event.getAction()==MotionEvent.ACTION_MOVE){
                tool.TouchMove(p, event.getPressure());
                if(onTouchListener!=null)onTouchListener.onTouchMove(p);
            }
            else if(event.getAction()==MotionEvent.ACTION_UP){
                tool.TouchUp(p, event.getPressure());
                if(onTouchListener!=null)onTouchListener.onTouchUp(p);
            }
            cursor=new PointF(event.getX(), event.getY());
            invalidate();
        }
    }

    @Override
    public  void onBleTouchEvent(MotionEvent event){
        HandleTouchEvent(event, QhDrawType.BlueToothPen);
    }

    /**
     * The selected shape is the first one whose editing flag is set; returns null when no shape
     * has it set.
     */
    public QhShapeBase getSelectedShape(){
		for(QhShapeBase shape : shapes){
			if(shape.isEditing()){
				return shape;
			}
		}
		return null;
	}

    /**
     * Returns the live list, not a copy.
     */
    public List<QhShapeBase> getShapes() {
        return shapes;
    }

    /**
     * Only repaints the view; the bitmap buffer is rebuilt without the shape the next time reDraw
     * runs.
     */
    public void removeShape(QhShapeBase shape){
        if(shape!=null){
            shapes.remove(shape);
            invalidate();
        }
    }

	/**
	 * The order matters: the shape being edited is rasterized into the buffer before the flags are
	 * cleared, because getSelectedShape finds it by its editing flag. The new shape then becomes
	 * the only editing shape and is drawn live. Only its frame area, mapped through an identity
	 * matrix, is invalidated.
	 */
	public  void addShape(QhShapeBase shape){
		save(getSelectedShape());
		for(QhShapeBase item : shapes){
			item.setEditing(false);
			item.setSelecteMode(false);
		}
		shape.setEditing(true);
		shapes.add(shape);

        RectF rect=shape.getFrame();
        Matrix mm=new Matrix();
        invalidate(ShapeUtils.parseRectF(mm, rect));
	}
	
	@Override
	public  void save(QhShapeBase shape){
		if (shape!=null){
			shape.setEditing(false);
			shape.setSelecteMode(false);
            if(FCanvas==null&&!initCanvas()){
                Log.e("AddShape","init canvas error");
            }
            else{
                shape.Draw(FCanvas);
            }
		}
	}

	@Override  
    protected void onLayout  (boolean changed, int left, int top, int right, int bottom ){
		super.onLayout(changed,left,top,right,bottom);
		// Setting FCanvas to null makes initCanvas build a canvas for the new size before every
		// shape is redrawn.
		if (changed){//大小改变时，重新计算画布大小
			initWidthAndHeight();
			if(shapes.size()>0){
				FCanvas=null;
				synchronized (shapes) {
					reDraw();
				}
			}
		}
		else{
			Log.i("onLayout","onLayout 被调用，控件大小未发生变化.");
		}
    }
	
	/**
	 * Empties the list and wipes the buffer through reDraw.
	 */
	public void clear(){//清屏
		shapes.clear();
		reDraw();
	}
	
	@Override
	public void reDraw(){
		// 如果没初始化FCanvas,初始化它.
		if(initCanvas()){
			if (FCanvas!=null&&shapes.size()>0){
				synchronized (shapes) 
				{
                    QhShapeBase selectedShape=getSelectedShape();
					for(QhShapeBase shape : shapes){
                        if(!shape.equals(selectedShape)){
                            shape.Draw(FCanvas);
                        }
					}
				}
			}
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        // With no shapes, the buffer is not drawn even if it still holds pixels; only the cursor
        // is.
        if(shapes.size()!=0){
            if(FBitmapBuffer!=null){
                canvas.drawBitmap(FBitmapBuffer,
                        0, 0,new Paint());
            }
            QhShapeBase selectedShape=getSelectedShape();
            // The edited shape is drawn last so it appears above the rasterized shapes.
            if(selectedShape!=null){
                selectedShape.Draw(canvas);
            }
        }
        DrawCursor(canvas);
	}

    public void setPopLayout(PopLayout popLayout){
        this.popLayout=popLayout;
    }

    @Override
    public void closePopMenu(){
        if(popLayout.getVisibility()==VISIBLE){
            popLayout.setVisibility(GONE);
        }
    }

    @Override
    public void togglePopMenu(){
        if(popLayout.getVisibility()==VISIBLE){
            popLayout.setVisibility(GONE);
        }
        else{
            if(getSelectedShape().getFrame()!=null){
                int offset=((int)(getSelectedShape().getFrame().left+getSelectedShape().getFrame().right))/2;
                popLayout.setOffset(offset);
                int top=(int)getSelectedShape().getFrame().top-popLayout.getHeight();
                if(top<0){
                    top=(int)getSelectedShape().getFrame().top+popLayout.getHeight();
                }
                FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams) popLayout.getLayoutParams();
                layoutParams.topMargin=top;
                popLayout.setVisibility(VISIBLE);
            }
        }
    }

    public interface OnTouchListener{
        void startDrawShape(QhShapeBase aShape);
        void endDrawShape(QhShapeBase aShape);
        void onTouchUp(PointF aPoint);
        void onTouchDown(PointF aPoint);
        void onTouchMove(PointF aPoint);
    }

    /**
     * Takes the board's own OnTouchListener type, not View.OnTouchListener.
     */
    public void setOnTouchListener(OnTouchListener onTouchListener){
        this.onTouchListener=onTouchListener;
    }

    /**
     * Changes the selected shape's colour and reapplies the board's default stroke alpha to it;
     * the default colour for new shapes also changes unless the Select tool is active. setDrawTool
     * must have run first, since the current tool's type is read.
     */
    public void setStrokeColor(int color) {
        QhShapeBase aShape=getSelectedShape();
        if(aShape!=null){
            aShape.setStrokeColor(color);
            aShape.setStrokeAlpha(paintOption.getStrokeAlpha());
            invalidate();
        }
        if(tool.getToolType()!= DrawToolType.Select)paintOption.setStrokeColor(color);
    }

    public void setFillColor(int color) {
        QhShapeBase aShape=getSelectedShape();
        if(aShape!=null){
            aShape.setFillColor(color);
            aShape.setFillAlpha(paintOption.getFillAlpha());
            invalidate();
        }
        if(tool.getToolType()!= DrawToolType.Select)paintOption.setFillColor(color);
    }

    @Override
    public QhPaintOption getPaintOptions(){
        return paintOption;
    }

    /**
     * Same pattern as the colour setters: the selected shape gets the value, and the defaults for
     * new shapes change only outside the Select tool.
     */
    public void setFillAlpha(int alpha) {
        QhShapeBase aShape=getSelectedShape();
        if(aShape!=null){
            aShape.setFillAlpha(alpha);
            invalidate();
        }
        if(tool.getToolType()!= DrawToolType.Select)paintOption.setFillAlpha(alpha);
    }

    public void setStrokeAlpha(int alpha) {
        QhShapeBase aShape=getSelectedShape();
        if(aShape!=null){
            aShape.setStrokeAlpha(alpha);
            invalidate();
        }
        if(tool.getToolType()!= DrawToolType.Select)paintOption.setStrokeAlpha(alpha);
    }

    public void setStrokeWidth(float StrokeWidth) {
        QhShapeBase aShape=getSelectedShape();
        if(aShape!=null) {
            aShape.setStrokeWidth(StrokeWidth);
            invalidate();
        }
        if(tool.getToolType()!= DrawToolType.Select)paintOption.setStrokeWidth(StrokeWidth);
    }

    public void setViewBoxWidth(float width){
        this.viewBoxWidth=width;
    }

    public void setViewBoxHeight(float height){
        this.viewBoxHeight=height;
    }

    /**
     * Each call builds a new tool on the shared shape list. The gesture listener is cleared first,
     * so only the Select tool receives scale and rotate callbacks. AutoDraw gets the view's own
     * width and height, not the portrait board size.
     */
    public void setDrawTool(DrawToolType toolType){
        gestureListner=null;
        switch (toolType){
            case FreeLine:
                tool=new QhFreeLineTool(shapes,this);
                break;
            case AutoDraw:
                tool=new QhAutoDrawTool(shapes,this,getWidth(),getHeight());
                break;
            case Line:
                tool=new QhLineTool(shapes,this);
                break;
            case Rectangle:
                tool=new QhTemplateTool(DrawToolType.Rectangle,shapes,this, QhRectangle.class);
                break;
            case Triangle:
                tool=new QhTemplateTool(DrawToolType.Triangle,shapes,this, QhTriangle.class);
                break;
            case Ellipse:
                tool=new QhEllipseTool(shapes,this);
                break;
            case Text:
                tool=new QhTextViewTool(shapes,this);
                break;
            case Eraser:
                tool=new QhEraserTool(shapes,this);
                break;
            case Select:
                tool=new QhSelectTool(shapes,this);
                gestureListner=(QhSelectTool)tool;
                break;
        }
    }

    @Override
    public void endEdit() {

    }

    @Override
    public void showTextBox(final QhTextView shape, String text) {
        final EditText input=new EditText(getContext());
        input.setText(text);
        new AlertDialog.Builder(getContext())
                .setTitle("请输入编辑文字")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored before EndEdit is called, so hideTextBox already returns the new
                        // text during that call.
                        editText=input.getText().toString();
                        if(editText.length()==0){
                            removeShape(shape);
                        }
                        else {
                            shape.EndEdit(QhSvgDrawBoard.this);
                        }
                    }
                })
                .setNegativeButton("取消",null)
                .show();
    }

    private String editText="";
    @Override
    public String hideTextBox() {
        return editText;
    }

    @Override
    public PointF toDrawBoardPoint(PointF aViewBroxPoint) {
        float x = aViewBroxPoint.x / viewBoxWidth * width;
        float y = aViewBroxPoint.y / viewBoxHeight * height;
        return new PointF(x, y);
    }

    @Override
    public int getDensityDpi(){
        return getContext().getResources().getDisplayMetrics().densityDpi;
    }

    @Override
    public PointF toViewBoxPoint(PointF aDrawBoardPoint) {
        return  toViewBoxPoint(aDrawBoardPoint.x,aDrawBoardPoint.y);
    }

    /**
     * Reverses toDrawBoardPoint using the portrait board size, so float division gives infinity or
     * NaN while the board size is still zero.
     */
    public PointF toViewBoxPoint(float aScreenX, float aScreenY) {
        PointF p = new PointF();
        p.x = viewBoxWidth / width * aScreenX;
        p.y = viewBoxHeight / height * aScreenY;
        return p;
    }

    @Override
    public void onDrawEnded(QhShapeBase aShape) {
        if(onTouchListener!=null)onTouchListener.endDrawShape(aShape);
    }

    @Override
    public void onDrawStarted(QhShapeBase aShape) {
        if(onTouchListener!=null)onTouchListener.startDrawShape(aShape);
    }

    @Override
    public void onRemoveShape(QhShapeBase aShape) {

    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public void invalidate(RectF rect) {
        // The int casts truncate float edges toward zero, so 10.7 becomes 10.
        invalidate(new Rect((int)rect.left,(int)rect.top,(int)rect.right, (int)rect.bottom));
    }

}

/*
 * A custom Android view that shows one note page's vector shapes, sends finger and Bluetooth-pen
 * input to the active drawing tool, and serves as the host the tools call back into. Committed
 * shapes are drawn once into an offscreen ARGB bitmap through a Canvas bound to it. onDraw copies
 * that bitmap and then draws only the shape being edited, plus any multi-select frame, on top.
 * reDraw must therefore run whenever the committed set changes. Touch points are mapped from view
 * pixels to board space by undoing pan and zoom, then to view-box (page) units, which are the
 * units the tools work in.
 */
package com.melnoto.notecore.control;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.melnoto.notecore.R;
import com.melnoto.notecore.action.QhNoteActionType;
import com.melnoto.notecore.action.QhNoteUserAction;
import com.melnoto.notecore.bean.QhDrawType;
import com.melnoto.notecore.bean.QhSvgNotePage;
import com.melnoto.notecore.interfaces.QhBleDrawHandler;
import com.melnoto.svgdraw.QhPaintOption;
import com.melnoto.svgdraw.interfaces.IDrawable;
import com.melnoto.svgdraw.interfaces.IQhGestureListner;
import com.melnoto.svgdraw.multitouch.RotateGestureDetector;
import com.melnoto.svgdraw.shapes.QhEllipse;
import com.melnoto.svgdraw.shapes.QhPicture;
import com.melnoto.svgdraw.shapes.QhSelector;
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

import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.PopLayout;

/**
 * Implements the host interfaces used by the BLE pen handler and by the drawing tools, so tools
 * reach paint options, coordinate conversion, save and the text box through this board.
 */
public class QhSvgNoteDrawBoard extends View implements QhBleDrawHandler.IBleDrawable, IDrawable, IQhGestureListner {
	/**
	 * Callbacks for the host screen; onTouchDown also fires with raw view coordinates while user
	 * input is disabled.
	 */
	public interface OnUserTouchListener {
		void onTouchDown(PointF point);
		void onTouchUp(PointF point);
		void startDrawShape(QhShapeBase shape);
		void endDrawShape(QhShapeBase shape);
	}
	/**
	 * True when the view's width and height were swapped so that the stored height is the longer
	 * side.
	 */
	private boolean isConverted = false;
	/**
	 * Pen icon drawn as the Bluetooth cursor, decoded on first use and then cached.
	 */
	private Bitmap FCursor = null;
	/**
	 * Pixel size of the offscreen buffer after the portrait swap, so height >= width; also the
	 * divisor for view-box scaling.
	 */
	private int width = 0;
	private int height = 0;
	private QhSvgNotePage notePage = null;
	private List<QhShapeBase> shapes = new ArrayList<QhShapeBase>();
	/**
	 * Last event position in raw view pixels, where the Bluetooth cursor is drawn.
	 */
	private PointF cursor = new PointF();
	/**
	 * Raw view position of the last accepted ACTION_DOWN, compared on ACTION_UP to detect a
	 * zero-length tap.
	 */
	private PointF lastDownPoint = new PointF();
	private boolean isUserEnable = true;
	/**
	 * Keeps down, move and up paired: a tool gets moves and an up only after it got the matching
	 * down.
	 */
	private boolean isPenDown = false;
	/**
	 * Pointer count of the previous forwarded-path move; a move reaches the tool only when this
	 * and the current count are both 1.
	 */
	private int lastPointCount = 0;
	/**
	 * Set when any finger event carries more than one pointer; cleared when the pen lifts, so the
	 * rest of that gesture does not draw.
	 */
	private boolean isMultiTouch = false;

	private QhDrawType drawType = QhDrawType.TouchPen;
	private QhDrawToolBase tool = null;
	private QhPaintOption paintOption = new QhPaintOption();
	/**
	 * When true, finger touches pan and zoom the board instead of reaching the tool.
	 */
	private boolean isEditBoard = false;
	/**
	 * Board zoom factor, kept between 1 and 20 by scale().
	 */
	private float boardScale = 1;

	/**
	 * Page coordinate extent; pixel size divided by this gives the draw scale for shapes.
	 */
	private float viewBoxWidth;
	private float viewBoxHeight;

	private Canvas canvas;
	private Bitmap bitmapBuffer;
	private OnUserTouchListener onTouchListener = null;
	/**
	 * Target of pinch and rotate gestures outside edit mode: the board itself, or the select tool
	 * while it is active.
	 */
	private IQhGestureListner gestureListner;

	private PopLayout popLayout;
	/**
	 * Accumulated rotation sent as an absolute angle; resetRotationDegrees seeds it from the
	 * selected shape.
	 */
	private float mRotationDegrees = 0.f;
	private ScaleGestureDetector mScaleDetector;
	private RotateGestureDetector mRotateDetector;

	private ActivityManager myActivityManager=null;

	public QhSvgNoteDrawBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGestureDetector();
	}

	public QhSvgNoteDrawBoard(Context context) {
		super(context);
		initGestureDetector();
	}

	/**
	 * Always this board; lets the inner ScaleListener reach the board's own scale() in edit mode.
	 */
	private IQhGestureListner boardGestureListner;

	private void initGestureDetector(){
	    boardGestureListner = this;
		mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
		// Quick scale also allows zooming by double-tap and drag.
		mScaleDetector.setQuickScaleEnabled(true);
		mRotateDetector = new RotateGestureDetector(getContext(), new RotateListener());
	}

	/**
	 * Pinch handler; in edit mode it zooms the board, and outside it the factor, multiplied by
	 * boardScale, goes to gestureListner.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
		    if(isEditBoard){
		        boardGestureListner.scale(detector.getScaleFactor());
            }
			if(gestureListner != null){
                // A picture already as wide or as tall as the view is not enlarged further, but it
                // may still shrink; for example, frame width 1100 on a 1080 view with factor 1.05
                // is ignored, while 0.95 passes.
                if(getSelectedShape() instanceof QhPicture){
                    QhPicture selShape = (QhPicture) getSelectedShape();
                    if((selShape.getScaledFrame().width() >= getWidth()
                                    || selShape.getScaledFrame().height() >= getHeight())
                                    && detector.getScaleFactor() > 1) {
                        return true;
                    }
                }
                gestureListner.scale(detector.getScaleFactor() * boardScale);
            }
			return true;
		}
	}

	private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener{
		@Override
		public boolean onRotate(RotateGestureDetector detector) {
			// The detector's delta is subtracted, so the sent angle turns opposite to the
			// detector's sign convention.
			mRotationDegrees = mRotationDegrees - detector.getRotationDegreesDelta();
			if(gestureListner != null){
				gestureListner.rotate(mRotationDegrees);
			}
			return true;
		}
	}

	/**
	 * display history note op.
	 * should redraw all shapes info shapesList
	 */

	public void setPage(QhSvgNotePage value) {
		// Same as setPage(value, true).
		setPage(value, true);
	}

	public void setPage(QhSvgNotePage page, Boolean redraw) {
		this.notePage = page;
		// A null page leaves an empty list and a cleared buffer.
		if (notePage == null) {
			shapes = new ArrayList<QhShapeBase>();
			this.initCanvas();
			if (redraw) {
				this.invalidate();
			}
		} else {
			// Undo and redo histories are cleared when a page is loaded.
			notePage.ResetUnDoList();
			notePage.ResetReDoList();
			this.setViewBoxWidth(notePage.getViewBoxWidth());
			this.setViewBoxHeight(notePage.getViewBoxHeight());
			// The board adopts the page's own list object, so edits made through the board change
			// the page's shapes.
			shapes = notePage.getShapes();
			// Before the first layout the size is zero, so createCanvas fails and drawing waits
			// for onLayout.
			if(canvas == null){
				createCanvas();
			}
			if (canvas != null && redraw) {
				this.reDraw();
			}
		}
	}

	public QhSvgNotePage getPage(){
		return notePage;
	}

	/**
	 * 控件大小改变事件.
	 *
	 * 当控件大小因父控件设置属性刷新而有变化时，在onLayout事件中可取得正确大小。
	 * 否则使用getWidth()方法始终为0。需要重新创建Canvas的事件也是在此事件中。
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			initWidthAndHeight();

			// Dropping the canvas makes reDraw go through createCanvas, which reallocates the
			// buffer when the size changed; an empty page gets its buffer lazily later.
			if (this.shapes.size() > 0) {
				canvas = null;
				synchronized (shapes) {
					reDraw();
				}
			}
		} else {
			Log.i("onLayout", "onLayout 被调用，控件大小未发生变化.");
		}
	}

	/**
	 * Estimates the buffer size as width*height*4 bytes (ARGB_8888) and compares it with three
	 * quarters of the system's available memory. For example, 1080x1920 needs 8,294,400. If the
	 * estimate is too large it shows a toast, finishes the host Activity and returns true, so the
	 * caller skips the allocation.
	 */
	private boolean checkOutOfMemory(){
		if(myActivityManager==null){
			myActivityManager = (ActivityManager)getContext().getSystemService(getContext().ACTIVITY_SERVICE);
		}

		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		myActivityManager.getMemoryInfo(memoryInfo);
		Log.d("memoryInfo.availMem", memoryInfo.availMem/1000+"KB");
		long needKb = width * height * 4;
		if (needKb > memoryInfo.availMem*3/4){
			Toast.makeText(getContext(), "内存不足", Toast.LENGTH_SHORT).show();
			if (getContext() instanceof Activity){
				((Activity)getContext()).finish();
			}
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Binds a new Canvas to a buffer of the current size, reusing the old bitmap when its size
	 * already matches. Otherwise the old one is recycled before the memory check and the new
	 * allocation. Returns true only when a bitmap was bound.
	 */
	private boolean createCanvas() {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		int max_width = wm.getDefaultDisplay().getWidth();
		int max_height = wm.getDefaultDisplay().getHeight();
		// A size that is unset or larger than the display is read again from the view.
		if(width <= 0 || height <= 0 || width > max_width || height > max_height){
			initWidthAndHeight();
		}
		if (width > 0 && height > 0) {
			canvas = new Canvas();
			if (bitmapBuffer != null) {
				if (bitmapBuffer.getWidth() != width || bitmapBuffer.getHeight() != height) {
					bitmapBuffer.recycle();
					bitmapBuffer = null;
					System.gc();
					if (checkOutOfMemory())
						return false;
					bitmapBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				}
			} else {
				if (checkOutOfMemory())
					return false;
				bitmapBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
			canvas.setBitmap(bitmapBuffer);
			return true;
		}
		return false;
	}
	
	/**
	 * Clears the existing buffer to full transparency (CLEAR mode also erases alpha), or creates
	 * the canvas if there is none.
	 */
	public boolean initCanvas() {
		if (canvas != null) {
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			return true;
		} else {
			return createCanvas();
		}
	}



	private void initWidthAndHeight() {
		this.width = this.getWidth();
		this.height = this.getHeight();
		this.isConverted = false;
		// Example: a 1920x1080 view is stored as width 1080 and height 1920, with isConverted set
		// to true.
		if (this.height < this.width) { // 添加竖向宽高兼容
		int temp = this.height;
		this.height = this.width;
		this.width = temp;
		this.isConverted = true;
		}
	}


    /**
     * 画光标
     */
	private void drawCursor(Canvas canvas) {
		if (FCursor == null) {
			FCursor = BitmapFactory.decodeResource(getResources(),R.mipmap.pen);
		}
		// The cursor shows only in Bluetooth-pen mode.
		if (drawType == QhDrawType.BlueToothPen) {
			Paint p = getPaint((float) 1.3, 0xFF999999);
			if (FCursor != null) {
				// The icon's bottom row sits on the cursor y, so the image rises above the touch
				// point; without an icon a radius-5 circle is drawn instead.
				canvas.drawBitmap(FCursor, cursor.x, cursor.y - FCursor.getHeight() + 1, p);
			} else {
				canvas.drawCircle(cursor.x, cursor.y, 5, p);
			}
		}
	}


	/**
	 * Gives the shape the pan, the zoom and the view-box-to-pixel scale (for example, width 1080
	 * over viewBoxWidth 540 gives 2). It then applies the same pan and zoom to the canvas;
	 * save/restore keeps these transforms from leaking into later draws.
	 */
	private void drawShapeToCanvas(QhShapeBase shape, Canvas canvas) {
		shape.setBoardMove(moveX, moveY);
		shape.setBoardScale(boardScale);
		shape.setScaleForDraw((float) width * 1.0f / viewBoxWidth, (float) height * 1.0f / viewBoxHeight); // 添加宽高缩放比例
		canvas.save();
		canvas.translate(moveX, moveY);
		canvas.scale(boardScale, boardScale);
		shape.Draw(canvas);
		canvas.restore();
	}

	private Paint getPaint(float lineWidth, int color) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		p.setAntiAlias(true);
		p.setColor(color);
		p.setStrokeWidth(lineWidth);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStrokeCap(Paint.Cap.ROUND);
		return p;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no shapes only the cursor is drawn.
		if (this.shapes.size() != 0) {
			if (bitmapBuffer != null) {
				canvas.drawBitmap(bitmapBuffer, 0, 0, new Paint());
			}
			// The editing shape is left out of the buffer by reDraw and is drawn live here, so its
			// changes show without a full re-rasterisation.
			QhShapeBase shape = getSelectedShape();
			if (shape != null) {
				drawShapeToCanvas(shape, canvas);
			}
			if (getCurrentDrawTool() instanceof QhSelectTool) {
				QhSelectTool st = (QhSelectTool) getCurrentDrawTool();
				if(st.isMultiSelect()) {
					QhSelector selectFrame = st.getSelectorFrame();
					if (selectFrame != null) {
						drawShapeToCanvas(selectFrame, canvas);
					}
				}
			}
		}
		drawCursor(canvas);
	}

	/**
	 * redraw notepage shapes
	 */
	public void reDraw() {
		// 清空历史笔记, 重新绘制笔记
		if (!initCanvas())
			return;
		// initCanvas has already cleared the buffer; every shape except the first editing shape
		// and the selector frames is drawn again under the list lock.
		if (canvas != null && this.shapes.size() > 0) {
			synchronized (shapes) {
				QhShapeBase editingShape = getSelectedShape();
				for (QhShapeBase shape : shapes) {
					if (!shape.equals(editingShape) && !(shape instanceof QhSelector)) {
						drawShapeToCanvas(shape, canvas);
					}
				}
			}
		}
		invalidate();
	}
	
	/**
	 * add new line to page shapes
	 **/
    public void addShapes(List<QhShapeBase> shapes){
		// Commits the current selection to the buffer, then marks every new shape as editing;
		// reDraw skips only the first of them, and the rest are drawn into the buffer.
		save(getSelectedShape());
		for (QhShapeBase shapeBase : this.shapes) {
			shapeBase.setEditing(false);
			shapeBase.setSelecteMode(false);
		}

        for (QhShapeBase shapeBase : shapes) {
            shapeBase.setEditing(true);
            shapeBase.setScaleForDraw((float) width * 1.0f / viewBoxWidth, (float) height * 1.0f / viewBoxHeight);
            this.shapes.add(shapeBase);
        }

		resetSelectFrame();
        reDraw();
    }

	public void save() {
		this.save(getSelectedShape());
	}

	@Override
	public void save(QhShapeBase shape) {
		if(shape != null){
			shape.setEditing(false);
			shape.setSelecteMode(false);
			// If no canvas can be made, the flags stay cleared but nothing is painted.
			if (canvas == null && !initCanvas()) {
				Log.e("AddShape", "init canvas error");
				return;
			}
			drawShapeToCanvas(shape, canvas); // 将shape绘制到面板上
		}
	}

	/**
	 * Returns the live list shared with the page and the tools.
	 */
	public List<QhShapeBase> getShapes() {
		return shapes;
	}

	public void removeShape(QhShapeBase shape) {
		if (shape != null) {
			shapes.remove(shape);
			// A bitmap cannot erase one shape, so removal repaints everything.
			reDraw();
		}
	}

	/**
	 * The new shape becomes the editing shape, drawn live by onDraw; only its frame rectangle,
	 * mapped through an identity matrix, is invalidated.
	 */
	public void addShape(QhShapeBase shape) {
			save(getSelectedShape());
			for (QhShapeBase shapeBase : shapes) {
				shapeBase.setEditing(false);
				shapeBase.setSelecteMode(false);
			}
			shape.setEditing(true);
			shape.setScaleForDraw((float) width * 1.0f / viewBoxWidth, (float) height * 1.0f / viewBoxHeight); // 添加宽高缩放比例
			shapes.add(shape);

		RectF rectF = shape.getFrame();
		invalidate(ShapeUtils.parseRectF(new Matrix(), rectF));
	}
	
	public boolean isUserEnable(){
		return isUserEnable;
	}
	
	public void setUserEnable(boolean value) {
		isUserEnable = value;
	}

	/**
	 * 处理接触事件 from Stylus or Touch Screen..
	 * 
	 * @param event
	 *            : is the source event.
	 * @param type
	 *            : is the source event type.
	 */
	public void handleTouchEvent(MotionEvent event, QhDrawType type) {
		drawType = type;
		if (tool != null) {
			// View pixels to board space, then to view box. Example: x 300, moveX 100 and
			// boardScale 2 give board x 100; with width 1080 and viewBoxWidth 540 that is view-box
			// x 50.
			PointF pt = new PointF(this.getRawBoardX(event.getX()), this.getRawBoardY(event.getY()));
			PointF viewBoxPt = this.toViewBoxPoint(pt.x, pt.y);
			// getAction is compared unmasked, so a second finger's pointer down or up events match
			// none of these branches.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A touch while the text editor is showing only finishes the text edit and is
				// consumed.
				if(et != null && et.getVisibility() == View.VISIBLE){
					onTextEditComplete();
					return;
				}
				if (!isPenDown) {
					// set blue tooth pen
					if (tool instanceof QhFreeLineTool) {
						((QhFreeLineTool) tool).setBlueToothPen(type == QhDrawType.BlueToothPen);
					}
					tool.TouchDown(viewBoxPt, event.getPressure());
					lastDownPoint = new PointF(event.getX(), event.getY());
					if(onTouchListener != null){
						onTouchListener.onTouchDown(pt);
					}
					isPenDown = true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (isPenDown) {
					Log.e("onTouchEvent","pointerCount:" + event.getPointerCount() + " isMultiTouch:" + isMultiTouch);
					// Moves are dropped once multi-touch is flagged or while either this or the
					// previous move had more than one pointer.
					if(!isMultiTouch && lastPointCount == 1 && event.getPointerCount() == 1) {
						tool.TouchMove(viewBoxPt, event.getPressure());
					}
					lastPointCount = event.getPointerCount();
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if(isPenDown){
					// A tap that lifts at exactly the down point with a rectangle, triangle or
					// ellipse tool removes the zero-size shape instead of finishing it; the pen is
					// up again, so the next touch starts a new shape.
					if(!(tool instanceof QhSelectTool) &&
							(tool.getSelectedShape() instanceof QhRectangle ||
									tool.getSelectedShape() instanceof QhTriangle ||
									tool.getSelectedShape() instanceof QhEllipse) &&
							lastDownPoint.x == event.getX() &&
							lastDownPoint.y == event.getY()){
						removeShape(tool.getSelectedShape());
						isPenDown = false;
						return;
					}else{
						tool.TouchUp(viewBoxPt, event.getPressure());
						if(onTouchListener != null){
							onTouchListener.onTouchUp(pt);
						}
						isPenDown = false;
						// Clearing the flag here ends the multi-touch state with the gesture that
						// set it.
						if(isMultiTouch) {
							Log.e("onTouchEvent", "set isMultiTouch false");
							isMultiTouch = false;
						}
					}

				}

			}
			cursor = new PointF(event.getX(), event.getY());
			invalidate();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // While input is disabled, touches only take focus and notify the listener, then fall
	    // through to default View handling.
	    if(!isUserEnable) {
			this.requestFocus();
			if(onTouchListener != null){
				onTouchListener.onTouchDown(new PointF(event.getX(), event.getY()));
			}
			return super.onTouchEvent(event);
		}
		// In Bluetooth mode finger touches are not drawn; pen strokes come through
		// onBleTouchEvent.
		if (drawType == QhDrawType.BlueToothPen) {
			return super.onTouchEvent(event);
		} else {
			if(isEditBoard){
				mScaleDetector.onTouchEvent(event);
				translateBoard(event);
			}else{
				// The flag is set before handleTouchEvent so that this very event's move is
				// already held back from the tool.
				if(event.getPointerCount() > 1){
					Log.e("onTouchEvent", "set isMultiTouch true");
					isMultiTouch = true;
				}
				handleTouchEvent(event, QhDrawType.TouchPen);
				mScaleDetector.onTouchEvent(event);
				mRotateDetector.onTouchEvent(event);
			}
			// Any handled finger event marks the page modified, including pans.
			if (notePage != null) {
				notePage.setIsModified(true);
			}
			return true;
		}
	}
	
	/**
	 * draw shape end event.
	 * 
	 * @param shape
	 */
	@Override
	public void onDrawEnded(QhShapeBase shape) {
		// A finished shape clears redo and becomes the newest undo entry.
		if (notePage != null) {
			notePage.ResetReDoList();
			notePage.AddUndoList(shape);
		}
		if(onTouchListener != null){
			onTouchListener.endDrawShape(shape);
		}
	}

	/**
	 * draw shape start event.
	 *
	 * @param shape
	 */
	@Override
	public void onDrawStarted(QhShapeBase shape) {
		if(onTouchListener != null){
			// The listener receives the shape with the current pan and zoom applied; without a
			// listener the shape is left untouched.
			shape.setBoardMove(moveX, moveY);
			shape.setBoardScale(boardScale);
			onTouchListener.startDrawShape(shape);
		}
	}

	/**
	 * remove shape event
	 * 
	 * @param shape
	 */
	@Override
	public void onRemoveShape(QhShapeBase shape) {
		if (notePage != null) {
			// The shape stops being editing before it is recorded in the undo list.
			shape.setEditing(false);
			notePage.AddUndoList(new QhNoteUserAction(QhNoteActionType.AddLine, shape));
		}
	}

	/**
	 * 控件是否为文本框
	 * @return
	 */
	public boolean isTextView(){
		// With the select tool, true only for a single selection that is a QhTextView; otherwise
		// true only while the text tool is active.
		if(tool instanceof QhSelectTool)
		{
			if(((QhSelectTool) tool).isMultiSelect()){
				return false;
			}
			return getSelectedShape() instanceof QhTextView;
		}else{
			return  tool instanceof QhTextViewTool;
		}
	}

	public QhDrawToolBase getCurrentDrawTool() {
		return tool;
	}

	@Override
	public PointF toViewBoxPoint(PointF pt) {
		return toViewBoxPoint(pt.x, pt.y);
	}

	/**
	 * Uses the page's view box when a page is set, otherwise the board's fields; results are
	 * rounded to two decimals.
	 */
	public PointF toViewBoxPoint(float x, float y) {
		float dx = 0;
		float dy = 0;
		if (notePage == null) {
			dx = viewBoxWidth / width * x;
			dy = viewBoxHeight / height * y;
		}
		else {
			dx = notePage.getViewBoxWidth() / width * x;
			dy = notePage.getViewBoxHeight() / height * y;
		}
		return new PointF(toFixed2(dx), toFixed2(dy));
	}

	@Override
	public PointF toDrawBoardPoint(PointF pt) {
		// Inverse mapping, always using the board's view-box fields.
		float x = pt.x / this.viewBoxWidth * width;
		float y = pt.y / this.viewBoxHeight * height;
		return new PointF(toFixed2(x), toFixed2(y));
	}

	private float toFixed2(float value) {
		// Example: 1.006 becomes 100.6, which rounds to 101, giving 1.01.
		return Math.round(100 * value) / 100f;
	}

	public QhDrawType getDrawType() {
		return drawType;
	}

	/**
	 * SetDrawTool;
	 *
	 * @param type
	 */
	public void setDrawTool(DrawToolType type) {
		// The current selection is committed and the buffer repainted first, so no shape is left
		// drawn only live when the tool changes.
		save();
		reDraw();
		// Gestures go to the board unless the select tool takes them below; an unmatched type
		// keeps the previous tool.
		gestureListner = this;

		switch (type) {
			case Select:
				tool = new QhSelectTool(shapes, this);
				gestureListner = (QhSelectTool) tool;
				break;
			case FreeLine:
				tool = new QhFreeLineTool(shapes, this);
				break;
			case AutoDraw:
				// The auto-draw tool also receives the buffer's pixel size.
				tool = new QhAutoDrawTool(shapes, this, width, height);
				break;
			case Eraser:
				tool = new QhEraserTool(shapes, this);
				break;
			case Text:
				tool = new QhTextViewTool(shapes, this);
				break;
			case Line:
				tool = new QhLineTool(shapes, this);
				break;
			case Rectangle:
				tool = new QhTemplateTool<QhRectangle>(DrawToolType.Rectangle, shapes, this, QhRectangle.class);
				break;
			case Triangle:
				tool = new QhTemplateTool<QhTriangle>(DrawToolType.Triangle, shapes, this, QhTriangle.class);
				break;
			case Ellipse:
				tool = new QhEllipseTool(shapes, this);
				break;
			default:
				break;
		}
	}

	public void setDrawType(QhDrawType type) {
		drawType = type;
		// Only the switch to TouchPen repaints, which removes the Bluetooth cursor.
		if (type == QhDrawType.TouchPen) {
			invalidate();
		}
	}

	@Override
	public QhPaintOption getPaintOptions() {
		return paintOption;
	}

	public boolean getEditBoard(){
		return isEditBoard;
	}

	public void setEditBoard(boolean flag){
	}

	private float moveX = 0;
	private float moveY = 0;
	private float mLastTouchX = 0, mLastTouchY = 0;
	private int mActivePointerId = -1;

	/**
	 * Inverse of the translate-then-scale in drawShapeToCanvas.
	 */
	float getRawBoardX(float x) {
		return (x - moveX) / boardScale;
	}

	float getRawBoardY(float y) {
		return (y - moveY) / boardScale;
	}

	/**
	 * Pans by tracking the first pointer's id. During a move the index is -1 if that pointer has
	 * lifted. While a pinch is in progress the last position still updates, so the board does not
	 * jump when the pinch ends; each pan step repaints the whole buffer.
	 */
	private void translateBoard(MotionEvent ev) {
		switch (MotionEventCompat.getActionMasked(ev)) {
			case MotionEvent.ACTION_DOWN: {
					// Remember where we started (for dragging)
					final int pointerIndex = MotionEventCompat.getActionIndex(ev);
					final float x = MotionEventCompat.getX(ev, pointerIndex);
					final float y = MotionEventCompat.getY(ev, pointerIndex);
					mLastTouchX = x;
					mLastTouchY = y;
					// Save the ID of this pointer (for dragging)
					mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
				break;
			}
			case MotionEvent.ACTION_MOVE:{
					try{
						// Find the index of the active pointer and fetch its position
						final int pointerIndex =
								MotionEventCompat.findPointerIndex(ev, mActivePointerId);
						if(pointerIndex == -1)
							break;
						final float x = MotionEventCompat.getX(ev, pointerIndex);
						final float y = MotionEventCompat.getY(ev, pointerIndex);

						// Only move if the ScaleGestureDetector isn't processing a gesture.
						if (!mScaleDetector.isInProgress()) {
							float dx = x - mLastTouchX;
							float dy = y - mLastTouchY;
							moveX += dx;
							moveY += dy;
							reDraw();
						}
						mLastTouchX = x;
						mLastTouchY = y;
					}catch(Exception ex){
						ex.printStackTrace();
					}
				break;
			}
		}
    }

    /**
     * Overlay editor placed over the board for text shapes; it must be set before the text box is
     * shown or hidden.
     */
    private EditText et;

    public void setEditText(EditText et){
        this.et = et;
    }

    public String hideTextBox(){
        this.et.setVisibility(View.GONE);
        return et.getText().toString();
    }

	/**
	 * Positions the overlay at the shape's scaled frame, in pixels, and opens the soft keyboard.
	 */
	@Override
	public void showTextBox(QhTextView textView, String text) {
		float sx = (float) width * 1.0f / viewBoxWidth;
		float sy = (float) height * 1.0f / viewBoxHeight;
		textView.setScaleForDraw(sx, sy); // 添加宽高缩放比例
        this.et.setText(text);
        float density = this.getResources().getDisplayMetrics().density;

        // Font size is divided by density and then multiplied by the x draw scale; for example, 48
        // with density 3 and sx 2 gives 32.
        float fontSize = ((float) textView.getFontSize()) * 1.0f / density;
		et.setTextSize(sx * fontSize);

        int fontColor = textView.getStrokeColor();

        int alpha = textView.getStrokeAlpha();
        // The stroke alpha replaces the top byte; for example, alpha 128 with 0xFF0000 gives
        // 0x80FF0000.
        fontColor = (alpha << 24) | (fontColor & 0xFFFFFF) ;
        et.setTextColor(fontColor);
        FrameLayout.LayoutParams ft = (FrameLayout.LayoutParams) this.et.getLayoutParams();
        ft.topMargin =(int) textView.getScaledFrame().top;
        ft.leftMargin = (int) textView.getScaledFrame().left;

        this.et.setVisibility(View.VISIBLE);
        this.et.setFocusable(true);
        this.et.setFocusableInTouchMode(true);
        this.et.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) this.et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(this.et, 0);
	}

	public void onTextEditComplete() {
        QhShapeBase shape = getCurrentDrawTool().getSelectedShape();
        // Acts only on a selected text shape that is still being generated.
        if(shape != null && shape instanceof QhTextView && shape.isGenerating()){
			if(getCurrentDrawTool() instanceof QhTextViewTool){
				((QhTextViewTool)getCurrentDrawTool()).EndDraw(this);
			}else{
				shape.EndEdit(this);
			}
            // An empty editor discards the shape; otherwise the text becomes an undo entry.
            if(et.length() == 0){
                removeShape(shape);
            }else{
                onDrawEnded(shape);
			}
            invalidate();
        }
	}


	@Override
	public void onBleTouchEvent(MotionEvent event) {
		// Pen events skip onTouchEvent's mode checks and go straight to the tool.
		handleTouchEvent(event, QhDrawType.BlueToothPen);
	}

	public void setPopLayout(PopLayout mPopLayout){
		this.popLayout = mPopLayout;
	}

	public void closePopMenu(){
		if(this.popLayout.getVisibility() == View.VISIBLE){
			this.popLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides a visible menu; otherwise shows it only with no multi-touch and a selected shape that
	 * has a frame.
	 */
	@Override
	public void togglePopMenu() {
		if(this.popLayout.getVisibility() == View.VISIBLE){
			this.popLayout.setVisibility(View.GONE);
		}else {
            if (!isMultiTouch) {
                if(getSelectedShape() != null && getSelectedShape().getFrame() != null){
                    OptionMenuView p = (OptionMenuView) popLayout.getChildAt(0);
                    // The fourth menu child is shown only for text shapes.
                    View v = p.getChildAt(3);
                    if(isTextView()){
                        v.setVisibility(View.VISIBLE);
                    }else{
                        v.setVisibility(View.GONE);
                    }
                    int offsetX = (int) (getSelectedShape().getFrame().centerX() / viewBoxWidth * width);
                    popLayout.setOffset(offsetX);
                    // The menu sits above the shape's top edge, clamped to 0. For example, top 100
                    // in a 960-high view box on 1920 pixels gives 200, minus a 120-pixel menu
                    // gives 80.
                    int offsetY = (int) (getSelectedShape().getFrame().top / viewBoxHeight * height) - popLayout.getHeight();
                    if (offsetY < 0) {
                        offsetY = 0;
                    }
                    FrameLayout.LayoutParams ft = (FrameLayout.LayoutParams) this.popLayout.getLayoutParams();
                    ft.topMargin = offsetY;
                    this.popLayout.setVisibility(View.VISIBLE);
                }
            }
        }
	}

	/**
	 * Linear scan returning the first editing shape, or null if none is editing.
	 */
	public QhShapeBase getSelectedShape(){
		for(QhShapeBase shape: shapes){
			if(shape.isEditing()){
				return shape;
			}
		}
		return null;
	}

	public void setOnUserTouchListener(OnUserTouchListener onUserTouchListener){
		this.onTouchListener = onUserTouchListener;
	}

	@Override
	public int getDensityDpi() {
		return getContext().getResources().getDisplayMetrics().densityDpi;
	}

	public void invalidate(RectF rect) { // 添加修改无效区域标注区域刷新方法
		// The int casts truncate each edge toward zero.
		super.invalidate(new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}

	public void setFillColor(int fillColor) {
		// With the select tool, changes apply to the selected shapes and repaint; otherwise they
		// set the default for new shapes.
		if (tool.getToolType() == DrawToolType.Select) {
			List<QhShapeBase> shapes = tool.getSelectedShapes();
			for (QhShapeBase shape : shapes) {
				if (shape != null) {
					int alpha = shape.getFillAlpha();
					// A fully transparent fill is made opaque when a non-zero color is chosen, so
					// the new color shows.
					if ((alpha == 0) && (fillColor != 0)) {
						alpha = 255;
					}
					shape.setFillColor(fillColor);
					shape.setFillAlpha(alpha);
					if (shape instanceof QhPicture) {
						((QhPicture) shape).refreshSvg();
					}
				}
			}
			reDraw();
		} else {
			paintOption.setFillColor(fillColor);
		}
	}

	/**
	 * needRefresh lets a caller skip re-rendering the pictures' SVG.
	 */
	public void setFillAlpha(int alpha,boolean needRefresh) {
		if (tool.getToolType() == DrawToolType.Select) {
			List<QhShapeBase> shapes = tool.getSelectedShapes();
			for (QhShapeBase shape : shapes) {
				if (shape != null) {
					shape.setFillAlpha(alpha);
					if (shape instanceof QhPicture) {
						if(needRefresh) {
							((QhPicture) shape).refreshSvg();
						}
					}
				}
			}
			reDraw();
		} else {
			paintOption.setFillAlpha(alpha);
		}
	}

	public void setStrokeColor(int strokeColor) {
		if (tool.getToolType() == DrawToolType.Select) {
			List<QhShapeBase> shapes = tool.getSelectedShapes();
			for (QhShapeBase shape : shapes) {
				if (shape != null) {
					int alpha = shape.getStrokeAlpha();
					// A zero stroke alpha becomes opaque for any color chosen.
					if (alpha == 0) {alpha = 0xFF;}
					shape.setStrokeColor(strokeColor);
					shape.setStrokeAlpha(alpha);
					if (shape instanceof QhPicture) {
						((QhPicture) shape).refreshSvg();
					}
				}
			}
			reDraw();
		} else {
			paintOption.setStrokeColor(strokeColor);
		}
	}

	public void setStrokeAlpha(int alpha,boolean needRefresh) {
		if (tool.getToolType() == DrawToolType.Select) {
			List<QhShapeBase> shapes = tool.getSelectedShapes();
			for (QhShapeBase shape : shapes) {
				if (shape != null) {
					shape.setStrokeAlpha(alpha);
					if (shape instanceof QhPicture) {
						if(needRefresh) {
							((QhPicture) shape).refreshSvg();
						}
					}
				}
			}
			reDraw();
		} else {
			paintOption.setStrokeAlpha(alpha);
		}
	}

	public void setStrokeWidth(float strokeWidth,boolean needRefresh) {
		if (tool.getToolType() == DrawToolType.Select) {
			List<QhShapeBase> shapes = tool.getSelectedShapes();
			for (QhShapeBase shape : shapes) {
				if (shape != null) {
					shape.setStrokeWidth(strokeWidth);
					if (shape instanceof QhPicture) {
						if(needRefresh) {
							((QhPicture) shape).refreshSvg();
						}
					}
				}
			}
			reDraw();
		} else {
			paintOption.setStrokeWidth(strokeWidth);
		}
	}

	public void setFontSize(int fontSize) {
		// Only the single editing text shape changes; invalidate is enough because that shape is
		// drawn live in onDraw.
		if (tool.getToolType() == DrawToolType.Select) {
			QhShapeBase shape = getSelectedShape();
			if (shape != null) {
				if (shape instanceof QhTextView) {
					((QhTextView) shape).setFontSize(fontSize);
					invalidate();
				}
			}
		} else {
			paintOption.setFontSize(fontSize);
		}
	}

	@Override
	public void scale(float scale) {
        if(isEditBoard) {
            // The factor multiplies the zoom, which is then clamped to [1, 20]; for example, 1.5
            // times 0.5 gives 0.75, which becomes 1.
            boardScale = boardScale * (scale);
            if (boardScale < 1) {
                boardScale = 1;
            }
            if (boardScale >= 20) boardScale = 20;
            reDraw();
        }
	}

	@Override
	public void rotate(float angle) {

	}

	/**
	 * Affects only later draws and conversions; nothing is repainted here.
	 */
	public void setViewBoxHeight(float viewBoxHeight) {
		this.viewBoxHeight = viewBoxHeight;
	}

	public void setViewBoxWidth(float viewBoxWidth) {
		this.viewBoxWidth = viewBoxWidth;
	}

	public void endEdit(){
		if(tool instanceof QhSelectTool){
			((QhSelectTool)tool).endEdit();
		}
	}

	/**
	 * Seeds the accumulated angle so that the next rotate gesture continues from the shape's
	 * current angle.
	 */
	public void resetRotationDegrees(){
		if(getSelectedShape() != null) {
			mRotationDegrees = getSelectedShape().Angle;
		}
	}

	private void resetSelectFrame(){
		if(getCurrentDrawTool() instanceof QhSelectTool){
			((QhSelectTool)getCurrentDrawTool()).resetSelectFrame();
		}
	}
}

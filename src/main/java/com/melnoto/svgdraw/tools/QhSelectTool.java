/*
 * Selects, moves and reorders shapes, treating shapes with isEditing set as the selection.
 * TouchDown first tries the current selection, then the topmost shape under the point. If nothing
 * is hit, it starts a rubber-band QhSelector that is kept in the shape list. TouchMove either
 * stretches that band or passes the point to each selected shape. TouchUp selects every shape the
 * band meets, or toggles the pop menu after a tap. The state set in TouchDown (mouseDownPoint,
 * isToSelect, togglePopMenu) is read by the later move and up.
 */
package com.melnoto.svgdraw.tools;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoto.svgdraw.interfaces.IDrawable;
import com.melnoto.svgdraw.interfaces.IQhGestureListner;
import com.melnoto.svgdraw.shapes.QhSelector;
import com.melnoto.svgdraw.shapes.QhShapeBase;
import com.melnoto.svgdraw.shapes.QhTextView;
import com.melnoto.svgdraw.utils.ShapeUtils;

import java.util.List;

public class QhSelectTool extends QhDrawToolBase implements IQhGestureListner {
	private QhSelector selectorFrame;
	/**
	 * Set once more than 10 moves follow a down; a touch with fewer moves counts as a tap.
	 */
	boolean isTouchMove = false;
	int enterMoveCount = 0;
	/**
	 * True when the current gesture draws the selection band instead of moving shapes.
	 */
	boolean isToSelect = true;
	PointF mouseDownPoint = null;
	/**
	 * Set when the down lands inside the selection's frame; on the up, a tap then toggles the pop
	 * menu.
	 */
	boolean togglePopMenu = false;

	public QhSelectTool(List<QhShapeBase> shapeCollection, IDrawable drawing) {
		super(DrawToolType.Select, shapeCollection, drawing);
		selectorFrame = null;
	}

	@Override
	public void TouchDown(PointF mouseDownPoint, float pressure) {
		enterMoveCount = 0;
		isTouchMove = false;
		togglePopMenu = false;
		this.mouseDownPoint = mouseDownPoint;
		boolean isHand = false;
		isToSelect = false;
		List<QhShapeBase> selectShapes = getSelectedShapes();
		if (selectShapes.size() > 0) {
			// A down inside the frame of the current selection keeps that selection and starts
			// moving it.
			if (isPointInSelectFrame(mouseDownPoint)) {
				togglePopMenu = true;
				if (selectShapes.size() == 1) {
					selectShapes.get(0).setEditing(true);
					selectShapes.get(0).TouchDown(mouseDownPoint);
					selectShapes.get(0).includePoint(mouseDownPoint);
					isHand = true;
				} else {
					// With several shapes selected, each one gets the down point and is set to
					// move as a whole.
					for (QhShapeBase item : selectShapes) {
						item.setEditing(true);
						item.TouchDown(mouseDownPoint);
						item.setTransformType(QhShapeBase.QhTransformType.Move);
						isHand = true;
					}
				}
			}
			else {
				// Outside the frame, a single shape can still be hit through its own includePoint;
				// otherwise it ends editing.
				if (selectShapes.size() == 1) {
					QhShapeBase selectedShape = selectShapes.get(0);
					if (selectedShape.includePoint(mouseDownPoint)) {
						selectedShape.setEditing(true);
						selectedShape.setSelecteMode(true);
						isHand = true;
					} else {
						selectedShape.EndEdit(drawing);
					}
				} else {
					// Outside the frame with several selected, all of them end editing and the
					// scan below looks for a new hit.
					for (QhShapeBase item : selectShapes) {
						item.EndEdit(drawing);
					}
				}
			}
		}
		if (!isHand) {
			// Scans from the end, the top layer, and selects only the first hit, skipping selector
			// frames.
			for (int i = shapeCollection.size() - 1; i >= 0; i--) {
				QhShapeBase shape = shapeCollection.get(i);
				if ((shape instanceof QhSelector) == false) {
					if (shape.includePoint(mouseDownPoint)) {
						shape.setEditing(true);
						shape.setSelecteMode(true);
						isHand = true;
						break;
					}
				}
			}
		}
		if (!isHand) {
			isToSelect = true;
			
			// Removes the previous band, so this tool keeps only one in the list.
			if (shapeCollection.contains(selectorFrame))
				shapeCollection.remove(selectorFrame);
			selectorFrame = new QhSelector();
			RectF rect = new RectF();
			// this.mouseDownPoint was just set to the parameter, so this is a zero-size rectangle
			// at the touch point.
			rect.left = Math.min(this.mouseDownPoint.x, mouseDownPoint.x);
			rect.top = Math.min(this.mouseDownPoint.y, mouseDownPoint.y);
			rect.right = Math.max(this.mouseDownPoint.x, mouseDownPoint.x);
			rect.bottom = Math.max(this.mouseDownPoint.y, mouseDownPoint.y);
			selectorFrame.setFrame(rect);
			shapeCollection.add(selectorFrame);
		}
		this.drawing.reDraw();
	}

	@Override
	public void TouchMove(PointF mouseMovePoint, float pressure) 
	{
		enterMoveCount++;
		// After 11 moves the gesture no longer counts as a tap for the pop menu.
		if(enterMoveCount>10) isTouchMove=true;
		if (isToSelect) {
			if (selectorFrame != null)
			{
				RectF rect = new RectF();
				rect.left = Math.min(this.mouseDownPoint.x, mouseMovePoint.x);
				rect.top = Math.min(this.mouseDownPoint.y, mouseMovePoint.y);
				rect.right = Math.max(this.mouseDownPoint.x, mouseMovePoint.x);
				rect.bottom = Math.max(this.mouseDownPoint.y, mouseMovePoint.y);
				selectorFrame.setFrame(rect);
			}
		} else {
			// Each selected shape gets the point, and the band, if there is one, is reset to the
			// selection's new bounds.
			List<QhShapeBase> selectShapes = getSelectedShapes();
			if (selectShapes.size() > 0) {
				for(QhShapeBase shape: selectShapes)
					shape.TouchMove(mouseMovePoint);
				if (selectorFrame != null) {
					selectorFrame.setFrame(getSelectFrame());
				}
			}
		}
		// Any move, even a small one, closes the pop menu.
		this.drawing.closePopMenu();
		this.drawing.reDraw();
	}

	@Override
	public void TouchUp(PointF mouseUpPoint, float pressure) 
	{
		enterMoveCount=0;
		if (isToSelect) {
			if (selectorFrame != null) {
				RectF rect = new RectF();
				rect.left = Math.min(this.mouseDownPoint.x, mouseUpPoint.x);
				rect.top = Math.min(this.mouseDownPoint.y, mouseUpPoint.y);
				rect.right = Math.max(this.mouseDownPoint.x, mouseUpPoint.x);
				rect.bottom = Math.max(this.mouseDownPoint.y, mouseUpPoint.y);
				
				// Every non-selector shape is set: those the band meets are selected for moving,
				// and the rest are deselected.
				for (int i = shapeCollection.size() - 1; i >= 0; i--) {
					QhShapeBase shape = shapeCollection.get(i);
					if (shape instanceof QhSelector)
						continue;
					if (shape.isIntersect(rect)) {
						shape.setEditing(true);
						shape.setSelecteMode(false);
						shape.setTransformType(QhShapeBase.QhTransformType.Move);
					} else {
						shape.setEditing(false);
						shape.setSelecteMode(false);
						shape.setTransformType(QhShapeBase.QhTransformType.None);
					}
				}
				// A lone hit is switched to selection mode, as a tapped shape is in TouchDown.
				if (getSelectedShapes().size() == 1) {
					getSelectedShapes().get(0).setEditing(true);
					getSelectedShapes().get(0).setSelecteMode(true);
					getSelectedShapes().get(0).includePoint(mouseUpPoint);
				}
				// The band shrinks to the bounds of the shapes it selected, or to the zero
				// rectangle when it selected none.
				selectorFrame.setFrame(getSelectFrame());
				this.drawing.closePopMenu();
			}
		} else {
			// A tap inside the selection (at most 10 moves) toggles the menu; anything else closes
			// it.
			if(isTouchMove==false && togglePopMenu)
				drawing.togglePopMenu();
			else
				this.drawing.closePopMenu();
		}
		this.drawing.reDraw();
	}

	/**
	 * Takes the band out of the shape list; selectorFrame still keeps the reference.
	 */
	public void endEdit() {
		if (shapeCollection.contains(selectorFrame))
			shapeCollection.remove(selectorFrame);
	}

	public QhSelector getSelectorFrame() {
		return this.selectorFrame;
	}

	public boolean isMultiSelect() {
		return getSelectedShapes().size() > 1;
	}

	/**
	 * Walks the selection from last to first, moving each shape to index 0, so the shapes keep
	 * their relative order. For example, with B and D selected, [a, B, c, D] becomes [B, D, a, c].
	 */
	public void placeLayerBottom() {
		List<QhShapeBase> selectedShapes = getSelectedShapes();

		int i = selectedShapes.size() - 1;
		while (i >= 0) {
			QhShapeBase item = selectedShapes.get(i);
			placeShapeToBottom(item);
			item.setEditing(false);
			i -= 1;
		}
		this.drawing.endEdit();
		this.drawing.reDraw();
	}

	public void placeLayerDown() {
		// Only the first editing shape moves one step down.
		QhShapeBase shape=getSelectedShape();
		placeShapeToBackLayer(shape);
		if (shape != null)
        {
            shape.setEditing(false);
        }
        this.drawing.endEdit();
        this.drawing.reDraw();
	}

	/**
	 * Appends each selected shape in list order, so their relative order is kept. For example,
	 * with A and C selected, [A, b, C, d] becomes [b, d, A, C].
	 */
	public void placeLayerTop() {
		List<QhShapeBase> selectedShapes = getSelectedShapes();
		for (QhShapeBase item : selectedShapes) {
			placeShapeToTop(item);
			if (item != null)
				item.setEditing(false);
		}
		this.drawing.endEdit();
		this.drawing.reDraw();
	}
	
	public void placeLayerUp() {
		// Only the first editing shape moves one step up.
		QhShapeBase shape=getSelectedShape();
		placeShapeToForwardLayer(shape);
		if (shape != null)
			shape.setEditing(false);
		this.drawing.endEdit();
		this.drawing.reDraw();
	}

	/**
	 * Creates the band if needed and sizes it to the selection, but does not add it to the shape
	 * list.
	 */
	public void resetSelectFrame() {
		if(selectorFrame==null)
			selectorFrame=new QhSelector();
		selectorFrame.setFrame(getSelectFrame());
	}

	@Override
	public void rotate(float angle) {
		// Sets Angle directly, replacing it rather than adding to it; ignored when several shapes
		// are selected.
		if (isMultiSelect() == false) {
			QhShapeBase selectedShape = this.getSelectedShape();
			if (selectedShape != null)
				selectedShape.Angle = angle;
		}
	}

	@Override
	public void scale(float scaleSize) {
		if (isMultiSelect() == false) {
			QhShapeBase selectedShape = this.getSelectedShape();
			if (selectedShape != null) {
				// Text shapes are left at their size.
				if (selectedShape instanceof QhTextView)
					return;
				RectF frame = selectedShape.getFrame();
				// Half the growth goes to each side, so the frame scales about its centre.
				float w = frame.width() * (scaleSize - 1) / 2;
				float h = frame.height() * (scaleSize - 1) / 2;
				// For example, 100x50 and scaleSize 1.2 give w = 10 and h = 5: 120x60.
				float leftTopX = frame.left - w;
				float leftTopY = frame.top - h;
				float rightBottomX = frame.right + w;
				float rightBottomY = frame.bottom + h;
				frame = ShapeUtils.CreateRectF(new PointF(leftTopX, leftTopY), new PointF(rightBottomX, rightBottomY));
				selectedShape.setFrame(frame);
			}
			// Also runs when no shape is editing, which resets the band to the zero rectangle.
			if (selectorFrame != null) {
				this.selectorFrame.setFrame(getSelectFrame());
			}
		}
	}
}

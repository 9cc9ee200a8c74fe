/*
 * Wraps either a bitmap or an SVG source as a shape that draws on a canvas and exports to an SVG
 * page. The SVG constructor reads fill and stroke settings from the source's st0 and st1 style
 * rules into the inherited colour, alpha and width fields. getSubSvg writes those fields back as
 * regenerated st0/st1 rules in a reloaded document placed at the frame. refreshSvg turns that
 * document back into the held source, and toSvg adds it to a page. Bitmap shapes instead draw
 * scaled by frame over Bound and export as an image element with translate, scale and rotate
 * transforms.
 */
package com.melnoto.svgdraw.shapes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.melnoto.svg.SvgLoadException;
import com.melnoto.svg.SvgSource;
import com.melnoto.svg.SvgDocument;
import com.melnoto.svg.basicshapes.SvgImage;
import com.melnoto.svg.datatypes.SvgUnit;
import com.melnoto.svg.datatypes.SvgUnit.SvgUnitType;
import com.melnoto.svg.parser.SVGParseException;
import com.melnoto.svg.parser.SvgParser;
import com.melnoto.svg.style.SvgStyle;
import com.melnoto.svg.transforms.SvgRotate;
import com.melnoto.svg.transforms.SvgScale;
import com.melnoto.svg.transforms.SvgTransformCollection;
import com.melnoto.svg.transforms.SvgTranslate;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QhPicture extends QhShapeBase {

	private Bitmap Img;
	private String url;

	private SvgSource svg;

	private String resId;

	/**
	 * Resolution passed to getSubSvg by refreshSvg; it is set only by the SVG constructor.
	 */
	private int dpi;

	// Fill style class in the source SVG
	private Pattern patternFill = Pattern.compile("st0\\{.+?\\}");

	// Stroke style class in the source SVG
	private Pattern patternStroke = Pattern.compile("st1\\{.+?\\}");

	public QhPicture() {
		this.setGenerating(false);
	}

	public QhPicture(Bitmap bmp, RectF r) {
		this();
		this.Img = bmp;
		this.setFrame(r);
	}

	public QhPicture(SvgSource svg, RectF r, int dpi) {
		this();
		this.dpi = dpi;
		this.svg = svg;
		// The lazy match stops at the first closing brace, so st0{fill:#336699;fill-opacity:0.5}
		// is stripped and split on ';' into single declarations.
		Matcher mFill = patternFill.matcher(svg.getText());
		if (mFill.find()) {
			String str = mFill.group(0).replace("st0{", "").replace("}", "");
			for (String s : str.split(";")) {
				if (s.contains("fill-opacity")) {
					try {
						// Opacity 0..1 becomes a 0..255 alpha, e.g. 0.5 gives round(127.5) = 128;
						// any parse failure is printed and the alpha is left unchanged.
						super.setFillAlpha(Math
								.round(255.0f * Float.parseFloat(s.split(":")[1])));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (s.contains("fill:")) {
					String color = s.split(":")[1];
					// The three-digit white shorthand is expanded before being handed to
					// parseColourToInt.
					if (color.equals("#fff"))
						color = "#ffffff";
					try {
						super.setFillColor(SvgParser.parseColourToInt(color));
					} catch (SVGParseException e) {
						e.printStackTrace();
					}
				}
			}
		}

		Matcher mStroke = patternStroke.matcher(svg.getText());
		if (mStroke.find()) {
			String str = mStroke.group(0).replace("st0{", "").replace("}", "");
			for (String s : str.split(";")) {
				// The opacity, width and ignored stroke properties must be tested before the
				// generic "stroke" branch, since every one of them contains "stroke" and would
				// otherwise be parsed as a colour.
				if (s.contains("stroke-opacity")) {
					try {
						super.setStrokeAlpha(Math.round(255.0f * Float
								.parseFloat(s.split(":")[1])));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (s.contains("stroke-width")) {
					try {
						String strValue = s.split(":")[1];
						SvgParser.TextScanner sc = new SvgParser.TextScanner(strValue);
						super.setStrokeWidth(sc.nextFloat());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (s.contains("stroke-linecap:")
						|| s.contains("stroke-linejoin")
						|| s.contains("stroke-miterlimit")) {
					// these stroke properties are ignored
				} else if (s.contains("stroke")) {
					String color = s.split(":")[1];
					try {
						super.setStrokeColor(SvgParser.parseColourToInt(color));
					} catch (SVGParseException e) {
						e.printStackTrace();
					}
				}
			}
		}

		this.setFrame(r);
	}

	/**
	 * Reparses the source text at the given dpi and returns null if loading fails or no frame is
	 * set. The frame supplies position and size in px, and a missing id gets "svg" plus a
	 * dash-free random UUID so the id-scoped rules below have a selector.
	 */
	private SvgDocument getSubSvg(int dpi) {
		SvgDocument outElement = SvgDocument.loadFromStringData(svg.getText(),
				dpi);
		if (outElement == null || getFrame() == null)
			return null;
		outElement.setX(new SvgUnit(SvgUnitType.px, getFrame().left));
		outElement.setY(new SvgUnit(SvgUnitType.px, getFrame().top));
		outElement.setWidth(new SvgUnit(SvgUnitType.px, getFrame().width()));
		outElement.setHeight(new SvgUnit(SvgUnitType.px, getFrame().height()));
		outElement.setDuration(String.valueOf(duration));
		outElement.setStartTime(String.valueOf(startTime));
		if (outElement.getId().length()==0)
			outElement.setId("svg"+UUID.randomUUID().toString().replace("-", ""));
		SvgStyle style = outElement.getDocumentStyle();

		// With fillColor 0xFF336699 and fillAlpha 128 this gives "
		// .st0{fill:#336699;fill-opacity:0.5019608;}".
		String fillStyle = String
				.format(" .st0{fill:%s;fill-opacity:%s;}",
						toColorString(this.fillColor),
						fillAlpha / 255f);
		String strokeStyle = String
				.format(" .st1{fill:none;stroke:%s;stroke-opacity:%s;stroke-width:%s;stroke-linecap:round;stroke-linejoin:round;stroke-miterlimit:10}",
						toColorString(this.strokeColor),
						strokeAlpha / 255f, strokeWidth);
		String fillBody = fillStyle+strokeStyle;
		// The style text holds the plain class rules followed by the same rules prefixed with "#"
		// and the document id; it is written only when the document already has a style element.
		String fillId = fillBody+"\n#"+outElement.getId()+fillStyle;
		String strokeId = fillId+"\n#"+outElement.getId()+strokeStyle;
		if (style != null)
			style.setText(strokeId);

		SvgTransformCollection svgTransformCollection = new SvgTransformCollection();
		// The rotation centre is half the frame size, the centre in the document's own coordinates
		// rather than page coordinates.
		if (this.Angle != 0f) {
			SvgRotate rotate = new SvgRotate(this.Angle,
					getFrame().width() / 2.0f, getFrame().height() / 2.0f);
			svgTransformCollection.add(rotate);
		}
		if (svgTransformCollection.size() > 0)
			outElement.setTransforms(svgTransformCollection);
		return outElement;
	}

	@Override
	public void Draw(Canvas canvas) {
		// save/restore keeps the rotation from reaching super.Draw and later shapes.
		canvas.save();
		RectF r = getScaledFrame();
		Paint paint = new Paint();
		if (this.svg != null) {
			canvas.rotate(this.Angle, r.centerX(), r.centerY());
			this.svg.draw(canvas, r);
		} else {
			// A bitmap rotates about the frame centre only when both rotateX and rotateY are
			// non-zero; otherwise it rotates about the canvas origin.
			if (this.rotateX != 0.0f && this.rotateY != 0.0f)
				canvas.rotate(this.Angle, r.centerX(), r.centerY());
			else
				canvas.rotate(this.Angle, 0, 0);
			// Bound must be set here even when Img is null. Example: frame width 200 over Bound
			// width 100 gives scaleX 2, then multiplied by scaleXForDraw.
			float scaleX = getFrame().width() / this.Bound.width();
			float scaleY = getFrame().height() / this.Bound.height();
			if (this.Img != null) {
				Matrix matrix = new Matrix();
				matrix.postScale(scaleX * this.scaleXForDraw, scaleY
						* this.scaleYForDraw);
				// A new scaled bitmap is built on every draw and placed at the scaled frame's
				// top-left.
				Bitmap img2 = Bitmap.createBitmap(this.Img, 0, 0,
						this.Img.getWidth(), this.Img.getHeight(), matrix, true);
				canvas.drawBitmap(img2, r.left, r.top, paint);
			}
		}

		canvas.restore();

		// Called after restore, so the base drawing is unrotated.
		super.Draw(canvas);
	}

	@Override
	public Object clone() {
		QhPicture pic;
		pic = (QhPicture) super.clone();
		return pic;
	}

	public String getResId() {
		return resId;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Call after changing fill, stroke, frame or angle so Draw reflects them. The held source is
	 * replaced by one built from the regenerated document's text; a load failure is printed and
	 * keeps the old source.
	 */
	public void refreshSvg() {
		if (this.svg != null) {
			SvgDocument d = this.getSubSvg(dpi);
			if (d != null) {
				String text;
				try {
					text = d.toString(false);
					this.svg = SvgSource.create(text);
					this.svg.setText(text);
				} catch (SvgLoadException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setBitMap(Bitmap bitmap) {
		this.Img = bitmap;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The colour is written as 8 zero-padded hex digits and the alpha byte dropped, e.g.
	 * 0xFF336699 gives "#336699" and 0 gives "#000000".
	 */
	public String toColorString(int colorAlpha) {
		String ret = String.format("%08x", colorAlpha);
		if (ret.length() == 8)
			ret = ret.substring(2);
		return String.format("#%s", ret);
	}

	@Override
	public void toSvg(SvgDocument page, int id, int row) {
		// SVG shapes add their regenerated document as a page child and skip the image path.
		if (this.svg != null) {
			SvgDocument doc = this.getSubSvg(page.dpi);
			if (doc != null) {
				doc.setParent(page);
				page.getChildren().add(doc);
			}
			return;
		}
		SvgImage svgImg = new SvgImage();
		// When Bound has a positive area, the image keeps Bound's size and position and the
		// transforms map it onto the frame; otherwise it takes the frame's size at the origin and
		// is only translated.
		if (this.Bound != null
				&& (this.Bound.width() * this.Bound.height()) > 0) {
			svgImg.setWidth(new SvgUnit(SvgUnitType.px, this.Bound.width()));
			svgImg.setHeight(new SvgUnit(SvgUnitType.px, this.Bound.height()));
			svgImg.setX(new SvgUnit(SvgUnitType.px, this.Bound.left));
			svgImg.setY(new SvgUnit(SvgUnitType.px, this.Bound.top));
		} else {
			svgImg.setWidth(new SvgUnit(SvgUnitType.px, getFrame().width()));
			svgImg.setHeight(new SvgUnit(SvgUnitType.px, getFrame().height()));
		}
		svgImg.setHref(this.url);
		svgImg.setResId(this.resId);
		SvgTransformCollection svgTransformCollection = new SvgTransformCollection();
		if (this.Bound != null
				&& (this.Bound.height() * this.Bound.width()) > 0) {
			// Translate then scale from bounds to frame; rotation is put in front below.
			SvgTranslate translate = new SvgTranslate(getFrame().left
					- this.Bound.left, getFrame().top - this.Bound.top);
			svgTransformCollection.add(translate);
			SvgScale scale = new SvgScale(getFrame().width()
					/ this.Bound.width(), getFrame().height()
					/ this.Bound.height());
			svgTransformCollection.add(scale);
		} else {
			SvgTranslate translate = new SvgTranslate(getFrame().left,
					getFrame().top);
			svgTransformCollection.add(translate);
		}
		if (this.Angle != 0f) {
			// As in Draw, about the frame centre in page units and before the translate and scale.
			SvgRotate rotate = new SvgRotate(this.Angle,
					getFrame().centerX(), getFrame().centerY());
			svgTransformCollection.add(0, rotate);
		}
		if (svgTransformCollection.size() > 0)
			svgImg.setTransforms(svgTransformCollection);
		// Timing is copied from the base fields as strings, as getSubSvg does for SVG shapes.
		svgImg.setDuration(String.valueOf(duration));
		svgImg.setStartTime(String.valueOf(startTime));
		svgImg.setParent(page);
		page.getChildren().add(svgImg);

	}
}

/*
 * Lists each kind of drawing tool; each tool passes one to the base constructor.
 */
package com.melnoto.svgdraw.tools;

public enum DrawToolType 
{	
	Select,
	Line,
	Ellipse,
	FreeLine,
	Rectangle,
	Triangle,
	Text,
	AutoDraw,
	Eraser;
}

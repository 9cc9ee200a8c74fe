/*
 * Lets an element expose its preserveAspectRatio setting for reading and replacing.
 */
package com.melnoto.svg.documentstructure;

import com.melnoto.svg.datatypes.SvgPreserveAspectRatio;

public interface ISvgPreserveAspectRatio {

	public void setAspectRatio(SvgPreserveAspectRatio par);

	public SvgPreserveAspectRatio getAspectRatio();

}

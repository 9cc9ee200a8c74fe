package com.melnoto.svg;

/**
 * Bit flags for which style properties are set. Each flag is a distinct power of two, so flags
 * combine with | and are tested with &. They are long because the flags from 2147483648L upward do
 * not fit in an int.
 */
public class SVG {

  /**
   * All bits set, so masking with this matches every flag.
   */
  public static final long SPECIFIED_ALL = -1L;
  
  /** Flag, is the fill specified in this style? */
  public static final long SPECIFIED_FILL = 1L;
  
  /** Flag, is the fill-rule specified in this style? */
  public static final long SPECIFIED_FILL_RULE = 2L;
  
  /** Flag, is the fill-opacity specified in this style? */
  public static final long SPECIFIED_FILL_OPACITY = 4L;
  
  /** Flag, is the stroke specified in this style? */
  public static final long SPECIFIED_STROKE = 8L;
  
  /** Flag, is the stroke-opacity specified in this style? */
  public static final long SPECIFIED_STROKE_OPACITY = 16L;
  
  /** Flag, is the stroke-width specified in this style? */
  public static final long SPECIFIED_STROKE_WIDTH = 32L;
  
  /** Flag, is the stroke-linecap specified in this style? */
  public static final long SPECIFIED_STROKE_LINECAP = 64L;
  
  /** Flag, is the stroke-linejoin specified in this style? */
  public static final long SPECIFIED_STROKE_LINEJOIN = 128L;
  
  /** Flag, is the stroke-miterlimit specified in this style? */
  public static final long SPECIFIED_STROKE_MITERLIMIT = 256L;
  
  /** Flag, is the stroke-dasharray specified in this style? */
  public static final long SPECIFIED_STROKE_DASHARRAY = 512L;
  
  /** Flag, is the stroke-dashoffset specified in this style? */
  public static final long SPECIFIED_STROKE_DASHOFFSET = 1024L;
  
  /** Flag, is the opacity specified in this style? */
  public static final long SPECIFIED_OPACITY = 2048L;
  
  /** Flag, is the color specified in this style? */
  public static final long SPECIFIED_COLOR = 4096L;
  
  /** Flag, is the font-family specified in this style? */
  public static final long SPECIFIED_FONT_FAMILY = 8192L;
  
  /** Flag, is the font-size specified in this style? */
  public static final long SPECIFIED_FONT_SIZE = 16384L;
  
  /** Flag, is the font-weight specified in this style? */
  public static final long SPECIFIED_FONT_WEIGHT = 32768L;

  /** Flag, is the font-style specified in this style? */
  public static final long SPECIFIED_FONT_STYLE = 65536L;

  /** Flag, is the text-decoration specified in this style? */
  public static final long SPECIFIED_TEXT_DECORATION = 131072L;
  
  /** Flag, is the text-anchor specified in this style? */
  public static final long SPECIFIED_TEXT_ANCHOR = 262144L;
  
  /** Flag, is the overflow specified in this style? */
  public static final long SPECIFIED_OVERFLOW = 524288L;
  
  /** Flag, is the clip property specified in this style? */
  public static final long SPECIFIED_CLIP = 1048576L;
  
  /** Flag, is the marker-start property specified in this style? */
  public static final long SPECIFIED_MARKER_START = 2097152L;
  
  /** Flag, is the marker-mid property specified in this style? */
  public static final long SPECIFIED_MARKER_MID = 4194304L;
  
  /** Flag, is the marker-end property specified in this style? */
  public static final long SPECIFIED_MARKER_END = 8388608L;
  
  /** Flag, is the display property specified in this style? */
  public static final long SPECIFIED_DISPLAY = 16777216L;
  
  /** Flag, is the visibility property specified in this style? */
  public static final long SPECIFIED_VISIBILITY = 33554432L;
  
  /** Flag, is the stop-color property specified in this style? */
  public static final long SPECIFIED_STOP_COLOR = 67108864L;
  
  /** Flag, is the stop-opacity property specified in this style? */
  public static final long SPECIFIED_STOP_OPACITY = 134217728L;
  
  /** Flag, is the clip-path property specified in this style? */
  public static final long SPECIFIED_CLIP_PATH = 268435456L;
  
  /** Flag, is the clip-rule property specified in this style? */
  public static final long SPECIFIED_CLIP_RULE = 536870912L;
  
  /** Flag, is the mask property specified in this style? */
  public static final long SPECIFIED_MASK = 1073741824L;
  
  /** Flag, is the solid-color property specified in this style? */
  public static final long SPECIFIED_SOLID_COLOR = 2147483648L;

  /** Flag, is the solid-opacity property specified in this style? */
  public static final long SPECIFIED_SOLID_OPACITY = 4294967296L;
  
  /** Flag, is the viewport-fill property specified in this style? */
  public static final long SPECIFIED_VIEWPORT_FILL = 8589934592L;

  /** Flag, is the viewport-fill-opacity property specified in this style? */
  public static final long SPECIFIED_VIEWPORT_FILL_OPACITY = 17179869184L;

  /** Flag, is the vector-effect property specified in this style? */
  public static final long SPECIFIED_VECTOR_EFFECT = 34359738368L;
  
  /** Flag, is the direction property specified in this style? */
  public static final long SPECIFIED_DIRECTION = 68719476736L;
  
  /** Flag, is the image-rendering property specified in this style? */
  public static final long SPECIFIED_IMAGE_RENDERING = 137438953472L;
}

/*
 * Layout params that place a child by grid cell and span; setup turns them into a pixel size and
 * top-left offset, which CellLayout reads in onMeasure and onLayout.
 */
package com.jallafen.tianxiameishi.android.widget.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.view.ViewGroup;

public class CellLayoutParams extends ViewGroup.MarginLayoutParams {

    /**
     * Column of the child's top-left cell; cellY is its row.
     */
    @ViewDebug.ExportedProperty
    public int cellX;
    	 @ViewDebug.ExportedProperty
    	 public int cellY;
    	 @ViewDebug.ExportedProperty
    	 public int cellHSpan;
    	 @ViewDebug.ExportedProperty
    	 public int cellVSpan;
    	 /**
    	  * Pixel offsets from setup, read by CellLayout.onLayout.
    	  */
    	 @ViewDebug.ExportedProperty
    	 int x;
    	 @ViewDebug.ExportedProperty
    	 int y;
    	 /**
    	  * Used instead of cellX and cellY for positioning when useAltCell is set.
    	  */
    	 public int altColumn;
    	 public int altRow;
    	 public boolean useAltCell;
    	 // When false, setup() leaves size and position unchanged
    	 public boolean dirty = true;
    	 public boolean locked = true;

    	 public CellLayoutParams(int left, int top) {
    	 // Fills the parent at first; setup replaces width and height.
    	 super(MATCH_PARENT, MATCH_PARENT);
    	 this.cellX = left;
    	 this.cellY = top;
    	 this.cellHSpan = 1;
    	 this.cellVSpan = 1;
    	  }

    	 /**
    	  * Cell position stays at 0, 0 and the span at one cell.
    	  */
    	 public CellLayoutParams(Context c, AttributeSet attrs) {
    	 super(c, attrs);
    	 this.cellHSpan = 1;
    	 this.cellVSpan = 1;
    	  }

    	 public CellLayoutParams(ViewGroup.LayoutParams source) {
    	 super(source);
    	 this.cellHSpan = 1;
    	 this.cellVSpan = 1;
    	  }

    	 /**
    	  * Recomputes only while dirty. Size covers the spanned cells and inner gaps minus
    	  * margins, e.g. span 2, cell 333, spacing 10 gives 676; column 2 sits at 2 * 343 = 686.
    	  */
    	 public final void setup(int cellWidth, int cellHeight, int horizontalSpacing,
    	 int verticalSpacing) {
    	 if (this.dirty) {
    	 int hSpan = this.cellHSpan;
    	 int vSpan = this.cellVSpan;
    	 int column = this.useAltCell ? this.altColumn : this.cellX;
    	 int row = this.useAltCell ? this.altRow : this.cellY;
    	
    	 width = hSpan * cellWidth + (hSpan - 1) * horizontalSpacing
    	 - leftMargin - rightMargin;
    	 height = vSpan * cellHeight + (vSpan - 1) * verticalSpacing
    	 - topMargin - bottomMargin;
    	 this.x = (leftMargin + column * (cellWidth + horizontalSpacing));
    	 this.y = (topMargin + row * (cellHeight + verticalSpacing));
    	  }
    	  }

    	 public String toString() {
    	 return "(" + this.cellX + ", " + this.cellY + ")";
    	 }
    	 }

/*
 * Holds either a text label with an index or a point with a size, depending on which constructor
 * is used; the fields the chosen constructor does not set stay null or zero.
 */
package com.galvovex.product.view;

import android.graphics.PointF;

public class PointLabel {
    private String label;   
    private int index;    
  
    public PointLabel(String label, int index) {  
        this.label = label; 
        this.index = index;
    }  

    public PointF getPoint() {   
		return point;   
	}   
	
	public int getSize() {
		return size;
	}
	
	public String getLabel() {   
        return label;   
    }  
	
	public int getIndex() {
		return index;
	}
	
	private PointF point;   
    private int size;   
  
    public PointLabel(PointF point, int size) {   
        this.point = point;   
        this.size = size;   
    }   	
}

package org.cocos2dx.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class GetPicture {

	// Tiles the bitmap horizontally to width w, then keeps the bottom h rows (or scales up if taller)
	public static Bitmap getTopPicture(Bitmap bmp, int w, int h){
    	Bitmap test;
    	Bitmap pic;
    	
    	int width = bmp.getWidth();
    	int height = bmp.getHeight();
    	
    	test = Bitmap.createBitmap(w, height, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(test);
    	
    	if(w>width){
    		// One extra tile covers the remainder. For example, w=250 and width=100 give count 3,
    		// drawn at x=0, 100 and 200, with the last tile clipped at 250.
    		int count = w/width+1;
    		
    		for (int i = 0; i < count; i++) {
    			canvas.drawBitmap(bmp, i*width, 0, null);
			}
    	}else{
    		// When w <= width, the w-wide canvas keeps only the leftmost w columns of bmp.
    		canvas.drawBitmap(bmp, 0, 0, null);
    	}
    	
    	// A taller target stretches the strip instead of repeating rows.
    	if(h>height){
    		pic = Bitmap.createScaledBitmap(test, w, h, true);
    	}else{
    		// Offset height-h selects the last h rows. For example, h=80 and height=100 start the
    		// crop at y=20.
    		pic = Bitmap.createBitmap(test, 0, height-h, w, h);
    	}
    	
    	return pic;
    }
	
	// Tiles the bitmap horizontally to width w, then keeps the top h rows (or scales up if taller)
	public static Bitmap getBottomPicture(Bitmap bmp, int w, int h){
    	Bitmap test;
    	Bitmap pic;
    	
    	int width = bmp.getWidth();
    	int height = bmp.getHeight();
    	
    	test = Bitmap.createBitmap(w, height, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(test);
    	
    	if(w>width){
    		int count = w/width+1;
    		
    		for (int i = 0; i < count; i++) {
    			canvas.drawBitmap(bmp, i*width, 0, null);
			}
    	}else{
    		canvas.drawBitmap(bmp, 0, 0, null);
    	}
    	
    	if(h>height){
    		pic = Bitmap.createScaledBitmap(test, w, h, true);
    	}else{
    		pic = Bitmap.createBitmap(test, 0, 0, w, h);
    	}
    	
    	return pic;
    }
	
	// Tiles the bitmap vertically to height h, then keeps the rightmost w columns (or scales up if wider)
	public static Bitmap getLeftPicture(Bitmap bmp, int w, int h){
    	Bitmap test;
    	Bitmap pic;
    	
    	int width = bmp.getWidth();
    	int height = bmp.getHeight();
    	
    	test = Bitmap.createBitmap(width, h, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(test);
    	
    	if(h>height){
    		// This is the same remainder rule applied vertically. For example, h=250 and
    		// height=100 draw at y=0, 100 and 200.
    		int count = h/height+1;
    		
    		for (int i = 0; i < count; i++) {
    			canvas.drawBitmap(bmp, 0, i*height, null);
			}
    	}else{
    		canvas.drawBitmap(bmp, 0, 0, null);
    	}
    	
    	if(w>width){
    		pic = Bitmap.createScaledBitmap(test, w, h, true);
    	}else{
    		// Offset width-w selects the last w columns.
    		pic = Bitmap.createBitmap(test, width-w, 0, w, h);
    	}
    	
    	return pic;
    }
	
	// Tiles the bitmap vertically to height h, then keeps the leftmost w columns (or scales up if wider)
	public static Bitmap getRightPicture(Bitmap bmp, int w, int h){
    	Bitmap test;
    	Bitmap pic;
    	
    	int width = bmp.getWidth();
    	int height = bmp.getHeight();
    	
    	test = Bitmap.createBitmap(width, h, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(test);
    	
    	if(h>height){
    		int count = h/height+1;
    		
    		for (int i = 0; i < count; i++) {
    			canvas.drawBitmap(bmp, 0, i*height, null);
			}
    	}else{
    		canvas.drawBitmap(bmp, 0, 0, null);
    	}
    	
    	if(w>width){
    		pic = Bitmap.createScaledBitmap(test, w, h, true);
    	}else{
    		pic = Bitmap.createBitmap(test, 0, 0, w, h);
    	}
    	
    	return pic;
    }
}

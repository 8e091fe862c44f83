/*
 * Gesture callbacks for GyyxFloatView: a press shows the pressed icon and makes it opaque, a tap
 * restores the normal icon, and a confirmed single tap opens or closes the floating menu.
 */
package cn.mividor.mobile.view.floating;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.mividor.mobile.utils.RHelper;

public class GyyxGestureListener extends GestureDetector.SimpleOnGestureListener{
	
	private GyyxFloatView mView = null;
	private Activity mContext = null;
	
    public GyyxGestureListener(GyyxFloatView v,Activity c)
    {
        mView=v;
        mContext=c;
    }
    
    @Override
    public boolean onDown(MotionEvent e)
    {
        switch(e.getAction()){
		case MotionEvent.ACTION_DOWN:
			mView.setImageResource(RHelper.getDrawableResIDByName(mView.getContext(), "gyyx_floating_icon_pressed"));
			// Marks the view active, so a dim message already queued from an earlier release
			// leaves it opaque during this press.
			mView.startTiming();
			break;
		default:
	        break;
        }
        return super.onDown(e);
    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
    	switch(e.getAction()){
		case MotionEvent.ACTION_UP:
			mView.setImageResource(RHelper.getDrawableResIDByName(mView.getContext(), "gyyx_floating_icon_normal"));
			break;
		default:
			break;
        }
        return super.onSingleTapUp(e);
    }
    
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
    	GyyxFloat gyyxFloat = GyyxFloat.getInstance(mContext);
		if (gyyxFloat.isShowingFloatingMenu()) {
			gyyxFloat.hideFloatingMenu();
		} else {
			gyyxFloat.showFloatingMenu();
		}
        return false;
    }
}

/*
 * Floating icon moved by dragging its own window. The touch listener records where the finger
 * grabbed the icon and moves the window on each move; on release it snaps the window to the left
 * or right edge and queues a dim after five seconds. Each event then reaches onTouchEvent, where
 * the GestureDetector drives GyyxGestureListener. A configuration-change receiver, registered on
 * construction, repeats the snap until unregisterReceiver is called.
 */
package cn.mividor.mobile.view.floating;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.mividor.mobile.utils.RHelper;

/**
 * 
 * 悬浮窗
 */
public class GyyxFloatView extends ImageView {	
	private boolean isActivated;
	private float mTouchX;
    private float mTouchY;
    private float x;
    private float y;
    private GestureDetector gestureDetector;
    private WindowManager wm;
	private WindowManager.LayoutParams wmParams;
	private Activity mContext;
	private Message mMessage;
	/**
	 * Message 0, posted 5000 ms after a release, dims the icon back to alpha 100 out of 255 unless
	 * a new press has set isActivated.
	 */
	private Handler mHandler= new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch(msg.what){
			case 0:
				if(!isActivated)
				{
					setAlpha(100);
				}
				mHandler.removeMessages(0);
				break;
			default:
				break;           
	        }
        }
     };

	public GyyxFloatView(Activity context) {
		super(context);
		mContext=context;
		init();
	}

	private void init() {
		wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wmParams = GyyxApplication.getMywmParams();;
		setImageResource(RHelper.getDrawableResIDByName(getContext(), "gyyx_floating_icon_normal"));
		gestureDetector=new GestureDetector(new GyyxGestureListener(this,mContext));
		setOnTouchListener(mTouchListener);
		setAlpha(100);
		IntentFilter filter=new IntentFilter("android.intent.action.CONFIGURATION_CHANGED");
		mContext.registerReceiver(mReceiver, filter);
	}
	
	 @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return gestureDetector.onTouchEvent(event);
    }
	 
    private OnTouchListener mTouchListener = new OnTouchListener()
    {
    	@Override
        public boolean onTouch(View v, MotionEvent event)
        {
    		//获得手机当前状态栏的高度值
			Rect frame = new Rect();
            getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            
            //普通的点击(x,y)
            x = event.getRawX();
            // getRawY is measured from the screen top; subtracting the visible frame's top gives y
            // relative to the area below the status bar.
            y = event.getRawY() - statusBarHeight;
            //获取触摸的(x,y)，无论拖动还是输入都要更新当前的LayoutParams参数
            switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// Offset of the finger inside the icon, kept so the icon does not jump to put its
				// corner under the finger.
				mTouchX=event.getX();
				mTouchY=event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				updateViewPosition();
				break;
			case MotionEvent.ACTION_UP:
				updateFinalPosition();
				mTouchX=mTouchY=0;
				
				break;
			default:
				break;
            }
            // Returning false lets the same event go on to onTouchEvent, so the gesture detector
            // still sees presses and taps.
            return false;
        }
    };
	
	public void startTiming () {
		isActivated = true;
		setAlpha(255);
	}
 
	 /**
     * 更新view位置属性数据以及在window中的位置
     */
	private void updateViewPosition(){
    	// With TOP|LEFT gravity, x and y place the window's top-left corner; a finger at raw x 300
    	// that grabbed the icon 20 pixels from its left edge puts it at x 280.
    	wmParams.x = (int)(x - mTouchX);
        wmParams.y = (int)(y - mTouchY);
        wm.updateViewLayout(this, wmParams);
    }
	
	/**
	 * Snaps to x 0 when the last touch x is in the left half of the display, otherwise to x equal
	 * to the display width; with width 1080, x 500 gives 0. Any orientation other than landscape
	 * or portrait leaves x and y untouched.
	 */
	private void updateFinalPosition() {
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){	//横屏
			int screen_width = wm.getDefaultDisplay().getWidth();	//获取屏幕宽度
			if (x <= screen_width / 2){
				wmParams.x = 0;
				wmParams.y = (int)(y -mTouchY);
			}else{
				wmParams.x = screen_width ;
				wmParams.y = (int)(y -mTouchY);
			}
		}else if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){	//竖屏
			int screen_width = wm.getDefaultDisplay().getWidth();
			if (x <= screen_width / 2) {
				wmParams.x = 0;
				wmParams.y = (int) (y - mTouchY);
			}else {
				wmParams.x = screen_width ;
				wmParams.y = (int)(y -mTouchY);
			}
		}
		setImageResource(RHelper.getDrawableResIDByName(getContext(), "gyyx_floating_icon_normal"));
		// updateViewLayout throws for a view that is not attached to the window manager, so the
		// window is only updated while the button is showing.
		if (GyyxFloat.getInstance(mContext).isShowingFloatingButton())
			wm.updateViewLayout(this, wmParams);
		isActivated = false;
		// Removing any queued message first means only the latest release's five-second timer can
		// dim the icon.
		mHandler.removeMessages(0);
		mMessage = new Message();
		mMessage.what = 0;
		mHandler.sendMessageDelayed(mMessage, 5000);
	}
	
	private BroadcastReceiver mReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs with the last touch coordinates, and with mTouchX and mTouchY at 0 once the
			// previous gesture has ended.
			if(intent.getAction().equals("android.intent.action.CONFIGURATION_CHANGED")){
				updateFinalPosition();
			}
		}
	};

	public void unregisterReceiver() {
		mContext.unregisterReceiver(mReceiver);
	}

}

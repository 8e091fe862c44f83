/*
 * Wraps one Button in a RelativeLayout, centred horizontally, and passes background, text and
 * colour setters through to it.
 */
package cn.mividor.mobile.view.floating;

import android.content.Context;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.mividor.mobile.utils.Util;

public class GyyxFloatButton extends RelativeLayout {
	
	private Context mContext;
	private Button mButton;
	private int defaultTopMargin=10;//dp
	private boolean isFirst;//是否是第一个按钮
	
	public GyyxFloatButton(Context context,boolean isFirst) {
		super(context);
		mContext=context;
		this.isFirst=isFirst;
		addViews();
	}

	private void addViews() {
		int id=1001;
		int width=Util.getInt(mContext, 200);
		
		mButton=new Button(mContext);
		mButton.setId(id);
		// Width comes from Util.getInt with 200 while height is a raw 100 pixels; only buttons
		// after the first get a top margin, which spaces each one from the one above.
		RelativeLayout.LayoutParams lp_button = new RelativeLayout.LayoutParams(width, 100);
		lp_button.addRule(CENTER_HORIZONTAL);
		if(!isFirst)
		lp_button.topMargin=Util.getInt(mContext,defaultTopMargin);
		mButton.setLayoutParams(lp_button);
		addView(mButton);
	}

	public void setImageResources(int resId) {
		mButton.setBackgroundResource(resId);
	}
	
	public void setText(String text){
		mButton.setText(text);
	}
	
	public void setTextColor(int color){
		mButton.setTextColor(color);
	}
	
	/**
	 * Overrides the layout's own visibility: only the inner button changes, and the RelativeLayout
	 * keeps its current state.
	 */
	@Override
	public void setVisibility(int visibility) {
		mButton.setVisibility(visibility);
	}

	public Button getButton() {
		return mButton;
	}

}

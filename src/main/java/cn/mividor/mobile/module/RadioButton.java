/*
 * A custom view that inflates its own layout, shows a text label and swaps the icon drawable
 * between a checked and a normal look. The checked state is only drawn and never stored, so the
 * owning screen must remember which choice is on and uncheck the others.
 */
package cn.mividor.mobile.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mividor.mobile.utils.RHelper;

/**
 * Radio choice of the phone-card screen: an icon (checked or normal) and a label, from layout
 * gy_custom_radion. The screen keeps the group exclusive itself.
 */
public class RadioButton extends LinearLayout {
	private ImageView imagIcon;
	private TextView tvText;

	public RadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With attachToRoot true, this LinearLayout becomes the parent, so the findViewById calls
		// below search the inflated children.
		LayoutInflater.from(context).inflate(RHelper.getLayoutResIDByName(context, "gy_custom_radion"), this, true);
		imagIcon = (ImageView) findViewById(RHelper.getIdResIDByName(context, "imag_radio_icon"));
		tvText = (TextView) findViewById(RHelper.getIdResIDByName(context, "tv_radio_text"));
		// Every button starts with the normal icon until a caller checks it.
		setUnChecked();
	}

	public void setText(String text) {
		tvText.setText(text);
	}

	public void setChecked() {
		imagIcon.setImageResource(RHelper.getDrawableResIDByName(getContext(), "gy_charge_radio_checked"));
	}

	public void setUnChecked() {
		imagIcon.setImageResource(RHelper.getDrawableResIDByName(getContext(), "gy_charge_radio_normal"));
	}
}

/*
 * Builds a title bar by inflating view_title into itself and sending clicks on its back image
 * button and right button through one shared onClick. A back click calls the OnClickBack callback
 * if one is set; otherwise it hides the keyboard and finishes the host, so the context must then
 * be an Activity. A right click reaches OnClickRight only after setRightInterface(true), so that
 * flag and a listener must be set together. The remaining public methods change visibility, text,
 * colours and drawables of the inflated children, so they need setup to have run first.
 */
package com.pridezo.vendor.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridezo.vendor.R;
import com.pridezo.vendor.util.ViewUtil;

public class Title extends RelativeLayout implements View.OnClickListener {

	/**
	 * Kept for finishAll, which casts it to Activity.
	 */
	private Context context;

	private RelativeLayout rlView;
	private TextView tvTitle;
	private ImageButton btnBack;
	private Button btnRight;

	private boolean isBackInterface = false;
	private boolean isRightInterface = false;
	private OnClickBack onClickBack;
	private OnClickRight onClickRight;

	/**
	 * The constructors that take an AttributeSet leave onClickBack null, so back finishes the
	 * Activity until setOnClickBack is called.
	 */
	public Title(Context context, OnClickBack onClickBack) {
		super(context);
		this.context = context;
		this.onClickBack = onClickBack;
		setup();
	}

	public Title(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setup();
	}

	public Title(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setup();
	}

	public interface OnClickBack {
		void onClick();
	}

	public interface OnClickRight {
		void onClick();
	}

	public void setOnClickBack(OnClickBack onClickBack) {
		this.onClickBack = onClickBack;
	}

	public void setOnClickRight(OnClickRight onClickRight) {
		this.onClickRight = onClickRight;
	}

	public void setBackInterface(boolean isBackInterface) {
		this.isBackInterface = isBackInterface;
	}

	public void setRightInterface(boolean isRightInterface) {
		this.isRightInterface = isRightInterface;
	}

	/**
	 * Inflating with attachToRoot true returns this layout, so the children are looked up through
	 * it; every constructor calls this before any setter can be used.
	 */
	private void setup() {
		View view = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_title, this, true);

		rlView = (RelativeLayout) view.findViewById(R.id.TitleRlView);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);

		btnBack = (ImageButton) view.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		btnRight = (Button) view.findViewById(R.id.btnRight);
		btnRight.setOnClickListener(this);
	}

	/**
	 * Needs TitleRlView to have a background drawable; alpha follows Drawable.setAlpha, 0 to 255.
	 */
	public void setBackgroundAlpha(int alpha) {
		rlView.getBackground().setAlpha(alpha);
	}

	/**
	 * GONE also frees the button's space, so siblings placed relative to it can move.
	 */
	public void setBtnBackHide() {
		btnBack.setVisibility(View.GONE);
	}

	public void setBtnBackShow() {
		btnBack.setVisibility(View.VISIBLE);
	}

	public void setBtnRightHide() {
		btnRight.setVisibility(View.GONE);
	}

	public void setBtnRightShow() {
		btnRight.setVisibility(View.VISIBLE);
	}

	public void setTvTitleHide() {
		tvTitle.setVisibility(View.GONE);
	}

	public void setTvTitleShow() {
		tvTitle.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the background behind the title text, not the text itself.
	 */
	public void setCenterTitleImg(int resid) {
		tvTitle.setBackgroundResource(resid);
	}

	/**
	 * 设置title文字大小
	 */
	public void setTitleTextSize(float i) {
		// TextView.setTextSize(float) reads the value as scaled pixels (sp).
		tvTitle.setTextSize(i);
	}

	/**
	 * 设置title文字颜色
	 */
	public void setTitleTextColor(int i) {
		// Takes an ARGB colour value, not a colour resource id.
		tvTitle.setTextColor(i);
	}

	/**
	 * 设置title文字颜色
	 */
	public void setTitleTextColor(ColorStateList colorStateList) {
		tvTitle.setTextColor(colorStateList);
	}

	/**
	 * 设置TextView文字的值
	 */
	public void setTitleText(CharSequence charSequence) {
		tvTitle.setText(charSequence);
	}

	public void setTitleText(int rid) {
		tvTitle.setText(rid);
	}

	public void setBtnBackTextColor(ColorStateList colorStateList) {
	}

	public void setBtnBackTextColor(int color) {
	}

	public void setBtnBackText(CharSequence charSequence) {
	}

	public void setBtnBackText(int rid) {
	}

	public void setBtnBackground(int resid) {
		Drawable drawable = this.getResources().getDrawable(resid);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
	}

	public void setBtnRightText(CharSequence charSequence) {
		btnRight.setText(charSequence);
	}

	public void setBtnRightText(int rid) {
		btnRight.setText(rid);
	}

	/**
	 * setCompoundDrawables does not size the drawable, so its bounds are set to its minimum size
	 * first; it is drawn to the right of the button text.
	 */
	public void setBtnRightBackground(int resid) {
		Drawable drawable = this.getResources().getDrawable(resid);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		btnRight.setCompoundDrawables(null, null, drawable, null);
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener, so the view id tells which one was clicked.
		switch (v.getId()) {
		case R.id.btn_back:
			if (onClickBack != null) {
				onClickBack.onClick();
			} else {
				finishAll();
			}
			break;
		case R.id.btnRight:
			// Unlike back, the right button has no fallback action when the flag is false.
			if (isRightInterface) {
				onClickRight.onClick();
			}
			break;
		}
	}

	private void finishAll() {
		// btnBack supplies the view for hiding the keyboard before the Activity closes.
		ViewUtil.hideKeyboard((Activity) context, btnBack);
		((Activity) context).finish();
	}

}

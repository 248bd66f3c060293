package com.sollario.teacher.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Asks where a new avatar comes from: the gallery (doGoToImg) or the camera (doGoToPhone). The
 * caller sets the title and shows it; the subclass decides whether a choice dismisses it.
 */
public abstract class ModifyAvatarDialog extends Dialog implements View.OnClickListener {
	private Button btnImg, btnPhone, btnCancel;

	public ModifyAvatarDialog(Context context) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		btnImg = addButton(layout, "从相册选择");
		btnPhone = addButton(layout, "拍照");
		btnCancel = addButton(layout, "取消");
		setContentView(layout);
		setCanceledOnTouchOutside(true);
	}

	private Button addButton(LinearLayout layout, String text) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(this);
		layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return button;
	}

	@Override
	public void onClick(View v) {
		if (v == btnImg) {
			doGoToImg();
		} else if (v == btnPhone) {
			doGoToPhone();
		} else if (v == btnCancel) {
			dismiss();
		}
	}

	/** 从相册选择 */
	public abstract void doGoToImg();

	/** 拍照 */
	public abstract void doGoToPhone();
}

package com.sollario.teacher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sollario.teacher.oprate.CameraOprate;
import com.sollario.teacher.oprate.IPictureSelectable;

/**
 * 注册: hosts the three steps in layout_regist_fragment. Step 1 (RegistStartFragment) checks the
 * phone by code, step 2 (RegistMainFragment) sends the details, step 3
 * (RegisterSuccessOrNotFragment) returns phone, password and avatar to LoginActivity with
 * RESULT_OK, or goes back to step 1.
 */
public class RegistActivity extends FragmentActivity implements
		RegistStartFragment.ILoadRegistMainListener {
	/** Gallery request started by CameraOprate.selectImgIntent from RegistMainFragment. */
	private static final int REQUEST_SELECT_IMAGE = 1;

	/** The number typed in step 1, kept for the later steps once step 1 is gone. */
	private String phoneNum = "";
	private IPictureSelectable pictureSelectable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_publish_home);
		Button backBtn = (Button) findViewById(R.id.btn_come_back);
		backBtn.setText(getString(R.string.regist));
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (savedInstanceState == null) {
			showStep(new RegistStartFragment());
		}
	}

	private void showStep(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.layout_regist_fragment, fragment);
		transaction.commit();
	}

	/**
	 * The phone number of step 1: read from its field while step 1 is shown, otherwise the number
	 * it last held.
	 */
	public String getPhoneNum() {
		View phoneEdit = findViewById(R.id.regist_edit_user_phone);
		if (phoneEdit instanceof EditText) {
			phoneNum = ((EditText) phoneEdit).getText().toString().trim();
		}
		return phoneNum;
	}

	@Override
	public void loadingRegistMain() {
		getPhoneNum();
		showStep(new RegistMainFragment());
	}

	@Override
	public void loadingStartRegist() {
		showStep(new RegistStartFragment());
	}

	@Override
	public void registSuccessOrNot(String password, String avatar_path, boolean isOk) {
		RegisterSuccessOrNotFragment fragment = new RegisterSuccessOrNotFragment();
		fragment.setInfo(password, avatar_path, isOk);
		showStep(fragment);
	}

	/** Receives the path of the picture picked from the gallery. */
	public void setPictureable(IPictureSelectable pictureSelectable) {
		this.pictureSelectable = pictureSelectable;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SELECT_IMAGE && resultCode == Activity.RESULT_OK
				&& data != null && pictureSelectable != null) {
			Uri uri = data.getData();
			String path = uri == null ? null : CameraOprate.getRealPathFromURI(uri, this);
			if (path == null) {
				Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
			} else {
				pictureSelectable.activityResult(path);
			}
		}
	}
}

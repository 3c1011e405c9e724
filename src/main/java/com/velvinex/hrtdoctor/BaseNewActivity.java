/*
 * Shared base for the app's screens. onCreate sets the dialog library's global style and cancel
 * flags and the status bar colour. Its helpers give subclasses an up-arrow action bar, toasts, a
 * progress dialog and keyboard hiding. Subclasses call initTopBar after setContentView and pair
 * showProgressDialog with dismissProgressDialog.
 */
package com.velvinex.hrtdoctor;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.hjq.toast.ToastUtils;
import com.kongzue.dialog.util.DialogSettings;
import com.velvinex.hrtdoctor.utils.StatusBarUtils;

public class BaseNewActivity extends AppCompatActivity {
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// These are static settings, so each screen's creation rewrites them for every dialog the
		// library shows afterwards.
		com.kongzue.dialog.util.DialogSettings.style = com.kongzue.dialog.util.DialogSettings.STYLE.STYLE_IOS;
		com.kongzue.dialog.util.DialogSettings.cancelable = true;
		com.kongzue.dialog.util.DialogSettings.cancelableTipDialog = true;
		com.kongzue.dialog.util.DialogSettings.init();
		StatusBarUtils.setStatusBarMode(this, true, R.color.white);
	}

	protected void initTopBar(String title)
	{
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null)
		{
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setTitle(title);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				actionbar.setElevation(1);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The home item is the up arrow enabled in initTopBar; selecting it closes this screen.
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return false;
		}

		return super.onOptionsItemSelected(item);
	}

	protected void showToast(String msg)
	{
		ToastUtils.show(msg);
	}

	protected void showProgressDialog(String message)
	{
		// Each call makes a new dialog and the field keeps only the latest one, which is the one
		// dismissProgressDialog closes.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	protected void dismissProgressDialog()
	{
		// Null until showProgressDialog has run once.
		if (progressDialog == null)
			return;

		progressDialog.dismiss();
	}

	protected void HideKeyboard(View v)
	{
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive())
		{
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}
}

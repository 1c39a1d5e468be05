/*
 * Provides title-bar helpers for fragments. updateTitleBar switches the bar in a given view
 * between an edit icon (type 6) and a cancel icon (type 7). onResume forces portrait orientation
 * unless portrait is false, and showToast shows short toasts.
 */
package com.taltalia.bell.fragment;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.extel.extelconnect.R;

public class TitleBarFragment extends Fragment {
	protected TextView titleView;
	private Toast toast;

	public static TitleBarFragment instance = new TitleBarFragment();
	public ImageView backIcon;
	/**
	 * Icons found by earlier updateTitleBar calls are remembered, so a type 7 call hides the edit
	 * icon found by a previous type 6 call, even when it is in another view.
	 */
	public ImageView editIcon, cancelIcon;

	protected boolean portrait = true;
	
	public void updateTitleBar(View view, String title, int type) {
		titleView = view.findViewById(R.id.tv_app_title_text);
		titleView.requestFocus();
		
		// Any type other than 6 or 7 only looks up titleView and requests focus for it.
		switch (type) {
		case 6: // file edit
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
			editIcon = view.findViewById(R.id.iv_file_edit);
			editIcon.setVisibility(View.VISIBLE);
			
			if (cancelIcon != null) {
				cancelIcon.setVisibility(View.GONE);
			}
			break;
		case 7: // file edit cancel
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
			cancelIcon = view.findViewById(R.id.iv_file_eidt_cancel);
			cancelIcon.setVisibility(View.VISIBLE);
			
			if (editIcon != null) {
				editIcon.setVisibility(View.GONE);
			}
			
			if (backIcon != null) {
				backIcon.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (portrait) {
			if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	public void showToast(String message) {
		if ((message == null)||message.equals("")) {
			return;
		}
		// getActivity is null while the fragment is detached, so toasts requested then are
		// dropped.
		if(isAdded()){
			toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
			toast.show();
		}
		
	}

}

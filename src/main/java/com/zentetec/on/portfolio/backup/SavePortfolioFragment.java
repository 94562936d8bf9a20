/*
 * Base fragment for these portfolio screens. onCreate creates the XML helper, and the class also
 * offers date conversion, an integer check, and progress and alert dialogs that open only one at a
 * time. Subclasses must call super.onCreate before they use _xmlTreatment.
 */
package com.zentetec.on.portfolio.backup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zentetec.on.R;
import com.zentetec.on.general.CXMLTreatment;
import com.zentetec.on.utils.general.cBasicUqil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SavePortfolioFragment extends Fragment {
	CXMLTreatment _xmlTreatment;
	ProgressDialog _progressDlg = null;
	AlertDialog _alertDlg = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_xmlTreatment = new CXMLTreatment();
		_xmlTreatment.context = getActivity();
	}

	/**
	 * Anything Integer.parseInt rejects gives false, for example null, "12.5", or "3000000000",
	 * which overflows int.
	 */
	protected boolean isInteger(String strNumber) {
		boolean isInt = false;
		try {
			Integer.parseInt(strNumber);
			isInt = true;
		}
		catch (Exception e) {
			isInt = false;
		}
		return isInt;
	}

	// 將日期格式改為 yyyyMMdd
	protected String formatDate(String strExecuteDate) {
		String strTradeDate = "";
		try {
			// Reverses the adapters' formatDate; empty or unparseable input gives "".
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
			Date date = sdf1.parse(strExecuteDate);

			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
			strTradeDate = sdf2.format(date);

		}
		catch (Exception e) {
		}
		return strTradeDate;
	}

	protected void _showProgressBox() {
		// A new dialog opens only when none is showing, so repeated calls do not stack dialogs.
		if (_progressDlg == null || !_progressDlg.isShowing()) {
			_progressDlg = ProgressDialog.show(getActivity(), "",
					cBasicUqil.TranlateCn(getResources().getString(R.string.TIPS_LOADING_FIRST_DATA1)), true);
		}
	}

	protected void _killProgressBox() {
		try {
			if (_progressDlg != null && _progressDlg.isShowing()) {
				_progressDlg.dismiss();
				// Clearing the field lets the next _showProgressBox create a fresh dialog.
				_progressDlg = null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showDialog(String strMsg) {
		// While an alert is already showing, a new message is dropped, not queued.
		if (_alertDlg == null || !_alertDlg.isShowing())
			_alertDlg = new AlertDialog.Builder(getActivity()).setMessage(strMsg)
					.setPositiveButton(getActivity().getResources().getString(R.string.confirm), null).show();
	}

}

/*
 * Maps numeric server error codes to string resource ids and shows a modal retry/close dialog for
 * an error message. Both public lookups go through getId, so a code yields the same message
 * whether the caller wants the resolved text or only the resource id. Codes 1 to 128 each have an
 * entry, and several codes share one message; any other code falls back to the unknown-error
 * string. showAlert is independent of the lookup: it takes text already resolved and routes the
 * two button presses to an AlertActionListener.
 */
package com.peldeno.neolife.server;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.AlertActionListener;

/**
 * Stateless holder of static helpers, used by the request tasks in this package to turn a server
 * error code into user-facing text.
 */
public class ApiErrorListUtils {

	/**
	 * Resolves the id through getId and loads the text from the context's resources, so the
	 * context must be non-null. An unknown code still returns text, namely the unknown-error
	 * string, never null.
	 */
	public static String getErrorDescriptionByCode(Context context, int code) {
		return context.getResources().getString(getId(code));
	}

	/**
	 * Returns only the resource id, for callers that build their own message around it, such as
	 * the booking task that appends a list position.
	 */
	public static int getErrorStringIdByCode(int code) {
		return getId(code);
	}

	/**
	 * Linear chain of equality tests where the first match wins. The initial value is replaced on
	 * every path, because the final else covers every code not listed. For example, code 36 gives
	 * api_error_code_32_33_35__42, while 0, 129 or a negative code gives api_error_unknown.
	 */
	private static int getId(int code) {
		int id = R.string.api_error_code_32_33_35__42;

		// Codes 1, 2 and 3 resolve to one shared message. Where the resource name lists several
		// numbers, each of those codes maps to that same string.
		if (code == 1) {id = R.string.api_error_code_1_2_3;}
		else if (code == 2) {id = R.string.api_error_code_1_2_3;}
		else if (code == 3) {id = R.string.api_error_code_1_2_3;}
		else if (code == 4) {id = R.string.api_error_code_4;}
		else if (code == 5) {id = R.string.api_error_code_5;}
		else if (code == 6) {id = R.string.api_error_code_6;}
		else if (code == 7) {id = R.string.api_error_code_7;}
		else if (code == 8) {id = R.string.api_error_code_8;}
		else if (code == 9) {id = R.string.api_error_code_9_123_124_126;}
		else if (code == 10) {id = R.string.api_error_code_10;}
		else if (code == 11) {id = R.string.api_error_code_11;}
		else if (code == 12) {id = R.string.api_error_code_12;}
		else if (code == 13) {id = R.string.api_error_code_13;}
		else if (code == 14) {id = R.string.api_error_code_14;}
		else if (code == 15) {id = R.string.api_error_code_15;}
		else if (code == 16) {id = R.string.api_error_code_16;}
		else if (code == 17) {id = R.string.api_error_code_17;}
		else if (code == 18) {id = R.string.api_error_code_18;}
		else if (code == 19) {id = R.string.api_error_code_19;}
		else if (code == 20) {id = R.string.api_error_code_20;}
		else if (code == 21) {id = R.string.api_error_code_21;}
		else if (code == 22) {id = R.string.api_error_code_22;}
		else if (code == 23) {id = R.string.api_error_code_23;}
		else if (code == 24) {id = R.string.api_error_code_24;}
		else if (code == 25) {id = R.string.api_error_code_25;}
		else if (code == 26) {id = R.string.api_error_code_26;}
		else if (code == 27) {id = R.string.api_error_code_27;}
		else if (code == 28) {id = R.string.api_error_code_28;}
		else if (code == 29) {id = R.string.api_error_code_29;}
		else if (code == 30) {id = R.string.api_error_code_30;}
		else if (code == 31) {id = R.string.api_error_code_31;}
		else if (code == 32) {id = R.string.api_error_code_32_33_35__42;}
		else if (code == 33) {id = R.string.api_error_code_32_33_35__42;}
		else if (code == 34) {id = R.string.api_error_code_34;}
		else if (code == 35) {id = R.string.api_error_code_32_33_35__42;}
		else if (code == 36) {id = R.string.api_error_code_32_33_35__42;}
		else if (code == 37) {id = R.string.api_error_code_32_33_35__42;}
		else if (code == 38) {id = R.string.api_error_code_32_33_35__42;}
		else if (code == 39) {id = R.string.api_error_code_32_33_35__42;}
		else if (code == 40) {id = R.string.api_error_code_32_33_35__42;}
		else if (code == 41) {id = R.string.api_error_code_32_33_35__42;}
		else if (code == 42) {id = R.string.api_error_code_32_33_35__42;}
		else if (code == 43) {id = R.string.api_error_code_43__47;}
		else if (code == 44) {id = R.string.api_error_code_43__47;}
		else if (code == 45) {id = R.string.api_error_code_43__47;}
		else if (code == 46) {id = R.string.api_error_code_43__47;}
		else if (code == 47) {id = R.string.api_error_code_43__47;}
		else if (code == 48) {id = R.string.api_error_code_48;}
		else if (code == 49) {id = R.string.api_error_code_49;}
		else if (code == 50) {id = R.string.api_error_code_50;}
		else if (code == 51) {id = R.string.api_error_code_51;}
		else if (code == 52) {id = R.string.api_error_code_52;}
		else if (code == 53) {id = R.string.api_error_code_53;}
		else if (code == 54) {id = R.string.api_error_code_54;}
		else if (code == 55) {id = R.string.api_error_code_55_56_57;}
		else if (code == 56) {id = R.string.api_error_code_55_56_57;}
		else if (code == 57) {id = R.string.api_error_code_55_56_57;}
		else if (code == 58) {id = R.string.api_error_code_58__60;}
		else if (code == 59) {id = R.string.api_error_code_58__60;}
		else if (code == 60) {id = R.string.api_error_code_58__60;}
		else if (code == 61) {id = R.string.api_error_code_61__63;}
		else if (code == 62) {id = R.string.api_error_code_61__63;}
		else if (code == 63) {id = R.string.api_error_code_61__63;}
		else if (code == 64) {id = R.string.api_error_code_64__66;}
		else if (code == 65) {id = R.string.api_error_code_64__66;}
		else if (code == 66) {id = R.string.api_error_code_64__66;}
		else if (code == 67) {id = R.string.api_error_code_67;}
		else if (code == 68) {id = R.string.api_error_code_68_72_75__80;}
		else if (code == 69) {id = R.string.api_error_code_69;}
		else if (code == 70) {id = R.string.api_error_code_70;}
		else if (code == 71) {id = R.string.api_error_code_71;}
		else if (code == 72) {id = R.string.api_error_code_68_72_75__80;}
		else if (code == 73) {id = R.string.api_error_code_73;}
		else if (code == 74) {id = R.string.api_error_code_74;}
		else if (code == 75) {id = R.string.api_error_code_68_72_75__80;}
		else if (code == 76) {id = R.string.api_error_code_68_72_75__80;}
		else if (code == 77) {id = R.string.api_error_code_68_72_75__80;}
		else if (code == 78) {id = R.string.api_error_code_68_72_75__80;}
		else if (code == 79) {id = R.string.api_error_code_68_72_75__80;}
		else if (code == 80) {id = R.string.api_error_code_68_72_75__80;}
		else if (code == 81) {id = R.string.api_error_code_81__83;}
		else if (code == 82) {id = R.string.api_error_code_81__83;}
		else if (code == 83) {id = R.string.api_error_code_81__83;}
		else if (code == 84) {id = R.string.api_error_code_84;}
		else if (code == 85) {id = R.string.api_error_code_85;}
		else if (code == 86) {id = R.string.api_error_code_86;}
		else if (code == 87) {id = R.string.api_error_code_87;}
		else if (code == 88) {id = R.string.api_error_code_88;}
		else if (code == 89) {id = R.string.api_error_code_89__91;}
		else if (code == 90) {id = R.string.api_error_code_89__91;}
		else if (code == 91) {id = R.string.api_error_code_89__91;}
		else if (code == 92) {id = R.string.api_error_code_92__96;}
		else if (code == 93) {id = R.string.api_error_code_92__96;}
		else if (code == 94) {id = R.string.api_error_code_92__96;}
		else if (code == 95) {id = R.string.api_error_code_92__96;}
		else if (code == 96) {id = R.string.api_error_code_92__96;}
		else if (code == 97) {id = R.string.api_error_code_97;}
		else if (code == 98) {id = R.string.api_error_code_98;}
		else if (code == 99) {id = R.string.api_error_code_99;}
		else if (code == 100) {id = R.string.api_error_code_100;}
		else if (code == 101) {id = R.string.api_error_code_101;}
		else if (code == 102) {id = R.string.api_error_code_102;}
		else if (code == 103) {id = R.string.api_error_code_103;}
		else if (code == 104) {id = R.string.api_error_code_104;}
		else if (code == 105) {id = R.string.api_error_code_105;}
		else if (code == 106) {id = R.string.api_error_code_106;}
		else if (code == 107) {id = R.string.api_error_code_107__109;}
		else if (code == 108) {id = R.string.api_error_code_107__109;}
		else if (code == 109) {id = R.string.api_error_code_107__109;}
		else if (code == 110) {id = R.string.api_error_code_110__116;}
		else if (code == 111) {id = R.string.api_error_code_110__116;}
		else if (code == 112) {id = R.string.api_error_code_110__116;}
		else if (code == 113) {id = R.string.api_error_code_110__116;}
		else if (code == 114) {id = R.string.api_error_code_110__116;}
		else if (code == 115) {id = R.string.api_error_code_110__116;}
		else if (code == 116) {id = R.string.api_error_code_110__116;}
		else if (code == 117) {id = R.string.api_error_code_117;}
		else if (code == 118) {id = R.string.api_error_code_118;}
		else if (code == 119) {id = R.string.api_error_code_119;}
		else if (code == 120) {id = R.string.api_error_code_120;}
		else if (code == 121) {id = R.string.api_error_code_121;}
		else if (code == 122) {id = R.string.api_error_code_122;}
		else if (code == 123) {id = R.string.api_error_code_9_123_124_126;}
		else if (code == 124) {id = R.string.api_error_code_9_123_124_126;}
		else if (code == 125) {id = R.string.api_error_code_125;}
		else if (code == 126) {id = R.string.api_error_code_9_123_124_126;}
		else if (code == 127) {id = R.string.api_error_code_127;}
		else if (code == 128) {id = R.string.api_error_code_128;}
		else {id = R.string.api_error_unknown;}

		// At this point id is always a valid string resource, so getString in the caller gets a
		// known id.
		return id;
	}

	/**
	 * Builds and shows the dialog at once; errorDescription is displayed as given. Because the
	 * dialog is modal, the listener is the only way the caller learns which button was pressed.
	 * actionListener must be non-null by the time either button is tapped.
	 */
	public static void showAlert(Context context, String errorDescription, final AlertActionListener actionListener) {
		MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
		dialog.content(errorDescription);
		// The positive button is labelled retry and the negative one close; the listener callbacks
		// follow that pairing.
		dialog.positiveText(context.getString(R.string.retry));
		dialog.negativeText(context.getString(R.string.close));
		// Both button labels are drawn in the platform black color, independent of the app theme.
		dialog.positiveColorRes(android.R.color.black);
		dialog.negativeColorRes(android.R.color.black);
		// Back press and outside touches do not close the dialog, so it can only end through one
		// of the two buttons. That way exactly one listener callback runs per dialog.
		dialog.cancelable(false);
		dialog.callback(new MaterialDialog.ButtonCallback() {

			@Override
			public void onPositive(MaterialDialog dialog) {
				// Dismissing before calling the listener means any screen or new dialog the
				// listener opens appears with this one already gone.
				dialog.dismiss();
				actionListener.onPositiveAction();
			}

			@Override
			public void onNegative(MaterialDialog dialog) {
				// Mirrors the positive path: dismiss first, then report the negative choice.
				dialog.dismiss();
				actionListener.onNegativeAction();
			}
		});

		// Shows the dialog; like any Android dialog this has to run on the UI thread with a
		// context that can host a window.
		dialog.show();
	}
}

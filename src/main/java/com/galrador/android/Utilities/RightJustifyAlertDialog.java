/*
 * An AlertDialog that changes only its theme, applying the app's RightJustifyTheme style.
 */
package com.galrador.android.Utilities;

import android.app.AlertDialog;
import android.content.Context;

import com.galrador.android.R;

public class RightJustifyAlertDialog extends AlertDialog {

	
	public RightJustifyAlertDialog(Context ctx) {
        super(ctx, R.style.RightJustifyTheme);
    }

}

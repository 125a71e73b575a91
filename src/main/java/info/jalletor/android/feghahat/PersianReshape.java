package info.jalletor.android.feghahat;

import android.content.Context;
import android.graphics.Typeface;
import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;
import android.widget.TextView;

/**
 * Joins Arabic-script letters for screens that would show them apart.
 */
public class PersianReshape {

	/**
	 * Returns the text with its Arabic-script letters in their joined presentation forms.
	 */
	public static String reshape(String text) {
		try {
			return new ArabicShaping(ArabicShaping.LETTERS_SHAPE).shape(text);
		} catch (ArabicShapingException e) {
			return text;
		}
	}

	/**
	 * Gives the view the font assets/font/fontFile, and reshapes its text when persianState is 1.
	 */
	public static void setPersian(Context context, TextView view, int persianState, String fontFile) {
		view.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/" + fontFile));
		if (persianState == 1)
			view.setText(reshape(view.getText().toString()));
	}
}

/*
 * Checks text fields for single quotes before their contents are used.
 */
package com.telrilio.jiancai.util;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckUtil {

	public static Boolean checkHasQution(Context context, EditText[] editText, String[] names){
		boolean temp = false;
		int cycle = editText.length;
		// Matches a straight apostrophe or either curly single quote, one or more in a row.
		Pattern p = Pattern.compile("['’‘]+");
		for (int i = 0; i < cycle; i++) {
			// names must be parallel to editText and at least as long. The text is trimmed before
			// the check.
			String str = editText[i].getText().toString().trim();
			Matcher m = p.matcher(str);
			if (m.find()==true)
			{
				temp = true;
				String name = names[i];
				Toast.makeText(context,name+"含有单引号",Toast.LENGTH_SHORT).show();
				// Stops at the first offending field, so only one Toast is shown.
				break;
			}
		}
		return temp;
	}
}

/*
 * Hides the soft keyboard when the user touches outside the focused text field. The caller passes
 * it touch events; only a press (ACTION_DOWN) is acted on, and only when focus is in an EditText.
 */
package com.ixtador.slbuiness.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardHelper {

    /** On a touch-down outside the focused EditText, hides the soft keyboard. */
    public static void hideKeyboardOnTouch(Activity activity, MotionEvent ev) {
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (!(focus instanceof EditText)) {
            return;
        }
        int[] location = new int[2];
        // Both the view position and getRawX and getRawY are in screen coordinates, so they can be
        // compared directly. For a field at 40,300 sized 600 x 100, a touch at 100,450 lies
        // outside and hides the keyboard.
        focus.getLocationOnScreen(location);
        Rect bounds = new Rect(location[0], location[1], location[0] + focus.getWidth(), location[1] + focus.getHeight());
        if (!bounds.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Only the keyboard is hidden; the EditText keeps focus.
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }
}

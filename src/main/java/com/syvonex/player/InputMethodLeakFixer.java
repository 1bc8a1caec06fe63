/*
 * Uses reflection to null out the views that InputMethodManager keeps in private fields when those
 * views belong to a given context. The constructor looks up the named fields once and caches them.
 * fixInputMethod repeats the lookup only when the application context yields a different manager,
 * then walks the cached fields in order. Fields that cannot be found stay null and are skipped.
 */
package com.syvonex.player;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Clears the views held by the {@link InputMethodManager} that belong to a given context,
 * so that a destroyed activity is not leaked through them.
 */
public class InputMethodLeakFixer {

    public static final String TAG = "j";

    /**
     * Private field names read reflectively; each index matches the same slot in cachedFields.
     */
    private final String[] fieldNames = {"mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"};

    /**
     * Same length as fieldNames; a slot stays null when that field does not exist on the running
     * platform's class.
     */
    private final Field[] cachedFields = new Field[fieldNames.length];

    private InputMethodManager inputMethodManager;

    InputMethodLeakFixer(final InputMethodManager inputMethodManager) {

        this.inputMethodManager = inputMethodManager;

        findFields(inputMethodManager, fieldNames, cachedFields);
    }

    public void fixInputMethod(Context context) {
        if (context == null) {
            return;
        }

        InputMethodManager inputMethodManager = null;
        try {
            inputMethodManager = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            // Refreshes the cache only when the manager instance changes, so the reflective lookup
            // is not repeated on every call.
            if (this.inputMethodManager != inputMethodManager) {
                this.inputMethodManager = inputMethodManager;
                findFields(inputMethodManager, fieldNames, cachedFields);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Also covers the case where getSystemService threw before the manager was assigned.
        if (inputMethodManager == null) {
            return;
        }

        // Walks the fields in fieldNames order; the first View whose context differs ends the
        // whole scan, so later fields are left untouched even if they hold views of this context.
        for (int i = 0; i < cachedFields.length; i++) {
            try {
                Field field = cachedFields[i];
                if (field == null) {
                    continue;
                }

                final Object obj = field.get(inputMethodManager);
                if (obj != null
                        && obj instanceof View) {
                    View view = (View) obj;

                    // Compares by identity, so only views created with exactly this context object
                    // are cleared.
                    if (view.getContext() == context) {
                        // Set it to null to prevent memory leak
                        field.set(inputMethodManager, null);
                    } else {
                        // Since the context of the view doesn't match the context passed in, stop.
                        return;
                    }
                }
            } catch (Throwable t) {
                Log.d(TAG, "Exception occurred in fixInputMethod. ");
            }
        }

    }

    /**
     * Save fields in cachedFields.
     */
    private void findFields(InputMethodManager targetView,
                            String[] fieldNames,
                            Field[] cachedFields) {

        for (int i = 0; i < fieldNames.length; ++i) {
            try {
                // getDeclaredField searches only the manager's runtime class and not its
                // superclasses; a missing name throws, is logged, and leaves that slot null.
                Field field = targetView.getClass().getDeclaredField(fieldNames[i]);
                if (field != null) {

                    if (!field.isAccessible()) {
                        // Needed because the fields are private; without it field.get and
                        // field.set would throw IllegalAccessException.
                        field.setAccessible(true);
                    }

                    cachedFields[i] = field;
                }
            } catch (Throwable ignored) {
                Log.d(TAG, "Exception occurred in findFields. ");
            }
        }
    }
}

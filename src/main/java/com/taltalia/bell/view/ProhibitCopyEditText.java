/*
 * Blocks the text-selection menu and the cut, copy and paste commands on an EditText, while typing
 * and other context actions keep working.
 */
package com.taltalia.bell.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import android.widget.EditText;

/**
 * Password field whose text cannot be cut, copied or pasted: the selection menu never opens and
 * the clipboard actions are ignored.
 */
public class ProhibitCopyEditText extends EditText {

    public ProhibitCopyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turning off long press removes the usual way of starting a selection and its menu.
        setLongClickable(false);
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false here cancels the action mode, so no selection toolbar appears
                // even if a selection starts some other way.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Returning true reports the command as handled without running it, whatever route brought
        // these ids here. Other ids, such as select all, still go to EditText.
        if (id == android.R.id.cut || id == android.R.id.copy || id == android.R.id.paste) {
            return true;
        }
        return super.onTextContextMenuItem(id);
    }
}

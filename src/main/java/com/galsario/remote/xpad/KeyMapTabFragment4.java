/*
 * The key map tab that lists the mouse inputs, as KeyMapItems sorts them.
 */
package com.galsario.remote.xpad;

import com.galsario.remote.xpad.dialog.KeyMapItems;

public class KeyMapTabFragment4 extends KeyMapTabFragment {
    @Override
    protected int getTab() {
        return KeyMapItems.TAB_MOUSE;
    }
}

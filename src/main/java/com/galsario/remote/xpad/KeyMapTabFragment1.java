/*
 * The key map tab that lists the letter keys, as KeyMapItems sorts them.
 */
package com.galsario.remote.xpad;

import com.galsario.remote.xpad.dialog.KeyMapItems;

public class KeyMapTabFragment1 extends KeyMapTabFragment {
    @Override
    protected int getTab() {
        return KeyMapItems.TAB_LETTERS;
    }
}

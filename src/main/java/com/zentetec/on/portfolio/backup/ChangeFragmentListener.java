/*
 * Single-method callback that hands an int index to its implementer.
 */
package com.zentetec.on.portfolio.backup;

public interface ChangeFragmentListener {
    void onChangeFragmentLicked(int index);
}

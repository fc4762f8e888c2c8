package com.mm.uc;

/**
 * Decides when a cell dragged over another one swaps with it.
 */
public interface IWindowPolicy {
    void initWindowPolicy(PlayWindow window);

    boolean isWindowSwapEventHappen(CellWindow target, CellWindow moving);
}

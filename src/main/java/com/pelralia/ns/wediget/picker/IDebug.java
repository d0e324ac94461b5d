package com.pelralia.ns.wediget.picker;

/**
 * Control the debug of children.
 */
public interface IDebug {

    /**
     * whether open the debug.
     *
     * @param debug true for open, false for close.
     */
    void setDebug(boolean debug);

}

/*
 * A single no-argument callback, onExecute, returning nothing.
 */
package com.ixtador.slbuiness.fragmentation.helper;

public interface FragmentTaskCallback {

    void onExecute();

}

/*
 * Single-method callback that hands back a result as a plain Object.
 */
package com.obralio.callback;

public interface ObjectCallback {

    void onResult(Object object);

}

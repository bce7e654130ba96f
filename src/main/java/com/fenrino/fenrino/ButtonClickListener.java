/*
 * Single callback, run when a success button is clicked.
 */
package com.fenrino.fenrino;

public interface ButtonClickListener {
    void onSuccessButtonClick();
}

// Stand-in for FloatingActionMenu's com.rance.library.ButtonEventListener.
package com.rance.library;

public interface ButtonEventListener {
    /** index 0 is the main button, 1.. the buttons of the sector, in the order given. */
    void onButtonClicked(int index);

    void onExpand();

    void onCollapse();
}

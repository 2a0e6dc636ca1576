/*
 * Stand-in for DraggableListener of the forked DraggablePanel library (the fork is served by no
 * registry): the callbacks DraggableView gives its owner.
 */
package com.github.pedrovgs;

public interface DraggableListener {

    void onMaximized();

    void onMinimized();

    void onClosedToLeft();

    void onClosedToRight();

    /** A touch went down on the top view, before the panel decides whether to drag it. */
    void onTouchListener();

    /** The panel is about to move between its maximized and minimized states. */
    void smoothSlide();

    /** A tap started a minimize; isClickedMinimize() stays raised until setClickedtoMinimize(). */
    void clickedToMinimize();

    /** A tap started a maximize; isClickedMaximize() stays raised until setClickedtoMaximize(). */
    void clickedToMaximize();
}

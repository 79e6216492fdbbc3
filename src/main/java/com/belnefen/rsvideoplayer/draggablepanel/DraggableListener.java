package com.belnefen.rsvideoplayer.draggablepanel;

/**
 * Told when a DraggablePanel settles in one of its states.
 */
public interface DraggableListener {

  void onMaximized();

  void onMinimized();

  void onClosedToLeft();

  void onClosedToRight();
}

package com.belnefen.rsvideoplayer.draggablepanel;

/**
 * The states a DraggablePanel can be left in, saved across recreation.
 */
public enum PanelState {
  MAXIMIZED, MINIMIZED, CLOSED_AT_LEFT, CLOSED_AT_RIGHT
}

package com.belnefen.rsvideoplayer.draggablepanel;

import android.content.Context;
import android.util.AttributeSet;

import com.github.pedrovgs.DraggableView;

/**
 * The DraggablePanel library's two-fragment panel (top fragment minimises to a corner and can be
 * dismissed left or right), taking this package's DraggableListener.
 */
public class DraggablePanel extends com.github.pedrovgs.DraggablePanel {

  public DraggablePanel(Context context) {
    super(context);
  }

  public DraggablePanel(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DraggablePanel(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Sets the panel up with the fragments given since the last call. A panel set up before (and
   * perhaps closed or hidden since) makes way for the new one, which shows maximized.
   */
  @Override
  public void initializeView() {
    removeAllViews();
    setVisibility(VISIBLE);
    super.initializeView();
  }

  public void setDraggableListener(final DraggableListener listener) {
    com.github.pedrovgs.DraggableListener adapter = new com.github.pedrovgs.DraggableListener() {
      @Override
      public void onMaximized() {
        listener.onMaximized();
      }

      @Override
      public void onMinimized() {
        listener.onMinimized();
      }

      @Override
      public void onClosedToLeft() {
        listener.onClosedToLeft();
      }

      @Override
      public void onClosedToRight() {
        listener.onClosedToRight();
      }
    };
    super.setDraggableListener(adapter);
    // The library hands the listener to its view only in initializeView, so a panel that is
    // already set up gets it here.
    for (int i = 0; i < getChildCount(); i++) {
      if (getChildAt(i) instanceof DraggableView) {
        ((DraggableView) getChildAt(i)).setDraggableListener(adapter);
      }
    }
  }

  // Until initializeView has built the library's view, the panel is in none of the four states.

  @Override
  public boolean isMaximized() {
    return getChildCount() > 0 && super.isMaximized();
  }

  @Override
  public boolean isMinimized() {
    return getChildCount() > 0 && super.isMinimized();
  }

  @Override
  public boolean isClosedAtLeft() {
    return getChildCount() > 0 && super.isClosedAtLeft();
  }

  @Override
  public boolean isClosedAtRight() {
    return getChildCount() > 0 && super.isClosedAtRight();
  }
}

/*
 * Holds the shared state and measurements of a draggable panel inside a container view. Subclasses
 * supply the expanded, collapsed and drag behaviour through the abstract methods. This base keeps
 * the drag fraction, offset and position values that callers set and read, caches the panel's
 * measured size, and writes height changes back into the panel's layout params. The position
 * checks read the live views, not the stored fields.
 */
package com.belnefen.rsvideoplayer.draggablepanel;

import android.view.View;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;

public abstract class DraggableViewGeometry {

  private final View draggableView;
  private final View containerView;

  private float dragFraction;
  private float dragOffset;
  private int topPosition;
  private int leftPosition;
  private int height;
  private int width;

  public abstract boolean isExpanded();

  public abstract boolean isDraggable();

  public abstract boolean isCollapsed();

  public abstract boolean isAnimating();

  public abstract void dragBy(float deltaX);

  public abstract void slideTo(float slideOffset);

  public abstract int getCollapsedHeight();

  public abstract int getExpandedHeight();

  public DraggableViewGeometry(View draggableView, View containerView) {
    this.draggableView = draggableView;
    this.containerView = containerView;
  }

  public float getDragFraction() {
    return dragFraction;
  }

  public void setDragFraction(float dragFraction) {
    this.dragFraction = dragFraction;
  }

  public float getDragOffset() {
    return dragOffset;
  }

  public void setDragOffset(float dragOffset) {
    this.dragOffset = dragOffset;
  }

  public int getTopPosition() {
    return this.topPosition;
  }

  public void setTopPosition(int topPosition) {
    this.topPosition = topPosition;
  }

  public int getLeftPosition() {
    return this.leftPosition;
  }

  public void setLeftPosition(int leftPosition) {
    this.leftPosition = leftPosition;
  }

  /**
   * Heights of zero or less are ignored. The panel's layout params must be
   * RelativeLayout.LayoutParams, or the cast throws ClassCastException.
   */
  public void setHeight(int newHeight) {
    if (newHeight > 0) {
      this.height = newHeight;
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) draggableView.getLayoutParams();
      params.height = newHeight;
      draggableView.setLayoutParams(params);
    }
  }

  protected View getDraggableView() {
    return draggableView;
  }

  protected View getContainerView() {
    return containerView;
  }

  /**
   * Zero means the height is not yet known, so the measured height is read on demand. Before the
   * first measure pass that is still 0, so the next call reads it again. A positive value from
   * setHeight takes precedence.
   */
  public int getHeight() {
    if (height == 0) {
      height = draggableView.getMeasuredHeight();
    }
    return height;
  }

  public int getWidth() {
    if (width == 0) {
      width = draggableView.getMeasuredWidth();
    }
    return width;
  }

  /**
   * Compares the panel's top edge with its parent's top, not with the stored topPosition.
   */
  public boolean isAtTop() {
    return draggableView.getTop() == 0;
  }

  // true while the vertical center of the draggable view lies above the container's middle
  public boolean isAtMiddle() {
    int containerHeight = containerView.getHeight();

    // For example, a 200 px view in a 1000 px container counts as at the middle while
    // its Y position is below 400.
    return ViewHelper.getY(draggableView) + draggableView.getHeight() * 0.5f < containerHeight * 0.5;
  }
}

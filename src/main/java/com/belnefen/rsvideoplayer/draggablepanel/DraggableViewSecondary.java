package com.belnefen.rsvideoplayer.draggablepanel;

import android.view.View;

/**
 * Panel geometry that drags the view sideways: it keeps its height and collapses to the right
 * edge of the container, leaving a strip a fifth of its width in sight. Its states are those of
 * the primary kind.
 */
public class DraggableViewSecondary extends DraggableViewPrimary {

  private static final float VISIBLE_RATIO = 0.2f;

  public DraggableViewSecondary(View draggableView, View containerView) {
    super(draggableView, containerView);
  }

  @Override
  public boolean isDraggable() {
    return getWidth() > 0 && !isAnimating();
  }

  /** Moves the view by deltaX pixels (to the right when positive). */
  @Override
  public void dragBy(float deltaX) {
    float travel = getWidth() * (1f - VISIBLE_RATIO);
    if (travel > 0) {
      slideTo(getDragFraction() + deltaX / travel);
    }
  }

  /** 0 = expanded, 1 = collapsed to the right edge. */
  @Override
  public void slideTo(float slideOffset) {
    float fraction = Math.max(0f, Math.min(1f, slideOffset));
    float offset = fraction * getWidth() * (1f - VISIBLE_RATIO);
    setDragFraction(fraction);
    setDragOffset(offset);
    setLeftPosition(Math.round(offset));
    getDraggableView().setTranslationX(offset);
  }

  @Override
  public int getCollapsedHeight() {
    return getExpandedHeight();
  }

  @Override
  public int getExpandedHeight() {
    return getHeight();
  }
}

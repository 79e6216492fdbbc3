package com.belnefen.rsvideoplayer.draggablepanel;

import android.view.View;
import android.view.animation.Animation;

/**
 * Panel geometry that drags the view down the container: expanded it fills the container,
 * collapsed it sits at the bottom, shrunk to a quarter of the container's height.
 */
public class DraggableViewPrimary extends DraggableViewGeometry {

  private static final float COLLAPSED_RATIO = 0.25f;

  public DraggableViewPrimary(View draggableView, View containerView) {
    super(draggableView, containerView);
  }

  @Override
  public boolean isExpanded() {
    return getDragFraction() == 0f;
  }

  @Override
  public boolean isDraggable() {
    return getContainerView().getHeight() > 0 && !isAnimating();
  }

  @Override
  public boolean isCollapsed() {
    return getDragFraction() == 1f;
  }

  @Override
  public boolean isAnimating() {
    Animation animation = getDraggableView().getAnimation();
    return animation != null && !animation.hasEnded();
  }

  /** Moves the view by delta pixels along the drag path (downwards when positive). */
  @Override
  public void dragBy(float delta) {
    int travel = getContainerView().getHeight() - getCollapsedHeight();
    if (travel > 0) {
      slideTo(getDragFraction() + delta / travel);
    }
  }

  /** 0 = expanded, 1 = collapsed; the height shrinks as the view moves down. */
  @Override
  public void slideTo(float slideOffset) {
    float fraction = Math.max(0f, Math.min(1f, slideOffset));
    float offset = fraction * (getContainerView().getHeight() - getCollapsedHeight());
    setDragFraction(fraction);
    setDragOffset(offset);
    setTopPosition(Math.round(offset));
    setHeight(Math.round(getExpandedHeight() - fraction * (getExpandedHeight() - getCollapsedHeight())));
    getDraggableView().setTranslationY(offset);
  }

  @Override
  public int getCollapsedHeight() {
    return Math.round(getContainerView().getHeight() * COLLAPSED_RATIO);
  }

  @Override
  public int getExpandedHeight() {
    return getContainerView().getHeight();
  }
}

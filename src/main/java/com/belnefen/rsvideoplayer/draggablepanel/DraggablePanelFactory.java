/*
 * Returns the primary geometry variant when isPrimary is true and the secondary one otherwise,
 * each built around the same draggable and container views.
 */
package com.belnefen.rsvideoplayer.draggablepanel;

import android.view.View;

public class DraggablePanelFactory {

  public DraggableViewGeometry createPanel(boolean isPrimary, View draggableView, View containerView) {

    if (isPrimary){
      return new DraggableViewPrimary(draggableView, containerView);
    }else {
      return new DraggableViewSecondary(draggableView, containerView);
    }
  }
}

// Stand-in for the expandable-fab library's FabOption, which Maven Central does not serve.
// A FloatingActionButton shown while its ExpandableFabLayout is open; a click runs its listener and closes it.
package com.nambimobile.widgets.efab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FabOption extends FloatingActionButton {
  public FabOption(Context context) {
    super(context);
  }

  public FabOption(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FabOption(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public boolean performClick() {
    boolean handled = super.performClick();
    ViewParent parent = getParent();
    if (parent instanceof ExpandableFabLayout) {
      ((ExpandableFabLayout) parent).setExpanded(false);
    }
    return handled;
  }
}

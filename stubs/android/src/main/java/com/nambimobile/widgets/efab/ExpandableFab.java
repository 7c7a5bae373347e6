// Stand-in for the expandable-fab library's ExpandableFab, which Maven Central does not serve.
// A FloatingActionButton that opens or closes the FabOptions of its ExpandableFabLayout when clicked.
package com.nambimobile.widgets.efab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ExpandableFab extends FloatingActionButton {
  public ExpandableFab(Context context) {
    super(context);
  }

  public ExpandableFab(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ExpandableFab(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public boolean performClick() {
    ViewParent parent = getParent();
    if (parent instanceof ExpandableFabLayout) {
      ExpandableFabLayout layout = (ExpandableFabLayout) parent;
      layout.setExpanded(!layout.isExpanded());
    }
    return super.performClick();
  }
}

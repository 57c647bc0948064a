/*
 * Wraps location_fragments_header, a LinearLayout root holding one ImageButton. The location
 * screen bindings in this package call bind on their included header view, so the check made here
 * runs as part of their own binding.
 */
package mx.selnelin.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mx.selnelin.common.R;

public final class LocationFragmentsHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backArrowIcon;

  private LocationFragmentsHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton backArrowIcon) {
    this.rootView = rootView;
    this.backArrowIcon = backArrowIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationFragmentsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent or attaching, so the root has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationFragmentsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.location_fragments_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationFragmentsHeaderBinding bind(@NonNull View rootView) {
    // With only one lookup, no labeled block is needed; a missing back_arrow_icon throws right
    // away with its resource name.
    int id = R.id.back_arrow_icon;
    ImageButton backArrowIcon = ViewBindings.findChildViewById(rootView, id);
    if (backArrowIcon == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // rootView must be a LinearLayout, or the cast throws ClassCastException.
    return new LocationFragmentsHeaderBinding((LinearLayout) rootView, backArrowIcon);
  }
}

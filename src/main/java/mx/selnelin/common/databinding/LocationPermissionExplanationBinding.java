/*
 * Wraps the location_permission_explanation layout: a LinearLayout root holding a button, two
 * texts, an image and an included header. The two inflate overloads inflate the layout and pass
 * its root to bind. bind looks up each child in a fixed order, wraps the header with
 * LocationFragmentsHeaderBinding.bind, and reuses the root as locationFragment. A missing child
 * makes bind throw NullPointerException naming that child, so a mismatch between this class and
 * the layout shows up as soon as it is bound.
 */
package mx.selnelin.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import mx.selnelin.common.R;

public final class LocationPermissionExplanationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnLocationActivate;

  @NonNull
  public final TextView descriptionTxt;

  /**
   * Nested holder for the view with id header; its back arrow button is reached through this
   * field.
   */
  @NonNull
  public final LocationFragmentsHeaderBinding header;

  /**
   * This is the root LinearLayout itself, the same object that getRoot returns; it is not a
   * separate child view.
   */
  @NonNull
  public final LinearLayout locationFragment;

  @NonNull
  public final ImageView locationImg;

  @NonNull
  public final TextView titleTxt;

  private LocationPermissionExplanationBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnLocationActivate, @NonNull TextView descriptionTxt,
      @NonNull LocationFragmentsHeaderBinding header, @NonNull LinearLayout locationFragment,
      @NonNull ImageView locationImg, @NonNull TextView titleTxt) {
    this.rootView = rootView;
    this.btnLocationActivate = btnLocationActivate;
    this.descriptionTxt = descriptionTxt;
    this.header = header;
    this.locationFragment = locationFragment;
    this.locationImg = locationImg;
    this.titleTxt = titleTxt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationPermissionExplanationBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent leaves the root without container layout params and unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationPermissionExplanationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.location_permission_explanation, parent, false);
    // If this is true, parent must be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationPermissionExplanationBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Lookups run in the order button, description, header, image, title, and the first absent
    // view ends the block.
    missingId: {
      id = R.id.btn_location_activate;
      MaterialButton btnLocationActivate = ViewBindings.findChildViewById(rootView, id);
      if (btnLocationActivate == null) {
        break missingId;
      }

      id = R.id.description_txt;
      TextView descriptionTxt = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTxt == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The nested bind throws its own NullPointerException naming back_arrow_icon if that child
      // is missing, and ClassCastException if header is not a LinearLayout; neither failure passes
      // through the handler below.
      LocationFragmentsHeaderBinding binding_header = LocationFragmentsHeaderBinding.bind(header);

      // No lookup is made here, so id keeps the header id, and the cast requires the root to be a
      // LinearLayout.
      LinearLayout locationFragment = (LinearLayout) rootView;

      id = R.id.location_img;
      ImageView locationImg = ViewBindings.findChildViewById(rootView, id);
      if (locationImg == null) {
        break missingId;
      }

      id = R.id.title_txt;
      TextView titleTxt = ViewBindings.findChildViewById(rootView, id);
      if (titleTxt == null) {
        break missingId;
      }

      return new LocationPermissionExplanationBinding((LinearLayout) rootView, btnLocationActivate,
          descriptionTxt, binding_header, locationFragment, locationImg, titleTxt);
    }
    // id is the last one tried. For example, with all views present except title_txt, the message
    // ends in the package:id/title_txt resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

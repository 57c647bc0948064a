/*
 * Wraps the enable_location_explanation layout: a LinearLayout root with a button, two texts, an
 * image and an included header. bind looks each child up in a fixed order and stops at the first
 * absent one. The header view is handed to LocationFragmentsHeaderBinding.bind, so this holder
 * nests that binding instead of exposing the raw header view. Both inflate overloads inflate the
 * layout and then delegate to bind.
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

public final class EnableLocationExplanationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnLocationActivate;

  @NonNull
  public final TextView descriptionTxt;

  /**
   * Nested holder built from the view with id header; it gives access to that header's back arrow
   * button.
   */
  @NonNull
  public final LocationFragmentsHeaderBinding header;

  /**
   * This is the same LinearLayout that getRoot returns. bind assigns it from rootView rather than
   * looking it up.
   */
  @NonNull
  public final LinearLayout locationFragment;

  @NonNull
  public final ImageView locationImg;

  @NonNull
  public final TextView titleTxt;

  private EnableLocationExplanationBinding(@NonNull LinearLayout rootView,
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
  public static EnableLocationExplanationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnableLocationExplanationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.enable_location_explanation, parent, false);
    // A true attachToParent with a null parent throws NullPointerException, so a parent is
    // required whenever attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnableLocationExplanationBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The lookup order is button, description, header, image, title; when several are missing,
    // only the earliest in this order is reported.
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
      // The nested bind runs as soon as header is found. If back_arrow_icon is missing it throws
      // its own NullPointerException, which bypasses the error path at the end of this method. It
      // also throws ClassCastException unless header is a LinearLayout.
      LocationFragmentsHeaderBinding binding_header = LocationFragmentsHeaderBinding.bind(header);

      // No lookup happens here and id is unchanged; the cast throws ClassCastException if the root
      // is not a LinearLayout.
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

      return new EnableLocationExplanationBinding((LinearLayout) rootView, btnLocationActivate,
          descriptionTxt, binding_header, locationFragment, locationImg, titleTxt);
    }
    // id still holds the failed lookup. For example, a missing location_img gives "Missing
    // required view with ID: " followed by the package:id/location_img name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

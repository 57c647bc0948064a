/*
 * Wraps the location_out_of_mexico layout: a LinearLayout root with two texts, an image and an
 * included header, and no button. bind resolves the children in order and wraps the header view
 * with LocationFragmentsHeaderBinding.bind. The root itself is also exposed as locationFragment.
 * Any missing child ends in a NullPointerException that names its id.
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

import mx.selnelin.common.R;

public final class LocationOutOfMexicoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView descriptionTxt;

  /**
   * Built by LocationFragmentsHeaderBinding.bind, so it is present only if the header view and its
   * back arrow were both found.
   */
  @NonNull
  public final LocationFragmentsHeaderBinding header;

  /**
   * This holds the same object as the private rootView, so getRoot and this field are
   * interchangeable.
   */
  @NonNull
  public final LinearLayout locationFragment;

  @NonNull
  public final ImageView locationImg;

  @NonNull
  public final TextView titleTxt;

  private LocationOutOfMexicoBinding(@NonNull LinearLayout rootView,
      @NonNull TextView descriptionTxt, @NonNull LocationFragmentsHeaderBinding header,
      @NonNull LinearLayout locationFragment, @NonNull ImageView locationImg,
      @NonNull TextView titleTxt) {
    this.rootView = rootView;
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
  public static LocationOutOfMexicoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationOutOfMexicoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.location_out_of_mexico, parent, false);
    // A null parent combined with attachToParent set to true throws NullPointerException at
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationOutOfMexicoBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The order is description, header, image, title. Here description_txt is tried first because
    // this layout has no button.
    missingId: {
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
      // A missing back_arrow_icon inside the header throws from the nested bind with that id, so
      // it never reaches the message built below.
      LocationFragmentsHeaderBinding binding_header = LocationFragmentsHeaderBinding.bind(header);

      // The root fills this field directly and id stays unchanged; a root that is not a
      // LinearLayout throws ClassCastException.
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

      return new LocationOutOfMexicoBinding((LinearLayout) rootView, descriptionTxt, binding_header,
          locationFragment, locationImg, titleTxt);
    }
    // For example, if description_txt and title_txt are both absent, the first break leaves id at
    // R.id.description_txt, so only that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

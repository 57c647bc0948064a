/*
 * Wraps the connection_internet_not_avaliable layout so callers get its FrameLayout root and five
 * typed child views without repeated lookups. Both inflate overloads end in bind, which resolves
 * each child by id and builds the holder. bind can also be called directly on a view already
 * inflated from this layout. If a layout edit drops or renames one of these ids, bind throws at
 * once instead of failing later when the view is used.
 */
package mx.selnelin.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import mx.selnelin.common.R;

/**
 * The constructor is private, so instances come only from bind, and every public view field is
 * non-null and never reassigned.
 */
public final class ConnectionInternetNotAvaliableBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnTryAgain;

  @NonNull
  public final CircularProgressIndicator circularProgressBar;

  @NonNull
  public final ImageView ivNoInternet;

  @NonNull
  public final TextView tvConnectionErrorDetails;

  @NonNull
  public final TextView tvWhoops;

  private ConnectionInternetNotAvaliableBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnTryAgain, @NonNull CircularProgressIndicator circularProgressBar,
      @NonNull ImageView ivNoInternet, @NonNull TextView tvConnectionErrorDetails,
      @NonNull TextView tvWhoops) {
    this.rootView = rootView;
    this.btnTryAgain = btnTryAgain;
    this.circularProgressBar = circularProgressBar;
    this.ivNoInternet = ivNoInternet;
    this.tvConnectionErrorDetails = tvConnectionErrorDetails;
    this.tvWhoops = tvWhoops;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConnectionInternetNotAvaliableBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConnectionInternetNotAvaliableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root and not the
    // parent; attaching is done by hand below.
    View root = inflater.inflate(R.layout.connection_internet_not_avaliable, parent, false);
    // If attachToParent is true, parent must be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConnectionInternetNotAvaliableBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // id is set before each lookup, so after a break it still holds the id that failed. For
    // example, if btn_tryAgain is found but circularProgressBar is absent, id is left at
    // R.id.circularProgressBar.
    missingId: {
      id = R.id.btn_tryAgain;
      MaterialButton btnTryAgain = ViewBindings.findChildViewById(rootView, id);
      if (btnTryAgain == null) {
        break missingId;
      }

      id = R.id.circularProgressBar;
      CircularProgressIndicator circularProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (circularProgressBar == null) {
        break missingId;
      }

      id = R.id.iv_noInternet;
      ImageView ivNoInternet = ViewBindings.findChildViewById(rootView, id);
      if (ivNoInternet == null) {
        break missingId;
      }

      id = R.id.tv_connectionError_details;
      TextView tvConnectionErrorDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectionErrorDetails == null) {
        break missingId;
      }

      id = R.id.tv_whoops;
      TextView tvWhoops = ViewBindings.findChildViewById(rootView, id);
      if (tvWhoops == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a FrameLayout, for example when bind
      // is given a view from another layout.
      return new ConnectionInternetNotAvaliableBinding((FrameLayout) rootView, btnTryAgain,
          circularProgressBar, ivNoInternet, tvConnectionErrorDetails, tvWhoops);
    }
    // getResourceName yields the full name, in the form package:id/entry, so the message names the
    // missing view rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the WebView fragment's views: a FrameLayout root with a progress ring,
 * a Lottie animation, a splash VideoView, three TextViews and the WebView. inflate inflates the
 * layout and passes its root to bind, which looks up the seven children in a fixed order. Every
 * child is required, so one absent view makes bind throw instead of returning a partly filled
 * binding.
 */
package mx.selnelin.casino.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import mx.selnelin.casino.R;

public final class FragmentCasinoWebViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CircularProgressBar circularProgressBar;

  @NonNull
  public final LottieAnimationView lottieAnimationView;

  @NonNull
  public final TextView slowConnectionAbout;

  @NonNull
  public final TextView slowConnectionMain;

  @NonNull
  public final VideoView splashVideo;

  @NonNull
  public final TextView urlTextView;

  @NonNull
  public final WebView webview;

  private FragmentCasinoWebViewBinding(@NonNull FrameLayout rootView,
      @NonNull CircularProgressBar circularProgressBar,
      @NonNull LottieAnimationView lottieAnimationView, @NonNull TextView slowConnectionAbout,
      @NonNull TextView slowConnectionMain, @NonNull VideoView splashVideo,
      @NonNull TextView urlTextView, @NonNull WebView webview) {
    this.rootView = rootView;
    this.circularProgressBar = circularProgressBar;
    this.lottieAnimationView = lottieAnimationView;
    this.slowConnectionAbout = slowConnectionAbout;
    this.slowConnectionMain = slowConnectionMain;
    this.splashVideo = splashVideo;
    this.urlTextView = urlTextView;
    this.webview = webview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCasinoWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes have no container to resolve against and
    // are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCasinoWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the return value as the FrameLayout root itself.
    // When attachToParent is true the root is added by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_casino_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCasinoWebViewBinding bind(@NonNull View rootView) {
    // The first missing required child view leaves the block and ends in the exception below.
    int id;
    missingId: {
      // id is reassigned before each lookup so that, after a break, it names the view that was not
      // found. For example, if the layout lacks slowConnectionMain, the checks for
      // circularProgressBar, lottieAnimationView and slowConnectionAbout pass, and the exception
      // reports slowConnectionMain's resource name.
      id = R.id.circularProgressBar;
      CircularProgressBar circularProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (circularProgressBar == null) {
        break missingId;
      }

      id = R.id.lottieAnimationView;
      LottieAnimationView lottieAnimationView = ViewBindings.findChildViewById(rootView, id);
      if (lottieAnimationView == null) {
        break missingId;
      }

      id = R.id.slowConnectionAbout;
      TextView slowConnectionAbout = ViewBindings.findChildViewById(rootView, id);
      if (slowConnectionAbout == null) {
        break missingId;
      }

      id = R.id.slowConnectionMain;
      TextView slowConnectionMain = ViewBindings.findChildViewById(rootView, id);
      if (slowConnectionMain == null) {
        break missingId;
      }

      id = R.id.splashVideo;
      VideoView splashVideo = ViewBindings.findChildViewById(rootView, id);
      if (splashVideo == null) {
        break missingId;
      }

      id = R.id.urlTextView;
      TextView urlTextView = ViewBindings.findChildViewById(rootView, id);
      if (urlTextView == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed. The cast throws ClassCastException if
      // rootView is not a FrameLayout.
      return new FragmentCasinoWebViewBinding((FrameLayout) rootView, circularProgressBar,
          lottieAnimationView, slowConnectionAbout, slowConnectionMain, splashVideo, urlTextView,
          webview);
    }
    // getResourceName turns the numeric ID into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Shows a page in a WebView with JavaScript on, under a bold title bar, inside a fixed-size
 * dialog, and dismissing it for any reason calls the listener's onDone. The web client is handed
 * the dialog itself, and a ProgressDialog with a Loading message is built alongside the content.
 * The content size is picked from two dp sizes by orientation and converted to pixels.
 */
package net.brinevio.totemo.board;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class FacebookDialog extends Dialog implements DialogInterface.OnDismissListener
{
	private String url;
   DialogListener listener;
   private LinearLayout layout;
   TextView titleView;
   public WebView webView;
   ProgressDialog loadingDialog;

   private static float[] portraitSize = { 280.0F, 420.0F };
   private static float[] landscapeSize = { 460.0F, 260.0F };
   /**
    * Shared by every dialog.
    */
   private static FrameLayout.LayoutParams matchParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

   public FacebookDialog(Context context, String url, DialogListener listener)
   {
      super(context);
      this.url = url;
      this.listener = listener;
      // Registering itself means every dismissal reaches onDismiss, so the listener passed in must
      // not be null.
      setOnDismissListener(this);
   }

   @Override
   protected final void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      float[] size;
      this.loadingDialog = new ProgressDialog(getContext());
      this.loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.loadingDialog.setMessage("Loading...");
      this.layout = new LinearLayout(getContext());
      this.layout.setOrientation(LinearLayout.VERTICAL);
      // Android requires window features to be requested before any content is added, or it
      // throws, which is why addContentView comes last.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.titleView = new TextView(getContext());
      this.titleView.setText("Facebook");
      this.titleView.setTextColor(-1);
      this.titleView.setTypeface(Typeface.DEFAULT_BOLD);
      this.titleView.setBackgroundColor(-9599820);
      this.titleView.setPadding(6, 4, 4, 4);
      this.titleView.setCompoundDrawablePadding(6);
      this.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      this.layout.addView(this.titleView);
      this.webView = new WebView(getContext());
      this.webView.setVerticalScrollBarEnabled(false);
      this.webView.setHorizontalScrollBarEnabled(false);
      this.webView.setWebViewClient(new FacebookWebClient(this));
      this.webView.getSettings().setJavaScriptEnabled(true);
      this.webView.loadUrl(this.url);
      this.webView.setLayoutParams(matchParams);
      this.layout.addView(this.webView);
      Display display = getWindow().getWindowManager().getDefaultDisplay();
      float density = getContext().getResources().getDisplayMetrics().density;

      // A square display counts as landscape, since only width below height picks the portrait
      // size.
      if (display.getWidth() < display.getHeight())
         size = portraitSize;
      else
         size = landscapeSize;
      // dp to pixels, rounded: at density 1.5 the portrait size becomes (int)(0.5 + 280*1.5) = 420
      // by (int)(0.5 + 420*1.5) = 630.
      FrameLayout.LayoutParams params =
      		new FrameLayout.LayoutParams((int)(0.5F + size[0] * density),
            (int)(0.5F + size[1] * density));
      addContentView(this.layout, params);
   }

   @Override
   public final void onDismiss(DialogInterface dialog)
   {
      this.listener.onDone();
   }
}

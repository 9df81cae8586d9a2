/*
 * Shows HTML message text with tappable links. setText(String) parses the markup, swaps each
 * URLSpan (from the markup and from Linkify) for an underline-free NativeURLSpan plus a
 * link-colored span, passes the result through the smiley converter, and installs the shared
 * SpannableLinkMovementMethod. That movement method maps a touch to a character offset and, on
 * touch-up, fires the span under it or else the listener kept by setOnClickListener. The static
 * stopClick flag is shared by every instance: the long-click and context-menu wrappers set it so
 * that the touch-up ending a long press is skipped as a click.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.TopicsDetailActivity;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import android.text.util.Linkify;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.ContactVerificationActivity;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.im.util.ConversationSmileyConversionUtil;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.ui.widget.MXVariableTextView;

public class SpannableTextView extends MXVariableTextView implements
    IGetLineSpaceExtra {

  /**
   * Static, so one long press on any instance suppresses the next click check on any instance;
   * that check clears it again.
   */
  private static boolean stopClick = false;
  private Context mContext;
  /**
   * ARGB color applied to every link range through a ForegroundColorSpan.
   */
  private int COLOR_LINK_TEXT = 0xFF2F7DCD;
  /**
   * Raw markup from the last setText(String) call; getLinkPlainText falls back to it when no
   * plainText was given.
   */
  private String orignText;
  /**
   * Plain string of the parsed HTML, with all markup and spans dropped.
   */
  private String fullText;
  private String plainText;
  /**
   * Kept here instead of being handed to View, so only the movement method ever invokes it.
   */
  private View.OnClickListener clickListener = null;
  private OnLayoutListener mOnLayoutListener;
  /**
   * Reused on every calculateExtraSpace call to avoid allocating during layout.
   */
  private Rect mRect;

  public SpannableTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.mContext = context;
    mRect = new Rect();
  }

  @Override
  public int getSpaceExtra() {
    return calculateExtraSpace();
  }

  /**
   * Gives the space below the last line's glyphs: getLineBounds returns the baseline and fills
   * mRect, and the result is bottom minus (baseline plus descent). For example, bottom 120,
   * baseline 100 and descent 8 give 12. The result is 0 when there are no lines, or when the
   * measured height differs from the layout height, as with vertical padding or a clipped height.
   */
  public int calculateExtraSpace() {
    int lineIndex = getLineCount() - 1;
    if (lineIndex >= 0) {
      Layout layout = getLayout();
      int lineBaseline = getLineBounds(lineIndex, mRect);
      if (getMeasuredHeight() == getLayout().getHeight()) {
        Paint paint = layout.getPaint();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        return mRect.bottom - (lineBaseline + fm.descent);
      }
    }
    return 0;
  }

  /**
   * Drops newlines before HTML parsing; setUnRichText turns them into <br/> so the parser keeps
   * the breaks. A null argument throws NullPointerException in replaceAll.
   */
  public void setRichText(String messageContent) {
    setText(messageContent.replaceAll("\n", ""));
  }

  public void setUnRichText(String messageContent) {
    setText(messageContent.replaceAll("\n", "<br/>"));
  }

  public String getFullText() {
    return fullText;
  }

  public void setPlainText(String plainText) {
    this.plainText = plainText;
  }

  /**
   * Click target for one link. updateDrawState removes the underline, so the color comes only from
   * the separate ForegroundColorSpan.
   */
  private static class NativeURLSpan extends ClickableSpan {

    private String mUrl;
    /**
     * Visible text of the link; the topic branch strips its first and last characters to get the
     * topic name.
     */
    private String spanText;

    NativeURLSpan(String url) {
      this.mUrl = url;
    }

    public void setSpanText(String spanText) {
      this.spanText = spanText;
    }

    @Override
    public void onClick(final View widget) {
      if (SpannableTextView.stopClick) {
        SpannableTextView.stopClick = false;
        return;
      }
      // With no current user or identity, no link of any kind opens.
      if (MXCacheManager.getInstance().getCurrentUser() == null
          || MXCacheManager.getInstance().getCurrentUser()
              .getCurrentIdentity() == null) {
        return;
      }
      // "#users/42" splits into "#users" and "42", giving person id 42; a non-numeric id throws
      // NumberFormatException.
      if (mUrl.startsWith("#users")) {
        String[] cientIDs = mUrl.split("/");
        WBSysUtils.viewPersonInfo(widget.getContext(),
            Integer.parseInt(cientIDs[1]));
      } else if (mUrl.startsWith("#topics")) {
        // Everything after "#topics/" must be an integer id. A span text of "#Design#" becomes the
        // topic name "Design".
        String topic = mUrl.replaceFirst("#topics/", "");
        int topicId = Integer.valueOf(topic);
        Intent intent = new Intent(widget.getContext(),
            TopicsDetailActivity.class);
        intent.putExtra("topic_id", topicId);
        intent.putExtra("topic_name",
            spanText.substring(1, spanText.length() - 1));
        // CLEAR_TOP reuses an existing topic screen in the task by closing the activities above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        widget.getContext().startActivity(intent);

      } else if (mUrl.startsWith("#groups")) {
        String[] groups = mUrl.split("/");
        MXUIEngine.getInstance().switchToCircle(widget.getContext(),
            Integer.parseInt(groups[1]));
      } else if (mUrl.startsWith("#verification")) {
        if (MXCacheManager.getInstance().getCurrentUser() == null
            || MXCacheManager.getInstance().getCurrentUser()
                .getCurrentIdentity() == null) {
          return;
        }
        Intent intent = new Intent(widget.getContext(),
            ContactVerificationActivity.class);
        // The third "/" segment holds one id or two comma-separated ids. With "5,9", a current
        // identity of 5 yields 9 and any other identity yields 5; three or more ids return without
        // opening anything.
        String[] personal_id_array = mUrl.split("/")[2].split(",");
        String personal_id;
        if (personal_id_array.length == 1) {
          personal_id = personal_id_array[0];
        } else if (personal_id_array.length == 2) {
          int id = MXCacheManager.getInstance().getCurrentUser()
              .getCurrentIdentity().getId();
          if (TextUtils.equals(personal_id_array[0], String.valueOf(id))) {
            personal_id = personal_id_array[1];
          } else {
            personal_id = personal_id_array[0];
          }
        } else {
          return;
        }
        intent.putExtra("personal_id", Integer.valueOf(personal_id));
        widget.getContext().startActivity(intent);
      } else {
        // Any other URL: mailto goes to a send intent, and everything else goes to a view intent.
        // Both carry this app's package name in the browser's application-id extra.
        Uri uri = Uri.parse(mUrl);
        if (uri != null && "mailto".equals(uri.getScheme())) {
          Context context = widget.getContext();
          PackageManager packageManager = context.getPackageManager();
          Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
          intent.putExtra("com.android.browser.application_id",
              context.getPackageName());
          ResolveInfo info = packageManager.resolveActivity(intent,
              0);
          // With no app able to handle the mailto intent, a toast is shown instead of starting an
          // activity that would fail.
          if (info == null) {
            WBSysUtils.toast(context,
                context.getString(R.string.mx_toast_please_install_mail_app),
                Toast.LENGTH_SHORT);
            return;
          }
          MXFeatureEngine engine = MXFeatureEngine.getInstance(context);
          // When the mail feature and the in-app mail client are both enabled, the intent is
          // retargeted to the built-in compose screen. It keeps its mailto data.
          if (engine.isMailEnable() && MXMail.isMailAppEnable(context)) {
            intent.setClass(context, MessageCompose.class);
          }
          context.startActivity(intent);
        } else {
          Context context = widget.getContext();
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          intent.putExtra("com.android.browser.application_id",
              context.getPackageName());
          // If no activity resolves, the tap is silently ignored, so startActivity cannot throw
          // ActivityNotFoundException.
          if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            return;
          }
          context.startActivity(intent);
        }
      }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
      super.updateDrawState(ds);
      ds.setUnderlineText(false);
    }
  }

  /**
   * One shared instance handles touch for every SpannableTextView. It never calls
   * super.onTouchEvent, so ScrollingMovementMethod's touch scrolling does not run.
   */
  private static class SpannableLinkMovementMethod extends
      ScrollingMovementMethod {

    private static SpannableLinkMovementMethod sInstance;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
        MotionEvent event) {
      // Returning false for a non-clickable view lets the touch fall through to the parent.
      if (!widget.isClickable()) {
        return false;
      }
      int action = event.getAction();

      if (action == MotionEvent.ACTION_UP
          || action == MotionEvent.ACTION_DOWN) {
        // Converts the touch point to layout coordinates by subtracting the padding and adding the
        // scroll. From there the line and character offset under the finger are found.
        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        ClickableSpan[] link = buffer.getSpans(off, off,
            ClickableSpan.class);

        // Touch-down on a link is consumed so that the matching touch-up arrives, and only the
        // touch-up fires the first span found at that offset.
        if (link.length != 0) {
          if (action == MotionEvent.ACTION_UP) {
            link[0].onClick(widget);
          }
          return true;
        } else {
          // Outside links, the touch-up runs the stored click listener, unless a long press just
          // set stopClick; in that case only the flag is cleared.
          if (action == MotionEvent.ACTION_UP) {
            if (((SpannableTextView) widget).getOnClickListener() != null) {
              if (SpannableTextView.stopClick) {
                SpannableTextView.stopClick = false;
              } else {
                ((SpannableTextView) widget).getOnClickListener()
                    .onClick(widget);
              }
            }
          }
          Selection.removeSelection(buffer);
        }
      }

      if (widget.isClickable()) {
      }

      // For a clickable view, every touch action, including moves, is reported as handled.
      return true;
    }

    public static MovementMethod getInstance() {
      if (sInstance == null) {
        sInstance = new SpannableLinkMovementMethod();
      }
      return sInstance;
    }

  }

  /**
   * Null or empty input only records orignText. The displayed text, fullText and the movement
   * method stay as they were.
   */
  public void setText(String orignText) {
    this.orignText = orignText;

    if (orignText != null && !"".equals(orignText)) {
      CharSequence text = Html.fromHtml(orignText);

      fullText = text.toString();
      int end = text.length();

      if (text instanceof Spannable) {
        try {
          Spannable s = (Spannable) text;
          // The markup's links are read from the parsed copy before setText replaces it, since the
          // spannable worked on below is rebuilt from getText().
          URLSpan[] urls = s.getSpans(0, end, URLSpan.class);
          // A CharSequence argument selects TextView's overload, not this String overload, so
          // there is no recursion.
          setText(text);
          SpannableString spannableString = new SpannableString(getText());
          for (URLSpan span : urls) {
            NativeURLSpan native_span = new NativeURLSpan(
                span.getURL());
            spannableString.setSpan(native_span,
                s.getSpanStart(span), s.getSpanEnd(span),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.setSpan(
                new ForegroundColorSpan(COLOR_LINK_TEXT),
                s.getSpanStart(span), s.getSpanEnd(span),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The text is taken from the parsed HTML at the span's range, so the span's text is
            // stored for later use on click.
            native_span.setSpanText(text
                .subSequence(spannableString.getSpanStart(span),
                    spannableString.getSpanEnd(span))
                .toString());
            // Removing the original URLSpan keeps the Linkify pass below from converting the same
            // range a second time.
            spannableString.removeSpan(span);
          }

          // 15 is Linkify.ALL: web, email, phone and map bits 1+2+4+8. Linkify drops URLSpans
          // already present, which is why the markup links were converted first.
          Linkify.addLinks(spannableString, 15);

          URLSpan[] spans = spannableString.getSpans(0, end,
              URLSpan.class);
          for (URLSpan span : spans) {
            NativeURLSpan native_span = new NativeURLSpan(
                span.getURL());
            spannableString.setSpan(native_span,
                spannableString.getSpanStart(span),
                spannableString.getSpanEnd(span),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.setSpan(
                new ForegroundColorSpan(COLOR_LINK_TEXT),
                spannableString.getSpanStart(span),
                spannableString.getSpanEnd(span),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            native_span.setSpanText(text
                .subSequence(spannableString.getSpanStart(span),
                    spannableString.getSpanEnd(span))
                .toString());
            spannableString.removeSpan(span);
          }
          float textSize = getScale();
          // A line-spacing extra of at least 1 selects the converter's boolean true variant, and
          // anything smaller selects false.
          if (getLineSpacingExtra() >= 1.0f) {
            setText(ConversationSmileyConversionUtil.getInstace(mContext)
                .getExpressionString(mContext, spannableString, textSize,
                    true));
          } else {
            setText(ConversationSmileyConversionUtil.getInstace(mContext)
                .getExpressionString(mContext, spannableString, textSize,
                    false));
          }
        } catch (Exception e) {
          e.printStackTrace();
          setText(text);
        }
      } else {
        setText(text);
      }
      // The link movement method is installed for any non-empty text, even when parsing produced
      // no Spannable.
      setMovementMethod(SpannableTextView.SpannableLinkMovementMethod.getInstance());
    }
  }

  /**
   * The wrapper sets stopClick before delegating. With a null listener it still installs itself
   * and returns false.
   */
  public void setOnLongClickListener(final View.OnLongClickListener l) {
    super.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        SpannableTextView.stopClick = true;
        if (l != null)
          return l.onLongClick(v);
        else
          return false;
      }
    });
  }

  /**
   * Opening a context menu also sets stopClick, so the touch-up that follows is not treated as a
   * click.
   */
  public void setOnCreateContextMenuListener(
      final View.OnCreateContextMenuListener l) {
    super.setOnCreateContextMenuListener(
        new View.OnCreateContextMenuListener() {

          @Override
          public void onCreateContextMenu(ContextMenu menu, View v,
              ContextMenu.ContextMenuInfo menuInfo) {
            SpannableTextView.stopClick = true;
            if (l != null) {
              l.onCreateContextMenu(menu, v, menuInfo);
            }
          }
        });
  }

  /**
   * Not passed to super, so View's own click handling never sees it. It fires only through the
   * movement method on a touch-up outside a link.
   */
  @Override
  public void setOnClickListener(final View.OnClickListener l) {
    this.clickListener = l;
  }

  public View.OnClickListener getOnClickListener() {
    return this.clickListener;
  }

  /**
   * Hands context-menu handlers the view that was pressed. The constructor casts, so any view
   * other than a SpannableTextView throws ClassCastException.
   */
  public static class SpannableTextViewContextMenuInfo implements ContextMenu.ContextMenuInfo {
    public SpannableTextViewContextMenuInfo(View targetView) {
      this.targetView = (SpannableTextView) targetView;
    }

    public SpannableTextView targetView;
  }

  public interface OnLayoutListener {
    void onLayouted(TextView content);
  }

  public void setOnLayoutListener(OnLayoutListener l) {
    mOnLayoutListener = l;
  }

  /**
   * Clears the listener only when it is the one currently set, so an unrelated caller cannot
   * remove another's listener.
   */
  public void removeOnLayoutListener(OnLayoutListener l) {
    if (mOnLayoutListener == l) {
      mOnLayoutListener = null;
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right,
      int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Called after every layout pass, changed or not, so the listener sees final line metrics.
    if (mOnLayoutListener != null) {
      mOnLayoutListener.onLayouted(this);
    }
  }

  @Override
  protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
    return new SpannableTextViewContextMenuInfo(this);
  }

  /**
   * An explicit plainText takes priority over text derived from the stored markup.
   */
  public String getLinkPlainText() {
    if (plainText != null) {
      return plainText;
    } else {
      return StringUtils.getLinkPlainText(orignText);
    }
  }

  /**
   * Reports that it holds nothing focusable, even with a movement method installed.
   */
  @Override
  public boolean hasFocusable() {
    return false;
  }
}

/*
 * Shows a downloaded attachment given by the "path" and "name" extras. A file whose name does not
 * end in ".pdf" (in any letter case) is handed to another app through FileProvider, and this
 * screen closes. For a PDF, one empty ImageView per page is laid out at screen width with the
 * page's aspect ratio. showVisiblePages then renders bitmaps only for pages overlapping the
 * viewport and drops them once they scroll away. The renderer and its file descriptor stay open
 * for the life of the activity and are closed in onDestroy.
 */
package lorravan.com.componentlibrary.proxy.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * 查看下载好的附件(extras: path 文件路径, name 标题)：PDF 逐页显示，Word、Excel 交给本机能打开的应用
 */
public class GeneralFileViewActivity extends Activity {

    /**
     * Kept open while pages are viewed; PdfRenderer reads from it, so it is closed only after the
     * renderer.
     */
    private ParcelFileDescriptor descriptor;
    /**
     * Stays null when the file cannot be opened, which turns showVisiblePages into a no-op.
     */
    private PdfRenderer renderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getIntent().getStringExtra("path"));
        if (!file.getName().toLowerCase().endsWith(".pdf")) {
            openWithOtherApp(file);
            // The activity finishes right after launching the external viewer, so nothing is left
            // behind it.
            finish();
            return;
        }
        LinearLayout pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        pages.setBackgroundColor(Color.LTGRAY);
        // The title is child 0 of the page column, so page n (counted from 0) sits at child n+1.
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("name"));
        title.setTextSize(18);
        pages.addView(title);
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // Each page is closed before the next is opened, because PdfRenderer allows only
                // one open page at a time.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    ImageView image = new ImageView(this);
                    // The height keeps the page's aspect ratio at screen width, for example 1080 *
                    // 792 / 612 = 1397 px with integer division for a 612x792 page.
                    image.setLayoutParams(new LinearLayout.LayoutParams(width, width * page.getHeight() / page.getWidth()));
                    image.setAdjustViewBounds(true);
                    pages.addView(image);
                }
            }
        } catch (IOException e) {
            // On failure only the title is shown, and renderer is left null.
            Toast.makeText(this, "文件无法打开", Toast.LENGTH_SHORT).show();
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(pages);
        setContentView(scrollView);
        // Scroll events render pages as they come into view.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> showVisiblePages(scrollView, pages));
        // The layout pass triggers the first render once the placeholders have real sizes.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(() -> showVisiblePages(scrollView, pages));
    }

    private void showVisiblePages(ScrollView scrollView, LinearLayout pages) {
        if (renderer == null) {
            return;
        }
        int top = scrollView.getScrollY();
        // Viewport bounds in content coordinates, compared directly with each child's top and
        // bottom.
        int bottom = top + scrollView.getHeight();
        // Starts at 1 to skip the title, and stops at the page count.
        for (int i = 1; i < pages.getChildCount() && i <= renderer.getPageCount(); i++) {
            ImageView image = (ImageView) pages.getChildAt(i);
            // A page counts as visible if any part of it overlaps the viewport.
            boolean visible = image.getBottom() > top && image.getTop() < bottom;
            // Only empty placeholders are rendered, so repeated scroll callbacks do not redraw
            // pages that already have a bitmap.
            if (visible && image.getDrawable() == null) {
                try (PdfRenderer.Page page = renderer.openPage(i - 1)) {
                    Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                    // Filled white first, because rendering leaves transparent areas, which would
                    // otherwise show the gray background.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    image.setImageBitmap(bitmap);
                }
            } else if (!visible && image.getDrawable() != null) {
                // Dropping off-screen bitmaps keeps memory limited to roughly the pages in view.
                image.setImageDrawable(null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (renderer != null) {
                renderer.close();
                // Cleared so a listener that fires late returns early instead of using a closed
                // renderer.
                renderer = null;
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (IOException ignored) {
        }
    }

    private void openWithOtherApp(File file) {
        // The authority must match the provider declared as package name plus ".fileProvider", or
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The generic application type lets any app that accepts application content offer to open
        // Word or Excel files.
        intent.setDataAndType(uri, "application/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Checking for a handler first avoids ActivityNotFoundException when no app can open the
        // file.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Plain stand-in for the PDF viewer with signing (lorravan.com.componentlibrary.pdfsign.BookShower),
 * a renderer that is not among the sources. The document's PDF-sign tab starts it by class name
 * with ACTION_VIEW on a PDF file; this shows only the path of the file it was handed. Nothing is
 * rendered or signed.
 */
package lorravan.com.componentlibrary.pdfsign;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class BookShower extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView file = new TextView(this);
        file.setText(getIntent().getData() == null ? "" : getIntent().getData().getPath());
        setContentView(file);
    }
}

package lorravan.com.componentlibrary.ui.document;

import lorravan.com.componentlibrary.client.RootActivity;

/**
 * Description : 次级页面
 */

public class DocumentSubActivity extends RootActivity {
}

package lorravan.com.componentlibrary.listener;

import android.view.View;

import lorravan.com.componentlibrary.entity.DocResultInfo;
import lorravan.com.componentlibrary.entity.EditField;

import java.util.List;

/**
 * Opens the value search of a search field (inputs 413–415) and writes the chosen entry back to
 * view and to the edited fields.
 */
public interface ISearch413 {

    void getSearch(View view, int inputType, List<EditField> editFields, DocResultInfo docResultInfo, int tabStyle);

    /** Used while no screen has set its own search: the field then offers no search. */
    class DefaultISearch implements ISearch413 {
        @Override
        public void getSearch(View view, int inputType, List<EditField> editFields, DocResultInfo docResultInfo, int tabStyle) {
        }
    }
}

package lorravan.com.componentlibrary.listener;

import android.view.View;

/**
 * Opens the people or department picker for a form field; the screen hosting the form writes the
 * choice into view.
 */
public interface ICallCheckUserListener {

    /** What is picked. */
    enum IChooseWay {
        PEOPLECHOOSE, DEPARTMENTCHOOSE
    }

    /** How many may be picked. */
    enum Choose {
        SINGLE_CHOOSE, MORE_CHOOSE
    }

    void getCheckUserListener(View view, IChooseWay chooseWay, Choose choose);
}

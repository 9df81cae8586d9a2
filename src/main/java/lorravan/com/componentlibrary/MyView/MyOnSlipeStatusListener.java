package lorravan.com.componentlibrary.MyView;

import java.util.Set;

/**
 * Keeps at most one row of a list open: a row that starts opening closes the others, and the
 * shared set tracks the open rows.
 */
public class MyOnSlipeStatusListener implements SwipeListLayout.OnSwipeStatusListener {

    private final SwipeListLayout layout;
    private final Set<SwipeListLayout> openRows;

    public MyOnSlipeStatusListener(SwipeListLayout layout, Set<SwipeListLayout> openRows) {
        this.layout = layout;
        this.openRows = openRows;
    }

    @Override
    public void onStatusChanged(SwipeListLayout.Status status) {
        if (status == SwipeListLayout.Status.Open) {
            openRows.add(layout);
        } else {
            openRows.remove(layout);
        }
    }

    @Override
    public void onStartOpenAnimation() {
        for (SwipeListLayout row : openRows.toArray(new SwipeListLayout[0])) {
            if (row != layout) {
                row.setStatus(SwipeListLayout.Status.Close, true);
            }
        }
    }
}

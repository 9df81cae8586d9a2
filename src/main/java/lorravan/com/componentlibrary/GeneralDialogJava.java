/*
 * The constructor wraps each CheckForm in a Basic row whose isCheck flag records the tick.
 * builder() builds the list, the OK button and the dialog and must run before show(), which only
 * displays that dialog. A tap on a row flips its flag; OK gathers the flagged CheckForms, closes
 * the dialog and passes them on.
 */
package lorravan.com.componentlibrary;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import lorravan.com.componentlibrary.adapter.GeneralDialogAdapter;
import lorravan.com.componentlibrary.entity.Basic;
import lorravan.com.componentlibrary.entity.CheckForm;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing choices with check boxes; OK hands the ticked ones, in list order, to the
 * listener.
 */
public class GeneralDialogJava {

    private final Context context;
    /**
     * One row per constructor item, in the same order; a tapped position from the list view is
     * used directly as an index into it.
     */
    private final ArrayList<Basic> rows = new ArrayList<>();
    private final IGeneralDialogItem listener;
    /**
     * Set only by builder(); show() uses it, so builder() has to run first.
     */
    private Dialog dialog;

    /** Receives the ticked choices. */
    public interface IGeneralDialogItem {
        void ItemClick(ArrayList<CheckForm> checked);
    }

    public GeneralDialogJava(Context context, List<CheckForm> items, IGeneralDialogItem listener) {
        this.context = context;
        this.listener = listener;
        for (CheckForm item : items) {
            Basic row = new Basic();
            row.checkForm = item;
            rows.add(row);
        }
    }

    public GeneralDialogJava builder() {
        final GeneralDialogAdapter<Basic> adapter = new GeneralDialogAdapter<>(context, rows);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the tick and redraws so the adapter shows the new state.
                rows.get(position).isCheck = !rows.get(position).isCheck;
                adapter.notifyDataSetChanged();
            }
        });
        Button ok = new Button(context);
        ok.setText(R.string.confirm);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built fresh on each press by walking rows in order: with rows A, B and C and
                // only A and C ticked the listener gets [A, C]; with none ticked it gets an empty
                // list.
                ArrayList<CheckForm> checked = new ArrayList<>();
                for (Basic row : rows) {
                    if (row.isCheck) {
                        checked.add(row.checkForm);
                    }
                }
                // The dialog closes even when no listener was given.
                dialog.dismiss();
                if (listener != null) {
                    listener.ItemClick(checked);
                }
            }
        });
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 lets the list take whatever space the button leaves, so the
        // button stays below even a long list.
        content.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        content.addView(ok);
        dialog = new Dialog(context);
        dialog.setContentView(content);
        return this;
    }

    public void show() {
        dialog.show();
    }
}

/*
 * Builds alert dialogs whose content is an inflated custom layout, not the platform's own title,
 * message and button areas. The Builder inflates that layout in its constructor and installs it as
 * the dialog view. setTitle, setMessage and the button setters then write into that layout's views
 * instead of calling the platform setters. setItems and setCustomSelectedView swap in a list
 * layout and leave normal mode, which turns the button setters off and reapplies any stored title
 * and message. Click handlers call the listener with the dialog saved by create(), then dismiss
 * it.
 */
package com.welbefen.kit.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;

import java.util.List;

/**
 * Builder.create() returns the platform AlertDialog from the base builder, not an instance of this
 * class.
 */
public class MXDialog extends AlertDialog {

    protected MXDialog(Context context) {
        super(context);
    }

    public static class Builder extends android.app.AlertDialog.Builder {
        /**
         * True until a list layout is installed. Only in this mode do the button setters act and
         * do extra views go into the container.
         */
        private boolean normalDialog = true;
        private boolean itemDialog = false;
        private View view;
        /**
         * Stays false until the first setView call installs the root layout. After that,
         * normal-mode views are nested inside it instead of replacing it.
         */
        private boolean needAddView = false;
        private RelativeLayout viewContainer;
        /**
         * Assigned only in create(). The click handlers read it at click time, so they act on the
         * dialog that create() returned.
         */
        private AlertDialog dialog;
        private LayoutInflater inflater;
        private Context context;
        /**
         * Title and message are kept as strings so setItems and setCustomSelectedView can reapply
         * them to the freshly inflated list layout.
         */
        private String dialogTitle;
        private String dialogMessage;

        public Builder(Context context) {
            super(context);
            this.context = context;
            inflater = LayoutInflater.from(context);
            // Inflated with no parent. The constructor's setView call is the first one, so this
            // layout becomes the content and needAddView turns true.
            view = inflater.inflate(R.layout.mx_dialog_layout, null);
            setView(view);
        }

        @Override
        public AlertDialog.Builder setTitle(CharSequence title) {
            // Stored before the view is written, so a later switch to a list layout can reapply
            // it. The platform title area is never set.
            dialogTitle = String.valueOf(title);
            if (normalDialog || itemDialog) {
                TextView titleTextView = null;
                if (view != null) {
                    titleTextView = (TextView) view.findViewById(R.id.dialog_title);
                    titleTextView.setVisibility(View.VISIBLE);
                }
                if (titleTextView != null) {
                    titleTextView.setText(title);
                }
            }
            return this;
        }

        @Override
        public AlertDialog.Builder setTitle(int titleId) {
            CharSequence title = context.getResources().getString(titleId);
            setTitle(title);
            return this;
        }

        @Override
        public AlertDialog.Builder setMessage(CharSequence message) {
            dialogMessage = String.valueOf(message);
            if (normalDialog || itemDialog) {
                TextView textView = null;
                if (view != null) {
                    textView = (TextView) view.findViewById(R.id.main_message);
                }
                if (textView != null)
                    textView.setText(message);
            }
            return this;
        }

        @Override
        public AlertDialog.Builder setMessage(int messageId) {
            CharSequence mesage = context.getResources().getString(messageId);
            setMessage(mesage);
            return this;
        }

        @Override
        public AlertDialog.Builder setView(int layoutResId) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(layoutResId, null);
            return setView(view);
        }

        @Override
        public AlertDialog.Builder setView(View view) {
            // The first view becomes the dialog content; later views go into its container
            if (normalDialog & needAddView) {
                if (this.view != null) {
                    viewContainer = (RelativeLayout) this.view.findViewById(R.id.dialog_view_ontainer);
                    viewContainer.addView(view);
                }
            } else {
                needAddView = true;
                super.setView(view);
            }
            return this;
        }

        @Override
        public AlertDialog.Builder setNegativeButton(CharSequence text, final OnClickListener listener) {
            if (normalDialog) {
                // Reveals the cancel label inside the custom layout. After setItems this call does
                // nothing, and labels set earlier are lost with the old layout.
                TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel);
                cancel.setVisibility(View.VISIBLE);
                cancel.setText(text);
                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The second argument is the clicked view's id, not a platform button
                        // constant. The dialog is dismissed after the listener returns.
                        listener.onClick(dialog, v.getId());
                        dialog.dismiss();
                    }
                });
            }
            return this;
        }

        @Override
        public AlertDialog.Builder setNegativeButton(int textId, final OnClickListener listener) {
            CharSequence text = context.getResources().getString(textId);
            setNegativeButton(text, listener);
            return this;
        }

        @Override
        public AlertDialog.Builder setPositiveButton(CharSequence text, final OnClickListener listener) {
            if (normalDialog) {
                TextView ok = (TextView) view.findViewById(R.id.dialog_ok);
                ok.setVisibility(View.VISIBLE);
                ok.setText(text);
                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.onClick(dialog, v.getId());
                        dialog.dismiss();
                    }
                });
            }
            return this;
        }

        @Override
        public AlertDialog.Builder setPositiveButton(int textId, final OnClickListener listener) {
            CharSequence text = context.getResources().getString(textId);
            setPositiveButton(text, listener);
            return this;
        }

        @Override
        public AlertDialog.Builder setItems(CharSequence[] items, final OnClickListener listener) {
            // Leaving normal mode sends the setView call below to the platform setter, so the list
            // layout replaces the whole content, buttons included.
            normalDialog = false;
            itemDialog = true;
            view = inflater.inflate(R.layout.dialog_item_layout, null);
            ListView listView = (ListView) view.findViewById(R.id.list);
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context,
                    R.layout.dialog_list_text_layout, R.id.text_item, items);
            listView.setAdapter(adapter);
            setView(view);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The which argument is the tapped row index, for example 0 for the first
                    // item.
                    listener.onClick(dialog, position);
                    dialog.dismiss();
                }
            });

            if (!TextUtils.isEmpty(dialogTitle)) {
                setTitle(dialogTitle);
            }
            if (!TextUtils.isEmpty(dialogMessage)) {
                setMessage(dialogMessage);
            }
            return this;
        }

        public AlertDialog.Builder setCustomSelectedView(List<String> mData, final OnClickListener onClickListener) {
            // A position of -1 means no row starts marked.
            return setCustomSelectedView(mData, -1, onClickListener);
        }

        public AlertDialog.Builder setCustomSelectedView(List<String> mData, int mPosition, final OnClickListener onClickListener) {
            normalDialog = false;
            itemDialog = true;
            view = inflater.inflate(R.layout.dialog_item_layout, null);
            ListView listView = (ListView) view.findViewById(R.id.list);
            MXDialogBaseAdapter adapter = null;
            // Any non-negative position marks that row; for example, 2 marks the third row with
            // the selection image. A negative position uses the adapter with no mark.
            if (mPosition >= 0) {
                adapter = new MXDialogBaseAdapter(context, mData, mPosition);
            } else {
                adapter = new MXDialogBaseAdapter(context, mData);
            }
            listView.setAdapter(adapter);
            setView(view);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onClickListener.onClick(dialog, position);
                    dialog.dismiss();
                }
            });

            if (!TextUtils.isEmpty(dialogTitle)) {
                setTitle(dialogTitle);
            }
            if (!TextUtils.isEmpty(dialogMessage)) {
                setMessage(dialogMessage);
            }
            return this;
        }

        @Override
        public AlertDialog.Builder setItems(int itemsId, final OnClickListener listener) {
            CharSequence[] items = context.getResources().getStringArray(itemsId);
            setItems(items, listener);
            return this;
        }

        @Override
        public AlertDialog create() {
            // Saving the dialog here is what lets the click handlers above pass and dismiss it.
            dialog = super.create();
            return dialog;
        }

    }
}

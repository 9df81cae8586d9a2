/*
 * Lists the entries of a File array, such as a directory listing. Each row gets an icon chosen by
 * file extension, an action icon and a relative last-modified time. setData, and the Onclick
 * handler through getFiles, swap in another listing and refresh the list.
 */
package lorravan.com.componentlibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.common.CommonFileType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UnrarAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private File[] files;


    public UnrarAdapter(Context contexts, File[] files) {
        inflater = LayoutInflater.from(contexts);
        this.files = files;
    }


    @Override
    public int getCount() {
        // A null array shows an empty list; File.listFiles returns null when the path is not a
        // directory or cannot be read.
        if (files != null) {
            return files.length;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return files[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoudler houdler = null;
        File file = files[position];
        if (convertView == null) {
            houdler = new ViewHoudler();
            convertView = inflater.inflate(R.layout.archiver_prefix_listitem_attachment, null);
            houdler.imgview_attachmentType = (ImageView) convertView.findViewById(R.id.imageview_attachment);
            houdler.tv_title = (TextView) convertView.findViewById(R.id.textview_attachment_title);

            houdler.tv_size = (TextView) convertView.findViewById(R.id.textview_attachment_size);
            houdler.btn = (ImageView) convertView.findViewById(R.id.btn_attachment);
            houdler.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_attachment_item);
            houdler.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_attachment_download);
            convertView.setTag(houdler);
        } else {
            houdler = (ViewHoudler) convertView.getTag();
        }

        if (file.isFile()) {
            houdler.tv_title.setText(file.getName());
            // The suffix is the text after the last dot, lower-cased, so "Report.PDF" gives "pdf".
            // With no dot, lastIndexOf returns -1 and the whole name is used, so "README" gives
            // "readme".
            String suffix = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase();
            if (CommonFileType.MIME_icon_MapTable_Instance().containsKey(suffix)) {
                houdler.imgview_attachmentType.setImageResource(CommonFileType.MIME_icon_MapTable_Instance().get(suffix));
            } else {
                // An extension missing from the icon table gets the generic icon.
                houdler.imgview_attachmentType.setImageResource(R.drawable.icon_unkonw);
            }
            houdler.btn.setImageResource(R.drawable.btn_accessory_look);

        } else {
            // Directories get a folder icon and an arrow.
            houdler.btn.setImageResource(R.drawable.ic_arrow_right_normal);
            houdler.tv_title.setText(file.getName());
            houdler.imgview_attachmentType.setImageResource(R.drawable.folder);
        }

        // The size view shows the age of the entry, not its size.
        Date startDate = new Date(file.lastModified());
        Date endDate = new Date(System.currentTimeMillis());
        String text = twoDateDistance(startDate, endDate);
        houdler.tv_size.setText(text);
        return convertView;
    }

    public void setData(File files[]) {
        this.files = files;
        this.notifyDataSetChanged();

    }

    /**
     * Picks the largest fitting unit with truncating division: under 1 minute, minutes, hours,
     * days (under 7), weeks (under 28 days), then a full date. For example, 90 minutes, or
     * 5,400,000 ms, gives "1小时前". A negative gap, as for a future timestamp, falls into the first
     * branch.
     */
    public String twoDateDistance(Date startDate, Date endDate) {
        if (startDate == null || endDate == null) {
            return null;
        }
        long timeLong = endDate.getTime() - startDate.getTime();
        if (timeLong < 60000) {
            return "刚刚";
        } else if (timeLong < 60 * 60 * 1000) {
            timeLong = timeLong / 1000 / 60;
            return timeLong + "分钟前";
        } else if (timeLong < 60 * 60 * 24 * 1000) {
            timeLong = timeLong / 60 / 60 / 1000;
            return timeLong + "小时前";
        } else if (timeLong < 60 * 60 * 24 * 7 * 1000) {
            timeLong = timeLong / 1000 / 60 / 60 / 24;
            return timeLong + "天前";
        } else if (timeLong < 60L * 60 * 24 * 7 * 4 * 1000) {
            timeLong = timeLong / 1000 / 60 / 60 / 24 / 7;
            return timeLong + "周前";
        } else {
            // English locale with a 12-hour "hh" and no AM/PM marker.
            return new SimpleDateFormat("EEE MMM dd hh:mm:ss z yyyy", Locale.ENGLISH).format(startDate);
        }
    }


    /**
     * Replaces the adapter's contents with the listing of the stored path and refreshes.
     */
    public class Onclick implements View.OnClickListener {

        private String path;

        public Onclick(String path) {
            this.path = path;
        }

        @Override
        public void onClick(View v) {
            setData(getFiles(path));
        }

    }

    public File[] getFiles(String path) {
        File file = new File(path);
        return file.listFiles();
    }

    public class ViewHoudler {
        ImageView imgview_attachmentType;
        RelativeLayout rl_item;
        TextView tv_title;
        TextView tv_size;
        ImageView btn;
        ProgressBar progressBar;

    }

    /**
     * Indexes the array currently shown, which setData may have replaced.
     */
    public File getFile(int index) {
        return files[index];
    }

}

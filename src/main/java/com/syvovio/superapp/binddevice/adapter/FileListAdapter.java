/*
 * Shows scanned document files in a RecyclerView, one row per entry of the list passed in, and
 * reports a row tap to a registered listener. The adapter holds one document category for all
 * rows, so every row gets the same icon and the same name prefix chosen from that category. Each
 * bind fills in the icon, the prefixed name and a line that joins the formatted modification date
 * and file size. It also sets a click listener that reads the listener field at tap time, so a
 * listener set after binding still receives taps.
 */
package com.syvovio.superapp.binddevice.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.utils.DocumentScanner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {

    private final DocumentScanner.DocumentCategory category;
    /**
     * Held by reference, not copied. The item count and rows are read straight from it, so changes
     * to the caller's list show only after the adapter is notified.
     */
    private List<DocumentScanner.DocumentFile> fileList;

    /**
     * May stay null, and taps are then ignored.
     */
    private OnCastClickListener listener;

    /**
     * One formatter, built in the constructor and shared by all holders. Its pattern gives year,
     * month and day with literal characters between them, in the default locale.
     */
    private final SimpleDateFormat dateFormat;

    public FileListAdapter(DocumentScanner.DocumentCategory category, List<DocumentScanner.DocumentFile> files) {
        this.category = category;
        this.fileList = files;
        dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
    }

    public void setOnCastClickListener(OnCastClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document_file, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        DocumentScanner.DocumentFile file = fileList.get(position);
        holder.bind(file);
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    public interface OnCastClickListener {
        void onCastClick(DocumentScanner.DocumentFile file);
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final ImageView ivDocumentIcon;
        private final TextView tvFileName;
        private final TextView tvFileDateAndSize;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            ivDocumentIcon = itemView.findViewById(R.id.iv_document);
            tvFileName = itemView.findViewById(R.id.tv_document_name);
            tvFileDateAndSize = itemView.findViewById(R.id.tv_time_and_size);
        }

        public void bind(DocumentScanner.DocumentFile file) {
            ivDocumentIcon.setImageResource(getFileIcon());
            tvFileName.setText(getFileName(file.getName()));
            // Date and size are joined by two spaces, for example the date followed by "  1.5 KB".
            tvFileDateAndSize.setText(formatDate(file.getLastModified()) + "  " + formatFileSize(file.getSize()));

            // Set again on every bind because holders are recycled. The lambda captures this row's
            // file, so a reused holder reports the file it currently shows.
            rootView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCastClick(file);
                }
            });
        }

        private String formatFileSize(long size) {
            // Zero and negative sizes return here, which also keeps log10 from getting zero or
            // negative input.
            if (size <= 0) {
                return "0 B";
            }

            final String[] units = {"B", "KB", "MB", "GB", "TB"};
            // The unit index is the floor of log base 1024 of the size. For 1536 bytes,
            // log10(1536)/log10(1024) is about 1.06, so the index is 1 and the size is divided by
            // 1024 once, giving "1.5 KB".
            int unitIndex = (int) (Math.log10(size) / Math.log10(1024));
            double fileSize = size / Math.pow(1024, unitIndex);

            // 格式化为保留一位小数
            return String.format(Locale.getDefault(), "%.1f %s", fileSize, units[unitIndex]);
        }

        private String formatDate(long lastModified) {
            Date date = new Date(lastModified);
            // lastModified is read as milliseconds since the epoch, which is what Date expects.
            return dateFormat.format(date);

        }

        private @DrawableRes
        int getFileIcon() {
            @DrawableRes int icon;

            // Chosen by the adapter's category, not by the file, so all rows share one icon. Any
            // other category falls back to the text icon.
            switch (category) {
                case WORD:
                    icon = R.drawable.ic_doc;
                    break;
                case POWERPOINT:
                    icon = R.drawable.ic_ppt;
                    break;
                case EXCEL:
                    icon = R.drawable.ic_xls;
                    break;
                case TEXT:
                    icon = R.drawable.ic_txt;
                    break;
                case PDF:
                    icon = R.drawable.ic_pdf;
                    break;
                default:
                    icon = R.drawable.ic_txt;
                    break;
            }
            return icon;
        }

        private String getFileName(String name) {
            String fileName;

            // Prefixes the name with a label for the adapter's category. Categories not listed get
            // a generic label.
            switch (category) {
                case WORD:
                    fileName = "WORD文档-" + name;
                    break;
                case POWERPOINT:
                    fileName = "PPT文档-" + name;
                    break;
                case EXCEL:
                    fileName = "EXCEL文档-" + name;
                    break;
                case TEXT:
                    fileName = "TXT文档-" + name;
                    break;
                case PDF:
                    fileName = "PDF文档-" + name;
                    break;
                default:
                    fileName = "其他文档-" + name;
                    break;
            }

            return fileName;
        }
    }
}

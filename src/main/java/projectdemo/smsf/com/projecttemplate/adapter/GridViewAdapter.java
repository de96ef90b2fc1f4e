/*
 * Binds diary records to list rows through a ViewHolder kept in each recycled row's tag, and
 * reports edit and delete taps to one listener set by the screen. A record's tag name picks its
 * icon by its position in TAGS. Its comma-joined photo string is split into a list that feeds a
 * nested photo grid.
 */
package projectdemo.smsf.com.projecttemplate.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.bean.love.LoveRecordModeBean;

// The diary rows: content, tag icon, time, photos, edit and delete.
public class GridViewAdapter extends BaseAdapter {
    /**
     * TAGS and TAG_ICONS are parallel lists: the icon for a tag sits at that tag's index, so both
     * must change together and keep the same length.
     */
    public static final List<String> TAGS = Arrays.asList("shy", "heartbeat", "angry", "cry", "grievance", "laugh");
    public static final int[] TAG_ICONS = {R.mipmap.tags_hx_icon, R.mipmap.tags_xd_icon, R.mipmap.tags_sq_icon,
            R.mipmap.tags_dk_icon, R.mipmap.tags_wq_icon, R.mipmap.tags_dx_icon};
    private Context mContext;
    private List<LoveRecordModeBean.LoveRecord> mList;
    /**
     * May stay null, in which case edit and delete taps are ignored.
     */
    private onClickLinter mLinter;

    public GridViewAdapter(Context context, List<LoveRecordModeBean.LoveRecord> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void setOnClickLinter(onClickLinter linter) {
        this.mLinter = linter;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Looks up the child views once per inflated row and reuses them from the tag when the row
        // is recycled.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_diary, parent, false);
            holder = new ViewHolder();
            holder.content = view.findViewById(R.id.tv_diary_content);
            holder.tag = view.findViewById(R.id.iv_diary_tag);
            holder.time = view.findViewById(R.id.tv_diary_time);
            holder.photos = view.findViewById(R.id.gv_diary_photos);
            holder.edit = view.findViewById(R.id.tv_diary_edit);
            holder.delete = view.findViewById(R.id.tv_diary_delete);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final LoveRecordModeBean.LoveRecord record = mList.get(position);
        holder.content.setText(record.getContent());
        holder.time.setText(record.getCreateDT());
        // A null or unknown tag gives -1 and hides the icon; "cry", for example, gives 3 and shows
        // the fourth icon.
        int tag = TAGS.indexOf(record.getTags());
        holder.tag.setVisibility(tag < 0 ? View.GONE : View.VISIBLE);
        if (tag >= 0) {
            holder.tag.setImageResource(TAG_ICONS[tag]);
        }
        List<String> urls = new ArrayList<>();
        // Splits on commas, trims each part and drops blanks, so " a.jpg, ,b.jpg," gives [a.jpg,
        // b.jpg]. A null or empty string gives no photos and hides the grid.
        if (!TextUtils.isEmpty(record.getPhotoUrlArray())) {
            for (String url : record.getPhotoUrlArray().split(",")) {
                if (!TextUtils.isEmpty(url.trim())) {
                    urls.add(url.trim());
                }
            }
        }
        holder.photos.setVisibility(urls.isEmpty() ? View.GONE : View.VISIBLE);
        // A new adapter is set on every bind, so a recycled row never keeps the previous record's
        // photos.
        holder.photos.setAdapter(new ShowNinePicturesAdapter(mContext, urls));
        // Listeners are set on every bind, so a recycled row reports the record it now shows, not
        // the one it was made for.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLinter != null) mLinter.onEdite(record);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLinter != null) mLinter.onDelect(record.getLoverRecordId());
            }
        });
        return view;
    }

    private static class ViewHolder {
        TextView content, time, edit, delete;
        ImageView tag;
        GridView photos;
    }

    public interface onClickLinter {
        void onDelect(String loverRecordId);

        void onEdite(LoveRecordModeBean.LoveRecord loveRecord);
    }

    // A GridView that takes the height of all its rows, as it sits inside a list row.
    public static class ExpandGridView extends GridView {
        public ExpandGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // AT_MOST with the largest size that fits a measure spec's size bits lets GridView
            // report the full height its rows need.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        }
    }
}

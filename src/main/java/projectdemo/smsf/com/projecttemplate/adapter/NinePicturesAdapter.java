/*
 * Holds up to mMax picture paths and shows them in a grid, adding one extra add cell after them
 * when editable and not full. Taps on the add cell and removals go to OnClickAddListener, and a
 * tap on a picture opens BigImagePagerActivity at that index.
 */
package projectdemo.smsf.com.projecttemplate.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPStaticUtils;

import java.util.ArrayList;
import java.util.List;

import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.ui.activity.BigImagePagerActivity;
import projectdemo.smsf.com.projecttemplate.utils.ImageLoaderUtils;

// The chosen photos of a diary, with an add cell after them while fewer than max.
public class NinePicturesAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The upper bound both on the paths held and on the cells shown.
     */
    private int mMax;
    private OnClickAddListener mListener;
    private boolean mEditable; // true: add cell and remove controls; false: the photos only
    private List<String> mData = new ArrayList<>();

    public NinePicturesAdapter(Context context, int max, OnClickAddListener listener, boolean editable) {
        this.mContext = context;
        this.mMax = max;
        this.mListener = listener;
        this.mEditable = editable;
    }

    /**
     * Paths past mMax are dropped silently; with max 9 and 7 held, only the first two of five
     * added are kept.
     */
    public void addAll(List<String> paths) {
        for (String path : paths) {
            if (mData.size() < mMax) mData.add(path);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With max 9, three photos give four cells, the last being the add cell; nine photos give
        // nine cells and no add cell.
        return mEditable && mData.size() < mMax ? mData.size() + 1 : mData.size();
    }

    @Override
    public Object getItem(int i) {
        // The add cell has no item, so it returns null.
        return i < mData.size() ? mData.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_nine_picture, parent, false);
        }
        ImageView photo = view.findViewById(R.id.iv_nine_photo);
        TextView add = view.findViewById(R.id.tv_nine_add);
        TextView delete = view.findViewById(R.id.tv_nine_delete);
        // Any position past the data is the add cell, which is only counted when editable.
        final boolean isAdd = position >= mData.size();
        add.setVisibility(isAdd ? View.VISIBLE : View.GONE);
        photo.setVisibility(isAdd ? View.GONE : View.VISIBLE);
        delete.setVisibility(!isAdd && mEditable ? View.VISIBLE : View.GONE);
        if (!isAdd) {
            String path = mData.get(position);
            if (path.startsWith("http")) {
                new ShowNinePicturesAdapter(mContext, mData).getBitmap(path, photo);
            } else {
                ImageLoaderUtils.display(mContext, photo, path);
            }
        }
        // A tap on a photo casts mContext to Activity, so the adapter must be built with an
        // activity context.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdd) {
                    if (mListener != null) mListener.onClickAdd(position);
                } else {
                    // "isAddOrEdite" true: local paths for Glide; false: server URLs to download
                    BigImagePagerActivity.startImagePagerActivity((Activity) mContext, mData, position,
                            SPStaticUtils.getBoolean("isAddOrEdite", true));
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the path first and then reports the removed position, which indexes the
                // list as it was before the removal.
                mData.remove(position);
                notifyDataSetChanged();
                if (mListener != null) mListener.onDelectById(position);
            }
        });
        return view;
    }

    public interface OnClickAddListener {
        void onClickAdd(int position);

        void onDelectById(int position);
    }
}

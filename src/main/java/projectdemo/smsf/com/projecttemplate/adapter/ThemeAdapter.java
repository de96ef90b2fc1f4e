/*
 * Shows a grid of wallpapers in which position 0 is always drawn as the album cell and the rest
 * load their mipmap id with Glide. The marker appears on the theme whose name equals mSelected;
 * updateSelection swaps that name and redraws.
 */
package projectdemo.smsf.com.projecttemplate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.bean.Theme;

// The wallpaper grid: the first cell opens the album, the others show their mipmap; the selected one is marked.
public class ThemeAdapter extends BaseAdapter {
    private Context mContext;
    private List<Theme> mList;
    private String mSelected;

    public ThemeAdapter(Context context, List<Theme> list, String selected) {
        this.mContext = context;
        this.mList = list;
        this.mSelected = selected;
    }

    /**
     * Redraws all cells, so the old marker clears and the new one shows.
     */
    public void updateSelection(String selected) {
        mSelected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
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
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_theme, parent, false);
        }
        ImageView image = view.findViewById(R.id.iv_theme);
        TextView album = view.findViewById(R.id.tv_theme_album);
        TextView selected = view.findViewById(R.id.tv_theme_selected);
        Theme theme = mList.get(position);
        // The album cell is chosen by position, not by name, so the list must keep it first.
        boolean isAlbum = position == 0;
        album.setVisibility(isAlbum ? View.VISIBLE : View.GONE);
        image.setVisibility(isAlbum ? View.GONE : View.VISIBLE);
        if (!isAlbum) {
            Glide.with(mContext).load(theme.getResId()).into(image);
        }
        // The album cell never shows the marker, even if its name is the selected one.
        selected.setVisibility(!isAlbum && theme.getResName().equals(mSelected) ? View.VISIBLE : View.GONE);
        return view;
    }
}

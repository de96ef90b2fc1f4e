/*
 * Binds memorial days to RecyclerView rows that show the name, the date cut to its first ten
 * characters, and a day count from days. Edits and deletes are not done here: each row calls back
 * into the MemorialDayActivity passed in as the context.
 */
package projectdemo.smsf.com.projecttemplate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.bean.MemorialBean;
import projectdemo.smsf.com.projecttemplate.ui.activity.MemorialDayActivity;

// Memorial day rows; a tap edits the day, the delete control or a long press deletes it.
public class MemorialDayAdapter extends RecyclerView.Adapter<MemorialDayAdapter.ViewHolder> {
    private Context mContext;
    private List<MemorialBean> mList;

    public MemorialDayAdapter(Context context, List<MemorialBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_memorial_day, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MemorialBean bean = mList.get(position);
        // The context must be a MemorialDayActivity, or this cast throws on the first bind.
        final MemorialDayActivity activity = (MemorialDayActivity) mContext;
        String date = bean.getCommemorationDT() == null ? "" : bean.getCommemorationDT();
        holder.name.setText(bean.getCommemorationName());
        // Keeps the first ten characters, which is the yyyy-MM-dd part when a time follows; a null
        // date shows as empty.
        holder.date.setText(date.length() > 10 ? date.substring(0, 10) : date);
        holder.days.setText(days(date, bean.getServerTime()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.AddOrUpdateMemorialDay(1, bean);
            }
        });
        View.OnLongClickListener delete = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                activity.delectMemorialDay(bean);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        };
        holder.itemView.setOnLongClickListener(delete);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.delectMemorialDay(bean);
            }
        });
    }

    // Whole days from today (the server's, else the phone's) to the date: "还有N天" ahead, "已经N天" since.
    private static String days(String date, String serverTime) {
        // The pattern reads only the date part; parse ignores any trailing text such as a time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date today;
            try {
                // Any failure, including a null or malformed server time, falls back to the
                // phone's date, which is formatted and parsed again to drop the time of day.
                today = format.parse(serverTime);
            } catch (Exception e) {
                today = format.parse(format.format(new Date()));
            }
            // Rounds instead of truncating, so a day that is an hour short or long still counts as
            // whole. A date three days ahead gives 259200000 / 86400000 = 3 and "还有3天", and today
            // gives 0 and "已经0天".
            long days = Math.round((format.parse(date).getTime() - today.getTime()) / 86400000d);
            return days > 0 ? "还有" + days + "天" : "已经" + (-days) + "天";
        } catch (ParseException e) {
            // An empty or unparsable date leaves the count blank.
            return "";
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, date, days, delete;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_memorial_name);
            date = itemView.findViewById(R.id.tv_memorial_date);
            days = itemView.findViewById(R.id.tv_memorial_days);
            delete = itemView.findViewById(R.id.tv_memorial_delete);
        }
    }
}

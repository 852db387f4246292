package at.bitservice.mobilezeiterfassung.helper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import at.bitservice.mobilezeiterfassung.R;
import at.bitservice.mobilezeiterfassung.ui.model.SecondPageItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * List adapter for the second page. Each row shows the item's tinted icon and its description.
 * The filter keeps the items whose description or number contains the typed text, ignoring case;
 * getItem and getCount refer to the rows currently shown.
 */
public class SearchableSecondPageAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private final List<SecondPageItem> allItems;
    private List<SecondPageItem> shownItems;
    private Filter filter;

    public SearchableSecondPageAdapter(Context context, ArrayList<SecondPageItem> items) {
        this.context = context;
        // Copied, so the filter thread never reads a list the caller may change.
        this.allItems = new ArrayList<>(items);
        this.shownItems = allItems;
    }

    @Override
    public int getCount() {
        return shownItems.size();
    }

    @Override
    public Object getItem(int position) {
        return shownItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_layout_action_list, parent, false);
        }

        SecondPageItem item = shownItems.get(position);

        TextView tv = v.findViewById(R.id.text);
        tv.setText(item.getDescription());

        ImageView imageView = v.findViewById(R.id.image);

        // Same icon lookup and tint as the action list in Main; a failure is printed and the
        // image view is left as it was.
        try {
            Drawable drawable = ContextCompat.getDrawable(v.getContext(), v.getResources().getIdentifier(context.getPackageName() + ":drawable/" + item.getSecondPageIcon(), null, null));
            drawable.mutate();
            drawable.setColorFilter(Color.parseColor(item.getSecondPageIconColor()), PorterDuff.Mode.SRC_IN);
            imageView.setImageDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<SecondPageItem> result;
                    if (constraint == null || constraint.length() == 0) {
                        result = allItems;
                    } else {
                        String text = constraint.toString().toLowerCase(Locale.getDefault());
                        result = new ArrayList<>();
                        for (SecondPageItem item : allItems) {
                            if (contains(item.getDescription(), text) || contains(item.getNumber(), text)) {
                                result.add(item);
                            }
                        }
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = result;
                    filterResults.count = result.size();
                    return filterResults;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    shownItems = (List<SecondPageItem>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    private static boolean contains(String value, String lowerCaseText) {
        return value != null && value.toLowerCase(Locale.getDefault()).contains(lowerCaseText);
    }
}

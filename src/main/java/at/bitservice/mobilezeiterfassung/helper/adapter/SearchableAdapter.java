package at.bitservice.mobilezeiterfassung.helper.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * List adapter whose filter keeps the items that match the typed text, ignoring case; an empty
 * text shows all. getItem and getCount refer to the rows currently shown.
 */
public abstract class SearchableAdapter<T> extends BaseAdapter implements Filterable {

    protected final Context context;
    private final List<T> allItems;
    private List<T> shownItems;
    private Filter filter;

    protected SearchableAdapter(Context context, List<T> items) {
        this.context = context;
        // Copied, so the filter thread never reads a list the caller may change.
        this.allItems = new ArrayList<>(items);
        this.shownItems = allItems;
    }

    /**
     * Whether the item matches the typed text, which is given in lower case.
     */
    protected abstract boolean matches(T item, String lowerCaseText);

    @Override
    public int getCount() {
        return shownItems.size();
    }

    @Override
    public T getItem(int position) {
        return shownItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<T> result;
                    if (constraint == null || constraint.length() == 0) {
                        result = allItems;
                    } else {
                        String text = constraint.toString().toLowerCase(Locale.getDefault());
                        result = new ArrayList<>();
                        for (T item : allItems) {
                            if (matches(item, text)) {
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
                    shownItems = (List<T>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    protected static boolean contains(String value, String lowerCaseText) {
        return value != null && value.toLowerCase(Locale.getDefault()).contains(lowerCaseText);
    }
}

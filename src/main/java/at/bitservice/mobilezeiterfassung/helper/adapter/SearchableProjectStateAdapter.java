package at.bitservice.mobilezeiterfassung.helper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import at.bitservice.mobilezeiterfassung.webservice.entities._48100.ProjectState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * List adapter for the project-state page. Each row shows the state's description. The filter
 * keeps the states whose description contains the typed text, ignoring case; getItem and getCount
 * refer to the rows currently shown.
 */
public class SearchableProjectStateAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private final List<ProjectState> allItems;
    private List<ProjectState> shownItems;
    private Filter filter;

    public SearchableProjectStateAdapter(Context context, ArrayList<ProjectState> items) {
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
            v = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        TextView tv = v.findViewById(android.R.id.text1);
        tv.setText(shownItems.get(position).getDescription());

        return v;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<ProjectState> result;
                    if (constraint == null || constraint.length() == 0) {
                        result = allItems;
                    } else {
                        String text = constraint.toString().toLowerCase(Locale.getDefault());
                        result = new ArrayList<>();
                        for (ProjectState projectState : allItems) {
                            String description = projectState.getDescription();
                            if (description != null && description.toLowerCase(Locale.getDefault()).contains(text)) {
                                result.add(projectState);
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
                    shownItems = (List<ProjectState>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}

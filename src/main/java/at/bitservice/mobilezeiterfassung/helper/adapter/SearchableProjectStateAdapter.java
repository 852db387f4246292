/*
 * Supplies the two hooks the base adapter leaves open: the match test that its filter runs once
 * per state for a non-empty text, and the row view built from the state at a shown position.
 */
package at.bitservice.mobilezeiterfassung.helper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.bitservice.mobilezeiterfassung.webservice.entities._48100.ProjectState;

import java.util.ArrayList;

/**
 * List adapter for the project-state page. Each row shows the state's description; the filter
 * keeps the states whose description contains the typed text.
 */
public class SearchableProjectStateAdapter extends SearchableAdapter<ProjectState> {

    public SearchableProjectStateAdapter(Context context, ArrayList<ProjectState> items) {
        super(context, items);
    }

    @Override
    protected boolean matches(ProjectState projectState, String lowerCaseText) {
        // A state with a null description never matches, because contains returns false for null;
        // an empty text never reaches this method, since the base filter then keeps every state.
        return contains(projectState.getDescription(), lowerCaseText);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // The built-in one-line layout is inflated only when no recycled row is passed in; a
            // recycled row is reused and just gets its text replaced.
            v = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        TextView tv = v.findViewById(android.R.id.text1);
        tv.setText(getItem(position).getDescription());

        return v;
    }
}

package at.bitservice.mobilezeiterfassung.helper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import at.bitservice.mobilezeiterfassung.R;
import at.bitservice.mobilezeiterfassung.ui.model.SecondPageItem;

import java.util.ArrayList;

/**
 * List adapter for the second page. Each row shows the item's tinted icon and its description;
 * the filter keeps the items whose description or number contains the typed text.
 */
public class SearchableSecondPageAdapter extends SearchableAdapter<SecondPageItem> {

    public SearchableSecondPageAdapter(Context context, ArrayList<SecondPageItem> items) {
        super(context, items);
    }

    @Override
    protected boolean matches(SecondPageItem item, String lowerCaseText) {
        return contains(item.getDescription(), lowerCaseText) || contains(item.getNumber(), lowerCaseText);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_layout_action_list, parent, false);
        }

        SecondPageItem item = getItem(position);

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
}

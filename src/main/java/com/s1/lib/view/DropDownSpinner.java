/*
 * Builds a RelativeLayout row in code, with the label at the left, the arrow at the right and an
 * EditText between them, plus a PopupWindow that holds a ListView of the items. A tap on the row,
 * the arrow or the field (while it is not typing) runs the shared open listener, which sizes the
 * popup to the row and shows it below. A pick goes through select, which closes the popup and
 * either copies the item into the field or, for the custom index, clears the field and turns on
 * typing through setTyping. getSelectedText reads the field, so it returns either the picked item
 * or the typed text.
 */
package com.s1.lib.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.s1.lib.internal.ResourceManager;
import com.s1.lib.plugin.Plugin;

/**
 * A labelled picker row: the label, the chosen text and the arrow. A tap on the row opens the
 * list below it. The item at the custom index lets the user type the text (the hint shows); any
 * other item is taken as it is. The owner is the plugin whose screen shows it.
 */
public class DropDownSpinner extends RelativeLayout {
    private final String[] items;
    private final EditText text;
    private final PopupWindow popup;
    /**
     * Shared by the row, the arrow and the field while it is not typing. The width is set on each
     * open, so the list always matches the row's current width.
     */
    private final View.OnClickListener open = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popup.setWidth(getWidth());
            popup.showAsDropDown(DropDownSpinner.this);
        }
    };
    /**
     * -1 matches no list position, so by default every item is taken as listed and the field never
     * becomes editable.
     */
    private int customIndex = -1;
    private String hint;

    public DropDownSpinner(Activity activity, Plugin owner, String label, String[] items, Drawable arrow) {
        super(activity);
        this.items = items;
        setBackgroundDrawable(new ResourceManager(activity).getDrawable("dgc_item_bg_normal.9.png"));
        // 10dp in pixels; for example, density 2.0 gives 20 px on each side.
        int padding = Math.round(10 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        TextView labelView = new TextView(activity);
        // The view needs a generated id because the RIGHT_OF and LEFT_OF rules below point to it
        // by id.
        labelView.setId(View.generateViewId());
        labelView.setText(label);
        labelView.setTextColor(Color.BLACK);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        addView(labelView, params);
        ImageView arrowView = new ImageView(activity);
        arrowView.setId(View.generateViewId());
        arrowView.setBackgroundDrawable(arrow);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(CENTER_VERTICAL);
        addView(arrowView, params);
        text = new EditText(activity);
        text.setSingleLine(true);
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(Color.TRANSPARENT);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RIGHT_OF, labelView.getId());
        params.addRule(LEFT_OF, arrowView.getId());
        params.addRule(CENTER_VERTICAL);
        addView(text, params);
        // Starts read-only with no hint, so a tap on the field opens the list instead of the
        // keyboard.
        setTyping(false);
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
            }
        });
        // With focusable set to true, the list gets touches and key events. The WRAP_CONTENT width
        // is replaced by the row's width in open.
        popup = new PopupWindow(list, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOnClickListener(open);
        arrowView.setOnClickListener(open);
    }

    private void select(int position) {
        popup.dismiss();
        // For example, with customIndex 2, a tap on position 2 clears the field and focuses it for
        // typing, while a tap on 0 puts items[0] in the field and makes it read-only again.
        boolean custom = position == customIndex;
        setTyping(custom);
        text.setText(custom ? "" : items[position]);
        if (custom) {
            text.requestFocus();
        }
    }

    /** The typed text is the choice while typing; else the field only shows the chosen item and opens the list. */
    private void setTyping(boolean typing) {
        text.setFocusable(typing);
        text.setFocusableInTouchMode(typing);
        // The hint is read only here, so setHintText must be called before the custom item is
        // picked for the hint to show.
        text.setHint(typing ? hint : null);
        text.setOnClickListener(typing ? null : open);
    }

    public void setCustomIndex(int index) {
        customIndex = index;
    }

    public void setHintText(String hint) {
        this.hint = hint;
    }

    public void setSelectedText(String selected) {
        // Sets the shown text without changing typing mode, so the field may hold a value that is
        // not among the items.
        text.setText(selected);
    }

    public String getSelectedText() {
        return text.getText().toString();
    }
}

/*
 * A compound row view that inflates a layout holding a text label and a checkbox into itself, and
 * exposes both views through getters for callers to fill and read.
 */
package com.peldavo.nplayer.widget.setting;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldavo.nplayer.sdk.R;

public class SettingItemView extends LinearLayout {

    private TextView mTextName;
    private CheckBox mCheckBox;

    public SettingItemView(Context context) {
        super(context);
        init();
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextView getTextName() {
        return mTextName;
    }

    public CheckBox getCheckBox() {
        return mCheckBox;
    }

    /**
     * Called from both constructors, so the child views exist before any getter is used. Inflating
     * with this as the root attaches the layout's children directly to this LinearLayout.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.setting_item_view, this);
        mTextName = (TextView) findViewById(R.id.text_name);
        mCheckBox = (CheckBox) findViewById(R.id.check_box);

        // MULTIPLY tints the checkbox selector by multiplying each pixel with the menu text color,
        // keeping the selector's checked and unchecked images.
        PorterDuff.Mode mMode = PorterDuff.Mode.MULTIPLY;
        Drawable buttonDrawable = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
        buttonDrawable.setColorFilter(getContext().getResources().getColor(R.color.menu_text_color) , mMode);
        mCheckBox.setButtonDrawable(buttonDrawable);
    }
}

/*
 * Lays out a start icon button and a prefix text view in a horizontal row for a TextInputLayout,
 * configured once from the layout's styled attributes. Changes to the drawable, visibility, size
 * and listeners go through setters that keep the button, the prefix padding and this container's
 * own visibility in step. The prefix's start padding depends on whether the icon is showing. For
 * that reason setStartIconVisible, updatePrefixPadding and onMeasure all re-derive it. The
 * container is gone whenever both the icon and the prefix are gone. Every visibility change asks
 * the text input layout for a new layout pass.
 */
package app.textinput;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.TintTypedArray;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

import edu.sfsu.m.R;

import resources.ResourceHelper;
import tinting.TintModeParser;
import viewsupport.MarginSupport;
import viewsupport.ViewSupport;

@SuppressLint("ViewConstructor")
public final class StartIconView extends LinearLayout {

    public final TextInputLayout textInputLayout;

    public final CheckableImageButton startIconButton;
    public ColorStateList startIconTintList;
    public PorterDuff.Mode startIconTintMode;

    public View.OnLongClickListener startIconOnLongClickListener;
    public int startIconSize;
    public ImageView.ScaleType startIconScaleType;
    public final AppCompatTextView prefixTextView;
    public CharSequence prefixText;
    public boolean textHidden;

    public StartIconView(TextInputLayout textInputLayout, TintTypedArray attributes) {
        super(textInputLayout.getContext());
        this.textInputLayout = textInputLayout;
        // Starts gone; updateVisibility near the end of the constructor decides the real state
        // once the icon and prefix are known.
        setVisibility(8);
        setOrientation(0);
        setLayoutParams(new FrameLayout.LayoutParams(-2, -1, 8388611));


        this.startIconButton = (CheckableImageButton) LayoutInflater.from(getContext())
                .inflate(R.layout.design_text_input_start_icon, (ViewGroup) this, false);
        this.prefixTextView = new AppCompatTextView(getContext(), null);
       if (ResourceHelper.isCompactLayout(getContext())) {
            MarginSupport.setMarginEnd((ViewGroup.MarginLayoutParams) this.startIconButton.getLayoutParams(), 0);
        }
        // Both listeners are cleared through the normal setters so the button starts in whatever
        // state those setters give for "no listener".
        setStartIconOnClickListener(null);
        setStartIconOnLongClickListener(null);
        // The tint list and mode are read before the drawable because setStartIconDrawable applies
        // the stored tint fields at once.
        if (attributes.hasValue(67)) {
             this.startIconTintList = ResourceHelper.getColorStateList(getContext(), attributes, 67);
        }
        if (attributes.hasValue(68)) {
             this.startIconTintMode = TintModeParser.parseTintMode(attributes.getInt(68, -1), null);
        }
        if (attributes.hasValue(64)) {
            setStartIconDrawable(attributes.getDrawable(64));
            if (attributes.hasValue(63)) {
                setStartIconContentDescription(attributes.getText(63));
            }
             // The content description and checkable flag are read only when a drawable is given,
             // since a null drawable clears the description anyway.
             this.startIconButton.setCheckable(attributes.getBoolean(62, true));
        }

        // Defaults to the minimum touch target size when the attribute is absent.
        setStartIconSize(attributes.getDimensionPixelSize(65, getResources().getDimensionPixelSize(R.dimen.mtrl_min_touch_target_size)));
        if (attributes.hasValue(66)) {
             ImageView.ScaleType scaleType = IconUtils.convertScaleType(attributes.getInt(66, -1));
             this.startIconScaleType = scaleType;
             this.startIconButton.setScaleType(scaleType);
        }
        prefixTextView.setVisibility(8);
        prefixTextView.setId(R.id.textinput_prefix_text);
        prefixTextView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
       ViewSupport.AccessibilityApi.setAccessibilityLiveRegion(prefixTextView, 1);

       prefixTextView.setTextAppearance(attributes.getResourceId(58, 0));

       if (attributes.hasValue(59)) {
            prefixTextView.setTextColor(attributes.getColorStateList(59));
        }

        CharSequence o = attributes.getText(57);
        // An empty prefix is stored as null so that updateVisibility hides the prefix view, while
        // the view itself still receives the raw text.
        this.prefixText = TextUtils.isEmpty(o) ? null : o;
        prefixTextView.setText(o);
        updateVisibility();
        addView(this.startIconButton);
        addView(prefixTextView);
    }

    public final void setStartIconContentDescription(CharSequence charSequence) {
        // Compares by reference, so only a different CharSequence object triggers an update.
        if (this.startIconButton.getContentDescription() != charSequence) {
            this.startIconButton.setContentDescription(charSequence);
        }
    }

    public final void setStartIconDrawable(Drawable drawable) {
        this.startIconButton.setImageDrawable(drawable);
        if (drawable != null) {
            IconUtils.applyIconTint(this.textInputLayout, this.startIconButton, this.startIconTintList, this.startIconTintMode);
            setStartIconVisible(true);
            IconUtils.refreshIconDrawableState(this.textInputLayout, this.startIconButton, this.startIconTintList);
            return;
        }
        // A null drawable also hides the icon and drops its listeners and description, leaving
        // nothing clickable or announced.
        setStartIconVisible(false);
        setStartIconOnClickListener(null);
        setStartIconOnLongClickListener(null);
        setStartIconContentDescription(null);
    }

    public final void setStartIconSize(int i) {
        // The size starts at 0, so a requested size of 0 changes nothing, while a size such as 48
        // updates the field and the button's minimum size.
        if (i < 0) {
            throw new IllegalArgumentException("startIconSize cannot be less than 0");
        } else if (i != this.startIconSize) {
             this.startIconSize = i;
            IconUtils.setIconMinSize(this.startIconButton, i);
        }
    }

    public final void setStartIconOnClickListener(View.OnClickListener onClickListener) {
        // The current long-click listener is passed along, so startIconOnLongClickListener must
        // stay up to date for click changes to keep it.
        IconUtils.setIconOnClickListener(this.startIconButton, onClickListener, this.startIconOnLongClickListener);
    }

    public final void setStartIconOnLongClickListener(View.OnLongClickListener onLongClickListener) {
         // The listener is stored before it is applied, so later click-listener changes can pass
         // it along again.
         this.startIconOnLongClickListener = onLongClickListener;
        IconUtils.setIconOnLongClickListener(this.startIconButton, onLongClickListener);
    }

    public final void setStartIconVisible(boolean z) {
        // Does nothing when the button already matches the request, which avoids redundant padding
        // updates and layout requests.
        if ((this.startIconButton.getVisibility() == 0) != z) {
            this.startIconButton.setVisibility(z ? 0 : 8);
            updatePrefixPadding();
            updateVisibility();
        }
    }

    // The prefix starts right after a visible icon, otherwise at the edit text's start padding.
    public final void updatePrefixPadding() {
        // Without an edit text there is no padding to copy, so the prefix keeps its current
        // padding.
        TextView editText = this.textInputLayout.getEditText();
        if (editText == null) {
            return;
        }
        int paddingStart;
        AppCompatTextView prefixView = this.prefixTextView;
        int paddingTop = editText.getCompoundPaddingTop();
        Resources resources = getContext().getResources();
        int dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.material_input_text_to_prefix_suffix_padding);
        int paddingBottom = editText.getCompoundPaddingBottom();
        if (this.startIconButton.getVisibility() == 0) {
            paddingStart = 0;
        } else {
            paddingStart = ViewSupport.PaddingApi.getPaddingStart(editText);
        }
        // The top and bottom copy the edit text's compound padding so the prefix lines up
        // vertically with the typed text. The end gets a fixed gap before the text.
        ViewSupport.PaddingApi.setPaddingRelative(prefixView, paddingStart, paddingTop, dimensionPixelSize, paddingBottom);
    }

    public final void updateVisibility() {
        int i;
        CharSequence charSequence = this.prefixText;
        // The prefix shows only when it has text and is not hidden. For example, a prefix of "$"
        // with textHidden false shows it even when the icon is gone.
        if (charSequence == null || this.textHidden) {
            i = 8;
        } else {
            i = 0;
        }
        // The container stays visible if either child is visible and is gone only when both are
        // gone.
        setVisibility(this.startIconButton.getVisibility() == 0 || i == 0 ? 0 : 8);
        this.prefixTextView.setVisibility(i);
        // TextInputLayout updates its dummy drawables for the new start views in onMeasure.
        this.textInputLayout.requestLayout();
    }

    @Override
    public final void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        // Reapplied after every measure so the prefix follows any change in the edit text's
        // padding.
        updatePrefixPadding();
    }
}

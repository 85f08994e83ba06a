package io.moj.motion.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

import io.moj.motion.base.R;

/**
 * A labelled text field of the sign-in and account forms. Its error sticks until it is cleared
 * (usually by a ClearErrorTextWatcher when the text changes). A phone field shows its country
 * calling code in front of the text, and a password field a show/hide toggle. The hint and input
 * type are read from android:hint and android:inputType.
 */
public class StickyTextInputLayout extends LinearLayout {

    private final View countryCodeContainer;
    private final TextView countryCodeText;
    private final TextInputLayout inputLayout;
    private final AutoCompleteTextView textView;
    private final TextView showHideButton;

    private boolean errorShown = false;
    private int countryCode = 0;
    @Nullable
    private OnClickListener onShowHideClickListener;

    public StickyTextInputLayout(Context context) {
        this(context, null);
    }

    public StickyTextInputLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyTextInputLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_sticky_text_input_layout, this, true);
        countryCodeContainer = findViewById(R.id.container_country_code);
        countryCodeText = findViewById(R.id.txt_country_code);
        inputLayout = findViewById(R.id.input_layout);
        textView = findViewById(R.id.edit_text);
        showHideButton = findViewById(R.id.txt_show);

        TypedArray values = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint, android.R.attr.inputType});
        inputLayout.setHint(values.getText(0));
        int inputType = values.getInt(1, InputType.TYPE_NULL);
        values.recycle();
        if (inputType != InputType.TYPE_NULL) {
            textView.setInputType(inputType);
        }
        if (isPasswordInputType()) {
            showHideButton.setVisibility(VISIBLE);
        }

        showHideButton.setOnClickListener(view -> {
            // The listener runs first, so isVisiblePasswordInputType tells what the click does.
            if (onShowHideClickListener != null) {
                onShowHideClickListener.onClick(view);
            }
            togglePasswordVisibility();
        });
    }

    /** The field the user types in. */
    public EditText getEditText() {
        return textView;
    }

    /** The text typed, never null. */
    public CharSequence getText() {
        Editable text = textView.getText();
        return text != null ? text : new SpannableStringBuilder();
    }

    public void setText(@Nullable CharSequence text) {
        textView.setText(text);
    }

    public void append(@Nullable CharSequence text) {
        if (text != null) {
            textView.append(text);
        }
    }

    public boolean hasText() {
        return getText().length() > 0;
    }

    /** Moves the focus to the text field. */
    public boolean requestEditTextFocus() {
        return textView.requestFocus();
    }

    /** The country calling code shown before a phone number (e.g. 1 shows "+1"); 0 shows none. */
    public int getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
        countryCodeText.setText(countryCode > 0 ? "+" + countryCode : "");
        countryCodeContainer.setVisibility(countryCode > 0 ? VISIBLE : GONE);
    }

    /** The message shown under the field, or null. */
    @Nullable
    public Object getError() {
        return errorShown ? inputLayout.getError() : null;
    }

    /**
     * Shows an error: a message, or true for an error marked without a message; null (or false)
     * clears it.
     */
    public void setError(@Nullable Object error) {
        if (error instanceof Boolean) {
            setError(((Boolean) error).booleanValue());
        } else if (error == null || error instanceof CharSequence) {
            setError((CharSequence) error);
        } else {
            setError(error.toString());
        }
    }

    /** Shows [message] under the field; null clears the error. */
    public void setError(@Nullable CharSequence message) {
        errorShown = message != null;
        inputLayout.setError(message);
        inputLayout.setErrorEnabled(errorShown);
    }

    /** Marks the field as wrong without a message (true), or clears its error (false). */
    public void setError(boolean error) {
        setError(error ? " " : null);
    }

    public boolean hasError() {
        return errorShown;
    }

    public void addTextChangedListener(TextWatcher watcher) {
        textView.addTextChangedListener(watcher);
    }

    /** Suggestions offered while typing (e.g. the accounts' e-mail addresses). */
    public <T extends ListAdapter & Filterable> void setCompletionAdapter(@Nullable T adapter) {
        textView.setAdapter(adapter);
    }

    /** Called with the text field (id edit_text) when it is clicked. */
    public void setOnEditTextClickListener(@Nullable OnClickListener listener) {
        textView.setOnClickListener(listener);
    }

    /** Called with the country code (id container_country_code) when it is clicked. */
    public void setOnCountryCodeClickListener(@Nullable OnClickListener listener) {
        countryCodeContainer.setVisibility(VISIBLE);
        countryCodeContainer.setOnClickListener(listener);
    }

    /**
     * Called when the show/hide toggle is clicked, before the password is shown or hidden.
     */
    public void setOnShowHideClickListener(@Nullable OnClickListener listener) {
        showHideButton.setVisibility(VISIBLE);
        onShowHideClickListener = listener;
    }

    /** Focus changes of the text field. */
    @Override
    public void setOnFocusChangeListener(@Nullable OnFocusChangeListener listener) {
        textView.setOnFocusChangeListener(listener);
    }

    @Override
    public OnFocusChangeListener getOnFocusChangeListener() {
        return textView.getOnFocusChangeListener();
    }

    public boolean isVisiblePasswordInputType() {
        return (textView.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    }

    private boolean isPasswordInputType() {
        return (textView.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
    }

    private void togglePasswordVisibility() {
        int selection = textView.getSelectionEnd();
        boolean hide = isVisiblePasswordInputType();
        int variation = hide ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        textView.setInputType(InputType.TYPE_CLASS_TEXT | variation);
        showHideButton.setText(hide ? R.string.sticky_text_input_show : R.string.sticky_text_input_hide);
        if (selection >= 0) {
            textView.setSelection(Math.min(selection, getText().length()));
        }
    }
}

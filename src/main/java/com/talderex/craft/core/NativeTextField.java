package com.talderex.craft.core;

/**
 * A text field that the platform shows as a native input view.
 */
public class NativeTextField {

    /**
     * The kind of input the platform binds the field with.
     */
    public enum Method {
    }

    /**
     * Border drawn around the native view.
     */
    public enum BorderStyle {
    }

    /**
     * Told when the user leaves the field with the back or escape key.
     */
    public interface TextFieldListener {
        void onEscape(NativeTextField textField);
    }

    private TextFieldListener listener;

    public TextFieldListener getListener() {
        return listener;
    }
}

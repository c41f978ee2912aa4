/*
 * Forwards translation lookups to the GameHost given at construction, and keeps a Formats holder
 * with a MessageFormat for the JVM default locale.
 */
package com.talderex.craft.core;

import com.badlogic.gdx.utils.StringBuilder;

import java.text.MessageFormat;
import java.util.Locale;

public class Translator {

    private GameHost source;
    private Formats formats = new Formats(Locale.getDefault(), true);

    public Translator(GameHost source){
        this.source = source;
    }

    public final String translate(String key) {
        return this.source.translate(key);
    }

     class Formats {

        private StringBuilder pool = new StringBuilder();

        private MessageFormat messageFormat;

        /**
         * The MessageFormat is created only when loadFormats is true; otherwise it stays null.
         */
        public Formats(Locale locale, boolean loadFormats){
            if (loadFormats) {
                this.messageFormat = new MessageFormat("", locale);
            }
        }

    }

}

package com.welbefen.kit.mail.k9.search;

import java.io.Serializable;

/**
 * The parts of a message search.
 */
public interface SearchSpecification {

    enum Attribute {
        CONTAINS
    }

    /**
     * Message fields that can be searched, with their column in the local store.
     */
    enum Searchfield {
        SENDER("sender_list"), SUBJECT("subject"), TO("to_list"), CC("cc_list"), BCC("bcc_list"),
        MESSAGE_CONTENTS("text_content"), PREVIEW("preview");

        final String column;

        Searchfield(String column) {
            this.column = column;
        }
    }

    /**
     * One test, e.g. SUBJECT CONTAINS "周报".
     */
    class SearchCondition implements Serializable {
        private static final long serialVersionUID = 1L;
        public final Searchfield field;
        public final Attribute attribute;
        public final String value;

        public SearchCondition(Searchfield field, Attribute attribute, String value) {
            this.field = field;
            this.attribute = attribute;
            this.value = value;
        }
    }
}

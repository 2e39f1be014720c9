/*
 * Immutable record of one form question, its answer and its position; it is Serializable, so it
 * can be written with Java serialization.
 */
package com.galsario.remote.servicedesk;

import java.io.Serializable;

/**
 * One answered question of the support form a customer filled in.
 */
public class CustomFieldBean implements Serializable {
    /**
     * The position as the caller gives it; nothing here sorts by it.
     */
    private final int order;
    private final String question;
    private final String answer;

    public CustomFieldBean(int order, String question, String answer) {
        this.order = order;
        this.question = question;
        this.answer = answer;
    }

    public int getOrder() {
        return order;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}

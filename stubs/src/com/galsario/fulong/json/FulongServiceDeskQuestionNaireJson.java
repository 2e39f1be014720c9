// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

public class FulongServiceDeskQuestionNaireJson {
    public int order;
    public String question;
    public String answer;
    public int getOrder() { return order; }
    public String getQuestion() { return question; }
    public String getAnswer() { return answer; }
}

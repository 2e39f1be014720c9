// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

public class FulongRestPassword {
    public String message;
    public String resetUrl;
    public String getMessage() { return message; }
    public String getResetUrl() { return resetUrl; }
}

// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

public class FulongPermissionResultJson {
    public int result;
    public String requestedAt;
    public int getResult() { return result; }
    public void setResult(int result) { this.result = result; }
    public String getRequestedAt() { return requestedAt; }
}

// Stand-in for the customer-service SDK's ConsultSource: where a chat was opened from.
package com.qiyukf.unicorn.api;

public class ConsultSource {

    public String uri;

    public String title;

    public String custom;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}

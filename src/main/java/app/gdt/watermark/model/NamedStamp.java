/*
 * Pairs a name with a date; the name can change after construction but the date cannot, and the
 * no-argument constructor leaves both null.
 */
package app.gdt.watermark.model;

import java.util.Date;

public class NamedStamp {
    private String name;
    private Date date;

    public NamedStamp() {
    }

    public NamedStamp(String name, Date date) {
        this.name = name;
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}

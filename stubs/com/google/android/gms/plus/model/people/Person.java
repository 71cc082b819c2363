package com.google.android.gms.plus.model.people;

/** Stand-in for Google Play services (sign-in service): a person, named as the account; no image or page. */
public class Person {
    private final String displayName;

    public Person(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Object getImage() {
        return null;
    }

    public String getUrl() {
        return null;
    }
}

package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.plus.model.people.Person;

/** Stand-in for Google Play services (sign-in service): people and account of the connected client. */
public final class Plus {
    public static final Object API = new Object();
    public static final String SCOPE_PLUS_LOGIN = "plus.login";
    public static final String SCOPE_PLUS_PROFILE = "profile";
    public static final People PeopleApi = new People();
    public static final Accounts AccountApi = new Accounts();

    private Plus() {
    }

    public static final class People {
        public PendingResult loadVisible(GoogleApiClient client, String pageToken) {
            return new PendingResult();
        }

        /** The connected account's person, or null when not connected. */
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? new Person(client.getAccount().name) : null;
        }
    }

    public static final class Accounts {
        public String getAccountName(GoogleApiClient client) {
            return client.getAccount().name;
        }
    }
}

package com.mivorio.dev711371.app839063;

/**
 * One tweet of the Twitter screen: its id, its text and its author.
 */
class Tweet {

    private final long id;
    private final String text;
    private final String userName;
    private final String screenName;

    Tweet(long id, String text, String userName, String screenName) {
        this.id = id;
        this.text = text;
        this.userName = userName;
        this.screenName = screenName;
    }

    /**
     * A tweet can be shown, shared and paged from once it has an id, a text and an author.
     */
    boolean isValid() {
        // userName is not required. Ids at or below zero count as missing.
        return id > 0 && text != null && screenName != null;
    }

    String getText() {
        return text;
    }

    String getUserName() {
        return userName;
    }

    String getScreenName() {
        return screenName;
    }

    long getId() {
        return id;
    }
}

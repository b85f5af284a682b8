package sitesearch;

/**
 * The site search form of a legacy menu page, as PageInfo.parse reads it: where the search goes,
 * and the name and placeholder of its text field.
 */
public final class SiteSearchForm {
    public volatile String actionUrl;
    public volatile String textInputName;
    public volatile String textInputPlaceholder;
}

package pagefooter;

/**
 * The footer of a legacy menu page, as PageInfo.parse reads it: its HTML, a site text with its
 * link, and its height.
 */
public final class PageFooter {
    public volatile String html;
    public volatile String siteText;
    public volatile String siteTextUrl;
    public volatile int height;
}

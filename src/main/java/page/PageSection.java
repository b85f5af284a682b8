/*
 * One page section: heading and links, each null when absent from its JSON.
 */
package page;

import java.util.List;

public final class PageSection {
    public String heading;
    public List<PageLink> links;
}

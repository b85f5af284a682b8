/*
 * Builds a PageInfo from a JSON page tree read with Jackson: title, titleOpen, an image URL, a
 * site search form, a list of sections with their links, and a footer. Each field is set only when
 * its key is present and not JSON null, so absent keys leave their fields null. Image and link
 * URLs become RenviTroImpl objects made from the three suppliers in RenviTroCreator, so those
 * suppliers must be set before parse meets an image or link URL. The fields are volatile, so
 * values written by one thread are visible to others.
 */
package page;


import kotlin.jvm.internal.Intrinsics;

import com.fasterxml.jackson.databind.JsonNode;

import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.renvitro.MutableRenviTro;

import pagefooter.PageFooter;

import sitesearch.SiteSearchForm;

import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PageInfo implements Labeled {

    /**
     * All fields are filled only by parse; readers must expect null for any of them.
     */
    public volatile String title;
    public volatile String titleOpen;
    public volatile SiteSearchForm searchForm;
    public volatile MutableRenviTro image;
    public volatile List<PageSection> sections;
    public volatile PageFooter footer;

    public PageInfo() {}

    @Override
    public final String getTitleOpen() {
        return titleOpen;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    /**
     * JsonNode.get returns null on a node that is not an object, so passing an array or a scalar
     * yields a PageInfo with every field unset.
     */
    public static PageInfo parse(final JsonNode node) {
        final PageInfo page = new PageInfo();
        final JsonNode title = node.get("title");
        // asText gives the text form of scalars, so a numeric title such as 5 becomes "5".
        if (title != null && !title.isNull())
            page.title = title.asText();

        final JsonNode image = node.get("image");
        if (image != null && !image.isNull())
        {
            final String imageText = image.asText();
            final Function0 appUrl = RenviTroCreator.getAppUrl;
            // Uses the appUrl read once above. Building an image URL needs all three
            // RenviTroCreator suppliers set.
            if (appUrl == null || RenviTroCreator.getBaseUrl == null)
                throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));

            MutableRenviTro _image = null;
            if (imageText != null)
            {
                if (appUrl == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("getAppUrl");
                    throw null;
                }
                final Function0 baseUrl = RenviTroCreator.getBaseUrl;
                if (baseUrl == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("getBaseUrl");
                    throw null;
                }
                final Function0 applicationId = RenviTroCreator.getApplicationId;
                if (applicationId == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("getApplicationId");
                    throw null;
                }
                // Example: {"image":"/img/a.png"} yields a RenviTroImpl built from "/img/a.png"
                // and the three suppliers themselves.
                _image = new RenviTroImpl(imageText, appUrl, baseUrl, applicationId);
            }
            if (_image != null)
                page.image = _image;
        }

        final JsonNode searchForm = node.get("siteSearchForm");
        if (searchForm != null && !searchForm.isNull())
        {
            // A present but empty object still yields a SiteSearchForm with its fields unset, so a
            // non-null searchForm does not promise an action URL.
            final SiteSearchForm _searchForm = new SiteSearchForm();

            final JsonNode action = searchForm.get("actionURL");
            if (action != null && !action.isNull())
                _searchForm.actionUrl = action.asText();

            final JsonNode name = searchForm.get("textInputName");
            if (name != null && !name.isNull())
                _searchForm.textInputName = name.asText();

            final JsonNode placeholder = searchForm.get("textInputPlaceholder");
            if (placeholder != null && !placeholder.isNull())
                _searchForm.textInputPlaceholder = placeholder.asText();

            page.searchForm = _searchForm;
        }

        final JsonNode sections = node.get("sections");
        if (sections != null && !sections.isNull())
        {
            // The list is created whenever the key is present, so "sections": [] gives an empty
            // list, while a missing key leaves sections null.
            final List<PageSection> _sections = new ArrayList<>();
            if (!sections.isNull())
            {
                // elements() walks the values of an object node and yields nothing for a scalar,
                // so only an array gives sections in a defined order.
                for (final Iterator<JsonNode> sectionsIterator = sections.elements(); sectionsIterator.hasNext(); )
                {
                    final JsonNode sectionNode = sectionsIterator.next();
                    // JSON null entries are skipped: [null, {"heading":"A"}] yields one section.
                    if (sectionNode == null || sectionNode.isNull())
                        continue;

                    final PageSection section = new PageSection();
                    // id and type are read but not kept
                    final JsonNode id = sectionNode.get("id");
                    if (id != null && !id.isNull())
                        id.asText();

                    final JsonNode type = sectionNode.get("type");
                    if (type != null && !type.isNull())
                        type.asText();

                    final JsonNode heading = sectionNode.get("heading");
                    // An empty heading is treated like a missing one: "" leaves heading null.
                    if (heading != null && !heading.isNull() && !heading.asText().isEmpty())
                        section.heading = heading.asText();

                    final JsonNode links = sectionNode.get("links");
                    if (links != null && !links.isNull())
                    {
                        final List<PageLink> _links = new ArrayList<>();
                        if (!links.isNull())
                        {
                            for (final Iterator<JsonNode> linksIterator = links.elements(); linksIterator.hasNext(); )
                            {
                                final JsonNode linkNode = linksIterator.next();
                                if (linkNode == null || linkNode.isNull())
                                    continue;

                                // PageLink.parse can throw the RenviTroCreator exception if a link
                                // has a url or image and the suppliers are not set; that exception
                                // ends the whole page parse.
                                _links.add(PageLink.parse(linkNode));
                            }
                        }
                        // A section with no "links" key keeps links null, which differs from an
                        // empty list.
                        section.links = _links;
                    }

                    _sections.add(section);
                }
            }
            page.sections = _sections;
        }

        final JsonNode footer = node.get("footer");
        if (footer != null && !footer.isNull())
        {
            final PageFooter _footer = new PageFooter();

            final JsonNode html = footer.get("html");
            if (html != null && !html.isNull())
                _footer.html = html.asText();

            final JsonNode siteText = footer.get("siteText");
            if (siteText != null && !siteText.isNull())
                _footer.siteText = siteText.asText();

            final JsonNode siteTextURL = footer.get("siteTextURL");
            if (siteTextURL != null && !siteTextURL.isNull())
                _footer.siteTextUrl = siteTextURL.asText();

            final JsonNode height = footer.get("height");
            // asInt parses numeric text and falls back to 0: "40" gives 40, and "tall" gives 0.
            if (height != null && !height.isNull())
                _footer.height = height.asInt();

            page.footer = _footer;
        }

        final JsonNode titleOpen = node.get("titleOpen");
        if (titleOpen != null && !titleOpen.isNull())
            page.titleOpen = titleOpen.asText();

        final JsonNode titleClose = node.get("titleClose");
        if (titleClose != null && !titleClose.isNull())
            titleClose.asText();

        return page;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw sneakyThrow(...); the method
        // itself always throws, so it never returns.
        throw (T) thrown;
    }
}

package page;


import kotlin.jvm.internal.Intrinsics;

import com.fasterxml.jackson.databind.JsonNode;

import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.renvitro.MutableRenviTro;

import kotlin.jvm.functions.Function0;

public final class PageLink {
    public String title;
    public String subtitle;
    public MutableRenviTro url;
    public MutableRenviTro image;
    public String imageAlt;

    /**
     * Builds a link from a JSON object. A missing or JSON-null field leaves its member null. The
     * URL suppliers in RenviTroCreator must be set only when url or image is present.
     */
    public static PageLink parse(final JsonNode node) {
        final PageLink link = new PageLink();
        final JsonNode id = node.get("id");
        // the id is read but not kept
        if (id != null && !id.isNull())
            id.asText();

        final JsonNode title = node.get("title");
        if (title != null && !title.isNull())
            link.title = title.asText();

        final JsonNode subtitle = node.get("subtitle");
        if (subtitle != null && !subtitle.isNull())
            link.subtitle = subtitle.asText();

        final JsonNode url = node.get("url");
        if (url != null && !url.isNull())
        {
            final String urlText = url.asText();
            // getAppUrl and getBaseUrl must both be set. Otherwise a checked Exception escapes even
            // though parse declares none.
            if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null)
                throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));

            MutableRenviTro _url = null;
            if (urlText != null)
            {
                final Function0 appUrl = RenviTroCreator.getAppUrl;
                if (appUrl == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("getAppUrl");
                    // throw null raises a NullPointerException.
                    throw null;
                }
                final Function0 baseUrl = RenviTroCreator.getBaseUrl;
                if (baseUrl == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("getBaseUrl");
                    throw null;
                }
                // getApplicationId is not covered by the check above. If it is missing, the failure
                // here is an UninitializedPropertyAccessException rather than the Exception.
                final Function0 applicationId = RenviTroCreator.getApplicationId;
                if (applicationId == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("getApplicationId");
                    throw null;
                }
                _url = new RenviTroImpl(urlText, appUrl, baseUrl, applicationId);
            }
            if (_url != null)
                link.url = _url;
        }

        final JsonNode image = node.get("image");
        if (image != null && !image.isNull())
        {
            // Same rules as url. A link with only text fields never touches the RenviTroCreator
            // suppliers.
            final String imageText = image.asText();
            if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null)
                throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));

            MutableRenviTro _image = null;
            if (imageText != null)
            {
                final Function0 appUrl = RenviTroCreator.getAppUrl;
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
                _image = new RenviTroImpl(imageText, appUrl, baseUrl, applicationId);
            }
            if (_image != null)
                link.image = _image;
        }

        final JsonNode imageAlt = node.get("imageAlt");
        if (imageAlt != null && !imageAlt.isNull())
            link.imageAlt = imageAlt.asText();

        return link;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}

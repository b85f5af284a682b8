/*
 * Builds CommunicateMessage objects from a JSON array of message nodes. parseMessages picks a
 * builder by each node's type. Both builders read the same attribute fields and share parseContent
 * and parseChannel; public messages also read personas. Missing text fields become empty strings
 * and missing link or image arrays become empty lists, but absent times, banner locations, content
 * or relationships raise exceptions. A single unknown type aborts the whole parse. Apart from
 * this, isInstantApp caches a per-application-context answer in two static fields, guarded by the
 * class lock.
 */
package inappmessage;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.common.util.PlatformVersion;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.NotImplementedError;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import app.messages.CommunicateMessage;
import app.messages.CommunicateMessageContent;
import app.messages.ContainingChannel;
import app.messages.OptInMessage;
import app.messages.Persona;
import app.messages.PublicMessage;

import app.util.JsonExtensionsKt;

public final class MessagesJsonParser {
    /**
     * Compared by identity with the application context to decide whether the cached answer
     * applies.
     */
    public static Context cachedContext;

    /**
     * Null means no answer is cached yet; isInstantApp sets it together with the context field.
     */
    public static Boolean cachedInstantApp;

    /**
     * Returns messages in array order; any malformed element throws, and nothing parsed before it
     * is returned.
     */
    public static final List<CommunicateMessage> parseMessages(JsonNode arrayNode) {
        Iterable messageNodes = (Iterable) arrayNode;
        // A JsonNode is not a Collection, so this capacity hint is always the default of 10.
        Collection messages = (Collection) (new ArrayList(CollectionsKt.collectionSizeOrDefault(messageNodes, 10)));
        Iterator iterator = messageNodes.iterator();

        while (iterator.hasNext()) {
            Object item = iterator.next();
            JsonNode messageNode = (JsonNode) item;

            JsonNode attributesNode = messageNode.get("attributes");

            // A missing type becomes an empty string, which matches neither known type and so
            // reaches the error below.
            String type = JsonExtensionsKt.getTextOrNull(messageNode, "type");
            if (type == null) {
                type = "";
            }

            CommunicateMessage message;
            if (Intrinsics.areEqual(type, "optin_message")) {
                message = createOptInMessage(messageNode, attributesNode);
            } else if (Intrinsics.areEqual(type, "public_message")) {
                message = createPublicMessage(messageNode, attributesNode);
            } else {
                // Throws out of the loop, discarding every message already built.
                throw new NotImplementedError("Unexpected type: " + type);
            }
            messages.add(message);
        }

        return (List) messages;
    }

    private static final PublicMessage createPublicMessage(JsonNode messageNode, JsonNode attributesNode) {
        String id = JsonExtensionsKt.getTextOrNull(messageNode, "id");
        if (id == null) {
            id = "";
        }
        String messageId = id;
        // A message node without attributes fails here, after its id has been read.
        Intrinsics.checkNotNullExpressionValue((Object) attributesNode, "attributesNode");
        String style = JsonExtensionsKt.getTextOrNull(attributesNode, "style");
        if (style == null) {
            style = "";
        }
        String messageStyle = style;
        String state = JsonExtensionsKt.getTextOrNull(attributesNode, "state");
        if (state == null) {
            state = "";
        }
        String messageState = state;
        String senderTag = JsonExtensionsKt.getTextOrNull(attributesNode, "sender_tag");
        if (senderTag == null) {
            senderTag = "";
        }
        String sender = senderTag;
        // Instant.parse throws if the field is missing or is not an ISO instant, so both times are
        // required.
        Instant startAt = Instant.parse(JsonExtensionsKt.getTextOrNull(attributesNode, "start_at"));
        Instant endAt = Instant.parse(JsonExtensionsKt.getTextOrNull(attributesNode, "end_at"));
        JsonNode personasNode = attributesNode.get("personas");
        Map personaMap;
        // Absent personas fall through to an empty map and then an empty persona list.
        if (personasNode != null) {
            personaMap = JsonExtensionsKt.fieldsToMap(personasNode);
        } else {
            personaMap = null;
        }
        if (personaMap == null) {
            personaMap = MapsKt.emptyMap();
        }
        Iterable personaEntries = personaMap.entrySet();
        Collection personaList = (Collection) (new ArrayList(CollectionsKt.collectionSizeOrDefault(personaEntries, 10)));
        for (Object item : personaEntries) {
            Map.Entry entry = (Map.Entry) item;
            String key = (String) entry.getKey();
            // Each persona value is treated as a string; a null value is stored as an empty
            // string.
            String value = (String) entry.getValue();
            if (value == null) {
                value = "";
            }
            personaList.add(new Persona(key, value));
        }
        List personas = (List) personaList;
        JsonNode bannerLocationsArrayNode = attributesNode.get("banner_locations");
        // Banner locations must be present even when the array is empty.
        Intrinsics.checkNotNullExpressionValue(bannerLocationsArrayNode, "attributesNode.get(MessagesJson.BannerLocations)");
        Iterable bannerLocationNodes = (Iterable) bannerLocationsArrayNode;
        Collection bannerLocationList = (Collection) (new ArrayList(CollectionsKt.collectionSizeOrDefault(bannerLocationNodes, 10)));
        for (Object item : bannerLocationNodes) {
            JsonNode it = (JsonNode) item;
            // asText gives the text of each element, so non-string elements are kept in textual
            // form.
            bannerLocationList.add(it.asText());
        }
        List bannerLocations = (List) bannerLocationList;
        JsonNode contentJsonNode = attributesNode.get("content");
        Intrinsics.checkNotNullExpressionValue(contentJsonNode, "attributesNode.get(MessagesJson.Content)");
        CommunicateMessageContent parsedContent = parseContent(contentJsonNode);
        JsonNode relationshipsNode = messageNode.get("relationships");
        // Relationships are required, since parseChannel reads the channel from them.
        Intrinsics.checkNotNullExpressionValue(relationshipsNode, "messageNode.get(MessagesJson.Relationships)");
        ContainingChannel parsedChannel = parseChannel(relationshipsNode);
        Intrinsics.checkNotNullExpressionValue(startAt, "parse(attributesNode.get…xt(MessagesJson.StartAt))");
        Intrinsics.checkNotNullExpressionValue(endAt, "parse(attributesNode.getText(MessagesJson.EndAt))");
        // Same fields as an opt-in message plus the persona list built above.
        return new PublicMessage(messageId, messageStyle, messageState, sender, bannerLocations, startAt, endAt, parsedContent, parsedChannel, personas);
    }

    /**
     * Mirrors createPublicMessage except that personas are not read.
     */
    private static final OptInMessage createOptInMessage(JsonNode messageNode, JsonNode attributesNode) {
        String id = JsonExtensionsKt.getTextOrNull(messageNode, "id");
        if (id == null) {
            id = "";
        }
        String messageId = id;
        Intrinsics.checkNotNullExpressionValue((Object) attributesNode, "attributesNode");
        String style = JsonExtensionsKt.getTextOrNull(attributesNode, "style");
        if (style == null) {
            style = "";
        }
        String messageStyle = style;
        String state = JsonExtensionsKt.getTextOrNull(attributesNode, "state");
        if (state == null) {
            state = "";
        }
        String messageState = state;
        String senderTag = JsonExtensionsKt.getTextOrNull(attributesNode, "sender_tag");
        if (senderTag == null) {
            senderTag = "";
        }
        String sender = senderTag;
        Instant startAt = Instant.parse(JsonExtensionsKt.getTextOrNull(attributesNode, "start_at"));
        Instant endAt = Instant.parse(JsonExtensionsKt.getTextOrNull(attributesNode, "end_at"));
        JsonNode bannerLocationsArrayNode = attributesNode.get("banner_locations");
        Intrinsics.checkNotNullExpressionValue(bannerLocationsArrayNode, "attributesNode.get(MessagesJson.BannerLocations)");
        Iterable bannerLocationNodes = (Iterable) bannerLocationsArrayNode;
        Collection bannerLocationList = (Collection) (new ArrayList(CollectionsKt.collectionSizeOrDefault(bannerLocationNodes, 10)));
        for (Object item : bannerLocationNodes) {
            JsonNode it = (JsonNode) item;
            bannerLocationList.add(it.asText());
        }
        List bannerLocations = (List) bannerLocationList;
        JsonNode contentJsonNode = attributesNode.get("content");
        Intrinsics.checkNotNullExpressionValue(contentJsonNode, "attributesNode.get(MessagesJson.Content)");
        CommunicateMessageContent parsedContent = parseContent(contentJsonNode);
        JsonNode relationshipsNode = messageNode.get("relationships");
        Intrinsics.checkNotNullExpressionValue(relationshipsNode, "messageNode.get(MessagesJson.Relationships)");
        ContainingChannel parsedChannel = parseChannel(relationshipsNode);
        Intrinsics.checkNotNullExpressionValue(startAt, "parse(attributesNode.get…xt(MessagesJson.StartAt))");
        Intrinsics.checkNotNullExpressionValue(endAt, "parse(attributesNode.getText(MessagesJson.EndAt))");
        // Takes the same arguments as a public message, minus personas.
        return new OptInMessage(messageId, messageStyle, messageState, sender, bannerLocations, startAt, endAt, parsedContent, parsedChannel);
    }

    public static final ContainingChannel parseChannel(JsonNode channelsNode) {
        // JsonNode.get returns null for an absent field, so missing channel data makes the next
        // lookup throw.
        JsonNode channelsArray = channelsNode.get("channel");
        JsonNode channelNode = channelsArray.get("data");

        String id = JsonExtensionsKt.getTextOrNull(channelNode, "id");
        if (id == null) {
            id = "";
        }
        String channelId = id;
        String type = JsonExtensionsKt.getTextOrNull(channelNode, "type");
        if (type == null) {
            type = "";
        }
        // A missing id or type becomes an empty string rather than an error.
        return new ContainingChannel(channelId, type);
    }

    public static final CommunicateMessageContent parseContent(JsonNode contentNode) {
        String title = JsonExtensionsKt.getTextOrNull(contentNode, "title");
        if (title == null) {
            title = "";
        }
        String body = JsonExtensionsKt.getTextOrNull(contentNode, "body");
        if (body == null) {
            body = "";
        }


        List<String> linkList;
        {
            JsonNode linksNode = contentNode.get("links");
            // Stays null when the node has no links, and is replaced by the empty list below.
            linkList = null;
            if (linksNode != null) {
                Collection linkTexts = (Collection) (new ArrayList(CollectionsKt.collectionSizeOrDefault(linksNode, 10)));
                for (Object item : (Iterable) linksNode) {
                    JsonNode it = (JsonNode) item;
                    linkTexts.add(it.asText());
                }
                linkList = (List) linkTexts;
            }
        }


        if (linkList == null) {
            // A shared read-only instance, so callers must not add to the returned links.
            linkList = (List) EmptyList.INSTANCE;
        }
        List<String> links = linkList;


        List<String> images;
        {
            JsonNode node = contentNode.get("images");
            images = null;

            if (node != null) {
                Collection imageTexts = (Collection) (new ArrayList(CollectionsKt.collectionSizeOrDefault(node, 10)));
                for (Object item : (Iterable) node) {
                    JsonNode it = (JsonNode) item;
                    imageTexts.add(it.asText());
                }
                images = (List) imageTexts;
            }

        }

        if (images == null) {
            // Same fallback as links: absent images give an empty read-only list.
            images = (List) EmptyList.INSTANCE;
        }
        List<String> imageIds = images;
        return new CommunicateMessageContent(title, body, links, imageIds);
    }

    /**
     * Synchronized on the class, so the check and update of both cache fields happen as one step.
     */
    public static synchronized boolean isInstantApp(Context context) {

        Context appContext = context.getApplicationContext();
        // A hit needs the same application context object; any other context recomputes and
        // replaces the cache.
        if (cachedContext != null && cachedInstantApp != null && cachedContext == appContext) {
            Boolean bool = cachedInstantApp;
            return bool;
        }
        // Cleared first so that, if the lookup below throws, the next call recomputes instead of
        // using a stale value.
        cachedInstantApp = null;

        // From Android O onward the platform answers directly through PackageManager.
        if (PlatformVersion.isAtLeastO()) {
            cachedInstantApp = appContext.getPackageManager().isInstantApp();
        }
        else {
            try {
                ClassLoader classLoader = context.getClassLoader();
                // On older versions, being able to load this runtime class through the caller's
                // class loader counts as running as an instant app.
                classLoader.loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                cachedInstantApp = Boolean.TRUE;
            }
            catch (ClassNotFoundException ignored) {
                // Absence of the class is cached as false, so the lookup is not retried for this
                // context.
                cachedInstantApp = Boolean.FALSE;
            }
        }

        // Recorded only after a result is stored, so the cache check sees a context only alongside
        // its answer.
        cachedContext = appContext;

        return cachedInstantApp;
    }
}
